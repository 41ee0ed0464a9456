/*
 * Stores or clears the title id in the player's cultivation settings component. A key is accepted
 * only if CultivationAPI knows it and the title's own unlock check passes for this player.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationTitle;
import plugin.siren.ECS.Components.CultivationSettingsComponent;

/** Equipping titles: only an earned, registered title can be worn. */
public final class TitleManager {

    public enum Result {
        SUCCESS,
        CLEARED,
        NOT_EARNED,
        NOT_FOUND
    }

    private TitleManager() {
    }

    /** Equips {@code titleKey}, or takes the title off when it is null. */
    public static Result equip(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, @Nullable String titleKey) {
        // The settings component is created before any validation, so even a NOT_FOUND or
        // NOT_EARNED call leaves the player with one.
        CultivationSettingsComponent settings = store.ensureAndGetComponent(ref, CultivationSettingsComponent.getComponentType());
        if (titleKey == null) {
            settings.setTitleId(null);
            return Result.CLEARED;
        }
        CultivationTitle title = CultivationAPI.getTitle(titleKey);
        if (title == null) return Result.NOT_FOUND;
        // The key is looked up before the earned check, so an unknown key reports NOT_FOUND. The
        // key is stored exactly as given.
        if (!title.isUnlockedFor(store, ref, playerRef)) return Result.NOT_EARNED;
        settings.setTitleId(titleKey);
        return Result.SUCCESS;
    }
}
