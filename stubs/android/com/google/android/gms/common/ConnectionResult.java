/*
 * Stand-in for Google Play services' ConnectionResult: Google Play services is served by no
 * package registry here and needs a device that has it. Plain version: an error code with a
 * readable form, handed to OnConnectionFailedListener by the GoogleApiClient stand-in.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    /** The phone cannot be reached (see GoogleApiClient.setPhoneReachable). */
    public static final int NETWORK_ERROR = 7;
    /** The client was built without any API. */
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        String name;
        switch (errorCode) {
            case SUCCESS: name = "SUCCESS"; break;
            case NETWORK_ERROR: name = "NETWORK_ERROR"; break;
            case API_UNAVAILABLE: name = "API_UNAVAILABLE"; break;
            default: name = "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
        return "ConnectionResult{statusCode=" + name + "}";
    }
}
