/*
 * Stand-in for Google Play services' DataApi.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version; the one
 * implementation is Wearable.DataApi (see Wearable for how items are delivered).
 * addListener and putDataItem need a connected client: otherwise they do nothing and return
 * false / null.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public interface DataApi {

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /** Returns whether the listener was added. */
    boolean addListener(GoogleApiClient client, DataListener listener);

    /** Returns the item that will be delivered, or null when the client is not connected. */
    DataItem putDataItem(GoogleApiClient client, PutDataRequest request);
}
