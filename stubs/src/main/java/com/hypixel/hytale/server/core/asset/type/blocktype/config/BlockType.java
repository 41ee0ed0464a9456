// Engine stand-in: block types and the root interaction each starts.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.protocol.InteractionType;
import java.util.Map;

public class BlockType {
    // A chest (its graph reaches a container interaction), a workbench (a bench) and a door (neither).
    private static final Map<String, BlockType> USABLE = Map.of(
            "Chest", new BlockType(Map.of(InteractionType.Use, "Root_Chest")),
            "Workbench", new BlockType(Map.of(InteractionType.Use, "Root_Workbench")),
            "Door", new BlockType(Map.of(InteractionType.Use, "Root_Door")));

    private final Map<InteractionType, String> interactions;

    private BlockType(Map<InteractionType, String> interactions) { this.interactions = interactions; }

    /** The block type with this id; types other than the usable ones have no interactions. */
    public static BlockType get(String id) { return USABLE.getOrDefault(id, new BlockType(Map.of())); }
    public Map<InteractionType, String> getInteractions() { return interactions; }
}
