// Engine stand-in: spawns a creature of an NPC type; the type names the creature, no role assets are read.
package com.hypixel.hytale.server.npc;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.entity.nameplate.Nameplate;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class NPCPlugin {
    private static final NPCPlugin INSTANCE = new NPCPlugin();

    public static NPCPlugin get() { return INSTANCE; }

    /** A living creature of that type at the position, added to the store. */
    public Ref<EntityStore> spawnNPC(Store<EntityStore> store, String npcType, Vector3d position, Vector3f rotation) {
        Holder<EntityStore> holder = EntityStore.REGISTRY.newHolder();
        holder.addComponent(TransformComponent.getComponentType(), new TransformComponent(position, rotation));
        holder.addComponent(Nameplate.getComponentType(), new Nameplate(npcType));
        holder.addComponent(EntityStatMap.getComponentType(), new EntityStatMap());
        return store.addEntity(holder, AddReason.SPAWN);
    }
}
