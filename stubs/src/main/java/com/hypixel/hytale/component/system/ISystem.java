// Engine stand-in: what every system is: group and ordering constraints.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import java.util.Set;

public interface ISystem<ECS> {
    default SystemGroup<ECS> getGroup() { return null; }
    default Set<Dependency<ECS>> getDependencies() { return Set.of(); }
}
