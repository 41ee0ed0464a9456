package plugin.siren.ECS.Dao;

import java.util.Locale;

import javax.annotation.Nullable;

import plugin.siren.ECS.Realms.CultivationRealm;

/** The five Dao elements a cultivator, a sect or a refined relic can follow. */
public enum DaoElement {
    METAL,
    WOOD,
    WATER,
    FIRE,
    EARTH;

    public String getTranslationKey() {
        return "server.cultivation.dao." + name().toLowerCase(Locale.ROOT);
    }

    /** Case-insensitive; null for an unknown name. */
    @Nullable
    public static DaoElement fromName(@Nullable String name) {
        // Shares the realm lookup, so "Metal", " metal " and "METAL" all give METAL.
        return CultivationRealm.lookup(DaoElement.class, name);
    }
}
