/*
 * Stand-in for Google Play services' DataEvent: Google Play services is served by no package
 * registry here, and the Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version (see Wearable).
 */
package com.google.android.gms.wearable;

/** Every event here is a changed item. */
public final class DataEvent {

    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
