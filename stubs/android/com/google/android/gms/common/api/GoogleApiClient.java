/*
 * Stand-in for Google Play services' GoogleApiClient: Google Play services is served by no package
 * registry here, and its Wearable Data Layer needs a paired phone, which no machine here has.
 * Plain in-process version: connect() reports the outcome on the main looper (a posted task, so
 * under Robolectric it runs when the main looper is idled). It succeeds and calls
 * onConnected(null) on every ConnectionCallbacks, unless
 *   - no API was added (addApiIfAvailable never called): onConnectionFailed(API_UNAVAILABLE), or
 *   - setPhoneReachable(false) was called: onConnectionFailed(NETWORK_ERROR).
 * setPhoneReachable is only for tests and host programs; it is static and stays set until
 * setPhoneReachable(true) is called, so tests that use it should reset it afterwards.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static volatile boolean phoneReachable = true;

    /** Test switch: when false, every later connect() fails with NETWORK_ERROR. */
    public static void setPhoneReachable(boolean reachable) {
        phoneReachable = reachable;
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        /** The context is not needed by the in-process version. */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApiIfAvailable(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, callbacks, failedListeners);
        }
    }

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(List<Api> apis, List<ConnectionCallbacks> callbacks,
            List<OnConnectionFailedListener> failedListeners) {
        this.apis = new ArrayList<>(apis);
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final ConnectionResult failure;
        if (apis.isEmpty()) {
            failure = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
        } else if (!phoneReachable) {
            failure = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
        } else {
            failure = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnect() was called meanwhile
            }
            connecting = false;
            if (failure != null) {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(failure);
                }
            } else {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Disconnects; data listeners added through this client receive nothing more. */
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
