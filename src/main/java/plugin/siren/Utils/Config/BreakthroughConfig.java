/*
 * Holds the breakthrough and advancement ritual settings read through CODEC: a duration and a
 * minimum chunk Qi for each kind of ritual. ifConfigUpdate works as in BodyTemperingConfig: it
 * raises an older version, always rewrites the description, and reports whether either differed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class BreakthroughConfig {

    public static final BuilderCodec<BreakthroughConfig> CODEC = BuilderCodec.builder(BreakthroughConfig.class, BreakthroughConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Breakthrough-Duration-Seconds", Codec.FLOAT), (c,v) -> c.BreakthroughDurationSeconds=v, c -> c.BreakthroughDurationSeconds).add()
            .append(new KeyedCodec<>("Advancement-Duration-Seconds", Codec.FLOAT), (c,v) -> c.AdvancementDurationSeconds=v, c -> c.AdvancementDurationSeconds).add()
            .append(new KeyedCodec<>("Breakthrough-Min-Chunk-Qi", Codec.FLOAT), (c,v) -> c.BreakthroughMinChunkQi=v, c -> c.BreakthroughMinChunkQi).add()
            .append(new KeyedCodec<>("Advancement-Min-Chunk-Qi", Codec.FLOAT), (c,v) -> c.AdvancementMinChunkQi=v, c -> c.AdvancementMinChunkQi).add()
            .append(new KeyedCodec<>("Description-Breakthrough", Codec.STRING), (c,v) -> c.BreakthroughDesc=v, c -> c.BreakthroughDesc).add()
            .build();

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * The description calls this seconds per realm number. Read that way, 60 at realm number 3
     * gives 180 seconds.
     */
    private float BreakthroughDurationSeconds = 60.0f;
    /**
     * The same per-realm reading applies. By default an advancement is a third as long as a
     * breakthrough (20 against 60).
     */
    private float AdvancementDurationSeconds = 20.0f;
    /**
     * The chunk Qi a breakthrough needs. By default it is higher than the advancement threshold
     * below (50 against 20).
     */
    private float BreakthroughMinChunkQi = 50.0f;
    private float AdvancementMinChunkQi = 20.0f;

    private String BreakthroughDescDefault = "Durations are seconds per realm number (a breakthrough leaves a realm's "
            + "peak, an advancement moves up a stage); Min-Chunk-Qi is the chunk Qi a ritual needs.";
    private String BreakthroughDesc = BreakthroughDescDefault;

    public boolean ifConfigUpdate(){
        // Evaluated before either field is overwritten, so a changed description or an older
        // version is still detected.
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.BreakthroughDesc.equals(BreakthroughDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        this.BreakthroughDesc = BreakthroughDescDefault;
        return configUpdated;
    }

    public float getBreakthroughDurationSeconds() { return BreakthroughDurationSeconds; }
    public float getAdvancementDurationSeconds() { return AdvancementDurationSeconds; }
    public float getBreakthroughMinChunkQi() { return BreakthroughMinChunkQi; }
    public float getAdvancementMinChunkQi() { return AdvancementMinChunkQi; }
}
