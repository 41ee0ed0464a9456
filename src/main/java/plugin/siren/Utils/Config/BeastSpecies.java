package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.ArrayList;
import java.util.List;

import plugin.siren.ECS.Beast.BeastArt;

/**
 * Data-driven definition of one spirit-beast species: its display name, the arts it can
 * learn (comma-separated {@link BeastArt} ids), and whether and from which realm index it
 * can be ridden as its mount entity.
 */
public class BeastSpecies {

    /**
     * Each key maps one field. Arts is stored as a single comma-separated string, not as a list.
     */
    public static final BuilderCodec<BeastSpecies> CODEC =
            BuilderCodec.builder(BeastSpecies.class, BeastSpecies::new)
                    .append(new KeyedCodec<>("Id", Codec.STRING),
                            (c, v) -> c.Id = v, c -> c.Id).add()
                    .append(new KeyedCodec<>("Name", Codec.STRING),
                            (c, v) -> c.Name = v, c -> c.Name).add()
                    .append(new KeyedCodec<>("Arts", Codec.STRING),
                            (c, v) -> c.Arts = v, c -> c.Arts).add()
                    .append(new KeyedCodec<>("Mountable", Codec.BOOLEAN),
                            (c, v) -> c.Mountable = v, c -> c.Mountable).add()
                    .append(new KeyedCodec<>("MountEntity", Codec.STRING),
                            (c, v) -> c.MountEntity = v, c -> c.MountEntity).add()
                    .append(new KeyedCodec<>("MountRealm", Codec.INTEGER),
                            (c, v) -> c.MountRealm = v, c -> c.MountRealm).add()
                    .build();

    private String Id = "";
    private String Name = "";
    private String Arts = "";
    private boolean Mountable = false;
    private String MountEntity = "";
    private int MountRealm = 0;

    /** Required by the codec. */
    public BeastSpecies() {
    }

    public BeastSpecies(String id, String name, String arts, boolean mountable, String mountEntity, int mountRealm) {
        this.Id = id;
        this.Name = name;
        this.Arts = arts;
        this.Mountable = mountable;
        this.MountEntity = mountEntity;
        this.MountRealm = mountRealm;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    /** The species' arts in config order; unknown ids are skipped. */
    public List<BeastArt> getArts() {
        List<BeastArt> arts = new ArrayList<>();
        // Each piece is passed to fromName exactly as split, without trimming. Pieces it returns
        // null for are dropped, and a new list is built on every call.
        for (String id : Arts.split(",")) {
            BeastArt art = BeastArt.fromName(id);
            if (art != null) arts.add(art);
        }
        return arts;
    }

    /**
     * Mount checks require this flag. Spawning separately requires a non-blank MountEntity.
     */
    public boolean isMountable() {
        return Mountable;
    }

    /** Nameplate of the entity spawned as the mount; blank spawns nothing. */
    public String getMountEntity() {
        return MountEntity;
    }

    /** Realm index the beast must reach before it can be ridden. */
    public int getMountRealm() {
        // Compared with the realm enum's ordinal. A value of 0 allows riding from the first realm
        // on.
        return MountRealm;
    }
}
