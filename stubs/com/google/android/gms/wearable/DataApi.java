// Stand-in for Google Play services' Wearable DataApi: puts, lists and deletes data items in the
// process-wide store; each put and delete is delivered to the app's listener services.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class DataApi {

    /**
     * Unlike the real result, this one holds no data item, and it always reports success.
     */
    public static final class DataItemResult implements Result {
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    /**
     * The real result also reports how many items were deleted; this one has only a success
     * status.
     */
    public static final class DeleteDataItemsResult implements Result {
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                .authority(DataLayer.LOCAL_NODE_ID).path(request.path).build();
        DataItem item = new DataItem(uri, request.dataMap.copy());
        synchronized (DataLayer.items) {
            DataLayer.items.put(request.path, item);
        }
        DataLayer.deliver(client.getContext(), new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        synchronized (DataLayer.items) {
            return new PendingResult<>(new DataItemBuffer(new ArrayList<>(DataLayer.items.values())));
        }
    }

    // Removes the item at the uri's path.
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataItem removed;
        synchronized (DataLayer.items) {
            // Only the uri's path is used here, so its node is ignored, while the real call also
            // matches the uri's node.
            removed = DataLayer.items.remove(uri.getPath());
        }
        if (removed != null) {
            DataLayer.deliver(client.getContext(), new DataEventBuffer(new DataEvent(DataEvent.TYPE_DELETED, removed)));
        }
        return new PendingResult<>(new DeleteDataItemsResult());
    }
}
