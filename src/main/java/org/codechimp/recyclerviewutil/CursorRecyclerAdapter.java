package org.codechimp.recyclerviewutil;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a cursor: one row per cursor row, then a footer row when useFooter
 * is true.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/**
	 * View type of the footer row; getBasicItemType must return other values.
	 */
	private static final int TYPE_FOOTER = Integer.MIN_VALUE;

	private Cursor cursor;

	/**
	 * The context is not kept; subclasses inflate from the parent they are given.
	 */
	public CursorRecyclerAdapter(Context context, Cursor cursor) {
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Replaces the cursor and returns the old one without closing it (the loader owns it).
	 */
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor == cursor)
			return null;
		Cursor oldCursor = cursor;
		cursor = newCursor;
		notifyDataSetChanged();
		return oldCursor;
	}

	private int getCursorCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public int getItemCount() {
		return getCursorCount() + (useFooter() ? 1 : 0);
	}

	/**
	 * The _id of the row at position; NO_ID for the footer or without a cursor.
	 */
	@Override
	public long getItemId(int position) {
		if (position < getCursorCount() && cursor.moveToPosition(position))
			return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		return RecyclerView.NO_ID;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= getCursorCount())
			return TYPE_FOOTER;
		return getBasicItemType(position);
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER)
			return onCreateFooterViewHolder(parent, viewType);
		return onCreateBasicItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (position >= getCursorCount()) {
			onBindFooterView(holder, position);
		} else {
			cursor.moveToPosition(position);
			onBindViewHolderCursor(holder, cursor);
		}
	}

	/**
	 * Called with the cursor moved to the holder's row.
	 */
	public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

	public abstract VH onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

	public abstract int getBasicItemType(int position);

	public abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindFooterView(RecyclerView.ViewHolder holder, int position);

	public abstract boolean useFooter();
}
