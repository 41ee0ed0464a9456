/*
 * Holds the two switches for dwellings and formations. CODEC serializes them after a fixed header
 * of name, version and a one-space spacer entry. ifConfigUpdate restores the header name, raises
 * an old version and restores the description, returning true if any of the three changed. It
 * never touches the switches themselves.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class DwellingConfig {

    /**
     * The key made of one space stores what it reads into Space but always writes a single space.
     * Every saved file therefore carries that blank entry between the header keys and the
     * settings, whatever the file held before.
     */
    public static final BuilderCodec<DwellingConfig> CODEC = BuilderCodec.builder(DwellingConfig.class, DwellingConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Dwellings-Enabled", Codec.BOOLEAN), (c,v) -> c.DwellingsEnabled=v, c -> c.DwellingsEnabled).add()
            .append(new KeyedCodec<>("Formations-Enabled", Codec.BOOLEAN), (c,v) -> c.FormationsEnabled=v, c -> c.FormationsEnabled).add()
            .append(new KeyedCodec<>("Description-Dwelling", Codec.STRING), (c,v) -> c.DwellingDesc=v, c -> c.DwellingDesc).add()
            .build();

    /**
     * ifConfigUpdate forces the name back to this value when the stored name differs other than in
     * letter case.
     */
    private String ConfigNameDefault = "Dwelling Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean DwellingsEnabled = true;
    private boolean FormationsEnabled = true;

    /**
     * This text describes data the class does not hold itself; the class only carries the two
     * switches. ifConfigUpdate restores the text on every call.
     */
    private String DwellingDescDefault = "Dwellings-Enabled is the master toggle for Cave Abodes and sect springs: "
            + "one-chunk claims kept in Dwellings.json, each with its owner, banked spring Qi, the instant its "
            + "upkeep is paid until (PaidUntil), its trusted guests and its land flags. Formations-Enabled shows "
            + "the formations kept in Formations.json on their controllers' maps.";
    private String DwellingDesc = DwellingDescDefault;

    private String Space = " ";

    /**
     * Each check is independent, so one call corrects all three fields, and the flag is true if
     * any one was corrected. Comparisons ignore letter case: a stored name of dwelling config is
     * kept unchanged and counts as no change.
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
        if(!this.DwellingDesc.equalsIgnoreCase(DwellingDescDefault)){
            configUpdated = true;
            this.DwellingDesc = DwellingDescDefault;
        }

        return configUpdated;
    }

    /**
     * Plain reads of the switches. Nothing here checks them against each other, so
     * Formations-Enabled can be true while Dwellings-Enabled is false.
     */
    public boolean isDwellingsEnabled() { return DwellingsEnabled; }
    public boolean isFormationsEnabled() { return FormationsEnabled; }
}
