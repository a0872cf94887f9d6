/*
 * Shows one barcode passed in the intent as a vertical, snapping list built by ItemViewAdapter.
 * Preferences read in onCreate decide full brightness, tap-to-rotate and whether the
 * keep-screen-on flag is dropped after a timer. The timer is posted in onStart and cancelled in
 * onStop, so each time the activity becomes visible the countdown starts again. Intents delivered
 * to a running instance go through handleIntent in the same way as the first one.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.WindowManager;
import android.widget.Toast;

public class ItemViewActivity extends Activity {

	private static final String TAG = "ItemViewActivity";
	/**
	 * In milliseconds: 120000 ms is two minutes before the keep-screen-on flag is cleared.
	 */
	protected static final int DIMMING_TIMER = 120000;
	/**
	 * 1.0 is full brightness for the window's screenBrightness.
	 */
	protected static final float BACKLIGHTVALUE = 1.0f;
	private RecyclerView recyclerView;
	private ItemViewAdapter itemViewAdapter;
	boolean brightness = true;
	boolean dimming = false;
	boolean tapToRotate = false;
	boolean vibrate = true;
	private final Handler screenOnTimer = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);

		recyclerView = (RecyclerView) findViewById(R.id.itemViewList);

        //load values from shared prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults apply when a preference has never been set: full brightness and vibrate on,
        // dimming and tap-to-rotate off.
        brightness = prefs.getBoolean("prefFullBrightness", true);
        dimming = prefs.getBoolean("prefDimming", false);
        tapToRotate = prefs.getBoolean("prefTapToRotate", false);
        vibrate = prefs.getBoolean("prefNotificationVibrate", true);

		final LinearLayoutManager layoutManager =  new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setHasFixedSize(true);
		final SnapHelper snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//set fullscreen brightness
        if (brightness) {
            // The brightness override affects only this window and ends when it closes.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = BACKLIGHTVALUE;
            getWindow().setAttributes(lp);
        }

		handleIntent(getIntent());

	}

	@Override
	protected void onStart() {
		super.onStart();

		//Set dimming timer for the activity
        if (dimming) {
            // Clearing the flag lets the system screen timeout turn the display off again.
            Runnable runnable = new Runnable() {
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            screenOnTimer.postDelayed(runnable, DIMMING_TIMER);
        }
	}

	@Override
	protected void onStop() {
		// The dimming timer is posted again when the activity starts again.
		screenOnTimer.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class.
		super.onDestroy();
	}

	void handleIntent(Intent intent) {
		// An error extra takes priority; without one, the barcode image is shown; with neither
		// extra, a not-found toast appears.
		if (intent.hasExtra("barcode_error")) {
			final String errorText = intent.getStringExtra("barcode_error");
			Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
		} else if (intent.hasExtra("barcode_image")) {
			// A missing or wrong-typed extra yields null and falls through to the invalid-code
			// toast below.
			final Bitmap bitmap = intent.getParcelableExtra("barcode_image");
			String title = "";
			String data = "";
			String note = "";
			// The title extra gates all three text extras; ItemListActivity always sends them
			// together with the image.
			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
				data = intent.getStringExtra("data");
				note = intent.getStringExtra("note");
			}
			if (bitmap != null) {
				// A fresh adapter replaces any earlier barcode when a new intent arrives.
				itemViewAdapter = new ItemViewAdapter(this, bitmap, title, data, note, tapToRotate);
				recyclerView.setAdapter(itemViewAdapter);
			} else {
				Toast.makeText(this, getResources().getString(R.string.code_invalid), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.code_not_found), Toast.LENGTH_SHORT).show();
		}
	}

}
