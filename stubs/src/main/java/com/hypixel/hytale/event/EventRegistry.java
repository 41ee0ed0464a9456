// Engine stand-in: server event listeners, called in registration order.
package com.hypixel.hytale.event;

import java.util.*;
import java.util.function.Consumer;

public class EventRegistry {
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    public <E> void register(Class<E> type, Consumer<E> listener) {
        listeners.add(event -> {
            if (type.isInstance(event)) listener.accept(type.cast(event));
        });
    }

    public void dispatch(Object event) {
        List.copyOf(listeners).forEach(listener -> listener.accept(event));
    }
}
