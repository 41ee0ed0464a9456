// Engine stand-in: the components of an entity not yet added to a store.
package com.hypixel.hytale.component;

import java.util.*;

public class Holder<ECS> {
    final Map<ComponentType<ECS, ?>, Object> components = new IdentityHashMap<>();

    public <T> void addComponent(ComponentType<ECS, T> type, T component) { components.put(type, component); }
}
