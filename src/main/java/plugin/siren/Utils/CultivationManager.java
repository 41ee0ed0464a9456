/*
 * Turns a player's CultivationComponent into derived numbers and effects. These are a level
 * counted across all realms and stages, the Qi needed to leave it, readiness for stage advancement
 * or realm breakthrough, ritual durations, health and damage bonuses, and the HUD. level and
 * getQiRequired use the same formula, so the reported level, the bonuses and the Qi threshold move
 * together. applyRealmStats recomputes the health modifier and then calls refreshHud, so a stat
 * change also redraws the HUD.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.ECS.SkillTree.SkillTreeStat;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/** Cultivation progress and its effects; each realm stage is a level, Body Refinement early being 1. */
public final class CultivationManager {

    /**
     * One modifier key is used for the whole cultivation health bonus, so applyRealmStats replaces
     * it on each call instead of adding another.
     */
    private static final String HEALTH = "Health";
    private static final String MODIFIER_KEY = "cultivation";

    private CultivationManager() {
    }

    public static CultivationRealm getEffectiveRealm(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return cult.getRealm();
    }

    public static int getGlobalLevel(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return level(cult);
    }

    public static Message getRankLabel(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return Text.of(cult.getRealm().getTranslationKey());
    }

    public static Message getSubRankLabel(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return Text.of(cult.getStage().getTranslationKey());
    }

    /**
     * True at the top level, where getQiRequired returns 0.
     */
    public static boolean isMaxLevel(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return qiRequired(cult) <= 0.0f;
    }

    public static float getQi(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return cult.getQi();
    }

    /** Qi needed to leave the current level; 0 at the top. */
    public static float getQiRequiredForNext(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return qiRequired(cult);
    }

    public static float getBreakthroughDurationSeconds(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        // Scales with the realm's number and the race's reduction; see ritualSeconds.
        return ritualSeconds(store, ref, cult, Cultivation.getBreakthroughConfig().get().getBreakthroughDurationSeconds());
    }

    public static float getAdvancementDurationSeconds(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        return ritualSeconds(store, ref, cult, Cultivation.getBreakthroughConfig().get().getAdvancementDurationSeconds());
    }

    public static boolean isReadyForBreakthrough(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        // Breakthrough needs Peak stage and enough Qi. The required > 0 check keeps a player at
        // the very top from counting as ready, since any Qi of at least 0 would otherwise pass.
        return cult.getStage() == CultivationStage.PEAK && qiRequired(cult) > 0.0f && cult.getQi() >= qiRequired(cult);
    }

    public static boolean isReadyForAdvancement(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        // Covers only stages below Peak; at Peak, readiness goes through isReadyForBreakthrough
        // instead.
        return cult.getStage() != CultivationStage.PEAK && cult.getQi() >= qiRequired(cult);
    }

    /** Flat maximum health the levels above the first add. */
    public static float getProgressionHealthBonus(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult,
                                                  float healthPerLevel) {
        // Level 1 adds nothing. For example, level 4 at 25 health per level adds 75.
        return (level(cult) - 1) * healthPerLevel;
    }

    /** Damage multiplier of the levels above the first; 1.0 is no bonus. */
    public static float getProgressionDamageMultiplier(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult,
                                                       float damagePercentPerLevel) {
        // For example, level 3 at 5 percent per level gives 1 + 2 × 5 / 100 = 1.1.
        return 1.0f + (level(cult) - 1) * damagePercentPerLevel / 100.0f;
    }

    /** Recomputes the maximum-health bonus of level, skill tree and race, then redraws the HUD. */
    public static void applyRealmStats(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        // Without a stat map the health step is skipped, but the HUD is still refreshed.
        EntityStatMap stats = store.getComponent(ref, EntityStatMap.getComponentType());
        if (stats != null) {
            // Removed before the maximum is read, so the previous cultivation bonus is not part of
            // the base the new bonus is worked from.
            stats.removeModifier(HEALTH, MODIFIER_KEY);
            float base = stats.getMax(HEALTH);
            float flat = getProgressionHealthBonus(store, ref, cult, Cultivation.getCultivationConfig().get().getHealthPerLevel());
            SkillTreeComponent tree = store.getComponent(ref, SkillTreeComponent.getComponentType());
            if (tree != null) flat += SkillTreeManager.sumAllStats(tree).get(SkillTreeStat.HEALTH);
            RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
            float percent = race == null ? 0.0f : Cultivation.getRaceConfig(race.getRace()).getHealthBonusPercent();
            // The modifier is the difference between the boosted maximum and the base, and the
            // race percent applies to base plus flat. For example, base 100, flat 30 and race 10
            // give 130 × 1.1 − 100 = 43, for a maximum of 143.
            stats.putModifier(HEALTH, MODIFIER_KEY, (base + flat) * (1.0f + percent / 100.0f) - base);
        }
        refreshHud(store, ref, cult);
    }

