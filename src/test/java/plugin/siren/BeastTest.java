/*
 * Tests the spirit-beast commands end to end. Each test writes player save files, and sometimes a
 * beast config, into a fresh temporary data folder, boots a HytaleServer on it, then runs console
 * lines and compares the lines they return. as() picks the player that later lines act for, until
 * the next as(). The veto listeners are registered once for the whole class and read the shared
 * VETOES set, which each test fills as needed and stop() empties afterwards.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.siren.API.BeastEvents;

/** Spirit beasts written into the players' saved data, driven through /cultivation beast. */
class BeastTest {

    /** Which pre-events the listeners below veto: "mount", "dismiss". */
    private static final Set<String> VETOES = new HashSet<>();

    /**
     * JUnit gives each test its own empty folder, so no save or config carries over between tests.
     */
    @TempDir
    Path data;

    private HytaleServer server;

    @BeforeAll
    static void listen() {
        // A listener returning false vetoes the event; while the set lacks the event's name, both
        // listeners let it through.
        BeastEvents.onPreBeastMount(event -> !VETOES.contains("mount"));
        BeastEvents.onPreBeastDismiss(event -> !VETOES.contains("dismiss"));
    }

    @AfterEach
    void stop() {
        VETOES.clear();
        // The server is null when a test failed before start. configSwitchesRefuseMountsAndArts
        // stops its first server itself, so this call stops its second one.
        if (server != null) server.stop();
    }

    private Path playerFile(String name) {
        // The file name is a name-based UUID of "OfflinePlayer:" plus the player name. The tests
        // rely on the server reading and writing that same file for the player.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return data.resolve("players/" + uuid + ".json");
    }

    /** Writes the player's beast by hand, as a server owner would. */
    private void beast(String player, String species, String realm) throws Exception {
        Files.createDirectories(data.resolve("players"));
        // These tests give Realm both as a constant-style name and as a display name; Arts is a
        // comma-separated list of art ids.
        Files.writeString(playerFile(player), "{\"SpiritBeast\": {\"Species\": \"" + species + "\", \"Realm\": \""
                + realm + "\", \"Name\": \"\", \"Arts\": \"claw_strike,frost_breath\"}}");
    }

    private void config(String json) throws Exception {
        Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
        Files.writeString(data.resolve("mods/Siren_Cultivation/BeastConfig.json"), json);
    }

    private void start(String... players) {
        // Booting reads the data folder, so beast files and the config must be written before
        // start.
        server = HytaleServer.boot(data);
        for (String player : players) {
            server.run("join " + player);
            server.run("perm " + player + " cultivation");
        }
    }

    private List<String> as(String player, String line) {
        server.run("as " + player);
        return server.run(line);
    }

    /**
     * Builds the line the server returns when a player is sent a message.
     */
    private String say(String player, String text) {
        return "[" + player + "] message: " + text;
    }

    @Test
    void mountSpawnsTheMountAndDismissRemovesIt() throws Exception {
        beast("alice", "azure_wolf", "QI_CONDENSATION");
        beast("bob", "azure_wolf", "QI_CONDENSATION");
        start("alice", "bob");

        assertEquals(List.of(say("alice", "Azure Wolf is ready to ride.")), as("alice", "/cultivation beast ride"));
        // Being hit by alice proves the mount exists as an entity.
        assertEquals(List.of("damage: alice -> Azure_Wolf_Mount 10"), server.run("hit Azure_Wolf_Mount"));

        assertEquals(List.of(say("alice", "Azure Wolf returns to rest.")), server.run("/cultivation beast recall"));
        // After recall no entity of that name is left, so the hit command throws.
        assertThrows(IllegalStateException.class, () -> server.run("hit Azure_Wolf_Mount"));
        // Recall has already put the beast away, so dismiss finds nothing summoned; listing arts
        // still works.
        assertEquals(List.of(say("alice", "Your spirit beast is not summoned.")), server.run("/cultivation beast dismiss"));
        assertEquals(say("alice", "Arts of Azure Wolf:"), server.run("/cultivation beast art").get(0));

        // The mount is a living creature: another beast's art finds it
        server.run("/cultivation beast mount");
        // Bob, now acting, moves to x = 10 and mounts his own wolf. His claw strike then picks
        // alice's mount as the nearest creature; both are named Azure_Wolf_Mount.
        as("bob", "tp 10 65 0");
        server.run("/cultivation beast mount");
        assertEquals("damage: Azure_Wolf_Mount -> Azure_Wolf_Mount 14.4",
                server.run("/cultivation beast art use claw_strike").get(0));
    }

    @Test
    void releaseAsksThenFreesTheBeast() throws Exception {
        beast("alice", "azure_wolf", "Core Formation");
        start("alice", "bob");

        // Release without confirm only asks, and it shows the realm by its display name.
        assertEquals(List.of(say("alice", "Release Azure Wolf (Core Formation) for good? Type /cultivation beast release confirm.")),
                as("alice", "/cultivation beast release"));
        assertEquals(List.of(say("alice", "Azure Wolf has been set free.")), server.run("/cultivation beast release confirm"));
        assertEquals(List.of(say("alice", "You have no spirit beast.")), server.run("/cultivation beast release"));
        assertEquals(List.of(say("bob", "You have no spirit beast.")), as("bob", "/cultivation beast dismiss"));

        // Leaving saves the player, and the saved beast's species is empty after release.
        server.run("leave alice");
        assertTrue(Files.readString(playerFile("alice")).contains("\"Species\": \"\""));
    }

