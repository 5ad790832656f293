/*
 * Stand-in for Google Play services' DataItem.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: the item's URI
 * (wear://local + path) and its serialized DataMap bytes.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {

    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DataItem{uri=" + uri + ", dataSz=" + (data == null ? 0 : data.length) + "}";
    }
}
