package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

import plugin.siren.Utils.Land.LandAction;
import plugin.siren.Utils.Land.LandProtectionManager;

/**
 * Shared guard logic for the two block events — break and place. Subclasses only override
 * {@link #getTargetBlock(CancellableEcsEvent)} to pull the position off their specific event type and
 * supply the {@link LandAction} to check.
 *
 * <ul>
 *   <li>Only runs for players (the query requires a {@link Player} component).</li>
 *   <li>Skips when the event is already cancelled.</li>
 *   <li>Skips entirely when {@link LandProtectionManager#isEnabled()} is {@code false}.</li>
 * </ul>
 */
public abstract class LandBlockGuardSystem<E extends CancellableEcsEvent>
        extends EntityEventSystem<EntityStore, E> {

    private static final Query<EntityStore> QUERY = Query.and(Player.getComponentType());

    private final LandAction action;

    protected LandBlockGuardSystem(@Nonnull Class<E> eventType, @Nonnull LandAction action) {
        super(eventType);
        this.action = action;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void handle(int index,
                       @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull E event) {
        // Stop at once if the event is already cancelled, so a cancellation made elsewhere is left
        // as it is and no denial message goes out for an action that will not happen anyway.
        if (event.isCancelled()) return;
        if (!LandProtectionManager.isEnabled()) return;

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (!ref.isValid()) return;

        // The player component is read through the command buffer. A missing or invalid PlayerRef
        // means there is no one to check rights for or to notify, so the event passes.
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        World world = store.getExternalData().getWorld();
        if (world == null) return;

        Vector3i target = getTargetBlock(event);
        // Only x and z go into the check. Land is judged by column, so the target's height never
        // affects the result.
        LandProtectionManager.Denial denial = LandProtectionManager.check(world.getName(), target.x,
                target.z, playerRef, action);
        if (denial == null) return;

        // A non-null denial both cancels the event and tells the player why. A null denial means
        // the action is allowed.
        event.setCancelled(true);
        LandProtectionManager.notifyDenied(playerRef, denial, action);
    }

    @Nonnull
    protected abstract Vector3i getTargetBlock(@Nonnull E event);
}
