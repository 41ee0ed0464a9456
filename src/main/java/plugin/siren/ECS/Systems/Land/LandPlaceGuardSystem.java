/*
 * Guards block placing by giving the shared land check the placed block's position and the
 * PLACE_BLOCKS right.
 */
package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

import plugin.siren.Utils.Land.LandAction;

/** {@link PlaceBlockEvent} guard — see {@link LandBlockGuardSystem} for the shared logic. */
public class LandPlaceGuardSystem extends LandBlockGuardSystem<PlaceBlockEvent> {
    public LandPlaceGuardSystem() {
        super(PlaceBlockEvent.class, LandAction.PLACE_BLOCKS);
    }

    @Override
    @Nonnull
    protected Vector3i getTargetBlock(@Nonnull PlaceBlockEvent event) {
        // The event's target block supplies the x and z columns that the land check uses.
        return event.getTargetBlock();
    }
}
