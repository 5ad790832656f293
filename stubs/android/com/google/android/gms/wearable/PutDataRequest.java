/*
 * Stand-in for Google Play services' PutDataRequest: Google Play services is served by no package
 * registry here, and the Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version (see Wearable).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {

    private final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /** Every item is delivered at once here, so urgent changes nothing. */
    public PutDataRequest setUrgent() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
