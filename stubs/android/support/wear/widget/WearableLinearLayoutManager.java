// Stand-in for com.android.support:wear's WearableLinearLayoutManager: a vertical
// LinearLayoutManager that calls its LayoutCallback for each child after every layout and scroll.
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WearableLinearLayoutManager extends LinearLayoutManager {

    public abstract static class LayoutCallback {
        public abstract void onLayoutFinished(View child, RecyclerView parent);
    }

    private final LayoutCallback layoutCallback;

    public WearableLinearLayoutManager(Context context, LayoutCallback layoutCallback) {
        super(context, VERTICAL, false);
        this.layoutCallback = layoutCallback;
    }

    public WearableLinearLayoutManager(Context context) {
        // This stub then runs no callback after layout or scroll, unlike the library, where this
        // constructor installs a CurvingLayoutCallback that curves rows on round screens.
        this(context, null);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateLayout();
        return scrolled;
    }

    private void updateLayout() {
        if (layoutCallback == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            layoutCallback.onLayoutFinished(child, (RecyclerView) child.getParent());
        }
    }
}
