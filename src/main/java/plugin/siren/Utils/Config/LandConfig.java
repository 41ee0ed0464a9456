/*
 * Holds the land-protection settings, which BuilderCodec CODEC maps to and from hyphenated keys,
 * starting from the defaults in the field initializers. After a load, ifConfigUpdate puts the
 * name, version and description back to their defaults and returns true when any of them changed.
 * The caller can use that result to decide whether to write the file again. The protection toggles
 * and the cooldown are never reset by ifConfigUpdate, so values a user edits survive an update.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class LandConfig {

    /**
     * Each append pairs a key with a setter that CODEC uses when decoding and a getter that it
     * uses when encoding. The order of the appends is the order of the builder chain. The " "
     * entry's getter always returns a literal space and ignores the stored Space field, so
     * whatever was decoded for that key is never written back.
     */
    public static final BuilderCodec<LandConfig> CODEC = BuilderCodec.builder(LandConfig.class, LandConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("Land-Protection-Enabled", Codec.BOOLEAN), (c,v) -> c.LandProtectionEnabled=v, c -> c.LandProtectionEnabled).add()
            .append(new KeyedCodec<>("Protect-Sect-Halls", Codec.BOOLEAN), (c,v) -> c.ProtectSectHalls=v, c -> c.ProtectSectHalls).add()
            .append(new KeyedCodec<>("Protect-Sect-Buildings", Codec.BOOLEAN), (c,v) -> c.ProtectSectBuildings=v, c -> c.ProtectSectBuildings).add()
            .append(new KeyedCodec<>("Protect-Dwellings", Codec.BOOLEAN), (c,v) -> c.ProtectDwellings=v, c -> c.ProtectDwellings).add()
            .append(new KeyedCodec<>("Protect-Lapsed-Dwellings", Codec.BOOLEAN), (c,v) -> c.ProtectLapsedDwellings=v, c -> c.ProtectLapsedDwellings).add()
            .append(new KeyedCodec<>("Protect-During-Siege", Codec.BOOLEAN), (c,v) -> c.ProtectDuringSiege=v, c -> c.ProtectDuringSiege).add()
            .append(new KeyedCodec<>("Protect-Against-Unattributed-Damage", Codec.BOOLEAN), (c,v) -> c.ProtectAgainstUnattributedDamage=v, c -> c.ProtectAgainstUnattributedDamage).add()
            .append(new KeyedCodec<>("Denied-Message-Cooldown-Seconds", Codec.FLOAT), (c,v) -> c.DeniedMessageCooldownSeconds=v, c -> c.DeniedMessageCooldownSeconds).add()
            .append(new KeyedCodec<>("Description-Land", Codec.STRING), (c,v) -> c.LandDesc=v, c -> c.LandDesc).add()
            .build();

    /**
     * This is an instance field, not a constant, but ifConfigUpdate compares ConfigName against it
     * and restores it.
     */
    private String ConfigNameDefault = "Land Protection Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * ifConfigUpdate only raises a lower stored version up to this value. A stored version above
     * it is left as it is.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean LandProtectionEnabled = true;
    private boolean ProtectSectHalls = true;
    private boolean ProtectSectBuildings = true;
    private boolean ProtectDwellings = true;
    private boolean ProtectLapsedDwellings = true;
    private boolean ProtectDuringSiege = true;
    private boolean ProtectAgainstUnattributedDamage = true;
    /**
     * No range is enforced here or in the setter, so zero or negative values pass straight through
     * to whatever reads the cooldown.
     */
    private float DeniedMessageCooldownSeconds = 3.0f;

    /**
     * ifConfigUpdate checks this text against the stored one without regard to case. An edit that
     * only changes letter case is kept, and any other edit is replaced by this default.
     */
    private String LandDescDefault = "Land-Protection-Enabled is the master toggle. Claimed ground - a "
            + "sect's hall, each sect building, and every cultivator's Cave Abode - refuses outsiders by "
            + "default: they may not break or place blocks, open containers, use doors and workstations, "
            + "or harm creatures there. Each claim's holder edits its own rules (sect leaders and elders "
            + "for sect ground through the sect menu; an abode's owner through /abode protect), and may "
            + "name individual guests who bypass them entirely. Sect leaders and elders always bypass "
            + "their own sect's ground; plain members start with the run of it and can be restricted per "
            + "building, which is what lets a treasury be sealed while the training yard stays open. "
            + "Protect-Lapsed-Dwellings keeps an abode shut when its upkeep runs out. Protect-During-Siege "
            + "decides whether a DEFENDING sect's ground stays shut while its hall is under siege; set "
            + "false to let attackers break in, which never opens the attacking sect's own ground. "
            + "Protect-Against-Unattributed-Damage refuses block damage nobody can be blamed for - in "
            + "practice explosions - inside a claim, which is what stops a thrown bomb opening a wall "
            + "the block guards would have defended; it does not cover fire or flowing fluid, which "
            + "change blocks without firing any event the server can refuse. Players with the "
            + "cultivation.land.bypass permission ignore all of it.";
    private String LandDesc = LandDescDefault;

    private String Space = " ";

    /**
     * All three checks run on every call, with no early return, so one call can repair several
     * fields and still return a single true. For example, a stored version of 0 becomes 1 and the
     * method returns true. A stored version of 2 stays 2, and if the name and description also
     * match, the method returns false.
     */
    public boolean ifConfigUpdate(){
        boolean configUpdated = false;

        // The comparison ignores case, so a stored "land protection config" counts as matching. It
        // is kept unchanged and does not by itself make the method return true.
        if(!this.ConfigName.equalsIgnoreCase(ConfigNameDefault)){
            configUpdated = true;
            this.ConfigName = ConfigNameDefault;
        }
        if(ConfigVersionDefault > this.ConfigVersion){
            configUpdated = true;
            this.ConfigVersion = ConfigVersionDefault;
        }
        if(!this.LandDesc.equalsIgnoreCase(LandDescDefault)){
            configUpdated = true;
            this.LandDesc = LandDescDefault;
        }

        return configUpdated;
    }

    /**
     * These accessors read and write the fields directly with no checks. Changes made through the
     * setters appear in the next encode through CODEC's getters.
     */
    public boolean isLandProtectionEnabled() { return LandProtectionEnabled; }
    public void setLandProtectionEnabled(boolean landProtectionEnabled) { LandProtectionEnabled = landProtectionEnabled; }
    public boolean isProtectSectHalls() { return ProtectSectHalls; }
    public void setProtectSectHalls(boolean protectSectHalls) { ProtectSectHalls = protectSectHalls; }
    public boolean isProtectSectBuildings() { return ProtectSectBuildings; }
    public void setProtectSectBuildings(boolean protectSectBuildings) { ProtectSectBuildings = protectSectBuildings; }
    public boolean isProtectDwellings() { return ProtectDwellings; }
    public void setProtectDwellings(boolean protectDwellings) { ProtectDwellings = protectDwellings; }
    public boolean isProtectLapsedDwellings() { return ProtectLapsedDwellings; }
    public void setProtectLapsedDwellings(boolean protectLapsedDwellings) { ProtectLapsedDwellings = protectLapsedDwellings; }
    public boolean isProtectDuringSiege() { return ProtectDuringSiege; }
    public void setProtectDuringSiege(boolean protectDuringSiege) { ProtectDuringSiege = protectDuringSiege; }
    public boolean isProtectAgainstUnattributedDamage() { return ProtectAgainstUnattributedDamage; }
    public void setProtectAgainstUnattributedDamage(boolean protectAgainstUnattributedDamage) { ProtectAgainstUnattributedDamage = protectAgainstUnattributedDamage; }
    public float getDeniedMessageCooldownSeconds() { return DeniedMessageCooldownSeconds; }
    public void setDeniedMessageCooldownSeconds(float deniedMessageCooldownSeconds) { DeniedMessageCooldownSeconds = deniedMessageCooldownSeconds; }
}
