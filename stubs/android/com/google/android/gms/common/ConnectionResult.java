/*
 * Stand-in for Google Play services' ConnectionResult: Google Play services is served by no
 * package registry here and needs a device that has it. Plain version: an error code with a
 * readable form, handed to OnConnectionFailedListener by the GoogleApiClient stand-in.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /** The phone cannot be reached (see GoogleApiClient.setPhoneReachable). */
    public static final int NETWORK_ERROR = 7;
    /** The client was built without any API. */
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
