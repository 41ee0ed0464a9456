/*
 * Holds the update-check switch together with a config version and a description text.
 * ifConfigUpdate raises the version and restores the description to the built-in defaults, and
 * reports whether either one was changed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class UpdateConfig {

    /**
     * The description is written back as stored, and after ifConfigUpdate that is always the
     * default text.
     */
    public static final BuilderCodec<UpdateConfig> CODEC = BuilderCodec.builder(UpdateConfig.class, UpdateConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Update-Check-Enabled", Codec.BOOLEAN), (c,v) -> c.UpdateCheckEnabled=v, c -> c.UpdateCheckEnabled).add()
            .append(new KeyedCodec<>("Description-Update", Codec.STRING), (c,v) -> c.UpdateDesc=v, c -> c.UpdateDesc).add()
            .build();

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean UpdateCheckEnabled = true;

    private String UpdateDescDefault = "Update-Check-Enabled shows the update status that installed mods of the "
            + "family report on the menu's Info page; false hides it.";
    private String UpdateDesc = UpdateDescDefault;

    /**
     * Returns true when the stored version is below 1 or the description differs from the default
     * in any way, case included. For example, a stored version 0 gives true and becomes 1, while a
     * version 3 stays 3. The description is reset to the default in every case.
     */
    public boolean ifConfigUpdate(){
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.UpdateDesc.equals(UpdateDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        this.UpdateDesc = UpdateDescDefault;
        return configUpdated;
    }

    public boolean isUpdateCheckEnabled() { return UpdateCheckEnabled; }
}
