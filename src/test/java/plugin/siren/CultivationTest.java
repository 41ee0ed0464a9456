/*
 * Runs each /cultivation admin subcommand against a host booted fresh for every test with alice
 * (holding cultivation.admin) and bob online, and compares the exact output lines. A command that
 * changes a player prints that player's redrawn HUD line, then a message to the target, then a
 * confirmation to the issuer when the two differ. Without the "player <value> <name>" form a
 * command acts on its issuer, and from the console every such form is refused. A player's data
 * reaches players/<uuid>.json once they leave, which is what saved reads back to check
 * persistence.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /cultivation admin jobs, run as alice (holding cultivation.admin) and from the console, against bob. */
class CultivationTest {

    @TempDir
    Path data;

    HytaleServer server;

    @BeforeEach
    void boot() {
        start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private void start() {
        server = HytaleServer.boot(data);
        // Ending with "as alice" makes alice the actor for every later bare line, so admin
        // commands run under her permission.
        run("join alice", "join bob", "perm alice cultivation.admin", "as alice");
    }

    private void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    private static String hud(String name, String realm, String stage, String qi) {
        // The sect label is fixed at "No sect" because no test here joins a sect.
        return "[" + name + "] hud: Hud/Cultivation/CultivationHud.ui | #RealmLabel.Text = " + realm
                + " | #StageLabel.Text = " + stage + " | #QiLabel.Text = " + qi + " | #SectLabel.Text = No sect";
    }

    private String saved(String name) throws Exception {
        // The file name is the UUID Universe derives from the player's name, and the file exists
        // only once that player has left.
        return Files.readString(data.resolve("players/" + Universe.uuidOf(name) + ".json"));
    }

    @Test
    void joinDrawsTheHudFromSavedData() {
        // Leaving saves bob's new realm, so on rejoining the HUD shows Core Formation with its
        // 1300 Qi threshold, read from the stored data.
        run("/cultivation admin setrealm player core_formation bob", "leave bob");
        assertEquals(List.of("join: bob", hud("bob", "Core Formation", "Early Stage", "Qi 0 / 1300")),
                server.run("join bob"));
    }

    @Test
    void setQiRefusesNegativeQi() {
        // Without a player argument setqi targets the issuer. Qi above the threshold is accepted
        // and shown as is, 250 / 100, and only the target's message appears.
        assertEquals(List.of(hud("alice", "Body Refinement", "Early Stage", "Qi 250 / 100"),
                "[alice] message: Your Qi was set to 250."), server.run("/cultivation admin setqi 250"));
        assertEquals(List.of(hud("bob", "Body Refinement", "Early Stage", "Qi 40 / 100"),
                        "[bob] message: Your Qi was set to 40.", "[alice] message: Set bob's Qi to 40."),
                server.run("/cultivation admin setqi player 40 bob"));
        // The negative amount is refused before anything changes, so no HUD line is printed.
        assertEquals(List.of("[alice] message: Qi cannot be negative."), server.run("/cultivation admin setqi -5"));
    }

    @Test
    void setRealmAndStageReadNamesLeniently() {
        // The hyphenated name resolves to Qi Condensation, whose early threshold is 500.
        assertEquals(List.of(hud("bob", "Qi Condensation", "Early Stage", "Qi 0 / 500"),
                        "[bob] message: Your realm was set to Qi Condensation.",
                        "[alice] message: Set bob's realm to Qi Condensation."),
                server.run("/cultivation admin setrealm player qi-condensation bob"));
        // The stage change raises bob's threshold within the same realm from 500 to 700.
        assertEquals(List.of(hud("bob", "Qi Condensation", "Late Stage", "Qi 0 / 700"),
                        "[bob] message: Your stage was set to Late Stage.",
                        "[alice] message: Set bob's stage to Late Stage."),
                server.run("/cultivation admin setstage player late bob"));
        // Case and underscores do not matter in realm names.
        assertTrue(server.run("/cultivation admin setrealm Soul_Transformation").get(0).contains("Soul Transformation"));
        // At the top realm and stage the HUD shows the bare Qi amount, with no threshold after it.
        assertEquals(hud("alice", "Soul Transformation", "Peak Stage", "Qi 0"),
                server.run("/cultivation admin setstage PEAK").get(0));
        // An unknown realm only gets a message, with no HUD redraw.
        assertEquals(List.of("[alice] message: Unknown realm."), server.run("/cultivation admin setrealm heaven"));
        assertEquals(List.of("[alice] message: Unknown stage (early, middle, late, peak)."),
                server.run("/cultivation admin setstage final"));
    }

    @Test
    void resetReturnsToBodyRefinement() throws Exception {
        run("/cultivation admin setrealm player nascent_soul bob", "/cultivation admin setqi player 900 bob");
        // Reset clears both realm and Qi: bob, set to Nascent Soul with 900 Qi, returns to Body
        // Refinement at 0 / 100.
        assertEquals(List.of(hud("bob", "Body Refinement", "Early Stage", "Qi 0 / 100"),
                        "[bob] message: Your cultivation was reset.", "[alice] message: Reset bob's cultivation."),
                server.run("/cultivation admin reset player bob"));
        run("leave bob");
        // The realm is stored under its constant name, not its display name.
        assertTrue(saved("bob").contains("\"Realm\": \"BODY_REFINEMENT\""));
    }

    @Test
    void grantsDefaultToOne() throws Exception {
        // With no amount the grant is one point, and with no player it goes to the issuer.
        assertEquals(List.of("[alice] message: You received 1 skill point(s)."),
                server.run("/cultivation admin grantskillpoints"));
        // Alice now has 1 + 3 = 4 points, which are checked in her saved file below.
        run("/cultivation admin grantskillpoints 3");
        assertEquals(List.of("[bob] message: You received 2 skill point(s).",
                        "[alice] message: Granted bob 2 skill point(s)."),
                server.run("/cultivation admin grantskillpoints player 2 bob"));
        assertEquals(List.of("[alice] message: You received 1 race choice(s)."),
                server.run("/cultivation admin grantracechoice"));
        assertEquals(List.of("[bob] message: You received 4 race choice(s).",
                        "[alice] message: Granted bob 4 race choice(s)."),
                server.run("/cultivation admin grantracechoice player 4 bob"));
        run("leave alice", "leave bob");
        // Alice got 1 + 3 = 4 skill points and bob 2.
        assertTrue(saved("alice").contains("\"AvailablePoints\": 4"));
        // Saved race changes are one more than granted, 1 + 1 = 2 for alice and 1 + 4 = 5 for bob,
        // so each player starts with one.
        assertTrue(saved("alice").contains("\"RaceChangesAvailable\": 2"));
        assertTrue(saved("bob").contains("\"AvailablePoints\": 2"));
        assertTrue(saved("bob").contains("\"RaceChangesAvailable\": 5"));
    }

    @Test
    void setRaceKeepsTheRealmGate() throws Exception {
        // Alice targets herself at Body Refinement, and the refusal names her even then.
        assertEquals(List.of("[alice] message: alice's realm is too low for that race."),
                server.run("/cultivation admin setrace demon"));
        // The error message lists the known race names.
        assertEquals(List.of("[alice] message: Unknown race (human, demon, spirit)."),
                server.run("/cultivation admin setrace orc"));
        run("/cultivation admin setrealm player qi_condensation bob");
        // At Qi Condensation bob passes the realm gate for Demon.
        assertEquals(List.of(hud("bob", "Qi Condensation", "Early Stage", "Qi 0 / 500"),
                        "[bob] message: Your race was set to Demon.", "[alice] message: Set bob's race to Demon."),
                server.run("/cultivation admin setrace player demon bob"));
        run("leave bob");
        assertTrue(saved("bob").contains("\"Race\": \"demon\""));

        // With the bypass the gate no longer holds.
        server.stop();
        // The file is read here without the test having written it, so the host must have written
        // it with its defaults on the first boot.
        Path config = data.resolve("mods/Siren_Cultivation/RaceSystemConfig.json");
        // The replace only changes the file if the key appears with exactly this spacing;
        // otherwise the file stays as it was and the assertion below fails.
        Files.writeString(config, Files.readString(config).replace("\"Race-Admin-Bypasses-Realm-Gate\": false",
                "\"Race-Admin-Bypasses-Realm-Gate\": true"));
        // start boots a new host on the same folder, so the edited config and bob's saved race are
        // read again; AfterEach then stops this second host.
        start();
        // get(1) skips the HUD line. Alice is still at Body Refinement, which the gate would have
        // refused.
        assertEquals("[alice] message: Your race was set to Spirit.",
                server.run("/cultivation admin setrace spirit").get(1));
    }

    @Test
    void consoleMustNameAnOnlinePlayer() {
        // Every form without a named player is refused from the console, whatever its other
        // arguments.
        for (String self : List.of("setqi 10", "setrealm core_formation", "setstage peak", "reset",
                "grantskillpoints", "grantracechoice 2", "setrace human")) {
            assertEquals(List.of("[console] message: The console has to name a player."),
                    server.run("console /cultivation admin " + self));
        }
        // Naming bob works from the console, and the confirmation goes to "[console]".
        assertEquals(List.of(hud("bob", "Body Refinement", "Early Stage", "Qi 10 / 100"),
                        "[bob] message: Your Qi was set to 10.", "[console] message: Set bob's Qi to 10."),
                server.run("console /cultivation admin setqi player 10 bob"));
        // Carol never joined, so the player argument fails before the command runs.
        assertEquals(List.of("[console] message: Invalid <player>: 'carol' is not an online player."),
                server.run("console /cultivation admin reset player carol"));
        run("as bob");
        // Bob lacks cultivation.admin, so even the self form is refused.
        assertEquals(List.of("[bob] message: You do not have permission to use /cultivation admin setqi."),
                server.run("/cultivation admin setqi 5"));
    }
}
