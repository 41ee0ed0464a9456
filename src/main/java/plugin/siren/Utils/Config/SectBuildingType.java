package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import plugin.siren.Utils.Land.LandPermissions;

/**
 * Data-driven definition of one kind of sect building. The land-protection permission fields are
 * stored as token strings and parsed through {@link LandPermissions} when read.
 */
public class SectBuildingType {

    /**
     * Any key missing from the file leaves the matching field at its initializer below. The two
     * permission keys hold raw token strings, not parsed LandPermissions.
     */
    public static final BuilderCodec<SectBuildingType> CODEC =
            BuilderCodec.builder(SectBuildingType.class, SectBuildingType::new)
                    .append(new KeyedCodec<>("Id", Codec.STRING),
                            (c, v) -> c.Id = v, c -> c.Id).add()
                    .append(new KeyedCodec<>("MeditationMultiplier", Codec.FLOAT),
                            (c, v) -> c.MeditationMultiplier = v, c -> c.MeditationMultiplier).add()
                    .append(new KeyedCodec<>("RequiredSectLevel", Codec.INTEGER),
                            (c, v) -> c.RequiredSectLevel = v, c -> c.RequiredSectLevel).add()
                    .append(new KeyedCodec<>("DaoActiveByDefault", Codec.BOOLEAN),
                            (c, v) -> c.DaoActiveByDefault = v, c -> c.DaoActiveByDefault).add()
                    .append(new KeyedCodec<>("OutsiderPermissions", Codec.STRING),
                            (c, v) -> c.OutsiderPermissions = v, c -> c.OutsiderPermissions).add()
                    .append(new KeyedCodec<>("MemberPermissions", Codec.STRING),
                            (c, v) -> c.MemberPermissions = v, c -> c.MemberPermissions).add()
                    .build();

    private String Id = "";
    private float MeditationMultiplier = 1.1f;
    private int RequiredSectLevel = 1;
    private boolean DaoActiveByDefault = true;
    /**
     * These token strings are stored and written unparsed. Whether a string is valid shows up only
     * when the getters below pass it to LandPermissions.parse.
     */
    private String OutsiderPermissions = "";
    private String MemberPermissions = "all";

    /** Required by the codec. */
    public SectBuildingType() {
    }

    /**
     * Leaves both permission strings at their field initializers, "" for outsiders and "all" for
     * members.
     */
    public SectBuildingType(String id, float meditationMultiplier, int requiredSectLevel, boolean daoActiveByDefault) {
        this.Id = id;
        this.MeditationMultiplier = meditationMultiplier;
        this.RequiredSectLevel = requiredSectLevel;
        this.DaoActiveByDefault = daoActiveByDefault;
    }

    /**
     * @param outsiderPermissions seeded outsider default, as a {@link LandPermissions} token string
     * @param memberPermissions seeded member default, as a {@link LandPermissions} token string
     */
    public SectBuildingType(String id, float meditationMultiplier, int requiredSectLevel, boolean daoActiveByDefault,
                            String outsiderPermissions, String memberPermissions) {
        // Must run first, so the permission arguments override the initializers and are not
        // overwritten afterwards.
        this(id, meditationMultiplier, requiredSectLevel, daoActiveByDefault);
        this.OutsiderPermissions = outsiderPermissions;
        this.MemberPermissions = memberPermissions;
    }

    public String getId() {
        return Id;
    }

    public float getMeditationMultiplier() {
        return MeditationMultiplier;
    }

    public int getRequiredSectLevel() {
        return RequiredSectLevel;
    }

    public boolean isDaoActiveByDefault() {
        return DaoActiveByDefault;
    }

    /** The seeded outsider default, parsed. */
    public LandPermissions getDefaultOutsiderPermissions() {
        // Parses on every call and nothing is cached here. A value changed through the codec
        // therefore shows on the next read.
        return LandPermissions.parse(OutsiderPermissions);
    }

    /** The seeded member default, parsed. */
    public LandPermissions getDefaultMemberPermissions() {
        return LandPermissions.parse(MemberPermissions);
    }

    /** Translation key resolving to this type's display name. */
    public String getTranslationKey() {
        // Built directly from Id, so an empty Id produces a key ending in "building.".
        return "server.cultivation.sect.building." + Id;
    }
}
