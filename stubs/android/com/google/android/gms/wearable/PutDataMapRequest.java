/*
 * Stand-in for Google Play services' PutDataMapRequest.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: a path
 * plus a DataMap to fill, turned into a PutDataRequest carrying a copy of the map.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    /** The path must start with "/"; the item's URI is wear://local followed by the path. */
    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with '/': " + path);
        }
        return new PutDataMapRequest(Uri.parse("wear://local" + path));
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap.copy());
    }
}
