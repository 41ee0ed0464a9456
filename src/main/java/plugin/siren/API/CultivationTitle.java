package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * A title a player can equip once earned, registered through {@link CultivationAPI#registerTitle}.
 * Titles are listed under the caption of their section; a title with a permission is listed only
 * to players holding it.
 */
public final class CultivationTitle {

    /** Whether a player has earned a title. */
    @FunctionalInterface
    public interface Unlock {
        boolean test(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef);
    }

    /**
     * Lang keys for section captions; getTitles groups titles by these exact strings.
     */
    private static final String REALM_SECTION = "server.cultivation.title.section.realm";
    private static final String PATH_SECTION = "server.cultivation.title.section.path";

    private final String key;
    private final Message name;
    @Nullable
    private final String sectionKey;
    @Nullable
    private final Message hint;
    @Nullable
    private final String permission;
    private final Unlock unlock;

    public CultivationTitle(@Nonnull String key, @Nonnull Message name, @Nullable String sectionKey,
                            @Nullable Message hint, @Nullable String permission, @Nonnull Unlock unlock) {
        this.key = key;
        this.name = name;
        this.sectionKey = sectionKey;
        this.hint = hint;
        this.permission = permission;
        this.unlock = unlock;
    }

    /** The plugin's own titles: three for realms reached and one for choosing a Dao. */
    public static void registerBuiltins() {
        realmTitle("qi_gatherer", CultivationRealm.QI_CONDENSATION);
        realmTitle("core_elder", CultivationRealm.CORE_FORMATION);
        realmTitle("soul_sovereign", CultivationRealm.SOUL_TRANSFORMATION);
        // Earned once the active profile's cultivation has any Dao chosen. A player without the
        // component never earns it.
        CultivationAPI.registerTitle(builtin("dao_seeker", PATH_SECTION, (store, ref, playerRef) -> {
            CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
            return cult != null && cult.getDao() != null;
        }));
    }

    private static void realmTitle(String key, CultivationRealm realm) {
        CultivationAPI.registerTitle(builtin(key, REALM_SECTION, (store, ref, playerRef) -> {
            CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
            // The own realm: a test copy's realm earns no title.
            CultivationRealm reached = cult == null ? null : ProfileManager.getOwnRealm(store, ref, cult);
            // Compares enum declaration order, so this holds only while CultivationRealm lists
            // realms from lowest to highest. Reaching a higher realm also unlocks every lower
            // realm title.
            return reached != null && reached.ordinal() >= realm.ordinal();
        }));
    }

    private static CultivationTitle builtin(String key, String section, Unlock unlock) {
        // Name and hint lang keys are derived from the title key. Example: "core_elder" uses
        // "server.cultivation.title.name.core_elder" and
        // "server.cultivation.title.hint.core_elder".
        return new CultivationTitle(key, Text.of("server.cultivation.title.name." + key), section,
                Text.of("server.cultivation.title.hint." + key), null, unlock);
    }

    @Nonnull
    public String getKey() { return key; }

    @Nonnull
    public Message getName() { return name; }

    /** Lang key of the section caption; null for none. */
    @Nullable
    public String getSectionKey() { return sectionKey; }

    /** How to earn the title, shown while it is locked. */
    @Nullable
    public Message getHint() { return hint; }

    /**
     * Only gates listing; whether the title is earned is checked separately by isUnlockedFor.
     */
    public boolean isVisibleTo(@Nonnull PlayerRef playerRef) {
        return permission == null || playerRef.hasPermission(permission);
    }

    public boolean isUnlockedFor(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef) {
        return unlock.test(store, ref, playerRef);
    }
}
