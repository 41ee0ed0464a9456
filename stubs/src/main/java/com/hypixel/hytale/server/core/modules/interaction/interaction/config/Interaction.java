// Engine stand-in: interaction assets; String fields name the next ones.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;
import java.util.Map;

public abstract class Interaction {
    private static final IndexedLookupTableAssetMap<String, Interaction> ASSETS = new IndexedLookupTableAssetMap<>(Map.of(
            "Chest_Use", new SoundInteraction("Chest_Creak", "Chest_Open"),
            "Chest_Open", new OpenContainerInteraction(),
            "Workbench_Open", new OpenBenchInteraction(),
            "Door_Toggle", new ChangeStateInteraction("Opened")));

    public static IndexedLookupTableAssetMap<String, Interaction> getAssetMap() { return ASSETS; }

    public static class SoundInteraction extends Interaction {
        private final String soundId;
        private final String next;

        SoundInteraction(String soundId, String next) {
            this.soundId = soundId;
            this.next = next;
        }
    }

    public static class OpenContainerInteraction extends Interaction {
    }

    public static class OpenBenchInteraction extends Interaction {
    }

    public static class ChangeStateInteraction extends Interaction {
        private final String state;

        ChangeStateInteraction(String state) { this.state = state; }
    }
}
