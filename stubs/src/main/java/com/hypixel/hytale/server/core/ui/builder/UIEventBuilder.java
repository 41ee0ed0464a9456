// Engine stand-in: the events a page binds to its elements.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import java.util.*;

public class UIEventBuilder {
    private final Map<String, EventData> bindings = new LinkedHashMap<>();

    public void addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        bindings.put(selector, data);
    }

    public Map<String, EventData> getBindings() { return bindings; }
}
