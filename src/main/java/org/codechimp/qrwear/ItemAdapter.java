/*
 * Binds the rows of a cursor of saved items into a RecyclerView, adds a footer row after them, and
 * keeps a multi-selection keyed by adapter position. Each bind turns the current cursor row into
 * an Item and hands it to the holder. It wires click, long-click, star and avatar touches to the
 * ItemClickListeners given at construction, passing the row position. The host toggles and reads
 * the selection through toggleSelection, isSelected and the getSelected methods, and clears it
 * with clearSelections.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.qrwear.common.Item;
import org.codechimp.recyclerviewutil.CursorRecyclerAdapter;

public class ItemAdapter extends CursorRecyclerAdapter<BaseViewHolder> {

	private static final String TAG = "ItemAdapter";

	/**
	 * Required at construction; every handler set in onBindViewHolderCursor forwards to it.
	 */
	private ItemClickListeners itemClickListeners;

	/**
	 * Selected positions; only true is stored and unselected positions are absent, so size()
	 * counts the selections.
	 */
	private SparseBooleanArray selectedItems;
	private List<Long> selectedItemIds;

	ItemAdapter(Context context, Cursor cursor, @NonNull ItemClickListeners itemClickListeners) {
		super(context, cursor);
		this.selectedItems = new SparseBooleanArray();
		this.itemClickListeners = itemClickListeners;
	}

	/**
	 * Moves the shared cursor to the position before reading, so the cursor stays at that position
	 * afterwards.
	 */
	Item getListItem(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return Item.fromCursor(c);
	}

	@Override
	public void onBindViewHolderCursor(BaseViewHolder holder, Cursor cursor) {
		// The handlers below report this position as it was captured at bind time.
		final int position = cursor.getPosition();
		if (holder instanceof ItemViewHolder) {
			Item item = Item.fromCursor(cursor);
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			itemViewHolder.BindView(item);
			itemViewHolder.setSelected(isSelected(position));
			// The listener runs first, then the selected state is read back, so a selection change
			// made by the listener shows at once.
			itemViewHolder.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemClickListeners.onItemLongClick(position);
					v.setSelected(isSelected(position));
					return true;
				}
			});
			itemViewHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListeners.onItemClick(position);
					v.setSelected(isSelected(position));
				}
			});
			// Star clicks only notify the listener and leave the view's selected state alone.
			itemViewHolder.setOnStarClickListener(new ItemViewHolder.OnStarClickListener() {
				@Override
				public boolean onStarClick(View v) {
					itemClickListeners.onItemStarClick(position);
					return true;
				}
			});
			itemViewHolder.setOnAvatarClickListener(new ItemViewHolder.OnAvatarClickListener() {
				@Override
				public boolean onAvatarClick(View v) {
					itemClickListeners.onItemAvatarClick(position);
					v.setSelected(isSelected(position));
					return true;
				}
			});
		}
	}

	@Override
	public BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
		return new BaseViewHolder(view);
	}

	/**
	 * Every cursor row shares one view type, 0.
	 */
	@Override
	public int getBasicItemType(int position) {
		return 0;
	}

	@Override
	public ItemViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindFooterView(RecyclerView.ViewHolder holder, int i) {

	}

	@Override
	public boolean useFooter() {
		return true;
	}

	/**
	 * Flips one position: toggling 3 on an empty selection stores 3, and toggling it again deletes
	 * it; only that row is redrawn.
	 */
	public void toggleSelection(int pos) {
		Log.d(TAG, "Position " + pos);
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		} else {
			selectedItems.put(pos, true);
		}
		notifyItemChanged(pos);
	}

	public boolean isSelected(int pos) {
		return selectedItems.get(pos, false);
	}

	public void clearSelections() {
		selectedItems.clear();
		// Redraws every row, since any of them may have been selected.
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	public List<Integer> getSelectedItems() {
		List<Integer> items =
			new ArrayList<>(selectedItems.size());
		// SparseBooleanArray keeps its keys in ascending order, so positions come back sorted,
		// e.g. selections at 5 and 2 give [2, 5].
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public List<Long> getSelectedItemIDs() {
		List<Long> items =
			new ArrayList<>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			// Each selected position becomes its row id through getItemId from the base adapter.
			items.add(getItemId(selectedItems.keyAt(i)));
		}
		return items;
	}

	public interface ItemClickListeners {
		void onItemClick(int position);
		void onItemLongClick(int pos);
		void onItemAvatarClick(int pos);
		void onItemStarClick(int pos);
	}
}
