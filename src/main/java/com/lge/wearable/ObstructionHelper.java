package com.lge.wearable;

import android.graphics.RectF;
import android.text.TextUtils;

/**
 * ObstructionHelper class is for abstracting
 * obstructing area in round type lg wearable.
 */
public class ObstructionHelper {

    private static final String OBSTRUCTION_TOP = "ro.display.obstruction.top";
    private static final String OBSTRUCTION_LEFT = "ro.display.obstruction.left";
    private static final String OBSTRUCTION_RIGHT = "ro.display.obstruction.right";
    private static final String OBSTRUCTION_BOTTOM = "ro.display.obstruction.bottom";

    private static RectF mBoundingBox;

    /**
     * Get the obstructed display area, cached after the first lookup.
     * @return The value of left, top, right, bottom area, or an empty rect if not defined.
     */
    public static RectF getObstructionRect() {
        // The first result, including the empty rect, is kept for the life of the process, so
        // later property changes are not seen.
        if (mBoundingBox != null) {
            return mBoundingBox;
        }

        final String left = SystemProperties.get(OBSTRUCTION_LEFT);
        final String top = SystemProperties.get(OBSTRUCTION_TOP);
        final String right = SystemProperties.get(OBSTRUCTION_RIGHT);
        final String bottom = SystemProperties.get(OBSTRUCTION_BOTTOM);

        // If any one edge is missing, the whole obstruction counts as absent and an empty rect is
        // returned.
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(top) ||
                TextUtils.isEmpty(right) || TextUtils.isEmpty(bottom)) {
            mBoundingBox = new RectF(0, 0, 0, 0);
            return mBoundingBox;
        }

        // A non-numeric value throws here, leaving the cache null, so the next call reads the
        // properties again.
        mBoundingBox = new RectF(Float.valueOf(left), Float.valueOf(top),
                Float.valueOf(right), Float.valueOf(bottom));
        return mBoundingBox;
    }
}
