/*
 * Stand-in for Google Play services' DataItem: Google Play services is served by no package
 * registry here, and the Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version (see Wearable).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {

    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
