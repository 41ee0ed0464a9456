/*
 * Holds the technique settings: a master switch, one TechniqueRule per technique, and the mastery
 * settings with four ordered stages from Novice to Master. CODEC nests the TechniqueRule and
 * MasteryStageRule codecs under their own keys, after a header of name, version and a one-space
 * spacer entry. getRule maps a Technique to its rule, and getMasteryStages hands out the stage
 * array indexed by stage. ifConfigUpdate only fixes the header name, an old version and the
 * description, returning whether any changed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import plugin.siren.ECS.Technique.Technique;

public class TechniqueConfig {

    /**
     * Each Mastery-* key reads into and writes from a fixed slot of MasteryStages, 0 for Novice up
     * to 3 for Master, so a stage's slot is set by its key. A missing key keeps that slot's
     * default. A decoded stage or technique rule replaces the default object whole.
     */
    public static final BuilderCodec<TechniqueConfig> CODEC = BuilderCodec.builder(TechniqueConfig.class, TechniqueConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Techniques-Enabled", Codec.BOOLEAN), (c,v) -> c.TechniquesEnabled=v, c -> c.TechniquesEnabled).add()
            .append(new KeyedCodec<>("Qi-Strike", TechniqueRule.CODEC), (c,v) -> c.QiStrike=v, c -> c.QiStrike).add()
            .append(new KeyedCodec<>("Flame-Palm", TechniqueRule.CODEC), (c,v) -> c.FlamePalm=v, c -> c.FlamePalm).add()
            .append(new KeyedCodec<>("Demon-Claw", TechniqueRule.CODEC), (c,v) -> c.DemonClaw=v, c -> c.DemonClaw).add()
            .append(new KeyedCodec<>("Heaven-Sword", TechniqueRule.CODEC), (c,v) -> c.HeavenSword=v, c -> c.HeavenSword).add()
            .append(new KeyedCodec<>("Mastery-Enabled", Codec.BOOLEAN), (c,v) -> c.MasteryEnabled=v, c -> c.MasteryEnabled).add()
            .append(new KeyedCodec<>("Mastery-Xp-Per-Use", Codec.FLOAT), (c,v) -> c.MasteryXpPerUse=v, c -> c.MasteryXpPerUse).add()
            .append(new KeyedCodec<>("Mastery-Novice", MasteryStageRule.CODEC), (c,v) -> c.MasteryStages[0]=v, c -> c.MasteryStages[0]).add()
            .append(new KeyedCodec<>("Mastery-Adept", MasteryStageRule.CODEC), (c,v) -> c.MasteryStages[1]=v, c -> c.MasteryStages[1]).add()
            .append(new KeyedCodec<>("Mastery-Expert", MasteryStageRule.CODEC), (c,v) -> c.MasteryStages[2]=v, c -> c.MasteryStages[2]).add()
            .append(new KeyedCodec<>("Mastery-Master", MasteryStageRule.CODEC), (c,v) -> c.MasteryStages[3]=v, c -> c.MasteryStages[3]).add()
            .append(new KeyedCodec<>("Description-Techniques", Codec.STRING), (c,v) -> c.TechniquesDesc=v, c -> c.TechniquesDesc).add()
            .build();

    private String ConfigNameDefault = "Techniques Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean TechniquesEnabled = true;
    /**
     * Per-technique defaults, used only when the file lacks that technique's key.
     */
    private TechniqueRule QiStrike = new TechniqueRule("Body_Refinement", 10.0f, 5.0f, "", "");
    private TechniqueRule FlamePalm = new TechniqueRule("Qi_Condensation", 25.0f, 12.0f, "Fire", "");
    private TechniqueRule DemonClaw = new TechniqueRule("Qi_Condensation", 20.0f, 10.0f, "", "Demon");
    private TechniqueRule HeavenSword = new TechniqueRule("Core_Formation", 60.0f, 30.0f, "", "");

    private boolean MasteryEnabled = true;
    /**
     * With these defaults, Adept's 50 XP takes 5 uses, Expert's 200 XP takes 20 uses and Master's
     * 600 XP takes 60 uses, counting only XP earned per use.
     */
    private float MasteryXpPerUse = 10.0f;
    /**
     * The index is the stage. Novice needs nothing, and Adept needs 50 XP for 10% off. Expert
     * needs 200 XP, 1 manual and Qi_Condensation for 20%. Master needs 600 XP, 3 manuals and
     * Foundation_Establishment for 35%. MasteryStageRule resolves the realm names through
     * CultivationRealm.fromName, and a blank name means any realm. The array reference is final,
     * but the codec's setters replace its slots.
     */
    private final MasteryStageRule[] MasteryStages = {
            new MasteryStageRule(0.0f, 0, "", 0.0f),
            new MasteryStageRule(50.0f, 0, "", 10.0f),
            new MasteryStageRule(200.0f, 1, "Qi_Condensation", 20.0f),
            new MasteryStageRule(600.0f, 3, "Foundation_Establishment", 35.0f)
    };

    /**
     * Rewritten into the file on each ifConfigUpdate call.
     */
    private String TechniquesDescDefault = "Each technique's rule: Enabled, the unlock realm, Qi cost, cooldown "
            + "in seconds, and the Dao element or race it needs (blank for none). A performed technique empowers "
            + "the next strike. With mastery on, each use earns Mastery-Xp-Per-Use XP; a stage is reached once its "
            + "XP, manuals and realm (blank for any) are met, and lowers the Qi cost by its percent.";
    private String TechniquesDesc = TechniquesDescDefault;

    private String Space = " ";

    /**
     * The same three case-insensitive checks as the other named configs. Technique rules and
     * mastery stages are never reset here.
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
        if(!this.TechniquesDesc.equalsIgnoreCase(TechniquesDescDefault)){
            configUpdated = true;
            this.TechniquesDesc = TechniquesDescDefault;
        }

        return configUpdated;
    }

    public boolean isTechniquesEnabled() { return TechniquesEnabled; }
    public boolean isMasteryEnabled() { return MasteryEnabled; }
    public float getMasteryXpPerUse() { return MasteryXpPerUse; }
    /** Novice first; index = mastery stage. */
    public MasteryStageRule[] getMasteryStages() { return MasteryStages; }

    /**
     * QI_STRIKE and any constant without its own case fall to the default branch and get
     * QiStrike's rule. A null technique makes the switch throw NullPointerException.
     */
    public TechniqueRule getRule(Technique technique) {
        switch (technique) {
            case FLAME_PALM: return FlamePalm;
            case DEMON_CLAW: return DemonClaw;
            case HEAVEN_SWORD: return HeavenSword;
            default: return QiStrike;
        }
    }
}
