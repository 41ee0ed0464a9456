/*
 * Lists the land actions a claim can allow or deny. Each has a distinct power-of-two bit, so
 * actions combine into one permission mask, and a short id used in text keys and parsing.
 */
package plugin.siren.Utils.Land;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum LandAction {
    /**
     * Bits must stay distinct powers of two, because permission masks OR them together and test
     * them one by one.
     */
    BREAK_BLOCKS(1,    "break"),
    PLACE_BLOCKS(2,    "place"),
    OPEN_CONTAINERS(4, "containers"),
    INTERACT(8,        "interact"),
    DAMAGE_ENTITIES(16, "entities");

    private final int bit;
    private final String id;

    LandAction(int bit, String id) {
        this.bit = bit;
        this.id = id;
    }

    public int getBit() {
        return this.bit;
    }

    public String getId() {
        return this.id;
    }

    @Nonnull
    public String getTranslationKey() {
        return "server.cultivation.land.action." + this.id;
    }

    @Nonnull
    public String getDeniedKey() {
        return "server.cultivation.land.denied." + this.id;
    }

    @Nullable
    public static LandAction fromId(@Nullable String id) {
        if (id != null) {
            String trimmed = id.trim();
            for (LandAction action : values()) {
                if (action.id.equalsIgnoreCase(trimmed) || action.name().equalsIgnoreCase(trimmed)) {
                    return action;
                }
            }
        }
        return null;
    }
}
