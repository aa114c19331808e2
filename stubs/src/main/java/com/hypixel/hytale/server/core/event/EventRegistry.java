/*
 * Stand-in for the host (the Hytale server), not the host itself: the listeners, called on the
 * thread that dispatches an event.
 */
package com.hypixel.hytale.server.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry {
    private final List<Map.Entry<Class<?>, Consumer<Object>>> listeners = new CopyOnWriteArrayList<>();

    public <E> void registerGlobal(Class<E> type, Consumer<E> listener) {
        this.listeners.add(Map.entry(type, event -> listener.accept(type.cast(event))));
    }

    public void dispatch(Object event) {
        for (Map.Entry<Class<?>, Consumer<Object>> listener : this.listeners) {
            if (listener.getKey().isInstance(event)) {
                listener.getValue().accept(event);
            }
        }
    }
}
