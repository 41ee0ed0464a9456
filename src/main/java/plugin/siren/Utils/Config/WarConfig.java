/*
 * Holds the sect-war settings: whether war is on, the hold time that wins a siege, the defenders'
 * grace period, the siege window and the attackers' cooldown, each read through a getter. CODEC
 * maps them to and from saved keys, alongside a name, a version and a description. ifConfigUpdate
 * resets only those last three when they differ from the defaults and leaves the tunable war
 * values as they were loaded. It reports whether any reset happened.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class WarConfig {

    public static final BuilderCodec<WarConfig> CODEC = BuilderCodec.builder(WarConfig.class, WarConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (c,v) -> c.ConfigName=v, c -> c.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (c,v) -> c.Space=v, c -> " ").add()
            .append(new KeyedCodec<>("War-Enabled", Codec.BOOLEAN), (c,v) -> c.WarEnabled=v, c -> c.WarEnabled).add()
            .append(new KeyedCodec<>("War-Required-Hold-Seconds", Codec.FLOAT), (c,v) -> c.WarRequiredHoldSeconds=v, c -> c.WarRequiredHoldSeconds).add()
            .append(new KeyedCodec<>("War-Defender-Grace-Seconds", Codec.FLOAT), (c,v) -> c.WarDefenderGraceSeconds=v, c -> c.WarDefenderGraceSeconds).add()
            .append(new KeyedCodec<>("War-Window-Minutes", Codec.FLOAT), (c,v) -> c.WarWindowMinutes=v, c -> c.WarWindowMinutes).add()
            .append(new KeyedCodec<>("War-Cooldown-Hours", Codec.FLOAT), (c,v) -> c.WarCooldownHours=v, c -> c.WarCooldownHours).add()
            .append(new KeyedCodec<>("Description-War", Codec.STRING), (c,v) -> c.WarDesc=v, c -> c.WarDesc).add()
            .build();

    private String ConfigNameDefault = "Sect War Config";
    private String ConfigName = ConfigNameDefault;

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean WarEnabled = true;
    /**
     * Units follow the key names: seconds, seconds, minutes and hours. The defaults need 120
     * seconds of hold inside a 15-minute window, with 24 hours between declarations.
     */
    private float WarRequiredHoldSeconds = 120.0f;
    private float WarDefenderGraceSeconds = 10.0f;
    private float WarWindowMinutes = 15.0f;
    private float WarCooldownHours = 24.0f;

    private String WarDescDefault = "War-Enabled lets sect leaders declare a siege on another sect's hall "
            + "while one of its members is online. Attackers standing in the defender's hall chunk build up "
            + "hold time; War-Required-Hold-Seconds of it wins the siege. Defenders in the hall chunk, or "
            + "seen there within War-Defender-Grace-Seconds, contest it and the hold stops growing. A siege "
            + "not won within War-Window-Minutes is held by the defender. After a siege ends the attacking "
            + "sect waits War-Cooldown-Hours before it may declare again.";
    private String WarDesc = WarDescDefault;

    private String Space = " ";

    /**
     * The name and description are compared case-insensitively, so a name saved as "sect war
     * config" counts as unchanged and keeps its saved spelling. The version only moves up: a
     * stored 2 stays 2, while 0 becomes 1 and makes the result true.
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
        if(!this.WarDesc.equalsIgnoreCase(WarDescDefault)){
            configUpdated = true;
            this.WarDesc = WarDescDefault;
        }

        return configUpdated;
    }

    public boolean isWarEnabled() { return WarEnabled; }
    public float getWarRequiredHoldSeconds() { return WarRequiredHoldSeconds; }
    public float getWarDefenderGraceSeconds() { return WarDefenderGraceSeconds; }
    public float getWarWindowMinutes() { return WarWindowMinutes; }
    public float getWarCooldownHours() { return WarCooldownHours; }
}
