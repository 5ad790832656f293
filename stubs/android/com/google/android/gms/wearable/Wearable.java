/*
 * Stand-in for Google Play services' Wearable entry point (Wearable.API, Wearable.DataApi).
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: every GoogleApiClient in
 * this process shares one Data Layer. putDataItem(client, request) posts, on the main looper,
 * the item as a changed DataEvent (in a DataEventBuffer of one) to every DataListener added
 * through a client that is connected at delivery time, the sender's own listeners included.
 * There is no phone: a test or host program plays the phone by building its own GoogleApiClient,
 * connecting it, adding its own DataListener and answering with its own putDataItem.
 * Every put is delivered, even when its data equals the previous item on the same path.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new InProcessDataApi();

    private Wearable() {
    }

    private static final class InProcessDataApi implements DataApi {

        private static final class Registration {
            final GoogleApiClient client;
            final DataApi.DataListener listener;

            Registration(GoogleApiClient client, DataApi.DataListener listener) {
                this.client = client;
                this.listener = listener;
            }
        }

        private final List<Registration> registrations = new ArrayList<>();

        @Override
        public synchronized boolean addListener(GoogleApiClient client, DataApi.DataListener listener) {
            if (!client.isConnected()) {
                return false;
            }
            registrations.add(new Registration(client, listener));
            return true;
        }

        @Override
        public DataItem putDataItem(GoogleApiClient client, PutDataRequest request) {
            if (!client.isConnected()) {
                return null;
            }
            DataItem item = new DataItem(request.getUri(), request.dataMap);
            new Handler(Looper.getMainLooper()).post(() -> deliver(item));
            return item;
        }

        private void deliver(DataItem item) {
            List<DataApi.DataListener> listeners = new ArrayList<>();
            synchronized (this) {
                // Listeners of disconnected clients are dropped, as disconnecting removes them.
                registrations.removeIf(r -> !r.client.isConnected());
                for (Registration r : registrations) {
                    listeners.add(r.listener);
                }
            }
            for (DataApi.DataListener listener : listeners) {
                DataEvent event = new DataEvent(item);
                listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
            }
        }
    }
}
