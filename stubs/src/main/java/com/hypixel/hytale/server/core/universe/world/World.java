// Engine stand-in: a flat world (ground to y=64) run on the host thread.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.universe.world.worldmap.WorldMapManager;
import java.util.*;
import java.util.concurrent.Executor;
import org.joml.Vector3i;

public class World implements Executor {
    private final String name;
    private final EntityStore entityStore;
    private final WorldMapManager worldMapManager = new WorldMapManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<Vector3i, String> blocks = new HashMap<>();

    public World(String name) { this.name = name; this.entityStore = new EntityStore(this); }
    public String getName() { return name; }
    public EntityStore getEntityStore() { return entityStore; }
    public WorldMapManager getWorldMapManager() { return worldMapManager; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, and those they queue, until none is left. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException failure) {
                HytaleServer.get().fail(failure);
            }
        }
    }

    /** The block type id there: as set, else soil up to y=64 and empty above. */
    public String getBlock(Vector3i at) { return blocks.getOrDefault(at, at.y <= 64 ? "Soil_Grass" : "Empty"); }
    public void setBlock(Vector3i at, String blockTypeId) { blocks.put(new Vector3i(at), blockTypeId); }
}
