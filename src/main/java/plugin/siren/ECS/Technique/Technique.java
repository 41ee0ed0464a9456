package plugin.siren.ECS.Technique;

import com.hypixel.hytale.server.core.Message;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import plugin.siren.Utils.Text;

/** The techniques a cultivator can perform; each one's rule lives in the techniques config. */
public enum Technique {
    /**
     * Each id is the key for the lang name and for player input. Renaming one breaks those
     * lookups.
     */
    QI_STRIKE("qi_strike"),
    FLAME_PALM("flame_palm"),
    DEMON_CLAW("demon_claw"),
    HEAVEN_SWORD("heaven_sword");

    private final String id;

    Technique(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Message toNameMessage() {
        return Text.of("server.cultivation.technique.name." + id);
    }

    public static Iterable<Technique> all() {
        return List.of(values());
    }

    /** Resolves player input: case-insensitive, spaces and dashes read as underscores; null for unknown. */
    @Nullable
    public static Technique fromId(@Nullable String input) {
        if (input == null) return null;
        // For example, " Flame-Palm " becomes "flame_palm". Input that matches no id after this
        // normalization gives null.
        String id = input.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        for (Technique technique : values()) {
            if (technique.id.equals(id)) return technique;
        }
        return null;
    }
}
