/*
 * Scales each laid-out list row by its distance from the vertical centre of the parent, so rows
 * shrink towards the top and bottom edges of a round screen.
 */
package org.codechimp.qrwear;

import android.support.v7.widget.RecyclerView;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.view.View;

public class CustomScrollingLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    private static final float MAX_ICON_PROGRESS = 0.65f;

    private float progresstoCenter;

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {

        // figure out how close to center the View is
        float centerOffset = ((float) child.getHeight() / 2.0f) / (float) parent.getHeight();
        // Example: parent 400 high, child 80 high at y 0 gives offset 0.1 and relative 0.1, so
        // progress 0.4 and scale 0.6; at y 160 the relative value is 0.5, so scale is 1.
        float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;

        progresstoCenter = Math.abs(0.5f - yRelativeToCenterOffset);
        // cap how far the view shrinks
        progresstoCenter = Math.min(progresstoCenter, MAX_ICON_PROGRESS);

        // The 0.65 cap keeps the scale from going below 0.35.
        child.setScaleX(1 - progresstoCenter);
        child.setScaleY(1 - progresstoCenter);
    }
}
