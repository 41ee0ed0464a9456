package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nullable;

import plugin.siren.ECS.Realms.CultivationRealm;

/**
 * One technique-mastery stage: the XP, manuals read and realm a technique's progress needs to
 * reach it, and how much of the technique's Qi cost it saves.
 */
public class MasteryStageRule {

    /**
     * Keys missing from a stage's entry keep the zero and blank values below, so an empty entry
     * needs nothing and saves nothing.
     */
    public static final BuilderCodec<MasteryStageRule> CODEC =
            BuilderCodec.builder(MasteryStageRule.class, MasteryStageRule::new)
                    .append(new KeyedCodec<>("RequiredXp", Codec.FLOAT),
                            (c, v) -> c.RequiredXp = v, c -> c.RequiredXp).add()
                    .append(new KeyedCodec<>("RequiredManuals", Codec.INTEGER),
                            (c, v) -> c.RequiredManuals = v, c -> c.RequiredManuals).add()
                    .append(new KeyedCodec<>("RequiredRealm", Codec.STRING),
                            (c, v) -> c.RequiredRealm = v, c -> c.RequiredRealm).add()
                    .append(new KeyedCodec<>("QiCostReductionPercent", Codec.FLOAT),
                            (c, v) -> c.QiCostReductionPercent = v, c -> c.QiCostReductionPercent).add()
                    .build();

    private float RequiredXp = 0.0f;
    private int RequiredManuals = 0;
    /**
     * Kept as text and resolved on every getRequiredRealm call. It is not checked when the file
     * loads.
     */
    private String RequiredRealm = "";
    /**
     * A percent. As TechniqueConfig's description puts it, 20 turns a Qi cost of 25 into 20.
     */
    private float QiCostReductionPercent = 0.0f;

    /** Required by the codec. */
    public MasteryStageRule() {
    }

    /**
     * Stores the values as given, with no range checks.
     */
    public MasteryStageRule(float requiredXp, int requiredManuals, String requiredRealm, float qiCostReductionPercent) {
        this.RequiredXp = requiredXp;
        this.RequiredManuals = requiredManuals;
        this.RequiredRealm = requiredRealm;
        this.QiCostReductionPercent = qiCostReductionPercent;
    }

    public float getRequiredXp() { return RequiredXp; }
    public int getRequiredManuals() { return RequiredManuals; }
    /** Null when the stage is open to any realm (blank or unknown name). */
    @Nullable
    public CultivationRealm getRequiredRealm() { return CultivationRealm.fromName(RequiredRealm); }
    public float getQiCostReductionPercent() { return QiCostReductionPercent; }
}
