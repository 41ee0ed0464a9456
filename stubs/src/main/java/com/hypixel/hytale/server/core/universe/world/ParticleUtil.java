// Engine stand-in: particle effects, shown to every player in the store's world.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public final class ParticleUtil {
    private ParticleUtil() { }

    public static void spawnParticleEffect(String particleId, Vector3d position, Store<EntityStore> store) {
        for (PlayerRef player : Universe.get().getPlayers()) {
            Ref<EntityStore> ref = player.getReference();
            if (ref != null && ref.getStore() == store) {
                HytaleServer.get().show(player.getUsername(), "particle", particleId + " at "
                        + HytaleServer.number(position.x) + " " + HytaleServer.number(position.y) + " "
                        + HytaleServer.number(position.z));
            }
        }
    }
}
