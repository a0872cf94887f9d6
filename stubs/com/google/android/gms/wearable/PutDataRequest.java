// Stand-in for Google Play services' Wearable PutDataRequest: a data item to be put.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
