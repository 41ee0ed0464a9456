package plugin.siren.API;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/** The plugin's public entry point for add-ons. */
public final class CultivationAPI {

    private static volatile ProgressionProvider progressionProvider;

    private CultivationAPI() {}

    /** How many cultivation profiles a player may hold at once, a test copy included. */
    public static int getMaxProfiles() {
        return Cultivation.getCultivationConfig().get().getMaxProfiles();
    }

    /** Null unless an add-on installed one. */
    @Nullable
    public static ProgressionProvider getProgressionProvider() {
        return progressionProvider;
    }

    public static void setProgressionProvider(@Nullable ProgressionProvider provider) {
        progressionProvider = provider;
    }
}
