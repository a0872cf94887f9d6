/*
 * Copies every cursor row into an item list or a label list in the constructor, so the cursor is
 * not read afterwards. Positions run over all items first and then all labels. Each bound row gets
 * its model object as the view tag, and a click passes the adapter position and that tag to the
 * listener.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.codechimp.circleview.CircleView;
import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemHelper;
import org.codechimp.qrwear.common.Label;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemListViewHolder> {

	private ItemClickListeners itemClickListeners;

	private ArrayList<Item> items = new ArrayList<>();
	private ArrayList<Label> labels = new ArrayList<>();
	Context context;

    public ItemListAdapter(Context context, Cursor cursor, @NonNull ItemClickListeners itemClickListeners) {

        this.context = context;
        this.itemClickListeners = itemClickListeners;

        // The cursor must be non-null; an empty cursor reports isAfterLast at once, leaving both
        // lists empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // The column is looked up for every row because, in a MergeCursor, the columns come
            // from whichever cursor holds the current row.
            int labelIdIndex = cursor.getColumnIndex("label_id");
            // If there is label {id}, this is an item
            if (labelIdIndex > -1) {
                items.add(Item.fromCursor(cursor));
            }
            // Otherwise it's a Label
            else {
                labels.add(Label.fromCursor(cursor));
            }
            cursor.moveToNext();
        }

    }

    @Override
    public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemListViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_listitem, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemListViewHolder holder, int position) {
    	final View view = holder.itemView;
        final TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
		final CircleView itemImage = (CircleView) view.findViewById(R.id.itemImage);

        // Example: with 3 items and 2 labels, position 3 binds labels[0] and position 4 binds
        // labels[1].
        if (position > items.size() - 1) {
            final Label label = labels.get(position - items.size());
            itemTitle.setText(label.labelTitle);
			ItemHelper.setIconImageView(context, itemImage, "label");
            holder.itemView.setTag(label);
        } else {
            final Item item = items.get(position);
            itemTitle.setText(item.itemTitle);
			ItemHelper.setIconImageView(context, itemImage, item.itemIcon);
            holder.itemView.setTag(item);
        }
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify all listeners
                itemClickListeners.onItemClick(holder.getAdapterPosition(), v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count must equal the two list sizes combined, because onBindViewHolder maps
        // positions past the items into labels.
        return items.size() + labels.size();
    }

    // Interface called by our listeners
    public interface ItemClickListeners {
        /**
         * The tag is an Item or a Label, as set in onBindViewHolder.
         */
        void onItemClick(int position, @SuppressWarnings("UnusedParameters") Object tag);
    }

    class ItemListViewHolder extends RecyclerView.ViewHolder {

		private final View parent;

        ItemListViewHolder(View view) {
            super(view);
            parent = view;
        }

        void setOnClickListener(View.OnClickListener listener) {
            parent.setOnClickListener(listener);
        }
    }
}
