package com.aa.gbjam5.logic.util;

import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A simple event source: every registered listener gets each sent value, together with the
 * sender given at construction.
 */
public class Delegatable<T> {

    private final Object sender;
    // A snapshot array, so listeners may unregister (or register) while an event is sent.
    private final SnapshotArray<DelegateListener<T>> listeners = new SnapshotArray<>(DelegateListener.class);

    public Delegatable(Object sender) {
        this.sender = sender;
    }

    public void register(DelegateListener<T> listener) {
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void unregister(DelegateListener<T> listener) {
        listeners.removeValue(listener, true);
    }

    public void send(T data) {
        DelegateListener<T>[] items = listeners.begin();
        for (int i = 0, n = listeners.size; i < n; i++) {
            items[i].onEvent(sender, data);
        }
        listeners.end();
    }

    public void clearListeners() {
        listeners.clear();
    }
}
