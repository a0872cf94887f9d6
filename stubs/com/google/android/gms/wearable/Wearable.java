// Stand-in for Google Play services' Wearable entry point. Besides the real API's fields it has
// setNodeConnected, the device state of this in-process stand-in: whether the paired node is there.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }

    // Connected (the default): one paired node. Disconnected: no node, so getConnectedNodes is
    // empty, getCapability finds no node and sendMessage fails. Capability listeners hear of a change.
    public static void setNodeConnected(boolean connected) {
        DataLayer.setNodeConnected(connected);
    }
}
