/*
 * Stand-in for Google Play services' DataEventBuffer.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: a fixed list of
 * events that can be iterated any number of times.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
