package com.aa.gbjam5.logic.util;

import com.badlogic.gdx.utils.Array;

/**
 * A fixed-size ring of slots. The pointer marks the newest entry (the head); pushing or calling
 * next moves it one slot on, onto the oldest entry, which is then replaced or handed out for reuse.
 */
public class RingBuffer<T> {

    private final Object[] items;
    private final Array<T> all;
    private int pointer;

    public RingBuffer(int capacity) {
        items = new Object[capacity];
        all = new Array<>(capacity);
        pointer = capacity - 1;
    }

    /**
     * Stores the item as the new head and returns the evicted oldest one, which is null while
     * the buffer is not full yet.
     */
    @SuppressWarnings("unchecked")
    public T push(T item) {
        pointer = (pointer + 1) % items.length;
        T evicted = (T) items[pointer];
        items[pointer] = item;
        return evicted;
    }

    /**
     * Moves the head on by one and returns the entry now there (the former oldest one), to be
     * overwritten in place.
     */
    @SuppressWarnings("unchecked")
    public T next() {
        pointer = (pointer + 1) % items.length;
        return (T) items[pointer];
    }

    @SuppressWarnings("unchecked")
    public T getHead() {
        return (T) items[pointer];
    }

    /**
     * The slot at index i, wrapped into the buffer (negative indices too).
     */
    @SuppressWarnings("unchecked")
    public T getModulo(int i) {
        return (T) items[FancyMath.modulo(i, items.length)];
    }

    /**
     * Every slot, empty ones as null. The array is reused by the next call.
     */
    @SuppressWarnings("unchecked")
    public Array<T> getAll() {
        all.clear();
        for (Object item : items) {
            all.add((T) item);
        }
        return all;
    }

    public int getPointerIndex() {
        return pointer;
    }

    /**
     * The capacity, filled or not.
     */
    public int getSize() {
        return items.length;
    }

    public void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
        pointer = items.length - 1;
    }
}
