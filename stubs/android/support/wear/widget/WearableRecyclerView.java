// Stand-in for com.android.support:wear's WearableRecyclerView: a RecyclerView that can pad its
// top and bottom so the first and last rows can scroll to the vertical centre of a round screen.
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WearableRecyclerView extends RecyclerView {
    private boolean edgeItemsCenteringEnabled;
    private boolean edgePaddingApplied;

    public WearableRecyclerView(Context context) {
        super(context);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEdgeItemsCenteringEnabled(boolean isEnabled) {
        edgeItemsCenteringEnabled = isEnabled;
        edgePaddingApplied = false;
        if (isEnabled) {
            setClipToPadding(false);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Once there are rows, pad by half of what the first row leaves free.
        if (edgeItemsCenteringEnabled && !edgePaddingApplied && getChildCount() > 0) {
            edgePaddingApplied = true;
            int padding = Math.max(0, (getHeight() - getChildAt(0).getHeight()) / 2);
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }
    }
}
