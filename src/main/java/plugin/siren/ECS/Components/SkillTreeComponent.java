/*
 * Tracks a player's skill points: a pool of unspent points and, for each SkillTreeStat, how many
 * have gone into it. spendPoint moves one point from the pool into a stat, and the codec saves the
 * pool plus one integer key per stat.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.EnumMap;
import java.util.Map;

import plugin.siren.ECS.SkillTree.SkillTreeStat;

/** A player's skill tree: the points still to spend and the points spent on each stat. */
public class SkillTreeComponent implements Component<EntityStore> {

    /**
     * Each stat gets its own key, and saving reads through getAllocated, so a stat never spent on
     * is written as 0 rather than left out. A SkillTreeStat constant without a matching key here
     * is neither saved nor loaded.
     */
    public static final BuilderCodec<SkillTreeComponent> CODEC =
            BuilderCodec.builder(SkillTreeComponent.class, SkillTreeComponent::new)
                    .append(new KeyedCodec<>("AvailablePoints", Codec.INTEGER),
                            (c, v) -> c.availablePoints = v, c -> c.availablePoints).add()
                    .append(new KeyedCodec<>("Health", Codec.INTEGER),
                            (c, v) -> c.allocated.put(SkillTreeStat.HEALTH, v),
                            c -> c.getAllocated(SkillTreeStat.HEALTH)).add()
                    .append(new KeyedCodec<>("DamagePercent", Codec.INTEGER),
                            (c, v) -> c.allocated.put(SkillTreeStat.DAMAGE_PERCENT, v),
                            c -> c.getAllocated(SkillTreeStat.DAMAGE_PERCENT)).add()
                    .append(new KeyedCodec<>("QiGainPercent", Codec.INTEGER),
                            (c, v) -> c.allocated.put(SkillTreeStat.QI_GAIN_PERCENT, v),
                            c -> c.getAllocated(SkillTreeStat.QI_GAIN_PERCENT)).add()
                    .build();

    private static ComponentType<EntityStore, SkillTreeComponent> componentType;

    /**
     * Unspent points; starts at 0.
     */
    private int availablePoints;
    /**
     * Keyed by stat; a stat absent from the map counts as 0 points spent.
     */
    private final Map<SkillTreeStat, Integer> allocated = new EnumMap<>(SkillTreeStat.class);

    public static ComponentType<EntityStore, SkillTreeComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, SkillTreeComponent> type) {
        componentType = type;
    }

    public void addPoints(int amount) {
        availablePoints += amount;
    }

    public int getAvailablePoints() {
        return availablePoints;
    }

    /** Spends one available point on {@code stat}; false when none is left. */
    public boolean spendPoint(SkillTreeStat stat) {
        // Checking before decrementing keeps spending from taking the pool below zero.
        if (availablePoints <= 0) return false;
        availablePoints--;
        // merge adds 1 to the current count, or inserts 1 for a stat not yet present; e.g. HEALTH
        // at 2 becomes 3.
        allocated.merge(stat, 1, Integer::sum);
        return true;
    }

    public int getAllocated(SkillTreeStat stat) {
        return allocated.getOrDefault(stat, 0);
    }
}
