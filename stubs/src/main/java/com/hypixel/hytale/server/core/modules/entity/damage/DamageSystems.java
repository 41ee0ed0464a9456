// Engine stand-in: deals damage through the damage systems.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageSystems {
    private DamageSystems() { }

    /** Runs the damage systems, then prints {@code damage: attacker -> target amount|cancelled}. */
    public static void executeDamage(Ref<EntityStore> target, Store<EntityStore> store, Damage damage) {
        store.invoke(target, damage);
        String attacker = damage.getSource() instanceof Damage.EntitySource entity ? HytaleServer.nameOf(entity.getRef()) : "-";
        HytaleServer.get().print("damage: " + attacker + " -> " + HytaleServer.nameOf(target) + " "
                + (damage.isCancelled() ? "cancelled" : HytaleServer.xyz(damage.getAmount())));
    }
}
