package com.aa.gbjam5.logic.util;

/**
 * Receives the events a {@link Delegatable} sends.
 */
public interface DelegateListener<T> {

    void onEvent(Object sender, T data);
}
