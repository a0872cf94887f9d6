package org.codechimp.qrwear;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * A simple service that listens for a resync message and kicks off the syncing
 * of settings between the phone and wear.
 *
 */
public class MobileListenerService extends WearableListenerService {

    /**
     * TAG used in all the logging
     */
    private static final String TAG = "MobileListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Receives messages from the wear device
     * @param messageEvent data from wear
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only the "/resync" path is handled; other messages are ignored. Each sync runs in its
        // own IntentService with its own worker thread. Starting them in this order does not make
        // settings finish before labels or labels before items.
        if ( messageEvent.getPath().equals("/resync") ) {
            Log.d(TAG, "Resync Received");
            // Kick off a resync of all the settings
            Intent wearSync = new Intent(
                    SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS, null, this,
                    SettingsWearSyncService.class);
            startService(wearSync);

            // Kick off a resync of all the labels
            wearSync = new Intent(
                    LabelWearSyncService.ACTION_SYNC_ALL_LABELS, null, this,
                    LabelWearSyncService.class);
            startService(wearSync);

            // Kick off a resync of all the items
            wearSync = new Intent(
                    ItemWearSyncService.ACTION_SYNC_ALL_ITEMS, null, this,
                    ItemWearSyncService.class);
            startService(wearSync);
        }
    }
}
