package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.WorldEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.ExplodeBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Land.LandProtectionManager;

/**
 * Keeps claimed ground intact against block damage nobody can be blamed for - an explosion - while
 * {@code Protect-Against-Unattributed-Damage} is on. With no player behind the damage there is no one
 * to tell, so the block is simply kept.
 */
public class LandUnattributedDamageGuardSystem extends WorldEventSystem<EntityStore, ExplodeBlockEvent> {

    public LandUnattributedDamageGuardSystem() {
        super(ExplodeBlockEvent.class);
    }

    @Override
    public void handle(@Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull ExplodeBlockEvent event) {
        // Leaves alone a blast that is already cancelled.
        if (event.isCancelled()) return;
        // The setting is read on every blast event.
        if (!Cultivation.getLandConfig().get().isProtectAgainstUnattributedDamage()) return;
        World world = store.getExternalData().getWorld();
        if (world == null) return;
        Vector3i target = event.getTargetBlock();
        // Only x and z are checked, so a claim covers its column at every height in that world.
        if (LandProtectionManager.isClaimed(world.getName(), target.x, target.z)) {
            event.setCancelled(true);
        }
    }
}