    /**
     * Does nothing unless the entity has both a Player and a PlayerRef. A missing settings
     * component counts as the HUD being shown.
     */
    public static void refreshHud(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult) {
        Player player = store.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (player == null || playerRef == null) return;
        CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        if (settings != null && !settings.isHudShown()) {
            // Hidden: an empty HUD in place of the cultivation one.
            player.getHudManager().setCustomHud(playerRef, new CustomUIHud(playerRef) {
                @Override
                protected void build(UICommandBuilder commandBuilder) {
                }
            });
            return;
        }
        // The values are captured before the HUD object is built, so its build method uses this
        // snapshot rather than reading the component later.
        Message realm = Text.of(cult.getRealm().getTranslationKey());
        Message stage = Text.of(cult.getStage().getTranslationKey());
        // Qi and the requirement are truncated for display, so 99.9 Qi shows as 99.
        int qi = (int) cult.getQi();
        int required = (int) qiRequired(cult);
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        Message sectLine = sect == null ? Text.of("server.customUI.cultivation.hud.noSect")
                : Text.of("server.customUI.cultivation.hud.sect").param("sect", sect.getName());
        player.getHudManager().setCustomHud(playerRef, new CustomUIHud(playerRef) {
            @Override
            protected void build(UICommandBuilder commandBuilder) {
                commandBuilder.append("Hud/Cultivation/CultivationHud.ui");
                commandBuilder.set("#RealmLabel.Text", realm);
                commandBuilder.set("#StageLabel.Text", stage);
                // At the top level the requirement is 0, so only the Qi is shown.
                commandBuilder.set("#QiLabel.Text", required <= 0
                        ? Text.of("server.customUI.cultivation.hud.qiMax").param("qi", qi)
                        : Text.of("server.customUI.cultivation.hud.qi").param("qi", qi).param("required", required));
                commandBuilder.set("#SectLabel.Text", sectLine);
            }
        });
    }

    public static void setMeditationAnimation(Store<EntityStore> store, Ref<EntityStore> ref, boolean on) {
        if (on) {
            AnimationUtils.playAnimation(ref, "Meditate", store);
        } else {
            AnimationUtils.stopAnimation(ref, store);
        }
    }

    private static int level(CultivationComponent cult) {
        // Realm ordinal × number of stages + stage ordinal + 1. For example, if there were four
        // stages, realm ordinal 1 and stage ordinal 2 would give 1 × 4 + 2 + 1 = 7.
        return cult.getRealm().ordinal() * CultivationStage.values().length + cult.getStage().ordinal() + 1;
    }

    private static float qiRequired(CultivationComponent cult) {
        return getQiRequired(cult.getRealm(), cult.getStage());
    }

    /** Qi needed to leave that realm and stage; 0 at the top. */
    public static float getQiRequired(CultivationRealm realm, CultivationStage stage) {
        // Same formula as level. top equals the total number of realm-stage pairs, so the last
        // realm's last stage reaches top and returns 0. Below that, the cost grows linearly: level
        // 7 at 100 Qi per level needs 700.
        int level = realm.ordinal() * CultivationStage.values().length + stage.ordinal() + 1;
        int top = CultivationRealm.values().length * CultivationStage.values().length;
        return level >= top ? 0.0f : Cultivation.getCultivationConfig().get().getQiPerLevel() * level;
    }

    /** Base time x realm number, less the race's breakthrough speed. */
    private static float ritualSeconds(Store<EntityStore> store, Ref<EntityStore> ref, CultivationComponent cult, float base) {
        RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        float cut = race == null ? 0.0f : Cultivation.getRaceConfig(race.getRace()).getBreakthroughDurationPercentReduction();
        // For example, base 30 s, realm ordinal 2 and a 20 percent race cut give 30 × 3 × 0.8 = 72
        // s. A cut of 100 percent or more clamps the time to 0 rather than going negative.
        return base * (cult.getRealm().ordinal() + 1) * Math.max(0.0f, 1.0f - cut / 100.0f);
    }
}
