/*
 * Handles resync requests by sending an empty "/resync" message to every connected Wear node.
 * onCreate builds one Wearable API client for the service's life. Each intent runs on the
 * IntentService worker thread, which connects with a two-second blocking wait, gives up with a log
 * line if not connected, and calls requestSync only for ACTION_RESYNC. onDestroy disconnects the
 * client, and the connection callbacks only log.
 */
package org.codechimp.qrwear;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SyncRequestService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Same value as SyncJobIntentService.ACTION_RESYNC, so either service can be sent this action.
     */
    public static final String ACTION_RESYNC = "org.codechimp.qrwear.action.RESYNC";

    private static final String TAG = "SyncRequestService";
    private GoogleApiClient googleApiClient;

    public SyncRequestService() {
        // The name given to IntentService's worker thread.
        super("SyncRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One client is built per service instance, reused for every intent handled on the worker
        // thread and disconnected in onDestroy.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having built the client; it runs after the last queued intent is
        // handled.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Blocks the worker thread for at most 2000 ms; the outcome is read from isConnected below
        // rather than from the returned result.
        googleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);

        // A null or other action still connects but sends nothing; equals on the constant makes a
        // null action safe.
        final String action = intent.getAction();
        Log.d(TAG, "Handling " + action);

        // Checked before the action, so a failed connection is logged for any intent.
        if(!googleApiClient.isConnected()) {
            Log.e(TAG, "Failed to send message since there was no connectivity to Google API Client");
            return;
        }

        if (ACTION_RESYNC.equals(action)) {
            requestSync();
        }
    }

    /**
     * Sends an empty "/resync" message to each connected node, or nothing if no nodes are
     * connected. Results are awaited on the worker thread and only logged, so onDestroy
     * disconnects only after the messages are sent.
     */
    private void requestSync() {
        // await blocks until the node list arrives, which is allowed here only because this runs
        // off the main thread.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (final Node node : nodes.getNodes()) {

            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/resync", null).await();
            // A failed send is only logged; the loop goes on to the next node.
            Log.d(TAG, "Status: " + result.getStatus().toString());

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Connected to Google Api Service");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Logs only when the tag is loggable at DEBUG; the failure itself is handled by the
        // isConnected check in onHandleIntent.
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Disconnected from Google Api Service");
        }
    }
}
