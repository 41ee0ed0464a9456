package plugin.siren.Utils.Formation;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Formation.FormationType;

/**
 * A formation laid on one chunk. It belongs to a player ({@link #getOwnerUuid()}) and, when laid
 * for a sect, to that sect as well ({@code SectName}, blank for a personal formation).
 */
public class Formation {

    public static final BuilderCodec<Formation> CODEC = BuilderCodec.builder(Formation.class, Formation::new)
            .append(new KeyedCodec<>("Type", Codec.STRING), (f, v) -> f.type = v, f -> f.type).add()
            .append(new KeyedCodec<>("OwnerUuid", Codec.STRING), (f, v) -> f.ownerUuid = v, f -> f.ownerUuid).add()
            .append(new KeyedCodec<>("SectName", Codec.STRING), (f, v) -> f.sectName = v, f -> f.sectName).add()
            .append(new KeyedCodec<>("World", Codec.STRING), (f, v) -> f.world = v, f -> f.world).add()
            .append(new KeyedCodec<>("ChunkX", Codec.INTEGER), (f, v) -> f.chunkX = v, f -> f.chunkX).add()
            .append(new KeyedCodec<>("ChunkZ", Codec.INTEGER), (f, v) -> f.chunkZ = v, f -> f.chunkZ).add()
            .build();

    /**
     * Kept as the enum's name text, so a file may hold any string; getType turns it back into a
     * constant.
     */
    private String type = FormationType.QI_GATHERING.name();
    private String ownerUuid = "";
    private String sectName = "";
    private String world = "";
    private int chunkX;
    private int chunkZ;

    /** The formation's kind; an unknown name reads as {@link FormationType#QI_GATHERING}. */
    @Nonnull
    public FormationType getType() {
        for (FormationType candidate : FormationType.values()) {
            // Case and surrounding spaces are ignored, so " qi_gathering" reads as QI_GATHERING. A
            // null type compares as empty text and matches no constant, so it falls through to the
            // default.
            if (candidate.name().equalsIgnoreCase(type == null ? "" : type.trim())) return candidate;
        }
        return FormationType.QI_GATHERING;
    }

    public String getOwnerUuid() { return ownerUuid; }

    /** Blank for a personal formation. */
    public String getSectName() { return sectName == null ? "" : sectName; }

    public String getWorld() { return world; }

    public int getChunkX() { return chunkX; }

    public int getChunkZ() { return chunkZ; }
}
