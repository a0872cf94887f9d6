/*
 * Holds the views of one list row and binds an Item to them: title text, icon button and star
 * button. Star and icon taps first call the listeners set from outside and then flip their own
 * look at once; the star state lives as a Boolean tag on the star button, and the icon's checked
 * mark follows the row's selection.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.codechimp.circlebutton.CircleButton;
import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemHelper;

/**
 * View holder for the items in the list
 */
@SuppressWarnings("unused")
public class ItemViewHolder extends BaseViewHolder {

    /**
     * Root view of the row; row click listeners and the selected state are set on it.
     */
    public View parent;

    public TextView itemTextView;
    public CircleButton itemImageView;
    public ImageButton itemStarredView;

    public Context getContext() {
        return parent.getContext();
    }

    /**
     * Called from the click handlers built in BindView, so both must be assigned before a tap
     * arrives.
     */
    private OnStarClickListener starClickListener;
    private OnAvatarClickListener avatarClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        parent.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        parent.setOnLongClickListener(listener);
    }

    public void setOnStarClickListener(OnStarClickListener listener) {
        starClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        avatarClickListener = listener;
    }

    public void setSelected(boolean selected) {
        // Keeps the icon's checked mark and the row's selected state in step.
        checkItem(selected);
        parent.setSelected(selected);
    }

    /**
     * Define the interface used for the events fired for the star button
     */
    public interface OnStarClickListener {
        boolean onStarClick(View v);
    }

    /**
     * Define the interface used for the avatar click
     */
    public interface OnAvatarClickListener {
        boolean onAvatarClick(View v);
    }

    public ItemViewHolder(View itemView) {
        super(itemView);
        parent = itemView;

        itemTextView = (TextView) itemView.findViewById(R.id.itemtitle);
        itemImageView = (CircleButton) itemView.findViewById(R.id.itemimage);
        itemStarredView = (ImageButton) itemView.findViewById(R.id.itemstarred);

    }

    public void BindView(Item item) {

        itemTextView.setText(item.itemTitle);

        // Holders are reused for other rows, so the icon is reset to unchecked, without animation,
        // before the new item is shown.
        itemImageView.setCheckAnimation(false);
        itemImageView.setChecked(false);

        ItemHelper.setIconImageView(getContext(), itemImageView, item.itemIcon);

        // Stored value 1 means starred; starItem also records the state in the tag that flipStar
        // reads later.
        starItem(item.itemStarred == 1);
        itemStarredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the star flips on screen without waiting for
                // the stored value to change.
                starClickListener.onStarClick(v);
                flipStar();
            }
        });

        itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarClickListener.onAvatarClick(v);
                // Flips the checked mark right after the listener has updated the selection.
                flipCheck();
            }
        });

    }

    private void starItem(boolean starred) {
        itemStarredView.setTag(starred);
        if (starred) {
            itemStarredView.setImageResource(R.drawable.ic_action_star);
            itemStarredView.setColorFilter(getContext().getResources().getColor(R.color.star_enabled));
        } else {
            itemStarredView.setImageResource(R.drawable.ic_action_star_outline);
            itemStarredView.setColorFilter(getContext().getResources().getColor(R.color.star_disabled));
        }
    }

    private void flipStar() {
        // Reads the Boolean tag set by starItem, which exists once BindView has run.
        if ((Boolean) itemStarredView.getTag())
            starItem(false);
        else
            starItem(true);
    }

    private void checkItem(boolean checked) {
        itemImageView.setChecked(checked);
    }

    private void flipCheck() {
        if (itemImageView.getChecked())
            checkItem(false);
        else
            checkItem(true);
    }

}
