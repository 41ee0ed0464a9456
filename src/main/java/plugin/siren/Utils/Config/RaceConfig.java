/*
 * Carries one race's description, unlock realm and percentage bonuses, read from and written to
 * that race's own file. codec(race) builds a codec per race, and its supplier runs the private
 * constructor. Each race's file therefore falls back to that race's own defaults rather than
 * shared ones. ifConfigUpdate only raises an old version and leaves the description as the file
 * holds it, so edits to it persist.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import plugin.siren.ECS.Races.PlayerRace;

/** One race's bonuses and unlock realm, in a file of its own. */
public class RaceConfig {

    /** Missing fields take {@code race}'s defaults. */
    public static BuilderCodec<RaceConfig> codec(PlayerRace race) {
        // A new codec is made on every call. The lambda captures race, so decoding starts from new
        // RaceConfig(race) and any key absent from the file keeps that race's value. For example,
        // a DEMON file without Unlock-Realm still gets QI_CONDENSATION.
        return BuilderCodec.builder(RaceConfig.class, () -> new RaceConfig(race))
                .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
                .append(new KeyedCodec<>("Description", Codec.STRING), (c,v) -> c.Description=v, c -> c.Description).add()
                .append(new KeyedCodec<>("Unlock-Realm", Codec.STRING), (c,v) -> c.UnlockRealm=v, c -> c.UnlockRealm).add()
                .append(new KeyedCodec<>("Health-Bonus-Percent", Codec.FLOAT), (c,v) -> c.HealthBonusPercent=v, c -> c.HealthBonusPercent).add()
                .append(new KeyedCodec<>("Damage-Bonus-Percent", Codec.FLOAT), (c,v) -> c.DamageBonusPercent=v, c -> c.DamageBonusPercent).add()
                .append(new KeyedCodec<>("Qi-Gain-Rate-Percent-Bonus", Codec.FLOAT), (c,v) -> c.QiGainRatePercentBonus=v, c -> c.QiGainRatePercentBonus).add()
                .append(new KeyedCodec<>("Breakthrough-Duration-Percent-Reduction", Codec.FLOAT), (c,v) -> c.BreakthroughDurationPercentReduction=v, c -> c.BreakthroughDurationPercentReduction).add()
                .build();
    }

    /**
     * Only this version is compared by ifConfigUpdate; a stored version above it is kept.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Stays null, as the bonuses stay zero, for any race the constructor's switch has no case for.
     */
    private String Description;
    /**
     * Kept as a raw string and returned unparsed by getUnlockRealm. HUMAN keeps this default.
     */
    private String UnlockRealm = "BODY_REFINEMENT";
    private float HealthBonusPercent;
    private float DamageBonusPercent;
    private float QiGainRatePercentBonus;
    private float BreakthroughDurationPercentReduction;

    /**
     * Private, so instances come only from the codec's supplier. Fields a case does not set stay
     * at zero, or at BODY_REFINEMENT for the realm.
     */
    private RaceConfig(PlayerRace race) {
        switch (race) {
            case HUMAN -> {
                Description = "Patient and adaptable; gathers Qi a little faster.";
                QiGainRatePercentBonus = 10;
            }
            case DEMON -> {
                Description = "Strong and hardy, but slow to gather Qi.";
                UnlockRealm = "QI_CONDENSATION";
                // The chained assignment gives both bonuses 10.
                HealthBonusPercent = DamageBonusPercent = 10;
                QiGainRatePercentBonus = -10;
            }
            case SPIRIT -> {
                Description = "Breaks through quickly, but frail in body.";
                UnlockRealm = "FOUNDATION_ESTABLISHMENT";
                HealthBonusPercent = -10;
                QiGainRatePercentBonus = 15;
                BreakthroughDurationPercentReduction = 20;
            }
        }
    }

    /**
     * Only the version is checked, and true means it was raised to the default. A version above
     * the default is kept and gives false.
     */
    public boolean ifConfigUpdate(){
        if(ConfigVersionDefault > this.ConfigVersion){
            this.ConfigVersion = ConfigVersionDefault;
            return true;
        }
        return false;
    }

    /**
     * Percent values can be negative, as with DEMON's -10 Qi gain and SPIRIT's -10 health. All are
     * returned as read.
     */
    public String getDescription() { return Description; }
    public String getUnlockRealm() { return UnlockRealm; }
    public float getHealthBonusPercent() { return HealthBonusPercent; }
    public float getDamageBonusPercent() { return DamageBonusPercent; }
    public float getQiGainRatePercentBonus() { return QiGainRatePercentBonus; }
    public float getBreakthroughDurationPercentReduction() { return BreakthroughDurationPercentReduction; }
}
