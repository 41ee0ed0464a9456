// Engine stand-in: the entry of an interaction graph.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;
import java.util.Map;

public class RootInteraction {
    private static final IndexedLookupTableAssetMap<String, RootInteraction> ASSETS = new IndexedLookupTableAssetMap<>(Map.of(
            "Root_Chest", new RootInteraction("Chest_Use"),
            "Root_Workbench", new RootInteraction("Workbench_Open"),
            "Root_Door", new RootInteraction("Door_Toggle")));

    private final String[] interactionIds;

    private RootInteraction(String... interactionIds) { this.interactionIds = interactionIds; }
    public static IndexedLookupTableAssetMap<String, RootInteraction> getAssetMap() { return ASSETS; }
    public String[] getInteractionIds() { return interactionIds; }
}
