// Stand-in for com.google.android.support:wearable's PlayStoreAvailability: whether the paired
// phone has the store, answered from the Wearable data layer stand-in's node state (available
// while the phone node is connected; unknown when it cannot be asked).
package com.google.android.wearable.playstore;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public final class PlayStoreAvailability {
    public static final int PLAY_STORE_ON_PHONE_AVAILABLE = 0;
    public static final int PLAY_STORE_ON_PHONE_UNAVAILABLE = 1;
    public static final int PLAY_STORE_ON_PHONE_ERROR_UNKNOWN = 2;

    private PlayStoreAvailability() {
    }

    public static int getPlayStoreAvailabilityOnPhone(Context context) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        boolean reachable = !Wearable.NodeApi.getConnectedNodes(client).await().getNodes().isEmpty();
        client.disconnect();
        return reachable ? PLAY_STORE_ON_PHONE_AVAILABLE : PLAY_STORE_ON_PHONE_ERROR_UNKNOWN;
    }
}
