// Stand-in for com.google.android.support:wearable's WearableActivity, the base activity of watch
// screens; the app uses none of its ambient-mode members.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
