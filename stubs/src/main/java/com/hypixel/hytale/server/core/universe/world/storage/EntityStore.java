// Engine stand-in: a world's entity store, the ECS type of entities.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.World;

public class EntityStore {
    public static final ComponentRegistry<EntityStore> REGISTRY = new ComponentRegistry<>();

    private final World world;
    private final Store<EntityStore> store;

    public EntityStore(World world) { this.world = world; this.store = new Store<>(REGISTRY, this); }
    public World getWorld() { return world; }
    public Store<EntityStore> getStore() { return store; }
}
