// Engine stand-in: raised on a player before a block is placed; cancelling stops it.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import org.joml.Vector3i;

public class PlaceBlockEvent extends CancellableEcsEvent {
    private final Vector3i targetBlock;

    public PlaceBlockEvent(Vector3i targetBlock) { this.targetBlock = targetBlock; }
    public Vector3i getTargetBlock() { return targetBlock; }
}
