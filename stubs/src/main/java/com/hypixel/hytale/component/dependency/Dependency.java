// Engine stand-in: an ordering constraint on other systems.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.system.ISystem;

public abstract class Dependency<ECS> {
    public abstract boolean isBefore(ISystem<ECS> other);
}
