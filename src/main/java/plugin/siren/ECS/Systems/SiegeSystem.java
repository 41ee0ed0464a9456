/*
 * Drives the war feature from the ECS scheduler. The base DelayedSystem calls delayedTick once per
 * interval, and each tick hands the elapsed time, the store and the world's name to WarManager,
 * which does the siege work itself.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.DelayedSystem;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.War.WarManager;

/**
 * Advances the sieges whose hall lies in this world, once per interval.
 */
public class SiegeSystem extends DelayedSystem<EntityStore> {

    /** Siege step interval, in seconds. */
    public static final float INTERVAL_SECONDS = 1.0f;

    /**
     * The interval given to the base class sets how often delayedTick runs. INTERVAL_SECONDS holds
     * one second for this purpose.
     */
    public SiegeSystem(float intervalSec) {
        super(intervalSec);
    }

    @Override
    public void delayedTick(float dt, int systemIndex, @Nonnull Store<EntityStore> store) {
        World world = store.getExternalData().getWorld();
        // A store with no world, or war switched off, skips the tick, and WarManager is not called
        // at all.
        if (world == null || !WarManager.isEnabled()) return;
        // The world's name is how WarManager learns which world this store belongs to.
        WarManager.tick(dt, store, world.getName());
    }
}
