/*
 * Holds the cultivation tuning numbers that CODEC reads from and writes to a keyed file: Qi per
 * level, health and damage per level, and the profile cap. The getters hand these values out as
 * read. After decoding, ifConfigUpdate raises an old version to the built-in default, puts back
 * the built-in description, and reports whether either had differed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class CultivationConfig {

    /**
     * Each key pairs a setter and a getter on one field. Decoding starts from
     * CultivationConfig::new, so a key missing from the file leaves its field at the initializer
     * value. Encoding writes every field back under the same key.
     */
    public static final BuilderCodec<CultivationConfig> CODEC = BuilderCodec.builder(CultivationConfig.class, CultivationConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Qi-Per-Level", Codec.FLOAT), (c,v) -> c.QiPerLevel=v, c -> c.QiPerLevel).add()
            .append(new KeyedCodec<>("Health-Per-Level", Codec.FLOAT), (c,v) -> c.HealthPerLevel=v, c -> c.HealthPerLevel).add()
            .append(new KeyedCodec<>("Damage-Percent-Per-Level", Codec.FLOAT), (c,v) -> c.DamagePercentPerLevel=v, c -> c.DamagePercentPerLevel).add()
            .append(new KeyedCodec<>("Max-Profiles", Codec.INTEGER), (c,v) -> c.MaxProfiles=v, c -> c.MaxProfiles).add()
            .append(new KeyedCodec<>("Description-Cultivation", Codec.STRING), (c,v) -> c.CultivationDesc=v, c -> c.CultivationDesc).add()
            .build();

    /**
     * The version this code produces. ifConfigUpdate raises a lower stored version to it and
     * leaves a higher one alone.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private float QiPerLevel = 100.0f;
    private float HealthPerLevel = 10.0f;
    private float DamagePercentPerLevel = 5.0f;
    private int MaxProfiles = 2;

    /**
     * ifConfigUpdate replaces any other text with this one, so this is always what gets written
     * back under Description-Cultivation. By its formula with the defaults, leaving level 3 costs
     * 3 x 100 = 300 Qi, and level 3 carries 2 x 10 = 20 extra health and 2 x 5 = 10 % extra
     * damage.
     */
    private String CultivationDescDefault = "Each realm stage is a level (Body Refinement early = 1). Leaving level N "
            + "takes N x Qi-Per-Level Qi; each level above 1 adds Health-Per-Level health and Damage-Percent-Per-Level % damage. "
            + "Max-Profiles caps a player's cultivation profiles; a test copy takes 2 (their own, kept aside, and the copy).";
    private String CultivationDesc = CultivationDescDefault;

    public boolean ifConfigUpdate(){
        // The flag is computed before the two fields are overwritten; otherwise it would always be
        // false. The description check is case-sensitive. Example: a file at version 0 with the
        // stock text gives true and version 1, while a file at version 2 gives false and keeps 2.
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.CultivationDesc.equals(CultivationDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        this.CultivationDesc = CultivationDescDefault;
        return configUpdated;
    }

    /**
     * These are returned as read with no range checks, so a zero or negative value in the file
     * reaches callers unchanged.
     */
    public float getQiPerLevel() { return QiPerLevel; }
    public float getHealthPerLevel() { return HealthPerLevel; }
    public float getDamagePercentPerLevel() { return DamagePercentPerLevel; }
    public int getMaxProfiles() { return MaxProfiles; }
}
