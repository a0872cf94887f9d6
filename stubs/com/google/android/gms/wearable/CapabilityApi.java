// Stand-in for Google Play services' Wearable CapabilityApi: the connected paired node advertises
// the names in the app's android_wear_capabilities string array. Listeners hear of node changes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;

public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static final class GetCapabilityResult implements Result {
        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            this.capability = capability;
        }

        @Override
        public Status getStatus() {
            // Always success in this stub; the real result can carry a failure status.
            return Status.RESULT_SUCCESS;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }

        @Override
        public String toString() {
            return "GetCapabilityResult{" + capability + "}";
        }
    }

    CapabilityApi() {
    }

    /**
     * The nodeFilter argument is ignored here, while the real getCapability uses it to choose
     * between all nodes and only reachable ones.
     */
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        return new PendingResult<>(new GetCapabilityResult(DataLayer.capability(client.getContext(), capability)));
    }

    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        synchronized (DataLayer.capabilityListeners) {
            DataLayer.capabilityListeners.add(new Object[]{client, listener, capability});
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        synchronized (DataLayer.capabilityListeners) {
            for (Iterator<Object[]> it = DataLayer.capabilityListeners.iterator(); it.hasNext(); ) {
                Object[] l = it.next();
                if (l[1] == listener && l[2].equals(capability)) it.remove();
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
