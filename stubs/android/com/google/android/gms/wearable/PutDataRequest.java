/*
 * Stand-in for Google Play services' PutDataRequest.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: a URI and
 * the data bytes. setUrgent() has no effect, as every item is delivered at once here.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {

    private final Uri uri;
    private final byte[] data;

    PutDataRequest(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public PutDataRequest setUrgent() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    byte[] getData() {
        return data;
    }
}
