/*
 * Holds the sect settings: three switches, the building allowance numbers and the list of building
 * types. CODEC serializes them after a header of name, version and a one-space spacer entry.
 * Building types go through an ArrayCodec of SectBuildingType, so the file holds them as a list.
 * ifConfigUpdate puts back the header name and description and raises an older version, returning
 * whether any changed. It leaves the switches, numbers and building list as read.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

public class SectConfig {

    /**
     * The single-space key reads into Space but always writes one space. A key missing from the
     * file keeps the value of a fresh SectConfig, including the three default building types.
     */
    public static final BuilderCodec<SectConfig> CODEC = BuilderCodec.builder(SectConfig.class, SectConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Sects-Enabled", Codec.BOOLEAN), (c,v) -> c.SectsEnabled=v, c -> c.SectsEnabled).add()
            .append(new KeyedCodec<>("Sect-Hall-Beacon-Enabled", Codec.BOOLEAN), (c,v) -> c.SectHallBeaconEnabled=v, c -> c.SectHallBeaconEnabled).add()
            .append(new KeyedCodec<>("Sect-Buildings-Enabled", Codec.BOOLEAN), (c,v) -> c.SectBuildingsEnabled=v, c -> c.SectBuildingsEnabled).add()
            .append(new KeyedCodec<>("Sect-Building-Base-Allowance", Codec.INTEGER), (c,v) -> c.SectBuildingBaseAllowance=v, c -> c.SectBuildingBaseAllowance).add()
            .append(new KeyedCodec<>("Sect-Buildings-Per-Level", Codec.INTEGER), (c,v) -> c.SectBuildingsPerLevel=v, c -> c.SectBuildingsPerLevel).add()
            .append(new KeyedCodec<>("Sect-Building-Types", new ArrayCodec<>(SectBuildingType.CODEC, SectBuildingType[]::new)), (c,v) -> c.SectBuildingTypes=v, c -> c.SectBuildingTypes).add()
            .append(new KeyedCodec<>("Description-Sects", Codec.STRING), (c,v) -> c.SectsDesc=v, c -> c.SectsDesc).add()
            .build();

    private String ConfigNameDefault = "Sect Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean SectsEnabled = true;
    private boolean SectHallBeaconEnabled = true;
    private boolean SectBuildingsEnabled = true;
    /**
     * By the description, a sect may hold the base allowance plus the per-level count times its
     * level. At level 3 with these defaults that is 2 + 1 x 3 = 5 buildings. This class only
     * stores the two numbers and does not do the sum.
     */
    private int SectBuildingBaseAllowance = 2;
    private int SectBuildingsPerLevel = 1;
    /**
     * Default building types, used only when the file has no Sect-Building-Types key. A decoded
     * array replaces this one whole: types are not merged, and an empty list in the file leaves no
     * types at all.
     */
    private SectBuildingType[] SectBuildingTypes = {
            new SectBuildingType("training_yard", 1.05f, 0, true, "", "all"),
            new SectBuildingType("meditation_chamber", 1.1f, 1, true, "", "all"),
            new SectBuildingType("treasury", 1.0f, 2, false, "", "")
    };

    /**
     * Each ifConfigUpdate call rewrites the description to this text.
     */
    private String SectsDescDefault = "Sects-Enabled is the master toggle for sects. Sect-Hall-Beacon-Enabled "
            + "draws a particle beacon above every sect hall. Sect-Buildings-Enabled lets members claim "
            + "chunks touching their hall or buildings as sect buildings; a sect may hold "
            + "Sect-Building-Base-Allowance buildings plus Sect-Buildings-Per-Level for each sect level. "
            + "Each building type sets the sect level it needs, whether its Dao starts active, and the "
            + "land permissions outsiders and plain members start with.";
    private String SectsDesc = SectsDescDefault;

    private String Space = " ";

    /**
     * Three independent, case-insensitive checks. One call fixes all three, and any fix makes the
     * result true.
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
        if(!this.SectsDesc.equalsIgnoreCase(SectsDescDefault)){
            configUpdated = true;
            this.SectsDesc = SectsDescDefault;
        }

        return configUpdated;
    }

    public boolean isSectsEnabled() { return SectsEnabled; }
    public boolean isSectHallBeaconEnabled() { return SectHallBeaconEnabled; }
    public boolean isSectBuildingsEnabled() { return SectBuildingsEnabled; }
    public int getSectBuildingBaseAllowance() { return SectBuildingBaseAllowance; }
    public int getSectBuildingsPerLevel() { return SectBuildingsPerLevel; }
    /**
     * Returns the array this config holds, not a copy. A caller that writes into it changes the
     * settings every other caller sees.
     */
    public SectBuildingType[] getSectBuildingTypes() { return SectBuildingTypes; }
}
