package plugin.siren.Utils.LifeBound;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.UUID;

/**
 * The Life-Bound data an item carries in its metadata: the owner it is bound to,
 * its level and the XP gathered toward the next level.
 */
public class LifeBoundMetadata {

    /**
     * The owner is stored as UUID text. A stored value not in UUID form makes UUID.fromString
     * throw IllegalArgumentException while decoding.
     */
    public static final BuilderCodec<LifeBoundMetadata> CODEC =
            BuilderCodec.builder(LifeBoundMetadata.class, LifeBoundMetadata::new)
                    .append(new KeyedCodec<>("Owner", Codec.STRING),
                            (m, v) -> m.owner = UUID.fromString(v), m -> m.owner.toString()).add()
                    .append(new KeyedCodec<>("Level", Codec.INTEGER),
                            (m, v) -> m.level = v, m -> m.level).add()
                    .append(new KeyedCodec<>("Xp", Codec.FLOAT),
                            (m, v) -> m.xp = v, m -> m.xp).add()
                    .build();

    /** The metadata key the data is stored under on an item. */
    public static final KeyedCodec<LifeBoundMetadata> KEY = new KeyedCodec<>("LifeBound", CODEC);

    /**
     * These are the values the codec's no-argument construction starts from before stored fields
     * are applied.
     */
    private UUID owner = new UUID(0L, 0L);
    private int level = 1;
    private float xp;

    /** Required by the codec. */
    public LifeBoundMetadata() {
    }

    /**
     * Nothing is clamped here; adminSetLevel does the clamping before it calls this.
     */
    public LifeBoundMetadata(UUID owner, int level, float xp) {
        this.owner = owner;
        this.level = level;
        this.xp = xp;
    }

    public UUID getOwner() { return owner; }
    public int getLevel() { return level; }
    public float getXp() { return xp; }
}
