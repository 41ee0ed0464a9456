package plugin.siren.ECS.Formation;

import java.util.Locale;

import javax.annotation.Nonnull;

/** The kinds of formation a cultivator or sect may lay down on a chunk. */
public enum FormationType {
    QI_GATHERING,
    WARDING,
    TRAPPING;

    @Nonnull
    public String getTranslationKey() {
        // The key comes from the constant name, so renaming a constant changes its lang key.
        return "server.cultivation.formation.type." + name().toLowerCase(Locale.ROOT);
    }
}
