// Stand-in for com.google.android.support:wearable's RemoteIntent: hands an intent to the paired
// phone, here the Wearable data layer stand-in's node, and reports whether it could (RESULT_OK
// when the node is connected as the intent is handed over, RESULT_FAILED when not). The hand-over
// runs later on the main looper, as the real one answers later.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(final Context context, Intent intent, final ResultReceiver resultReceiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handOver(context, resultReceiver);
            }
        });
    }

    private static void handOver(Context context, ResultReceiver resultReceiver) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        boolean sent = !Wearable.NodeApi.getConnectedNodes(client).await().getNodes().isEmpty();
        client.disconnect();
        if (resultReceiver != null) {
            resultReceiver.send(sent ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}
