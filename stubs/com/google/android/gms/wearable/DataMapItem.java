// Stand-in for Google Play services' Wearable DataMapItem: a DataItem read as a DataMap.
package com.google.android.gms.wearable;

public final class DataMapItem {
    final String path;
    private final DataMap dataMap;

    private DataMapItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getUri().getPath(), dataItem.dataMap.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
