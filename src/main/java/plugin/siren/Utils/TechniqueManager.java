/*
 * Decides whether a player may use a technique and, when allowed, performs it. canActivate tests
 * the gates in a fixed order and returns the first one that fails: the global switch and the
 * rule's own switch, the cultivation component, the unlock realm, the Dao, the race, the cooldown,
 * and finally Qi. activate runs that same check. On a failure it sends the localized refusal that
 * refusal builds. On success it spends the Qi cost after the mastery reduction, refreshes the HUD,
 * stamps the cooldown, primes the technique and adds mastery XP. Rules are fetched from the
 * technique config on every call, and cooldowns are wall-clock millisecond timestamps taken from
 * now().
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.TechniqueMasteryComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.Config.TechniqueRule;

/**
 * Technique activation: the gates a technique checks (realm, Dao, race, cooldown, Qi) and, when
 * they all pass, spending the Qi, starting the cooldown, earning mastery XP and priming the
 * technique for the player's next strike.
 */
public final class TechniqueManager {

    /**
     * The constants after SUCCESS are listed in the order canActivate tests them, so a player who
     * fails several gates sees the earliest one.
     */
    public enum ActivateResult {
        SUCCESS, DISABLED, NO_CULTIVATION, REALM_TOO_LOW, WRONG_DAO, WRONG_RACE, ON_COOLDOWN, NOT_ENOUGH_QI
    }

    private TechniqueManager() {
    }

    public static boolean isSystemEnabled() {
        return Cultivation.getTechniqueConfig().get().isTechniquesEnabled();
    }

    public static TechniqueRule getRule(@Nonnull Technique technique) {
        return Cultivation.getTechniqueConfig().get().getRule(technique);
    }

