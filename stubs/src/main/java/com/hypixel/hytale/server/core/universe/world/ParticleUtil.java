// Engine stand-in: particles, shown to every player of the world.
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
            if (player.getReference().getStore() == store) {
                HytaleServer.get().show(player.getUsername(), "particle", particleId + " at "
                        + HytaleServer.xyz(position.x, position.y, position.z));
            }
        }
    }
}
