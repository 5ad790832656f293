/*
 * Stand-in for Google Play services' DataMapItem: Google Play services is served by no package
 * registry here, and the Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version (see Wearable).
 */
package com.google.android.gms.wearable;

public final class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.dataMap);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
