package plugin.siren.ECS.SkillTree;

import java.util.Locale;

/** Stats skill points can be spent on, with the amount each spent point adds. */
public enum SkillTreeStat {
    /**
     * Per point, HEALTH adds a flat 5 and the others add percent, so 4 points in DAMAGE_PERCENT
     * give 8%.
     */
    HEALTH(false, 5.0f),
    DAMAGE_PERCENT(true, 2.0f),
    QI_GAIN_PERCENT(true, 3.0f);

    private final boolean percent;
    private final float perPoint;

    SkillTreeStat(boolean percent, float perPoint) {
        this.percent = percent;
        this.perPoint = perPoint;
    }

    /** The stat name is a lang key. */
    public String getTranslationKey() {
        // CultivationDamageSystem finds the damage total by matching this key.
        return "server.cultivation.skilltree.stat." + name().toLowerCase(Locale.ROOT);
    }

    public boolean isPercent() {
        return percent;
    }

    public float getPerPoint() {
        return perPoint;
    }
}