    @Test
    void artStrikesTheNearestCreatureThenRestsForItsCooldown() throws Exception {
        beast("alice", "azure_wolf", "QI_CONDENSATION");
        start("alice");

        assertEquals(List.of(say("alice", "Your spirit beast is not summoned.")), as("alice", "/cultivation beast art use claw_strike"));
        server.run("/cultivation beast mount");
        assertEquals(List.of(say("alice", "Azure Wolf finds no creature to strike.")), server.run("/cultivation beast art use claw_strike"));
        // The wolf at x = 6 is nearer than the boar at x = 40, so the wolf is the one struck.
        server.run("spawn Boar 40 65 0");
        server.run("spawn Wolf 6 65 0");

        assertEquals(List.of("damage: Azure_Wolf_Mount -> Wolf 14.4", say("alice", "Azure Wolf uses Claw Strike on Wolf.")),
                server.run("/cultivation beast art use claw_strike"));
        // The hyphenated id reaches the same art, which is now cooling down.
        assertEquals(List.of(say("alice", "Claw Strike is resting for 5s.")), server.run("/cultivation beast art use claw-strike"));
        assertEquals(List.of(say("alice", "Arts of Azure Wolf:"), say("alice", "- Claw Strike (claw_strike): 5s"),
                say("alice", "- Frost Breath (frost_breath): ready")), server.run("/cultivation beast arts"));
        assertEquals(List.of(say("alice", "Azure Wolf does not know that art.")), server.run("/cultivation beast art use thunder_roar"));

        // Waits out the five-second cooldown before the art is used again.
        Thread.sleep(5000);
        assertEquals("damage: Azure_Wolf_Mount -> Wolf 14.4", server.run("/cultivation beast art use claw_strike").get(0));
    }

    @Test
    void mountBlockReasons() throws Exception {
        // Each player hits a different refusal: alice has no file, bob's species is unknown,
        // carol's species cannot be ridden, and dave's beast is below the realm needed to ride.
        beast("bob", "unknown_beast", "QI_CONDENSATION");
        beast("carol", "stone_tortoise", "NASCENT_SOUL");
        beast("dave", "crimson_crane", "QI_CONDENSATION");
        start("alice", "bob", "carol", "dave");

        assertEquals(List.of(say("alice", "You have no spirit beast.")), as("alice", "/cultivation beast mount"));
        assertEquals(List.of(say("bob", "Your spirit beast's species no longer exists.")), as("bob", "/cultivation beast mount"));
        assertEquals(List.of(say("carol", "Stone Tortoise cannot be ridden.")), as("carol", "/cultivation beast mount"));
        assertEquals(List.of(say("dave", "Crimson Crane must reach Core Formation before it can be ridden.")),
                as("dave", "/cultivation beast mount"));
    }

    @Test
    void configSwitchesRefuseMountsAndArts() throws Exception {
        beast("alice", "azure_wolf", "QI_CONDENSATION");
        config("{\"Beast-Mounts-Enabled\": false, \"Beast-Arts-Commandable\": false}");
        start("alice");
        assertEquals(List.of(say("alice", "Spirit beast mounts are disabled.")), as("alice", "/cultivation beast mount"));
        assertEquals(List.of(say("alice", "Spirit beast arts cannot be ordered by command.")),
                server.run("/cultivation beast art use claw_strike"));
        // The config is read at boot, so the server is stopped before the config is rewritten and
        // the server started again.
        server.stop();

        config("{\"Beast-Arts-Enabled\": false}");
        start("alice");
        assertEquals(List.of(say("alice", "Spirit beast arts are disabled.")), as("alice", "/cultivation beast art"));
    }

    @Test
    void vetoedEventsLeaveTheBeastAsItWas() throws Exception {
        beast("alice", "azure_wolf", "QI_CONDENSATION");
        start("alice");

        VETOES.add("mount");
        // A vetoed mount reports that the beast was held back and leaves nothing summoned.
        assertEquals(List.of(say("alice", "Your spirit beast was held back.")), as("alice", "/cultivation beast mount"));
        assertEquals(List.of(say("alice", "Your spirit beast is not summoned.")), server.run("/cultivation beast dismiss"));

        VETOES.clear();
        server.run("/cultivation beast mount");
        VETOES.add("dismiss");
        // With dismiss vetoed, both dismiss and release confirm print nothing. The mount can still
        // be hit and release still asks, so the beast is kept.
        assertEquals(List.of(), server.run("/cultivation beast dismiss"));
        assertEquals(List.of(), server.run("/cultivation beast release confirm"));
        assertEquals(List.of("damage: alice -> Azure_Wolf_Mount 10"), server.run("hit Azure_Wolf_Mount"));
        assertTrue(server.run("/cultivation beast release").get(0).contains("Release Azure Wolf"));
    }
}
