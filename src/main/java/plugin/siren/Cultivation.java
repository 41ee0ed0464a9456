package plugin.siren;

import com.google.common.flogger.FluentLogger;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.util.Config;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Config.LandConfig;

/**
 * The Cultivation plugin: loads its configs and registers its components, commands, systems and
 * event listeners with the server.
 */
public class Cultivation extends JavaPlugin {

    public static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    private static Cultivation instance;

    private final Config<LandConfig> landConfig;

    public Cultivation(@Nonnull JavaPluginInit init) {
        super(init);
        instance = this;
        landConfig = withConfig("LandConfig", LandConfig.CODEC);
    }

    /** The running plugin. */
    public static Cultivation get() {
        return instance;
    }

    public static Config<LandConfig> getLandConfig() {
        return instance.landConfig;
    }

    @Override
    protected void setup() {
        // Configs: a config whose ifConfigUpdate() reports a change is saved back.
        if (landConfig.get().ifConfigUpdate()) landConfig.save();

        // Components.

        // Commands.

        // Systems.

        // Events.
    }
}
