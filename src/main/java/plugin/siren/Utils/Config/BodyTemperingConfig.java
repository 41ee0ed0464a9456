/*
 * Holds the body tempering settings read through CODEC: the on/off switch, the level cap, XP per
 * level, damage reduction per level and the armor XP bonus. ifConfigUpdate lifts an older version
 * to the current one, always rewrites the description, and reports whether either differed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class BodyTemperingConfig {

    public static final BuilderCodec<BodyTemperingConfig> CODEC = BuilderCodec.builder(BodyTemperingConfig.class, BodyTemperingConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Body-Tempering-Enabled", Codec.BOOLEAN), (c,v) -> c.BodyTemperingEnabled=v, c -> c.BodyTemperingEnabled).add()
            .append(new KeyedCodec<>("Max-Level", Codec.INTEGER), (c,v) -> c.MaxLevel=v, c -> c.MaxLevel).add()
            .append(new KeyedCodec<>("Xp-Per-Level", Codec.FLOAT), (c,v) -> c.XpPerLevel=v, c -> c.XpPerLevel).add()
            .append(new KeyedCodec<>("Damage-Reduction-Percent-Per-Level", Codec.FLOAT), (c,v) -> c.DamageReductionPercentPerLevel=v, c -> c.DamageReductionPercentPerLevel).add()
            .append(new KeyedCodec<>("Armor-Xp-Bonus", Codec.FLOAT), (c,v) -> c.ArmorXpBonus=v, c -> c.ArmorXpBonus).add()
            .append(new KeyedCodec<>("Description-Body-Tempering", Codec.STRING), (c,v) -> c.BodyTemperingDesc=v, c -> c.BodyTemperingDesc).add()
            .build();

    /**
     * The version this code expects. ifConfigUpdate never lowers a newer loaded version.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean BodyTemperingEnabled = true;
    /**
     * The level cap. BodyTemperingManager.getMaxLevel returns it as is.
     */
    private int MaxLevel = 10;
    /**
     * Level progress divides XP by this and caps the result at 1. BodyTemperingManager treats 0 or
     * less as no progress, which avoids dividing by zero.
     */
    private float XpPerLevel = 100.0f;
    /**
     * Reduction grows linearly with level: at 1.5 percent per level, level 10 gives 15 percent.
     */
    private float DamageReductionPercentPerLevel = 1.5f;
    /**
     * The XP rate is 1 + armor score times this. With every armor slot filled (score 1) and the
     * default 1.0, tempering XP runs at twice the bare rate.
     */
    private float ArmorXpBonus = 1.0f;

    private String BodyTemperingDescDefault = "Body tempering runs up to Max-Level, each level taking Xp-Per-Level and "
            + "worth Damage-Reduction-Percent-Per-Level of damage reduction. Worn armor speeds tempering XP: the "
            + "rate is 1 + armor score x Armor-Xp-Bonus, the score running from 0 (bare) to 1.";
    private String BodyTemperingDesc = BodyTemperingDescDefault;

    public boolean ifConfigUpdate(){
        // Computed before the two assignments below, which would hide the difference. Unlike
        // BeastConfig, the description compare here is case-sensitive.
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.BodyTemperingDesc.equals(BodyTemperingDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        // Assigned unconditionally; when the text already matched, this changes nothing.
        this.BodyTemperingDesc = BodyTemperingDescDefault;
        return configUpdated;
    }

    public boolean isBodyTemperingEnabled() { return BodyTemperingEnabled; }
    public int getMaxLevel() { return MaxLevel; }
    public float getXpPerLevel() { return XpPerLevel; }
    public float getDamageReductionPercentPerLevel() { return DamageReductionPercentPerLevel; }
    public float getArmorXpBonus() { return ArmorXpBonus; }
}