    /** A dry run of {@link #activate}: the first gate the player fails, or SUCCESS. */
    public static ActivateResult canActivate(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                             @Nonnull Technique technique) {
        TechniqueRule rule = getRule(technique);
        // A single result covers both the global switch and the per-technique switch; refusal
        // tells them apart by reading isSystemEnabled again.
        if (!isSystemEnabled() || !rule.isEnabled()) return ActivateResult.DISABLED;
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cult == null) return ActivateResult.NO_CULTIVATION;
        CultivationRealm realm = CultivationRealm.fromName(rule.getUnlockRealm());
        // Realms are ranked by enum order. A rule whose unlock realm name does not resolve also
        // fails here, so that technique can never pass this gate.
        if (realm == null || cult.getRealm().ordinal() < realm.ordinal()) return ActivateResult.REALM_TOO_LOW;
        DaoElement dao = DaoElement.fromName(rule.getRequiredDao());
        // A required Dao that resolves to null means the rule has no Dao requirement.
        if (dao != null && cult.getDao() != dao) return ActivateResult.WRONG_DAO;
        PlayerRace race = PlayerRace.fromName(rule.getRequiredRace());
        RaceComponent raceComp = store.getComponent(ref, RaceComponent.getComponentType());
        // When a race is required, a player with no RaceComponent fails just as a player of
        // another race does.
        if (race != null && (raceComp == null || raceComp.getRace() != race)) return ActivateResult.WRONG_RACE;
        TechniqueMasteryComponent mastery = store.getComponent(ref, TechniqueMasteryComponent.getComponentType());
        // A player with no mastery component has never used a technique, so there is no cooldown
        // to wait out. Otherwise the gate holds while the current time is still before the stored
        // ready timestamp.
        if (mastery != null && now() < mastery.getReadyAt(technique)) return ActivateResult.ON_COOLDOWN;
        // This compares Qi against the cost after the mastery reduction, which is the same figure
        // activate later deducts.
        if (cult.getQi() < TechniqueMasteryManager.getEffectiveQiCost(store, ref, technique, rule)) {
            return ActivateResult.NOT_ENOUGH_QI;
        }
        return ActivateResult.SUCCESS;
    }

    /** Performs the technique when every gate passes, and tells the player what happened. */
    public static void activate(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                @Nonnull PlayerRef playerRef, @Nonnull Technique technique) {
        // The rule is fetched again here because refusal and the cost calculation both need it.
        ActivateResult result = canActivate(store, ref, technique);
        TechniqueRule rule = getRule(technique);
        if (result != ActivateResult.SUCCESS) {
            playerRef.sendMessage(refusal(store, ref, technique, rule, result));
            return;
        }
        // The component cannot be null here, because SUCCESS is only returned once the cultivation
        // component was found.
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        float cost = TechniqueMasteryManager.getEffectiveQiCost(store, ref, technique, rule);
        // Qi cannot drop below zero at this step, because the Qi gate already passed with this
        // same cost.
        cult.setQi(cult.getQi() - cost);
        CultivationManager.refreshHud(store, ref, cult);

        // The mastery component is created on first use; canActivate accepts its absence as "no
        // cooldown".
        TechniqueMasteryComponent mastery = store.ensureAndGetComponent(ref, TechniqueMasteryComponent.getComponentType());
        // Seconds are converted to a millisecond deadline, so a 2.5 s cooldown gives now + 2500.
        // Any fraction of a millisecond is truncated by the cast.
        mastery.setReadyAt(technique, now() + (long) (rule.getCooldownSeconds() * 1000f));
        mastery.setPrimed(technique);
        // gainXp returns 0 while mastery is disabled, so the message then reports 0 XP.
        float xp = TechniqueMasteryManager.gainXp(mastery, technique);

        // Cost and XP are rounded only for display; the full float cost has already been deducted.
        playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.performed")
                .param("name", technique.toNameMessage())
                .param("cost", String.valueOf(Math.round(cost)))
                .param("xp", String.valueOf(Math.round(xp))));
    }

    /**
     * Builds the refusal message by reading the rule and the store again, so it never needs data
     * carried over from canActivate.
     */
    private static Message refusal(Store<EntityStore> store, Ref<EntityStore> ref, Technique technique,
                                   TechniqueRule rule, ActivateResult result) {
        Message name = technique.toNameMessage();
        String key = "server.cultivation.technique.playerMsg.";
        switch (result) {
            case DISABLED:
                // If the global system is on, then DISABLED must come from the rule itself, and
                // the message names the technique; otherwise a general "disabled" message is sent.
                return isSystemEnabled() ? Text.of(key + "unavailable").param("name", name) : Text.of(key + "disabled");
            case NO_CULTIVATION:
                return Text.of(key + "noCultivation");
            case REALM_TOO_LOW:
                CultivationRealm realm = CultivationRealm.fromName(rule.getUnlockRealm());
                // A realm name that does not resolve is shown as the raw configured string instead
                // of a translation.
                return Text.of(key + "realmLocked").param("name", name).param("realm",
                        realm == null ? Message.raw(rule.getUnlockRealm()) : Text.of(realm.getTranslationKey()));
            case WRONG_DAO:
                // fromName cannot be null here, because WRONG_DAO is only returned after the
                // required Dao resolved.
                return Text.of(key + "daoLocked").param("name", name)
                        .param("dao", Text.of(DaoElement.fromName(rule.getRequiredDao()).getTranslationKey()));
            case WRONG_RACE:
                return Text.of(key + "raceLocked").param("name", name)
                        .param("race", PlayerRace.fromName(rule.getRequiredRace()).toMessage());
            case ON_COOLDOWN:
                // ON_COOLDOWN is only returned when a mastery component exists, so it is present
                // here.
                long left = store.getComponent(ref, TechniqueMasteryComponent.getComponentType()).getReadyAt(technique) - now();
                // The remaining milliseconds are rounded up to whole seconds: 1001 ms shows 2, and
                // 1000 ms shows 1.
                return Text.of(key + "onCooldown").param("name", name).param("seconds", String.valueOf((left + 999) / 1000));
            default:
                // The default branch serves NOT_ENOUGH_QI, since activate never passes SUCCESS to
                // this method.
                return Text.of(key + "notEnoughQi").param("name", name).param("cost", String.valueOf(
                        Math.round(TechniqueMasteryManager.getEffectiveQiCost(store, ref, technique, rule))));
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
