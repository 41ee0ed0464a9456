/*
 * Holds the relic refinement tuning: the master switch, the tier cap and the unlock realm. It also
 * holds the per-tier Qi cost, success chance, ritual length, damage bonus and demotion threshold.
 * CODEC writes them after a header of name, version and a one-space spacer entry, and reads them
 * back; missing keys keep the initializer values. ifConfigUpdate restores the header name and the
 * description and raises an old version, returning whether any changed. The tuning values pass
 * through untouched, so the getters return exactly what the file holds.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class RefinementConfig {

    /**
     * The single-space key reads into Space but always writes one space, whatever was read.
     */
    public static final BuilderCodec<RefinementConfig> CODEC = BuilderCodec.builder(RefinementConfig.class, RefinementConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Refinement-Enabled", Codec.BOOLEAN), (c,v) -> c.RefinementEnabled=v, c -> c.RefinementEnabled).add()
            .append(new KeyedCodec<>("Refinement-Max-Tier", Codec.INTEGER), (c,v) -> c.RefinementMaxTier=v, c -> c.RefinementMaxTier).add()
            .append(new KeyedCodec<>("Unlock-Realm", Codec.STRING), (c,v) -> c.UnlockRealm=v, c -> c.UnlockRealm).add()
            .append(new KeyedCodec<>("Qi-Cost-Per-Tier", Codec.FLOAT), (c,v) -> c.QiCostPerTier=v, c -> c.QiCostPerTier).add()
            .append(new KeyedCodec<>("First-Tier-Success-Chance", Codec.FLOAT), (c,v) -> c.FirstTierSuccessChance=v, c -> c.FirstTierSuccessChance).add()
            .append(new KeyedCodec<>("Success-Chance-Loss-Per-Tier", Codec.FLOAT), (c,v) -> c.SuccessChanceLossPerTier=v, c -> c.SuccessChanceLossPerTier).add()
            .append(new KeyedCodec<>("Duration-Seconds-Per-Tier", Codec.FLOAT), (c,v) -> c.DurationSecondsPerTier=v, c -> c.DurationSecondsPerTier).add()
            .append(new KeyedCodec<>("Damage-Bonus-Percent-Per-Tier", Codec.FLOAT), (c,v) -> c.DamageBonusPercentPerTier=v, c -> c.DamageBonusPercentPerTier).add()
            .append(new KeyedCodec<>("Demote-On-Failure-From-Tier", Codec.INTEGER), (c,v) -> c.DemoteOnFailureFromTier=v, c -> c.DemoteOnFailureFromTier).add()
            .append(new KeyedCodec<>("Description-Refinement", Codec.STRING), (c,v) -> c.RefinementDesc=v, c -> c.RefinementDesc).add()
            .build();

    private String ConfigNameDefault = "Relic Refinement Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean RefinementEnabled = true;
    private int RefinementMaxTier = 5;
    /**
     * Stored and returned as a plain string; nothing in this class resolves it to a realm.
     */
    private String UnlockRealm = "Qi Condensation";
    private float QiCostPerTier = 100.0f;
    /**
     * A fraction from 0 to 1, not a percent. By the description's formula with these defaults,
     * tier N succeeds with 0.9 - (N-1) x 0.15: tier 1 gives 0.90, tier 3 gives 0.60 and tier 5
     * gives 0.30.
     */
    private float FirstTierSuccessChance = 0.9f;
    private float SuccessChanceLossPerTier = 0.15f;
    /**
     * With the defaults and the description's formulas, tier 3 costs 3 x 100 = 300 Qi and takes 3
     * x 30 = 90 seconds. Once reached, it adds 3 x 5 = 15 percent damage.
     */
    private float DurationSecondsPerTier = 30.0f;
    private float DamageBonusPercentPerTier = 5.0f;
    /**
     * With 3, a failed ritual at tier 3, 4 or 5 drops the relic one tier, while failures at tiers
     * 1 and 2 lose no tier, as the description states.
     */
    private int DemoteOnFailureFromTier = 3;

    /**
     * Rewritten into the file on each ifConfigUpdate call, so edits to it do not last.
     */
    private String RefinementDescDefault = "Refinement-Enabled is the master toggle. /cultivation refine start "
            + "<element> infuses the held relic with a Dao element, one tier at a time up to "
            + "Refinement-Max-Tier, once the cultivator has reached Unlock-Realm. Tier N costs N x "
            + "Qi-Cost-Per-Tier Qi, lasts N x Duration-Seconds-Per-Tier seconds of meditation without "
            + "leaving the spot, and succeeds with First-Tier-Success-Chance minus (N-1) x "
            + "Success-Chance-Loss-Per-Tier (0 to 1). A failed ritual at tier Demote-On-Failure-From-Tier "
            + "or above drops the relic one tier. A refined relic deals N x Damage-Bonus-Percent-Per-Tier "
            + "percent more damage. Refining with another element starts again at tier I.";
    private String RefinementDesc = RefinementDescDefault;

    private String Space = " ";

    /**
     * Three independent, case-insensitive checks. A name differing only in case is kept and not
     * counted. A lower version is raised, and a higher one stays.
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
        if(!this.RefinementDesc.equalsIgnoreCase(RefinementDescDefault)){
            configUpdated = true;
            this.RefinementDesc = RefinementDescDefault;
        }

        return configUpdated;
    }

    /**
     * Returned as read with no clamping. Turning these numbers into a chance, cost or duration is
     * left to callers.
     */
    public boolean isRefinementEnabled() { return RefinementEnabled; }
    public int getRefinementMaxTier() { return RefinementMaxTier; }
    public String getUnlockRealm() { return UnlockRealm; }
    public float getQiCostPerTier() { return QiCostPerTier; }
    public float getFirstTierSuccessChance() { return FirstTierSuccessChance; }
    public float getSuccessChanceLossPerTier() { return SuccessChanceLossPerTier; }
    public float getDurationSecondsPerTier() { return DurationSecondsPerTier; }
    public float getDamageBonusPercentPerTier() { return DamageBonusPercentPerTier; }
    public int getDemoteOnFailureFromTier() { return DemoteOnFailureFromTier; }
}
