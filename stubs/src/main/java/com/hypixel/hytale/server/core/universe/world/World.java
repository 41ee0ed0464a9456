// Engine stand-in: a flat world (ground up to y=64); its tasks run on the host thread after each console line.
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

    public World(String name) {
        this.name = name;
        this.entityStore = new EntityStore(this);
    }

    public String getName() { return name; }

    public EntityStore getEntityStore() { return entityStore; }

    public WorldMapManager getWorldMapManager() { return worldMapManager; }

    /** Queues the task for the world thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, and those they queue, until none is left; whether any ran. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) {
            try {
                task.run();
            } catch (RuntimeException failure) {
                HytaleServer.get().fail(failure);
            }
        }
        return ran;
    }

    /** The block type id at a position: what was placed or set there, else soil up to y=64 and empty above. */
    public String getBlock(int x, int y, int z) {
        return blocks.getOrDefault(new Vector3i(x, y, z), y <= 64 ? "Soil_Grass" : "Empty");
    }

    public void setBlock(int x, int y, int z, String blockTypeId) { blocks.put(new Vector3i(x, y, z), blockTypeId); }
}
