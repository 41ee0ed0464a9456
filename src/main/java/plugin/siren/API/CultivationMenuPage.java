package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Text;

/**
 * One entry of the cultivation menu's navigation bar: its key, label, place in the bar, who may see
 * it and what opening it does. Built with {@link #builder(String)} and registered through
 * {@link CultivationAPI#registerMenuPage}.
 */
public final class CultivationMenuPage {

    /** What opening a menu page does, usually opening a custom page for the player. */
    @FunctionalInterface
    public interface Opener {
        void open(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef);
    }

    private final String key;
    private final String labelKey;
    /**
     * Defaults to 0 when the builder never sets it, so unsorted pages gather at 0.
     */
    private final int sortOrder;
    private final Opener opener;
    @Nullable
    private final String permission;
    @Nullable
    private final Predicate<PlayerRef> visible;

    private CultivationMenuPage(Builder builder) {
        this.key = builder.key;
        this.labelKey = builder.labelKey;
        this.sortOrder = builder.sortOrder;
        this.opener = builder.opener;
        this.permission = builder.permission;
        this.visible = builder.visible;
    }

    @Nonnull
    public static Builder builder(@Nonnull String key) {
        return new Builder(key);
    }

    @Nonnull
    public String getKey() { return key; }

    /** The translated label; the key itself when no label key was given. */
    @Nonnull
    public Message getLabel() { return labelKey == null ? Message.raw(key) : Text.of(labelKey); }

    public int getSortOrder() { return sortOrder; }

    /** Shown when the player holds the permission (if any) and the visible predicate (if any) accepts. */
    public boolean isVisibleTo(@Nonnull PlayerRef playerRef) {
        // Both checks must pass. A page with neither a permission nor a predicate is visible to
        // everyone.
        return (permission == null || playerRef.hasPermission(permission))
                && (visible == null || visible.test(playerRef));
    }

    public void open(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef) {
        opener.open(store, ref, playerRef);
    }

    public static final class Builder {
        private final String key;
        private String labelKey;
        private int sortOrder;
        /**
         * The default opener does nothing, so a page built without onOpen shows in the bar but
         * opening it has no effect.
         */
        private Opener opener = (store, ref, playerRef) -> { };
        private String permission;
        private Predicate<PlayerRef> visible;

        private Builder(String key) { this.key = key; }

        public Builder label(@Nonnull String langKey) { this.labelKey = langKey; return this; }
        public Builder sortOrder(int sortOrder) { this.sortOrder = sortOrder; return this; }
        public Builder onOpen(@Nonnull Opener opener) { this.opener = opener; return this; }
        public Builder permission(@Nonnull String permission) { this.permission = permission; return this; }
        public Builder visible(@Nonnull Predicate<PlayerRef> visible) { this.visible = visible; return this; }

        @Nonnull
        public CultivationMenuPage build() { return new CultivationMenuPage(this); }
    }
}
