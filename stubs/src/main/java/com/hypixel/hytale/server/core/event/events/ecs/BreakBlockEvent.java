// Engine stand-in: raised on a player before a block breaks; cancelling keeps the block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import org.joml.Vector3i;

public class BreakBlockEvent extends CancellableEcsEvent {
    private final Vector3i targetBlock;

    public BreakBlockEvent(Vector3i targetBlock) { this.targetBlock = targetBlock; }
    public Vector3i getTargetBlock() { return targetBlock; }
}
