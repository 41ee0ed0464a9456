/*
 * Holds one technique's configurable rule and carries it to and from its saved keyed form through
 * CODEC, whose six keys each write into and read from the field of the same name. Callers read the
 * values only through the getters, and nothing in the class changes them apart from construction
 * and the codec's setters.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * One technique's rule: whether it is offered, the realm that unlocks it, its base Qi cost and
 * cooldown, and the Dao element or race it demands (blank when none).
 */
public class TechniqueRule {

    /**
     * The codec creates each rule with the no-argument constructor, so the fields start at the
     * defaults below before any decoded key is applied.
     */
    public static final BuilderCodec<TechniqueRule> CODEC =
            BuilderCodec.builder(TechniqueRule.class, TechniqueRule::new)
                    .append(new KeyedCodec<>("Enabled", Codec.BOOLEAN),
                            (c, v) -> c.Enabled = v, c -> c.Enabled).add()
                    .append(new KeyedCodec<>("UnlockRealm", Codec.STRING),
                            (c, v) -> c.UnlockRealm = v, c -> c.UnlockRealm).add()
                    .append(new KeyedCodec<>("QiCost", Codec.FLOAT),
                            (c, v) -> c.QiCost = v, c -> c.QiCost).add()
                    .append(new KeyedCodec<>("CooldownSeconds", Codec.FLOAT),
                            (c, v) -> c.CooldownSeconds = v, c -> c.CooldownSeconds).add()
                    .append(new KeyedCodec<>("RequiredDao", Codec.STRING),
                            (c, v) -> c.RequiredDao = v, c -> c.RequiredDao).add()
                    .append(new KeyedCodec<>("RequiredRace", Codec.STRING),
                            (c, v) -> c.RequiredRace = v, c -> c.RequiredRace).add()
                    .build();

    /**
     * Defaults: offered, unlocked at Body_Refinement, 10 Qi per use, a 5-second cooldown and blank
     * Dao and race requirements.
     */
    private boolean Enabled = true;
    private String UnlockRealm = "Body_Refinement";
    private float QiCost = 10.0f;
    private float CooldownSeconds = 5.0f;
    private String RequiredDao = "";
    private String RequiredRace = "";

    /** Required by the codec. */
    public TechniqueRule() {
    }

    /**
     * Enabled is not a parameter and stays at its default true. The Dao and race strings are
     * stored exactly as passed, so passing null rather than "" stores null.
     */
    public TechniqueRule(String unlockRealm, float qiCost, float cooldownSeconds, String requiredDao, String requiredRace) {
        this.UnlockRealm = unlockRealm;
        this.QiCost = qiCost;
        this.CooldownSeconds = cooldownSeconds;
        this.RequiredDao = requiredDao;
        this.RequiredRace = requiredRace;
    }

    public boolean isEnabled() { return Enabled; }
    public String getUnlockRealm() { return UnlockRealm; }
    public float getQiCost() { return QiCost; }
    public float getCooldownSeconds() { return CooldownSeconds; }
    public String getRequiredDao() { return RequiredDao; }
    public String getRequiredRace() { return RequiredRace; }
}
