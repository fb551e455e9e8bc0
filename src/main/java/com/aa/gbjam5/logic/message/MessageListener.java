package com.aa.gbjam5.logic.message;

/**
 * Receives the events GBManager sends.
 */
public interface MessageListener {

    void processMessage(Event event, Object data);
}
