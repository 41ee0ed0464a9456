package plugin.siren.Utils;

import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.server.core.HytaleServer;

/** What the optional EndlessLeveling mod takes over when it is installed. */
public final class EndlessLevelingBridge {

    private static final PluginIdentifier ENDLESS_LEVELING = PluginIdentifier.fromString("EndlessLeveling:EndlessLeveling");

    private EndlessLevelingBridge() {
    }

    /** True when EndlessLeveling is loaded: it then owns armor and damage protection. */
    public static boolean handsOffProtection() {
        // Asked of the plugin manager on every call rather than cached, so the answer follows
        // whatever is loaded right now.
        return HytaleServer.get().getPluginManager().getPlugin(ENDLESS_LEVELING) != null;
    }
}
