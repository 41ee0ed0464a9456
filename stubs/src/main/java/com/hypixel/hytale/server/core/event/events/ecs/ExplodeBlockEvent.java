// Engine stand-in: raised on a world's store before an explosion destroys a block; no entity is behind it.
// Cancelling it keeps the block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;

import org.joml.Vector3i;

public class ExplodeBlockEvent extends CancellableEcsEvent {
    private final Vector3i targetBlock;

    public ExplodeBlockEvent(Vector3i targetBlock) { this.targetBlock = targetBlock; }

    public Vector3i getTargetBlock() { return targetBlock; }
}
