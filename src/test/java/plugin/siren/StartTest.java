/*
 * Boots the host with the plugin found through its manifest and checks it starts and answers
 * console lines. Booting writes a default LandConfig.json into the plugin folder.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host boots with the real plugin from its manifest and answers console lines. */
class StartTest {

    @TempDir
    Path data;

    @Test
    void bootsThePluginAndAnswersAnUnknownCommand() throws Exception {
        HytaleServer server = HytaleServer.boot(data);

        // The identifier must resolve to an instance of the Cultivation class.
        assertTrue(server.getPluginManager().getPlugin(PluginIdentifier.fromString("Siren:Cultivation")) instanceof Cultivation);
        Path landConfig = data.resolve("mods/Siren_Cultivation/LandConfig.json");
        assertTrue(Files.readString(landConfig).contains("\"Land-Protection-Enabled\": true"));

        assertEquals("join: alice", server.run("join alice").get(0));
        server.run("as alice");
        assertEquals(List.of("[alice] message: Unknown command: /nosuch"), server.run("/nosuch"));
        // Stopping first makes every player leave, then reports the stop.
        assertEquals(List.of("leave: alice", "stop: server stopped"), server.run("stop"));
    }
}
