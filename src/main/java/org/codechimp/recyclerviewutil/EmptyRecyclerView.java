/*
 * Keeps a RecyclerView and a separate empty view in step. An observer registered on whichever
 * adapter is set re-runs the emptiness check whenever data changes, and setAdapter and
 * setEmptyView both run the check at once. Nothing is toggled until both an adapter and an empty
 * view are present.
 */
package org.codechimp.recyclerviewutil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switches between the list and a separate empty view as the adapter's item count changes.
 */
public class EmptyRecyclerView extends RecyclerView {

	private View emptyView;

	/**
	 * A single instance moves from adapter to adapter, so unregistering it from the old one stops
	 * stale callbacks from reaching this view.
	 */
	final private AdapterDataObserver observer = new AdapterDataObserver() {

		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}

	};

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A cursor adapter's footer row is not content, so an adapter holding only its footer is
	 * empty.
	 */
	void checkIfEmpty() {
		Adapter adapter = getAdapter();
		if (emptyView != null && adapter != null) {
			// With a footer, one row still counts as empty: a cursor adapter with no rows and a
			// footer has a count of 1, and 1 <= 1 shows the empty view.
			int footer = (adapter instanceof CursorRecyclerAdapter
					&& ((CursorRecyclerAdapter) adapter).useFooter()) ? 1 : 0;
			final boolean emptyViewVisible = adapter.getItemCount() <= footer;
			emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
			setVisibility(emptyViewVisible ? GONE : VISIBLE);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}

		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}
}
