// Stand-in for com.google.android.support:wearable's ConfirmationOverlay: shows a success or
// failure mark over the whole activity for a moment.
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmationOverlay {
    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;
    private static final int DURATION_MS = 1000;

    private int type = SUCCESS_ANIMATION;

    public ConfirmationOverlay setType(int type) {
        this.type = type;
        return this;
    }

    public void showOn(Activity activity) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView overlay = new TextView(activity);
        // This stub shows a plain check or cross character on a tinted full-screen view, where the
        // library's ConfirmationOverlay plays an animated icon.
        overlay.setText(type == FAILURE_ANIMATION ? "\u2717" : "\u2713");
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(type == FAILURE_ANIMATION ? 0xF0B00020 : 0xF0007A33);
        overlay.setGravity(Gravity.CENTER);
        overlay.setClickable(true);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(overlay);
            }
        }, DURATION_MS);
    }
}
