package org.codechimp.qrwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SyncJobIntentService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String ACTION_RESYNC = "org.codechimp.qrwear.action.RESYNC";

    private GoogleApiClient googleApiClient;
    static final String TAG = "JobIntentService";

    /**
     * JobIntentService requires the same job ID on every enqueue for this class.
     */
    static final int JOB_ID = 7651;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncJobIntentService.class, JOB_ID, work);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, "Resync Items");

        // A new client is built for each job and stored in the field: the previous job's client is
        // disconnected first, and onDestroy disconnects the latest one.
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Waits at most 2000 ms. Success is judged by isConnected rather than by the returned
        // result.
        googleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);

        if(googleApiClient.isConnected()) {
            requestSync();
        } else {
            Log.e(TAG, "Failed to send message since there was no connectivity to Google API Client");
            return;
        }
    }


    @Override
    public void onDestroy() {
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Sends an empty "/resync" message to every connected node. If no nodes are connected, nothing
     * is sent. Both results are awaited on the worker thread, so the job ends, and onDestroy
     * disconnects, only after the messages are sent.
     */
    private void requestSync() {
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (final Node node : nodes.getNodes()) {

            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/resync", null).await();
            Log.d(TAG, "Status: " + result.getStatus().toString());

        }
    }

    /**
     * The connection callbacks only log, and only when debug logging is enabled for TAG. Connect
     * success and failure are handled after blockingConnect instead.
     */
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
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Disconnected from Google Api Service");
        }
    }
}
