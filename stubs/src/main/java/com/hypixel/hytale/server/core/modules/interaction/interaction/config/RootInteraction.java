// Engine stand-in: the entry of an interaction graph, naming its first interactions.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;

import java.util.*;

public class RootInteraction {
    private static final IndexedLookupTableAssetMap<String, RootInteraction> ASSETS;

    static {
        Map<String, RootInteraction> assets = new LinkedHashMap<>();
        assets.put("Root_Chest", new RootInteraction("Chest_Use"));
        assets.put("Root_Workbench", new RootInteraction("Workbench_Open"));
        assets.put("Root_Door", new RootInteraction("Door_Toggle"));
        ASSETS = new IndexedLookupTableAssetMap<>(assets);
    }

    private final String[] interactionIds;

    private RootInteraction(String... interactionIds) { this.interactionIds = interactionIds; }

    public static IndexedLookupTableAssetMap<String, RootInteraction> getAssetMap() { return ASSETS; }

    public String[] getInteractionIds() { return interactionIds; }
}
