/*
 * Tells the user the phone app is needed and offers to open its store listing on the phone.
 * openAppInStoreOnPhone asks PlayStoreAvailability whether the paired phone has the Play Store. If
 * it does, it sends a remote intent for this package's listing, swaps the error view for a
 * progress view, and resultReceiver reports the outcome with a confirmation overlay. The other
 * availability results only log.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.wearable.view.ConfirmationOverlay;
import android.util.Log;
import android.view.View;

import com.google.android.wearable.intent.RemoteIntent;
import com.google.android.wearable.playstore.PlayStoreAvailability;

public class PhoneAppNoticeActivity extends Activity {

    private static final String TAG = "PhoneAppNotice";

    private View noPhoneErrorView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_app_notice);

        noPhoneErrorView = findViewById(R.id.no_phone_error_view);
        loadingView = findViewById(R.id.progress);
    }



    public void openAppInStoreOnPhone(View v) {

        Log.d(TAG, "openAppInStoreOnPhone()");

        // Availability is checked on each click rather than cached, so a phone that has changed
        // state is picked up.
        final int phoneDeviceType = PlayStoreAvailability
                .getPlayStoreAvailabilityOnPhone(getApplicationContext());

        switch(phoneDeviceType) {
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_AVAILABLE:
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_AVAILABLE");

                Intent intent =
                        new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse("market://details?id=" + getPackageName()));

                // The outcome arrives later through resultReceiver, not as a return value.
                RemoteIntent.startRemoteActivity(
                        getApplicationContext(),
                        intent,
                        resultReceiver);

                // add some visual feedback the click was received.
                noPhoneErrorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;

            // No UI change here: only a log line, and the error view stays shown.
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE:
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_UNAVAILABLE");

                break;

            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_ERROR_UNKNOWN:
                Log.d(TAG, "\tPLAY_STORE_ON_PHONE_ERROR_UNKNOWN");

                break;

            default:
                break;
        }

    }

    /**
     * Created during construction with a Handler on the main thread, so onReceiveResult runs on
     * the UI thread where the overlay can be shown.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == RemoteIntent.RESULT_OK) {
                new ConfirmationOverlay().showOn(PhoneAppNoticeActivity.this);
            } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                new ConfirmationOverlay()
                        .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                        .showOn(PhoneAppNoticeActivity.this);
            } else {
                // Only OK and FAILED are expected; any other code throws on the UI thread.
                throw new IllegalStateException("Unexpected result " + resultCode);
            }
        }
    };
}
