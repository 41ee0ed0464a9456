// Engine stand-in: handles events raised on a store as a whole rather than on one of its entities.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.*;

public abstract class WorldEventSystem<ECS, E> implements ISystem<ECS> {
    private final Class<E> eventType;

    protected WorldEventSystem(Class<E> eventType) { this.eventType = eventType; }

    public Class<E> getEventType() { return eventType; }

    public abstract void handle(Store<ECS> store, CommandBuffer<ECS> commandBuffer, E event);
}
