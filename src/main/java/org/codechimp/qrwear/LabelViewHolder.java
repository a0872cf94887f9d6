/*
 * Wraps one inflated label row. The constructor caches the row view and its title and image views,
 * and tints the image with a color multiply. The adapter then binds a title, a selection state and
 * click handlers, all of which are applied to the row view itself.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.codechimp.qrwear.common.Label;

public class LabelViewHolder extends BaseViewHolder {

    public View parent;
    public TextView labelTextView;
    public ImageView labelImageView;

    public void setSelected(boolean selected) {
        parent.setSelected(selected);
    }

    public Context getContext() {
        return parent.getContext();
    }

    public LabelViewHolder(View itemView) {
        super(itemView);   // standard view holder pattern
        this.parent = itemView;
        labelTextView = (TextView) itemView.findViewById(R.id.labeltitle);
        labelImageView = (ImageView) itemView.findViewById(R.id.labelimage);

        // MULTIPLY blends the color into the image's own pixels, so transparent areas of the icon
        // stay transparent.
        labelImageView.setColorFilter(labelImageView.getResources().getColor(R.color.label_icon), PorterDuff.Mode.MULTIPLY);
    }

    public void BindView(Label label) {
        labelTextView.setText(label.labelTitle);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.parent.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.parent.setOnLongClickListener(listener);
    }
}
