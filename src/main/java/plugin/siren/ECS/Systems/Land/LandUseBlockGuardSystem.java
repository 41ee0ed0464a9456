/*
 * Cancels a player's block use when land protection denies a right that use needs at the target
 * block's column. The right is chosen from the block type's interaction id for the event's
 * interaction type, and each chosen right is checked in turn. The first denial cancels the event,
 * notifies the player and stops, so at most one message is sent per use.
 */
package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

import plugin.siren.Utils.Land.LandAction;
import plugin.siren.Utils.Land.LandInteractionKinds;
import plugin.siren.Utils.Land.LandProtectionManager;

/**
 * Blocks player interactions with blocks inside land they lack the rights for.
 *
 * <p>Subscribes to {@link UseBlockEvent.Pre} so the interaction is cancelled before it runs.</p>
 *
 * <p>The {@link LandAction} to check is derived from the clicked block's root interaction id via
 * {@link LandInteractionKinds#opensContainer(String)}: container interactions need
 * {@link LandAction#OPEN_CONTAINERS}; everything else needs {@link LandAction#INTERACT}. Unknown ids
 * fall back to checking <em>both</em> rights.</p>
 */
public class LandUseBlockGuardSystem extends EntityEventSystem<EntityStore, UseBlockEvent.Pre> {

    /**
     * Only entities with a Player component receive the event here, so other users of blocks are
     * never checked.
     */
    private static final Query<EntityStore> QUERY = Query.and(Player.getComponentType());

    public LandUseBlockGuardSystem() {
        super(UseBlockEvent.Pre.class);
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
                       @Nonnull UseBlockEvent.Pre event) {
        // An event that another system has already cancelled is left as is.
        if (event.isCancelled()) return;
        if (!LandProtectionManager.isEnabled()) return;

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        // Refs to removed entities are ignored.
        if (!ref.isValid()) return;

        // Without a valid PlayerRef there is no player whose rights could be checked, so the use
        // is allowed.
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        World world = store.getExternalData().getWorld();
        if (world == null) return;

        Vector3i target = event.getTargetBlock();
        // The id passed to opensContainer comes from the block type's interaction table, keyed by
        // the event's interaction type.
        String rootInteractionId = event.getBlockType().getInteractions().get(event.getInteractionType());

        LandAction[] required;
        Boolean opensContainer = LandInteractionKinds.opensContainer(rootInteractionId);
        // A null answer means the kind is unknown, so both rights are demanded; a player with
        // INTERACT but not OPEN_CONTAINERS is then denied on the first check.
        if (opensContainer == null) {
            required = new LandAction[]{LandAction.OPEN_CONTAINERS, LandAction.INTERACT};
        } else {
            // A known kind needs exactly one right: true selects OPEN_CONTAINERS and false selects
            // INTERACT.
            required = new LandAction[]{opensContainer ? LandAction.OPEN_CONTAINERS : LandAction.INTERACT};
        }

        // In the unknown case OPEN_CONTAINERS is checked first, so when both rights are missing
        // its denial is the one reported.
        for (LandAction action : required) {
            LandProtectionManager.Denial denial = LandProtectionManager.check(world.getName(),
                    target.x, target.z, playerRef, action);
            if (denial != null) {
                event.setCancelled(true);
                LandProtectionManager.notifyDenied(playerRef, denial, action);
                // Returning after the first denial keeps it to one message and one cancellation.
                return;
            }
        }
    }
}
