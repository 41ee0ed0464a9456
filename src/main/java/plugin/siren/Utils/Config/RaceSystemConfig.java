/*
 * Holds a version, a description and the one race-wide switch: whether the admin setrace command
 * skips a race's unlock realm. CODEC serializes all three. ifConfigUpdate raises an old version
 * and restores the description, reporting whether either differed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class RaceSystemConfig {

    public static final BuilderCodec<RaceSystemConfig> CODEC = BuilderCodec.builder(RaceSystemConfig.class, RaceSystemConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Race-Admin-Bypasses-Realm-Gate", Codec.BOOLEAN), (c,v) -> c.RaceAdminBypassesRealmGate=v, c -> c.RaceAdminBypassesRealmGate).add()
            .append(new KeyedCodec<>("Description-Races", Codec.STRING), (c,v) -> c.RacesDesc=v, c -> c.RacesDesc).add()
            .build();

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    /**
     * Off by default, so the unlock-realm gate applies unless the file turns this on.
     */
    private boolean RaceAdminBypassesRealmGate = false;

    private String RacesDescDefault = "Races are set up in their Race_<id> files. Race-Admin-Bypasses-Realm-Gate "
            + "lets /cultivation admin setrace ignore a race's unlock realm.";
    private String RacesDesc = RacesDescDefault;

    public boolean ifConfigUpdate(){
        // The flag is taken before the fields are reset. The description check is case-sensitive,
        // and Math.max keeps a version that is already above the default.
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.RacesDesc.equals(RacesDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        this.RacesDesc = RacesDescDefault;
        return configUpdated;
    }

    public boolean isRaceAdminBypassesRealmGate() { return RaceAdminBypassesRealmGate; }
}
