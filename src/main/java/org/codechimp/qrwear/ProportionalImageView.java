package org.codechimp.qrwear;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class ensures proportional sizing of images
 * by making the image the measured width and a proportionate
 * height based on the drawable aspect ratio.
 */
public class ProportionalImageView extends AppCompatImageView {
    public ProportionalImageView(final Context context) {
        super(context);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures to the given width and a height that keeps the drawable's aspect ratio. For
     * example, a 300 px width and a 200×100 drawable gives 300 × 100 / 200 = 150. The
     * multiplication happens before the division, so only the final result is truncated.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            // If we don't have a drawable yet call super to set the default size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Grab the width spec and using the drawables aspect ratio set the measured dimensions
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = width
                    * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

            setMeasuredDimension(width, height);
        }
    }
}
