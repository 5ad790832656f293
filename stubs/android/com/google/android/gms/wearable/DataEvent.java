/*
 * Stand-in for Google Play services' DataEvent.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: one changed item.
 */
package com.google.android.gms.wearable;

public final class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    @Override
    public String toString() {
        return "DataEvent{type=" + (type == TYPE_CHANGED ? "changed" : String.valueOf(type))
                + ", item=" + dataItem + "}";
    }
}
