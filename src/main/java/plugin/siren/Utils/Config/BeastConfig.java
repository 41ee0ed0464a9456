/*
 * Holds the spirit beast settings read through CODEC: switches for arts and mounts, the art range,
 * the species list and a fixed description text. ifConfigUpdate resets a loaded file's name,
 * version and description to their defaults where they differ, and reports whether anything
 * changed. getSpecies looks up a species by id for the beast managers.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

import javax.annotation.Nullable;

public class BeastConfig {

    /**
     * Each key maps to a field through a setter and a getter lambda. The key " " loads into Space
     * but always saves a single space, whatever was loaded.
     */
    public static final BuilderCodec<BeastConfig> CODEC = BuilderCodec.builder(BeastConfig.class, BeastConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Beast-Arts-Enabled", Codec.BOOLEAN), (c,v) -> c.ArtsEnabled=v, c -> c.ArtsEnabled).add()
            .append(new KeyedCodec<>("Beast-Arts-Commandable", Codec.BOOLEAN), (c,v) -> c.ArtsCommandable=v, c -> c.ArtsCommandable).add()
            .append(new KeyedCodec<>("Beast-Art-Range", Codec.FLOAT), (c,v) -> c.ArtRange=v, c -> c.ArtRange).add()
            .append(new KeyedCodec<>("Beast-Mounts-Enabled", Codec.BOOLEAN), (c,v) -> c.MountsEnabled=v, c -> c.MountsEnabled).add()
            .append(new KeyedCodec<>("Species", new ArrayCodec<>(BeastSpecies.CODEC, BeastSpecies[]::new)), (c,v) -> c.Species=v, c -> c.Species).add()
            .append(new KeyedCodec<>("Description-Beasts", Codec.STRING), (c,v) -> c.BeastsDesc=v, c -> c.BeastsDesc).add()
            .build();

    /**
     * The expected name. ifConfigUpdate restores it whenever the loaded name differs other than by
     * case.
     */
    private String ConfigNameDefault = "Spirit Beast Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * The newest version. An older loaded version is raised to it, and a newer one is kept.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean ArtsEnabled = true;
    private boolean ArtsCommandable = true;
    /**
     * Arts strike only creatures within this many blocks of the summoned beast. BeastArtManager
     * compares straight-line distance against it.
     */
    private float ArtRange = 16.0f;
    private boolean MountsEnabled = true;
    /**
     * Default species. Arts are comma-separated ids that BeastSpecies.getArts parses. The wolf can
     * be ridden from realm index 1 and the crane from 3, while the tortoise is not mountable and
     * has no mount entity.
     */
    private BeastSpecies[] Species = {
            new BeastSpecies("azure_wolf", "Azure Wolf", "claw_strike,frost_breath", true, "Azure_Wolf_Mount", 1),
            new BeastSpecies("crimson_crane", "Crimson Crane", "flame_wing,thunder_roar", true, "Crimson_Crane_Mount", 3),
            new BeastSpecies("stone_tortoise", "Stone Tortoise", "stone_shell_bash", false, "", 0)
    };

    /**
     * The text is written back whenever the loaded text differs other than by case, so edits to
     * the description in the file do not last.
     */
    private String BeastsDescDefault = "A player's spirit beast is stored with their player data: Species (an Id "
            + "below), Realm, an optional Name and the Arts it knows (comma-separated ids). Each species lists "
            + "the arts it can learn; a beast knows only those of them it has. Beast-Arts-Enabled turns arts "
            + "on, Beast-Arts-Commandable lets owners order them with /cultivation beast art use, and an art "
            + "strikes the nearest creature within Beast-Art-Range blocks of the summoned beast. "
            + "Beast-Mounts-Enabled allows /cultivation beast mount for Mountable species once the beast "
            + "reaches MountRealm (0 = Body Refinement ... 5 = Soul Transformation); MountEntity names the "
            + "entity spawned as the mount.";
    private String BeastsDesc = BeastsDescDefault;

    private String Space = " ";

    public boolean ifConfigUpdate(){
        boolean configUpdated = false;

        // Case is ignored, so a name that differs only in case is kept as loaded.
        if(!this.ConfigName.equalsIgnoreCase(ConfigNameDefault)){
            configUpdated = true;
            this.ConfigName = ConfigNameDefault;
        }
        // Only a lower version triggers the update; equal or higher versions pass untouched.
        if(ConfigVersionDefault > this.ConfigVersion){
            configUpdated = true;
            this.ConfigVersion = ConfigVersionDefault;
        }
        if(!this.BeastsDesc.equalsIgnoreCase(BeastsDescDefault)){
            configUpdated = true;
            this.BeastsDesc = BeastsDescDefault;
        }

        // True if any of the three checks reset a field.
        return configUpdated;
    }

    public boolean isArtsEnabled() { return ArtsEnabled; }
    public boolean isArtsCommandable() { return ArtsCommandable; }
    public float getArtRange() { return ArtRange; }
    public boolean isMountsEnabled() { return MountsEnabled; }

    /** The species with this id (case-insensitive), or null. */
    @Nullable
    public BeastSpecies getSpecies(String id) {
        // The first match wins when ids repeat. A null id matches nothing, since equalsIgnoreCase
        // returns false for null.
        for (BeastSpecies species : Species) {
            if (species.getId().equalsIgnoreCase(id)) return species;
        }
        return null;
    }
}
