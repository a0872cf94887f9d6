/*
 * Runs queued intents on a worker thread to mirror phone labels into the Wearable Data API, as one
 * data item per label at path /label/<id>. onCreate builds the API client, each intent connects it
 * with a two-second limit and stops if it is not connected, and onDestroy disconnects it. A full
 * sync reads the labels already on the data layer, puts every label from the content provider and
 * deletes those left over. Single-label sync and delete act on one path only. Put and delete
 * results arrive asynchronously and are only logged.
 */
package org.codechimp.qrwear;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.qrwear.common.Label;

public class LabelWearSyncService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String ACTION_SYNC_ALL_LABELS = "org.codechimp.qrwear.action.SYNC_ALL_LABELS";
    public static final String ACTION_SYNC_LABEL = "org.codechimp.qrwear.action.SYNC_LABEL";
    public static final String ACTION_DELETE_LABEL = "org.codechimp.qrwear.action.DELETE_LABEL";

    private static final String TAG = "LabelWearSyncService";
    /**
     * Id and label-text columns; both provider queries in this service use this projection.
     */
    private static final String[] projection = new String[]{
            BaseColumns._ID,
            "label"
    };

    private GoogleApiClient googleApiClient;

    public LabelWearSyncService() {
        super("LabelWearSyncService");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Get the google apis client to send the messages to the wear device
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Waits up to 2000 ms on this worker thread. The connection state is then checked directly
        // instead of reading the returned result.
        googleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);

        String action = intent.getAction();

        Log.d(TAG, "Handling " + action);

        if (!googleApiClient.isConnected()) {
            Log.e(TAG, "Failed to send data item since there was no connectivity to Google API Client");
            return;
        }

        if (ACTION_SYNC_ALL_LABELS.equals(action)) {
            // Get a list of what labels are already on the server
            ArrayList<Long> labelIdsToRemove = new ArrayList<>();
            // await() blocks this worker thread until the items arrive; the buffer is released
            // once it has been iterated.
            DataItemBuffer dataItems = Wearable.DataApi.getDataItems(googleApiClient).await();
            if (dataItems != null) {
                Iterator<DataItem> dataIterator = dataItems.iterator();
                while (dataIterator.hasNext()) {
                    DataItem dataItem = dataIterator.next();

                    // Only add labels
                    if (dataItem.getUri().getPath().startsWith("/label")) {
                        // The last path segment is the label id, as written by syncLabel. Only
                        // positive ids are tracked for removal.
                        Long labelId = Long.valueOf(dataItem.getUri().getLastPathSegment());
                        if (labelId > 0) labelIdsToRemove.add(labelId);
                    }

                }

                dataItems.release();
            }

            // Now get all the items from the DB and sync to the server
            Cursor cursor = getContentResolver().query(ItemContentProvider.CONTENT_LABELS_URI, projection, null, null, null);
            if (cursor == null) {
                return;
            }

            // Every provider row is put and then crossed off the removal list, so only ids with no
            // row on the phone remain.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Label label = Label.fromCursor(cursor);

                syncLabel(label);

                // Removes by value: the boxed Long matches the stored element through equals.
                labelIdsToRemove.remove(Long.valueOf(label.labelId));

                cursor.moveToNext();
            }

            cursor.close();

            // Now lets remove all the labels that are on the server but not on the phone
            for (final Long labelId : labelIdsToRemove) {
                // Builds a scheme plus path form of the item URI. For example, id 7 gives
                // wear:/label/7.
                final Uri uri = new Uri.Builder().scheme("wear").path("/label").appendPath(String.valueOf(labelId)).build();
                Wearable.DataApi.deleteDataItems(googleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                    @Override
                    public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                        Log.d(TAG, "Deleting label " + uri.toString() + " success:" + deleteDataItemsResult.getStatus().isSuccess());
                    }
                });

            }

        }

        // The actions are tested with separate ifs, but the three strings differ, so at most one
        // branch runs per intent.
        if (ACTION_SYNC_LABEL.equals(action)) {
            // A parcelled Label takes priority. Otherwise the label is read back from the content
            // URI that the activity's saveLabel sends.
            if (intent.hasExtra("label")) {
                Label label = intent.getParcelableExtra("label");
                syncLabel(label);
            } else if (intent.hasExtra("label_uri")) {
                Uri uri = Uri.parse(intent.getStringExtra("label_uri"));

                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    return;
                }

                cursor.moveToFirst();
                // An empty result, such as a label deleted before the service ran, leaves nothing
                // to sync.
                if (!cursor.isAfterLast()) {
                    Label label = Label.fromCursor(cursor);

                    syncLabel(label);
                }
                cursor.close();
            }
        }

        if (ACTION_DELETE_LABEL.equals(action)) {

            // Without an id there is nothing to address, so the 0 default below is never the value
            // used.
            if (!intent.hasExtra("id")) return;

            final long labelId = intent.getLongExtra("id", 0);

            final Uri uri = new Uri.Builder().scheme("wear").path("/label").appendPath(String.valueOf(labelId)).build();

            Wearable.DataApi.deleteDataItems(googleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                @Override
                public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                    Log.d(TAG, "Deleting label " + labelId + " success:" + deleteDataItemsResult.getStatus().isSuccess());
                }
            });

        }

    }

    private void syncLabel(Label label) {
        syncLabel(label.labelId, label.labelTitle);
    }

    private void syncLabel(final long labelId, String labelTitle) {

        // The path carries the id, so each label owns one data item and a later put for it
        // replaces it.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/label/" + labelId);

        dataMapRequest.getDataMap().putLong("id", labelId);
        dataMapRequest.getDataMap().putString("title", labelTitle);
        // The timestamp changes on every call, so each put carries new content even when the id
        // and title are unchanged.
        dataMapRequest.getDataMap().putString("timestamp", String.valueOf(System.currentTimeMillis()));

        PutDataRequest request = dataMapRequest.asPutDataRequest();

        // Now we send the data!
        Wearable.DataApi.putDataItem(googleApiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d(TAG, "Sending label " + labelId + " success:" + dataItemResult.getStatus().isSuccess());
                    }
                });
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Connected to Google Api Service");
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Disconnected from Google Api Service");
        }
    }
}
