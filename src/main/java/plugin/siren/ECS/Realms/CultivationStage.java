package plugin.siren.ECS.Realms;

import java.util.Locale;

import javax.annotation.Nullable;

/** The stages within each realm, lowest first. */
public enum CultivationStage {
    /**
     * Declared lowest first, so ordinals rise with the stage; inserting a stage shifts every later
     * ordinal.
     */
    EARLY,
    MIDDLE,
    LATE,
    PEAK;

    public String getTranslationKey() {
        return "server.cultivation.stage." + name().toLowerCase(Locale.ROOT);
    }

    /** Same leniency as {@link CultivationRealm#fromName}; null for an unknown name. */
    @Nullable
    public static CultivationStage fromName(@Nullable String name) {
        return CultivationRealm.lookup(CultivationStage.class, name);
    }
}
