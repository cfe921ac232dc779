/*
 * Single-method callback that receives ViewEvent objects.
 */
package app.listeners;

import app.events.ViewEvent;

/**
 * Receives the events a GestureView dispatches.
 */
public interface EventListener {
    void onEvent(ViewEvent event);
}
