/*
 * Shows labels from a cursor as a list with a footer row, and keeps a set of selected positions.
 * Each bound row reads its Label from the cursor. The row's tap and long-press handlers pass the
 * row position to the listener the activity supplies, then set the row's selected look from the
 * adapter's state. The listener is expected to call toggleSelection, which updates the set and
 * refreshes that row. The getters then turn the set into positions or row ids for editing and
 * deleting.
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

import org.codechimp.qrwear.common.Label;
import org.codechimp.recyclerviewutil.CursorRecyclerAdapter;

public class LabelAdapter extends CursorRecyclerAdapter<BaseViewHolder> {

    private static final String TAG = "ItemAdapter";
    /**
     * Keys are selected positions. A toggle-off deletes its key rather than storing false, so
     * size() is exactly the selection count.
     */
    private SparseBooleanArray selectedItems;
    private LabelClickListeners labelClickListeners;
    private List<Long> selectedItemIds;
	
	public LabelAdapter(Context context, Cursor cursor, @NonNull LabelClickListeners listeners) {
		super(context, cursor);
        selectedItems = new SparseBooleanArray();

        labelClickListeners = listeners;
	}

    /**
     * Moves the shared cursor to the given row and builds a Label from it, so the cursor's
     * position changes as a side effect.
     */
    public Label getLabel(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return Label.fromCursor(cursor);
    }

    @Override
    public void onBindViewHolderCursor(BaseViewHolder holder, Cursor cursor) {
        // Captured once per bind and used by both handlers, so a click reports the position this
        // row had when it was last bound.
        final int position = cursor.getPosition();

        if (holder instanceof LabelViewHolder ) {

            Label label = Label.fromCursor(cursor);

            LabelViewHolder labelViewHolder = (LabelViewHolder) holder;

            labelViewHolder.BindView(label);

            labelViewHolder.setSelected(isSelected(position));

            labelViewHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    labelClickListeners.onItemLongClick(position);

                    // Runs after the listener, which may have toggled the selection, so the row
                    // shows the state as it stands after the long press.
                    v.setSelected(isSelected(position));


                    return true;
                }
            });
            // A tap only reports the position; the activity decides whether that toggles selection
            // or opens the editor.
            labelViewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelClickListeners.onItemClick(position);

                    // Same ordering as the long press: the listener acts first, then the view
                    // takes the resulting selected state.
                    v.setSelected(isSelected(position));
                }
            });

        }

    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind
    }

    @Override
    public BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_footer, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public BaseViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public int getBasicItemType(int position) {
        // There is one basic item type, so every data row gets a LabelViewHolder from
        // onCreateBasicItemViewHolder.
        return 0;
    }

    @Override
    public boolean useFooter() {
        return true;
    }

    /**
     * Flips one position. For example, toggling 3 twice first stores key 3 and then deletes it,
     * leaving the count as it was. notifyItemChanged rebinds only that row.
     */
    public void toggleSelection(int position) {
        Log.d(TAG, "Position " + position);
        if (selectedItems.get(position,false)) {
            selectedItems.delete(position);
        }
        else
            selectedItems.put(position, true);
        notifyItemChanged(position);

    }

    public boolean isSelected(int position) {
        return selectedItems.get(position,false);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been selected, so the whole list is rebound to drop the selected look.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order, since SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Asks the base adapter for the row id at each selected position. The activity builds its
     * delete URIs from these ids.
     */
    public List<Long> getSelectedItemIDs() {
        List<Long> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(getItemId(selectedItems.keyAt(i)));
        }
        return items;
    }

    public interface LabelClickListeners {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
}
