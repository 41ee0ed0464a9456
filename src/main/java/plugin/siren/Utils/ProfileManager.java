package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.API.CultivationAPI;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationProfilesComponent;
import plugin.siren.ECS.Realms.CultivationRealm;

/** Test copies: a player runs on a copy of their cultivation until its deadline. */
public final class ProfileManager {

    private ProfileManager() {}

    public enum Result {
        SUCCESS, FULL, NO_SUCH_PROFILE, ALREADY_ACTIVE, CANNOT_DELETE, PROVIDER_ACTIVE, NOT_READY, NOT_TEST_PROFILE,
        DURATION_REQUIRED, BLOCKED
    }

    public static CultivationProfilesComponent getOrCreate(Store<EntityStore> store, Ref<EntityStore> ref) {
        return store.ensureAndGetComponent(ref, CultivationProfilesComponent.getComponentType());
    }

    /** Keeps the player's realm, stage and Qi aside and switches them to a copy until now + duration. */
    public static Result enterTest(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef player, long durationMillis) {
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cult == null) return Result.NOT_READY;
        CultivationProfilesComponent profiles = getOrCreate(store, ref);
        // Only one test runs at a time, and a second call leaves the running deadline as it is.
        if (profiles.isTestActive()) return Result.ALREADY_ACTIVE;
        // Their own profile, kept aside, and the copy.
        if (CultivationAPI.getMaxProfiles() < 2) return Result.FULL;
        // The deadline is in wall-clock milliseconds, for example 1,000,000 + 60,000 = 1,060,000.
        // A zero or negative duration gives a deadline already past, so the next expireTest ends
        // the test.
        profiles.startTest(cult, System.currentTimeMillis() + durationMillis);
        return Result.SUCCESS;
    }

    /** The player's own realm: the one kept aside while a test copy runs, else the current one. */
    public static CultivationRealm getOwnRealm(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        CultivationProfilesComponent profiles = store.getComponent(ref, CultivationProfilesComponent.getComponentType());
        // Gates on progress, such as race selection, use this so a test copy's realm does not
        // count.
        return profiles != null && profiles.isTestActive() ? profiles.getOwnRealm() : cult.getRealm();
    }

    /** Past the copy's deadline, gives the player their own realm, stage and Qi back; true if it ended a test. */
    public static boolean expireTest(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef player, long nowMillis) {
        CultivationProfilesComponent profiles = store.getComponent(ref, CultivationProfilesComponent.getComponentType());
        if (profiles == null || !profiles.isTestActive()) return false;
        CultivationProfilesComponent.Profile test = profiles.getProfile(profiles.getTestProfileIndex());
        // A missing test profile ends the test at once. At exactly the deadline the test also
        // ends.
        if (test != null && nowMillis < test.getExpiresAtMillis()) return false;
        // Ensured rather than fetched, so endTest always has a component to restore into.
        CultivationComponent cult = store.ensureAndGetComponent(ref, CultivationComponent.getComponentType());
        profiles.endTest(cult);
        // Also redraws the HUD.
        CultivationManager.applyRealmStats(store, ref, cult);
        // This is read after endTest, so the message shows the restored realm and stage.
        player.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testEnded")
                .param("realm", Text.of(cult.getRealm().getTranslationKey()))
                .param("stage", Text.of(cult.getStage().getTranslationKey())));
        return true;
    }
}
