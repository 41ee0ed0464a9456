package plugin.siren.ECS.Beast;

import com.hypixel.hytale.server.core.Message;

import java.util.Locale;

import javax.annotation.Nullable;

import plugin.siren.Utils.Text;

/**
 * The arts a spirit beast can learn. Species list them by id in the beasts config;
 * each strikes one creature for its damage and then rests for its cooldown.
 */
public enum BeastArt {
    /**
     * Arguments are damage, then cooldown in seconds; CLAW_STRIKE deals 12 and then rests 5
     * seconds.
     */
    CLAW_STRIKE(12f, 5f),
    FROST_BREATH(20f, 12f),
    FLAME_WING(25f, 15f),
    STONE_SHELL_BASH(18f, 10f),
    THUNDER_ROAR(35f, 30f);

    private final float damage;
    private final float cooldownSeconds;

    BeastArt(float damage, float cooldownSeconds) {
        this.damage = damage;
        this.cooldownSeconds = cooldownSeconds;
    }

    /**
     * The lower-case constant name, e.g. frost_breath. It is also the suffix of the translation
     * key in toNameMessage.
     */
    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }

    public float getDamage() {
        return damage;
    }

    public float getCooldownSeconds() {
        return cooldownSeconds;
    }

    public Message toNameMessage() {
        return Text.of("server.cultivation.beast.art." + getId());
    }

    /** Lenient lookup: case-insensitive, spaces and dashes read as underscores; null for unknown. */
    @Nullable
    public static BeastArt fromName(@Nullable String name) {
        if (name == null) return null;
        // Only the ends are trimmed, and each inner space or dash maps to one underscore.
        // "Frost-Breath" and "frost breath" match FROST_BREATH, but "frost  breath" with two
        // spaces does not.
        String key = name.trim().replace(' ', '_').replace('-', '_');
        for (BeastArt art : values()) {
            if (art.name().equalsIgnoreCase(key)) return art;
        }
        return null;
    }
}
