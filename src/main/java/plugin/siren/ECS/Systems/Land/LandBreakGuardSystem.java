/*
 * Guards block breaking by giving the shared land check the broken block's position and the
 * BREAK_BLOCKS right.
 */
package plugin.siren.ECS.Systems.Land;

import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

import plugin.siren.Utils.Land.LandAction;

/** {@link BreakBlockEvent} guard — see {@link LandBlockGuardSystem} for the shared logic. */
public class LandBreakGuardSystem extends LandBlockGuardSystem<BreakBlockEvent> {
    public LandBreakGuardSystem() {
        super(BreakBlockEvent.class, LandAction.BREAK_BLOCKS);
    }

    @Override
    @Nonnull
    protected Vector3i getTargetBlock(@Nonnull BreakBlockEvent event) {
        // The event's target block supplies the x and z columns that the land check uses.
        return event.getTargetBlock();
    }
}
