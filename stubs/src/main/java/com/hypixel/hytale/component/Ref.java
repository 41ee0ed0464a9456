// Engine stand-in: a handle to an entity, valid until it is removed.
package com.hypixel.hytale.component;

import java.util.*;

public class Ref<ECS> {
    private final Store<ECS> store;
    final Map<ComponentType<ECS, ?>, Object> components = new IdentityHashMap<>();
    boolean valid = true;

    Ref(Store<ECS> store) { this.store = store; }
    public boolean isValid() { return valid; }
    public Store<ECS> getStore() { return store; }
}
