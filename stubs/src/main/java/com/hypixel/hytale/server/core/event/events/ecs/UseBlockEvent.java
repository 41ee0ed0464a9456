// Engine stand-in: the events of a player using a block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import org.joml.Vector3i;

public class UseBlockEvent {
    private UseBlockEvent() { }

    /** Before the block's interaction runs; cancelling stops it. */
    public static class Pre extends CancellableEcsEvent {
        private final InteractionType interactionType;
        private final BlockType blockType;
        private final Vector3i targetBlock;

        public Pre(InteractionType interactionType, BlockType blockType, Vector3i targetBlock) {
            this.interactionType = interactionType;
            this.blockType = blockType;
            this.targetBlock = targetBlock;
        }

        public InteractionType getInteractionType() { return interactionType; }
        public BlockType getBlockType() { return blockType; }
        public Vector3i getTargetBlock() { return targetBlock; }
    }
}
