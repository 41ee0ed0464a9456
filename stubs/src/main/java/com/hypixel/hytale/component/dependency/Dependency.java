// Engine stand-in: an ordering constraint a system declares on other systems.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.system.ISystem;

public abstract class Dependency<ECS> {
    /** Whether the declaring system must run before {@code other}. */
    public abstract boolean isBefore(ISystem<ECS> other);
}
