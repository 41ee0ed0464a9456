/*
 * Holds the level cap and the XP step for life-bound relics. CODEC serializes them after a header
 * of name, version and a one-space spacer entry. ifConfigUpdate puts back the header name, raises
 * an older version and restores the description, returning whether any of them changed. Max-Level
 * and Xp-Per-Level are left as read.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class LifeBoundConfig {

    /**
     * The single-space key reads into Space but always writes one space back. Keys missing from
     * the file keep the initializer values of a fresh instance.
     */
    public static final BuilderCodec<LifeBoundConfig> CODEC = BuilderCodec.builder(LifeBoundConfig.class, LifeBoundConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Max-Level", Codec.INTEGER), (c,v) -> c.MaxLevel=v, c -> c.MaxLevel).add()
            .append(new KeyedCodec<>("Xp-Per-Level", Codec.FLOAT), (c,v) -> c.XpPerLevel=v, c -> c.XpPerLevel).add()
            .append(new KeyedCodec<>("Description-LifeBound", Codec.STRING), (c,v) -> c.LifeBoundDesc=v, c -> c.LifeBoundDesc).add()
            .build();

    private String ConfigNameDefault = "Life-Bound Relic Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Used as read. With the defaults, the description's formula gives 9 steps from level 1 to 10,
     * totalling (1+2+...+9) x 100 = 4500 XP.
     */
    private int MaxLevel = 10;
    private float XpPerLevel = 100.0f;

    /**
     * Restored on every ifConfigUpdate call, so edits to this text in the file do not last. By its
     * rule, going from level 3 to 4 needs 3 x 100 = 300 XP, counted from the start of level 3.
     */
    private String LifeBoundDescDefault = "A relic bound with /cultivation bind starts at level 1 and grows "
            + "with its owner up to Max-Level. Reaching level N+1 takes N x Xp-Per-Level XP, counted from "
            + "the start of level N. Rebinding resets the relic to level 1.";
    private String LifeBoundDesc = LifeBoundDescDefault;

    private String Space = " ";

    /**
     * Three independent, case-insensitive checks. Each one that fails resets its field and sets
     * the flag. A version above the default is kept.
     */
    public boolean ifConfigUpdate(){
        boolean configUpdated = false;

        if(!this.ConfigName.equalsIgnoreCase(ConfigNameDefault)){
            configUpdated = true;
            this.ConfigName = ConfigNameDefault;
        }
        if(ConfigVersionDefault > this.ConfigVersion){
            configUpdated = true;
            this.ConfigVersion = ConfigVersionDefault;
        }
        if(!this.LifeBoundDesc.equalsIgnoreCase(LifeBoundDescDefault)){
            configUpdated = true;
            this.LifeBoundDesc = LifeBoundDescDefault;
        }

        return configUpdated;
    }

    public int getMaxLevel() { return MaxLevel; }
    public float getXpPerLevel() { return XpPerLevel; }
}
