package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillTreeStat;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.Config.RaceConfig;

/**
 * Bonuses contributed to a player from each of their sources (current realm, race, and the summed
 * skill tree stats), flattened for display.
 *
 * <p>Each bonus is an {@code amount} of a named stat, where the stat name is a lang key. A
 * {@link Bonus} with a {@code null} {@code sourceKey} is the grand total across every source; the
 * breakdown rows carry the contributing source. Rendering yields plain {@link Message}s.</p>
 *
 * <p>A zero amount is omitted: a source that adds nothing for a stat contributes no row.</p>
 */
public final class BonusSummary {

    private BonusSummary() {}

    // Source labels are lang keys, rendered through Text.of in describe.
    private static final String SOURCE_REALM = "server.customUI.cultivation.bonuses.source.realm";
    private static final String SOURCE_RACE = "server.customUI.cultivation.bonuses.source.race";
    private static final String SOURCE_SKILL_TREE = "server.customUI.cultivation.bonuses.source.skillTree";

    // Lang key for a stat with no SkillTreeStat equivalent.
    private static final String STAT_BREAKTHROUGH_SPEED = "server.customUI.cultivation.bonuses.stat.breakthroughSpeed";

    /**
     * A single bonus contribution. {@link #sourceKey} names the contributing source (null on the
     * grand total); {@link #statKey} is the lang key of the affected stat; {@link #amount} is the
     * contributed value, and a percent flag renders a trailing {@code %}.
     */
    public record Bonus(@Nullable String sourceKey, @Nonnull String statKey, float amount, boolean percent) {}

    /**
     * Collect bonuses from each of the player's sources, in source order: realm, race, then skill
     * tree. A source shows only the stats it actually changes. Missing components are skipped rather
     * than treated as an error.
     */
    @Nonnull
    public static List<Bonus> collect(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        List<Bonus> bonuses = new ArrayList<>();

        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation != null) {
            CultivationConfig config = Cultivation.getCultivationConfig().get();
            addIfNonZero(bonuses, SOURCE_REALM, SkillTreeStat.HEALTH.getTranslationKey(),
                    CultivationManager.getProgressionHealthBonus(
                            store, ref, cultivation, config.getHealthPerLevel()), false);
            // The realm grants a damage *multiplier*; surface it as a percentage above 100%.
            float multiplier = CultivationManager.getProgressionDamageMultiplier(
                    store, ref, cultivation, config.getDamagePercentPerLevel());
            addIfNonZero(bonuses, SOURCE_REALM, SkillTreeStat.DAMAGE_PERCENT.getTranslationKey(),
                    (multiplier - 1.0f) * 100.0f, true);
        }

        RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        if (race != null) {
            RaceConfig raceConfig = Cultivation.getRaceConfig(race.getRace());
            // Race health is a percent, while realm health is absolute. Because of the percent
            // flag, total keeps the two as separate rows.
            addIfNonZero(bonuses, SOURCE_RACE, SkillTreeStat.HEALTH.getTranslationKey(),
                    raceConfig.getHealthBonusPercent(), true);
            addIfNonZero(bonuses, SOURCE_RACE, SkillTreeStat.DAMAGE_PERCENT.getTranslationKey(),
                    raceConfig.getDamageBonusPercent(), true);
            addIfNonZero(bonuses, SOURCE_RACE, SkillTreeStat.QI_GAIN_PERCENT.getTranslationKey(),
                    raceConfig.getQiGainRatePercentBonus(), true);
            // A percent reduction of breakthrough duration is shown as a positive amount under the
            // breakthrough-speed label.
            addIfNonZero(bonuses, SOURCE_RACE, STAT_BREAKTHROUGH_SPEED,
                    raceConfig.getBreakthroughDurationPercentReduction(), true);
        }

        SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        if (skillTree != null) {
            // Skill tree rows follow the iteration order of the map returned by sumAllStats.
            for (Map.Entry<SkillTreeStat, Float> entry : SkillTreeManager.sumAllStats(skillTree).entrySet()) {
                addIfNonZero(bonuses, SOURCE_SKILL_TREE, entry.getKey().getTranslationKey(),
                        entry.getValue(), entry.getKey().isPercent());
            }
        }

        return bonuses;
    }

    /**
     * Sum contributions by stat into one {@link Bonus} per stat (null {@link Bonus#sourceKey()}).
     * Collapses the per-source breakdown ({@link #collect}) into the grand total. Order follows the
     * first appearance of each stat; a stat whose contributions sum to zero is omitted.
     */
    @Nonnull
    public static List<Bonus> total(@Nonnull List<Bonus> bonuses) {
        Map<String, Bonus> totals = new LinkedHashMap<>();
        for (Bonus b : bonuses) {
            // Percent and absolute rows for the same stat stay separate (they read differently).
            String key = b.statKey() + (b.percent() ? "%" : "");
            Bonus running = totals.get(key);
            // Putting to an existing key in a LinkedHashMap keeps its original position, which is
            // what preserves first-appearance order.
            totals.put(key, new Bonus(null, b.statKey(),
                    (running == null ? 0.0f : running.amount()) + b.amount(), b.percent()));
        }
        List<Bonus> result = new ArrayList<>(totals.size());
        for (Bonus b : totals.values()) {
            // For example, +10% from one source and -10% from another sum to 0, so the stat is
            // dropped.
            if (b.amount() != 0.0f) result.add(b);
        }
        return result;
    }

    /**
     * Render one bonus as a message: the total key for the grand total ({@code sourceKey} null) and
     * the row key, which also names the source, for a breakdown row. The amount carries a leading
     * {@code +} when non-negative.
     */
    @Nonnull
    public static Message describe(@Nonnull Bonus bonus) {
        // The sign is decided from the unrounded amount. A negative amount already gets its "-"
        // from formatNumber.
        String amount = (bonus.amount() >= 0.0f ? "+" : "")
                + formatNumber(bonus.amount()) + (bonus.percent() ? "%" : "");
        if (bonus.sourceKey() == null) {
            return Text.of("server.customUI.cultivation.bonuses.total")
                    .param("stat", Text.of(bonus.statKey()))
                    .param("amount", amount);
        }
        return Text.of("server.customUI.cultivation.bonuses.row")
                .param("source", Text.of(bonus.sourceKey()))
                .param("stat", Text.of(bonus.statKey()))
                .param("amount", amount);
    }

    /** Skip zero so a source that changes nothing contributes no row. */
    private static void addIfNonZero(@Nonnull List<Bonus> bonuses, @Nonnull String sourceKey,
            @Nonnull String statKey, float amount, boolean percent) {
        // This is an exact comparison, so a tiny float residue such as 0.000001 still produces a
        // row.
        if (amount == 0.0f) return;
        bonuses.add(new Bonus(sourceKey, statKey, amount, percent));
    }

    /** Drop a trailing {@code .0} so whole numbers read as {@code 12} and {@code 15}. */
    private static String formatNumber(float value) {
        // Rounds to two decimals, so 10.000002 becomes 10 and 12.345 becomes about 12.35.
        // Math.round(float) returns an int, so values beyond about ±21,474,836 are clamped.
        value = Math.round(value * 100.0f) / 100.0f;
        // A whole value such as 15.0 prints as "15" through the int cast. Anything else keeps its
        // decimals, such as "12.5".
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
