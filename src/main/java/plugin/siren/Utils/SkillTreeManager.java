package plugin.siren.Utils;

import java.util.EnumMap;
import java.util.Map;

import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillTreeStat;

/** Reads the skill tree's effect on a player's stats. */
public final class SkillTreeManager {

    private SkillTreeManager() {
    }

    /** The total each stat gains from the points spent on it, in stat order. */
    public static Map<SkillTreeStat, Float> sumAllStats(SkillTreeComponent skillTree) {
        // An EnumMap iterates in the stats' declared order, so callers get the stats in that
        // order.
        Map<SkillTreeStat, Float> totals = new EnumMap<>(SkillTreeStat.class);
        for (SkillTreeStat stat : SkillTreeStat.values()) {
            // Every stat gets an entry, 0 when no points are spent on it; 3 points at 0.5 per
            // point give 1.5.
            totals.put(stat, skillTree.getAllocated(stat) * stat.getPerPoint());
        }
        return totals;
    }
}
