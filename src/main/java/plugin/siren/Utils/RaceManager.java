package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;

/** Race selection: the realm gate, race choices and re-applying race bonuses. */
public final class RaceManager {

    public enum SelectResult {
        SUCCESS,
        NOT_ELIGIBLE,
        NO_CHANGES_LEFT,
        SAME_RACE
    }

    private RaceManager() {
    }

    /** The player's realm has reached the race's unlock realm (an unknown name counts as the first). */
    public static boolean isEligibleForRaceSelection(CultivationComponent cultivation, PlayerRace race) {
        return isEligibleForRaceSelection(cultivation.getRealm(), race);
    }

    private static boolean isEligibleForRaceSelection(CultivationRealm realm, PlayerRace race) {
        CultivationRealm unlock = CultivationRealm.fromName(Cultivation.getRaceConfig(race).getUnlockRealm());
        // An unknown or unset unlock name gives null, and then everyone is eligible. Realms are
        // compared by enum ordinal, so reordering CultivationRealm constants moves every gate.
        return unlock == null || realm.ordinal() >= unlock.ordinal();
    }

    /** A player's own choice: spends one race change; a test copy's realm does not open the gate. */
    public static SelectResult selectRace(Store<EntityStore> store, Ref<EntityStore> ref,
                                          RaceComponent raceComponent, CultivationComponent cultivation,
                                          PlayerRace newRace) {
        // Checked first, so picking the current race costs nothing and reports SAME_RACE even with
        // no changes left.
        if (raceComponent.getRace() == newRace) return SelectResult.SAME_RACE;
        if (raceComponent.getRaceChangesAvailable() <= 0) return SelectResult.NO_CHANGES_LEFT;
        if (!isEligibleForRaceSelection(ProfileManager.getOwnRealm(store, ref, cultivation), newRace)) {
            return SelectResult.NOT_ELIGIBLE;
        }
        // Spent only after every check has passed.
        raceComponent.setRaceChangesAvailable(raceComponent.getRaceChangesAvailable() - 1);
        adminSetRace(store, ref, raceComponent, cultivation, newRace);
        return SelectResult.SUCCESS;
    }

    public static void grantRaceChoice(RaceComponent raceComponent, int amount) {
        // Not clamped: a negative amount takes choices away, and selectRace treats a count at or
        // below zero as none left.
        raceComponent.setRaceChangesAvailable(raceComponent.getRaceChangesAvailable() + amount);
    }

    /** Sets the race without spending a choice or checking the gate, and re-applies stats. */
    public static void adminSetRace(Store<EntityStore> store, Ref<EntityStore> ref,
                                    RaceComponent raceComponent, CultivationComponent cultivation,
                                    PlayerRace race) {
        raceComponent.setRace(race);
        // All realm stats are re-applied, so the new race's bonuses replace the old ones.
        CultivationManager.applyRealmStats(store, ref, cultivation);
    }
}
