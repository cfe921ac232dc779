/*
 * Stand-in for com.cloudant.sync.event.EventBus (Cloudant Sync Android, not served by any
 * registry): listeners registered here get each posted event in their public @Subscribe methods
 * whose single parameter type accepts it, on the posting thread.
 */
package com.cloudant.sync.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventBus {

    public static final Logger LOGGER = Logger.getLogger(EventBus.class.getCanonicalName());

    public final List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * This stub has no unregister method, unlike the library's EventBus, so a listener stays
     * registered for the bus's lifetime.
     */
    public void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void post(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Event handler failed: " + method, e);
                    }
                }
            }
        }
    }
}
