// Engine stand-in: the damage module's system groups.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DamageModule {
    private static final DamageModule INSTANCE = new DamageModule();

    private final SystemGroup<EntityStore> filterDamageGroup = new SystemGroup<>();

    public static DamageModule get() { return INSTANCE; }

    /** Systems that may change or cancel damage, run before ungrouped ones. */
    public SystemGroup<EntityStore> getFilterDamageGroup() { return filterDamageGroup; }
}
