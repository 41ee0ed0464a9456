package plugin.siren.ECS.Realms;

import java.util.Locale;

import javax.annotation.Nullable;

/** The major cultivation realms, lowest first; the ordinal is the realm index configs use. */
public enum CultivationRealm {
    /**
     * Order matters: the ordinal is the realm index configs use, so inserting or reordering a
     * realm changes what every config index means.
     */
    BODY_REFINEMENT,
    QI_CONDENSATION,
    FOUNDATION_ESTABLISHMENT,
    CORE_FORMATION,
    NASCENT_SOUL,
    SOUL_TRANSFORMATION;

    public String getTranslationKey() {
        return "server.cultivation.realm." + name().toLowerCase(Locale.ROOT);
    }

    /** Case-insensitive; spaces and dashes read as underscores. Null for an unknown name. */
    @Nullable
    public static CultivationRealm fromName(@Nullable String name) {
        return lookup(CultivationRealm.class, name);
    }

    /** The realm at {@code index}, clamped to the first and last realm. */
    public static CultivationRealm get(int index) {
        // For example, -1 gives BODY_REFINEMENT and 99 gives SOUL_TRANSFORMATION.
        return values()[Math.max(0, Math.min(values().length - 1, index))];
    }

    /** The constant of {@code type} named {@code name} as {@link #fromName} reads it, or null. */
    @Nullable
    public static <E extends Enum<E>> E lookup(Class<E> type, @Nullable String name) {
        if (name == null) return null;
        try {
            // For example, " nascent-soul " becomes NASCENT_SOUL. Locale.ROOT keeps the
            // upper-casing independent of the server locale.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
