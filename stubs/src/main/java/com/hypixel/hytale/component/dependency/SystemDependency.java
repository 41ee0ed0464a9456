// Engine stand-in: an ordering constraint on every system of a class.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.system.ISystem;

public class SystemDependency<ECS, T> extends Dependency<ECS> {
    private final Order order;
    private final Class<T> type;

    public SystemDependency(Order order, Class<T> type) { this.order = order; this.type = type; }

    @Override
    public boolean isBefore(ISystem<ECS> other) { return order == Order.BEFORE && type.isInstance(other); }
}
