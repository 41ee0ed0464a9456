// Engine stand-in: entity animations, printed as the entity's lines.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class AnimationUtils {
    private AnimationUtils() { }

    public static void playAnimation(Ref<EntityStore> ref, String animationId, Store<EntityStore> store) {
        HytaleServer.get().show(HytaleServer.nameOf(ref), "animation", animationId);
    }

    public static void stopAnimation(Ref<EntityStore> ref, Store<EntityStore> store) {
        HytaleServer.get().show(HytaleServer.nameOf(ref), "animation", "stop");
    }
}
