// Engine stand-in: a system's view of the store while it runs.
package com.hypixel.hytale.component;

public class CommandBuffer<ECS> {
    private final Store<ECS> store;

    CommandBuffer(Store<ECS> store) { this.store = store; }
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) { return store.getComponent(ref, type); }
}
