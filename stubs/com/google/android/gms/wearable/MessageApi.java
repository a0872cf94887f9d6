// Stand-in for Google Play services' Wearable MessageApi: a message to the connected paired node is
// delivered to the app's listener services; to any other node it fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {
    // The real layer's status code for a target node that is not connected.
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!DataLayer.nodeConnected || !DataLayer.PAIRED_NODE.getId().equals(nodeId)) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        DataLayer.deliver(client.getContext(), new MessageEvent(path, data));
        return new PendingResult<>(new SendMessageResult(Status.RESULT_SUCCESS));
    }
}
