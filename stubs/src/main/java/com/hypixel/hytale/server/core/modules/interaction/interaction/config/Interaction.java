// Engine stand-in: interaction assets, a subclass per kind; String fields name the next ones.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;

import java.util.*;

public abstract class Interaction {
    private static final IndexedLookupTableAssetMap<String, Interaction> ASSETS;

    static {
        Map<String, Interaction> assets = new LinkedHashMap<>();
        assets.put("Chest_Use", new SoundInteraction("Chest_Creak", "Chest_Open"));
        assets.put("Chest_Open", new OpenContainerInteraction());
        assets.put("Workbench_Open", new OpenBenchInteraction());
        assets.put("Door_Toggle", new ChangeStateInteraction("Opened"));
        ASSETS = new IndexedLookupTableAssetMap<>(assets);
    }

    public static IndexedLookupTableAssetMap<String, Interaction> getAssetMap() { return ASSETS; }

    /** Plays a sound, then runs the next interaction. */
    public static class SoundInteraction extends Interaction {
        private final String soundId;
        private final String next;

        SoundInteraction(String soundId, String next) {
            this.soundId = soundId;
            this.next = next;
        }
    }

    /** Opens the block's item container. */
    public static class OpenContainerInteraction extends Interaction {
    }

    /** Opens the crafting bench of the block. */
    public static class OpenBenchInteraction extends Interaction {
    }

    /** Switches the block to another state. */
    public static class ChangeStateInteraction extends Interaction {
        private final String state;

        ChangeStateInteraction(String state) { this.state = state; }
    }
}
