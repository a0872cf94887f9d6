package org.codechimp.qrwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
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

        // A new client is built for each job and stored in the field, so onDestroy disconnects the
        // latest one.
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
     * is sent. Both results arrive through asynchronous callbacks that only log the status.
     */
    private void requestSync() {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                for (final Node node : result.getNodes()) {

                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/resync", null)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult result) {
                                    Log.d(TAG, "Status: " + result.getStatus().toString());
                                }
                            });

                }
            }
        });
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
