/*
 * Immutable set of allowed LandActions stored as a bit mask, with parsing from and formatting to
 * comma-separated text. Instances come only from NONE, ALL, of, with and parse, and compare equal
 * by mask.
 */
package plugin.siren.Utils.Land;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class LandPermissions {
    public static final LandPermissions NONE = new LandPermissions(0);
    /**
     * The mask of every action's bit, with the current actions 1|2|4|8|16 = 31.
     */
    public static final LandPermissions ALL = new LandPermissions(allBits());

    private final int mask;

    private LandPermissions(int mask) {
        this.mask = mask;
    }

    @Nonnull
    public static LandPermissions of(int mask) {
        // Masks off bits that match no action, so of(35) keeps 3 (break and place), and equality
        // with parsed values holds.
        return new LandPermissions(mask & allBits());
    }

    private static int allBits() {
        int bits = 0;
        for (LandAction action : LandAction.values()) {
            bits |= action.getBit();
        }
        return bits;
    }

    public int mask() {
        return this.mask;
    }

    public boolean allows(@Nonnull LandAction action) {
        return (this.mask & action.getBit()) != 0;
    }

    public boolean allowsNothing() {
        return this.mask == 0;
    }

    public boolean allowsEverything() {
        // Recomputes the full mask on each call by looping over all actions.
        return this.mask == allBits();
    }

    @Nonnull
    public LandPermissions with(@Nonnull LandAction action, boolean allowed) {
        // Sets or clears only this action's bit. For example, mask 3 with PLACE_BLOCKS set to
        // false gives 1.
        return new LandPermissions(allowed ? this.mask | action.getBit() : this.mask & ~action.getBit());
    }

    @Nonnull
    public static LandPermissions parse(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("all")) {
            return ALL;
        }
        if (trimmed.equalsIgnoreCase("none")) {
            return NONE;
        }
        // Unknown entries are skipped silently, so "break, foo ,interact" gives 1|8 = 9. "all" or
        // "none" inside a list match no action.
        int mask = 0;
        for (String entry : trimmed.split(",")) {
            LandAction action = LandAction.fromId(entry);
            if (action != null) {
                mask |= action.getBit();
            }
        }
        return new LandPermissions(mask);
    }

    @Nonnull
    public String format() {
        // An empty mask formats as "", which parse reads back as NONE. The full mask becomes
        // "all", and other masks list ids in enum order, so format and parse round-trip.
        if (this.mask == 0) {
            return "";
        }
        if (allowsEverything()) {
            return "all";
        }
        StringBuilder out = new StringBuilder();
        for (LandAction action : LandAction.values()) {
            if (allows(action)) {
                if (out.length() > 0) {
                    out.append(',');
                }
                out.append(action.getId());
            }
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LandPermissions that && that.mask == this.mask;
    }

    @Override
    public int hashCode() {
        return this.mask;
    }

    @Override
    public String toString() {
        return "LandPermissions[" + format() + "]";
    }
}
