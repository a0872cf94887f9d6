/*
 * Hands an empty intent to SyncJobIntentService, whose job ignores the intent and sends a resync
 * message to every connected node.
 */
package org.codechimp.qrwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncJobIntentService.enqueueWork(context, new Intent());
    }
}
