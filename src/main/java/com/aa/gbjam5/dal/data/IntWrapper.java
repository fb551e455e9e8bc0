package com.aa.gbjam5.dal.data;

/**
 * A mutable int, so sample buffers can reuse their entries instead of boxing new Integers.
 */
public class IntWrapper {
    public int value;

    public IntWrapper() {
    }

    public IntWrapper(int value) {
        this.value = value;
    }
}
