/*
 * Turns a player's per-technique progress into a mastery stage and, through that stage, into a
 * lower Qi cost. The stage rules are read from the technique config on every call. The stage index
 * is recomputed from XP, manuals and realm each time it is needed rather than stored. gainXp is
 * the only writer, adding a configured amount of XP per use.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.TechniqueMasteryComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.Config.MasteryStageRule;
import plugin.siren.Utils.Config.TechniqueConfig;
import plugin.siren.Utils.Config.TechniqueRule;

/**
 * Technique mastery: each use earns XP in that technique, and the stage reached (Novice first)
 * is the last one in a row whose XP, manuals and realm the player's progress all meets.
 */
public final class TechniqueMasteryManager {

    private TechniqueMasteryManager() {
    }

    private static TechniqueConfig config() {
        return Cultivation.getTechniqueConfig().get();
    }

    public static boolean isEnabled() {
        return config().isMasteryEnabled();
    }

    /**
     * Stages are indexed from 0, and Novice is stage 0; this returns the index of the last
     * configured stage.
     */
    public static int getMaxStageIndex() {
        return config().getMasteryStages().length - 1;
    }

    public static MasteryStageRule getStage(int stageIndex) {
        return config().getMasteryStages()[stageIndex];
    }

    /**
     * The lang key is built from the stage number, so stage 2 reads
     * "server.cultivation.mastery.stage.2".
     */
    public static Message stageName(int stageIndex) {
        return Text.of("server.cultivation.mastery.stage." + stageIndex);
    }

    /**
     * Climbs one stage at a time while the next stage's XP, manual and realm requirements are all
     * met, and stops at the first unmet one. Later stages are never reached past that gap.
     * Example: stages needing 0, 100 and 300 XP with 250 XP gives stage 1. A technique with no
     * progress entry is stage 0.
     */
    public static int getStageIndex(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull String techniqueId) {
        TechniqueMasteryComponent mastery = store.getComponent(ref, TechniqueMasteryComponent.getComponentType());
        TechniqueMasteryComponent.Progress progress = mastery == null ? null : mastery.get(techniqueId);
        if (progress == null) return 0;
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        int stage = 0;
        while (stage < getMaxStageIndex()) {
            MasteryStageRule next = getStage(stage + 1);
            CultivationRealm realm = next.getRequiredRealm();
            if (progress.getXp() < next.getRequiredXp() || progress.getManuals() < next.getRequiredManuals()
                    || (realm != null && (cult == null || cult.getRealm().ordinal() < realm.ordinal()))) {
                break;
            }
            stage++;
        }
        return stage;
    }

    /** The rule's Qi cost, lowered by the player's mastery stage while mastery is enabled. */
    public static float getEffectiveQiCost(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                           @Nonnull Technique technique, @Nonnull TechniqueRule rule) {
        if (!isEnabled()) return rule.getQiCost();
        // Example: a 20% reduction on a 50 Qi rule gives a cost of 40.
        float reduction = getStage(getStageIndex(store, ref, technique.getId())).getQiCostReductionPercent();
        // The clamp keeps a reduction above 100% from making the cost negative; the cost then
        // becomes 0.
        return rule.getQiCost() * Math.max(0f, 1f - reduction / 100f);
    }

    /** Adds one use's XP to the technique while mastery is enabled; returns the XP gained. */
    public static float gainXp(@Nonnull TechniqueMasteryComponent mastery, @Nonnull Technique technique) {
        if (!isEnabled()) return 0f;
        float xp = config().getMasteryXpPerUse();
        // getOrCreate adds the technique's progress entry on its first use.
        mastery.getOrCreate(technique.getId()).addXp(xp);
        return xp;
    }
}
