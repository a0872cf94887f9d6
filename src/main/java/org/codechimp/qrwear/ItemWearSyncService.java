/*
 * Runs queued sync requests on a worker thread, pushing item rows from the content provider to the
 * Wearable data layer and removing ones no longer wanted there. Each intent first connects the
 * shared GoogleApiClient, built in onCreate and disconnected in onDestroy, with a two second limit
 * and gives up if it is not connected. The intent's action picks the work: a full sync that also
 * prunes watch items missing from the database, a single item sync from a parcel or a content URI,
 * or a delete by id. Every item lives at data path /item/<id>, the path syncItem writes, and
 * results are only logged.
 */
package org.codechimp.qrwear;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.concurrent.TimeUnit;

import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemContentProvider;

/**
 * IntentService to update the Wear system
 */
public class ItemWearSyncService extends IntentService
    implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Actions that onHandleIntent acts on; any other action only connects and logs.
     */
    public static final String ACTION_SYNC_ALL_ITEMS = "org.codechimp.qrwear.action.SYNC_ALL_ITEMS";
    public static final String ACTION_SYNC_ITEM = "org.codechimp.qrwear.action.SYNC_ITEM";
    public static final String ACTION_DELETE_ITEM = "org.codechimp.qrwear.action.DELETE_ITEM";

    private static final String TAG = "ItemWearSyncService";

    private GoogleApiClient googleApiClient;

    /**
     * Same columns as the list uses plus note, which syncItem sends to the watch.
     */
    static final String[] projection = new String[]{
            "_id",
            "title",
            "type",
            "data",
            "starred",
            "icon",
            "label_id",
            "note"};

    public ItemWearSyncService() {
        super("ItemWearSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service instance and reused for every queued intent until onDestroy.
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

        // Blocks this worker thread for up to 2000 ms; the isConnected check below decides whether
        // any work happens.
        googleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);

        final String action = intent.getAction();
        Log.d(TAG, "Handling " + action);

        if (!googleApiClient.isConnected()) {
            Log.e(TAG, "Failed to send data item since there was no connectivity to Google API Client");
            return;
        }

        // Sync all items - this is a heavier weight action
        // first gets all items to be deleted, then deletes from the Wear system any it has
        // that are not in the data items table
        if (ACTION_SYNC_ALL_ITEMS.equals(action)) {

            // Starts as every item id on the data layer; whatever remains after the database pass
            // is deleted.
            ArrayList<Long> itemsToDelete = new ArrayList<>();
            // get all the data items in the Wear system
            // add to the list defined above
            DataItemBuffer dataItemBuffer = Wearable.DataApi.getDataItems(googleApiClient).await();

            // await has already blocked until the full list of data items arrived.
            if ( dataItemBuffer != null) {
                for (DataItem item : dataItemBuffer) {
                    // Only paths under /item count, and the last segment is read as the id; ids of
                    // 0 or less are skipped.
                    if (item.getUri().getPath().startsWith("/item")) {
                        Long id = Long.valueOf(item.getUri().getLastPathSegment());
                        if (id > 0)
                            itemsToDelete.add(id);
                    }
                }

                // The buffer holds resources until released, so it is released once the ids are
                // copied out.
                dataItemBuffer.release();
            }

            Cursor cursor = getContentResolver()
                    .query(ItemContentProvider.CONTENT_ITEMS_URI, projection, null,
                            null, null);
            // If the query gives no cursor nothing is synced and nothing is pruned.
            if (cursor == null)
                return;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Item item = Item.fromCursor(cursor);

                syncItem(item);

                // Rows still in the database are struck from the list by value. For example, data
                // layer ids 1,2,5 and rows 1,2 leave only 5 to delete.
                itemsToDelete.remove(Long.valueOf(item.itemId));

                cursor.moveToNext();
            }
            cursor.close();

            // for those ids found that are in the Wear device,
            // but not in the list of data items, delete them
            for (final Long id : itemsToDelete) {
                // Rebuilds the wear: URI with path /item/<id>, matching what syncItem wrote.
                final Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path("/item").appendPath(String.valueOf(id)).build();
                Wearable.DataApi.deleteDataItems(googleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                    @Override
                    public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                        Log.d(TAG, "Deleting item " + uri.toString() + " success:" + deleteDataItemsResult.getStatus().isSuccess());
                    }
                });
            }

        }

        // Sync one item that should be in the database
        if (ACTION_SYNC_ITEM.equals(action)) {
            // A parcelable Item extra is used as it is; otherwise the row is read from item_uri,
            // and an empty result sends nothing.
            if (intent.hasExtra("item")) {
                syncItem(intent.getParcelableExtra("item"));
            } else if ( intent.hasExtra("item_uri")) {
                Uri uri = Uri.parse(intent.getStringExtra("item_uri"));
                Cursor cursor = getContentResolver().query(uri, projection, null,
                        null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        Item item = Item.fromCursor(cursor);
                        syncItem(item);
                    }
                    cursor.close();
                }
            }
        }

        // Deletes an item from the Wear system per the id given
        if (ACTION_DELETE_ITEM.equals(action)) {

            // Without an id there is nothing to delete.
            if (!intent.hasExtra("id")) {
                return;
            }

            final long itemId = intent.getLongExtra("id", 0);
            // Same /item/<id> path as syncItem, so the matching data item is removed; the outcome
            // is only logged.
            Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path("/item").appendPath(String.valueOf(itemId)).build();
            Wearable.DataApi.deleteDataItems(googleApiClient, uri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                @Override
                public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                    Log.d(TAG, "Deleting item " + itemId + " success:" + deleteDataItemsResult.getStatus().isSuccess());
                }
            });
        }

    }

    // Actual work of syncing an item to the Wear system
    private void syncItem(final Item item) {

        // Path /item/<id> ties the data item to its row; the full sync and the delete rebuild the
        // same path.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/item/" + item.itemId);
        dataMapRequest.getDataMap().putLong("id", item.itemId);
        dataMapRequest.getDataMap().putString("title", item.itemTitle);
        dataMapRequest.getDataMap().putString("data", item.itemData);
        dataMapRequest.getDataMap().putString("note", item.itemNote);
        dataMapRequest.getDataMap().putString("type", item.itemType);
        dataMapRequest.getDataMap().putString("icon", item.itemIcon);
        dataMapRequest.getDataMap().putInt("starred", item.itemStarred);
        // Key is labelid, not the column name label_id.
        dataMapRequest.getDataMap().putLong("labelid", item.itemLabelId);
        // A new timestamp makes each put differ from the stored data, so the data layer treats it
        // as a change even when the item fields did not change.
        dataMapRequest.getDataMap().putString("timestamp", String.valueOf(System.currentTimeMillis()));

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // Asynchronous; the callback only logs success, and nothing retries a failure.
        Wearable.DataApi.putDataItem(googleApiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        Log.d(TAG, "Sending item " + item.itemId + " success:" + result.getStatus().isSuccess());
                    }
                });

    }

    /**
     * Suspension is not handled here; each intent runs its own connect and isConnected check.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection events are only logged, and only when debug logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Connected to Google Api Service");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Disconnected from Google Api Service");
        }
    }
}
