/*
 * These tests drive a booted server through text commands and compare the exact message and HUD
 * lines each command returns. Each test gets a fresh server over its own temporary data directory.
 * Some tests first write a TechniqueConfig.json or a player file into that directory, so the
 * server finds it when start boots it; those files must be written before start is called. The
 * technique list prints a header, then two lines per technique (status, then mastery), so the nth
 * technique's status is at index 2n-1 and its mastery at 2n.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.siren.ECS.Components.CultivationComponent;

/** {@code /cultivation technique}: the list, using a technique, its gates and the mastery stages. */
class TechniqueTest {

    /**
     * A new empty directory for each test, so no config or player file leaks from one test into
     * the next.
     */
    @TempDir
    Path data;

    /**
     * Set by start; it stays null when a test fails before starting, which is why stop checks it.
     */
    private HytaleServer server;

    @AfterEach
    void stop() {
        // When a test restarts the server, start replaces this field, so only the last server
        // started is stopped here.
        if (server != null) server.stop();
    }

    /**
     * The order matters: the player joins, then gets the permission, then becomes the sender, so
     * later commands without a console prefix reply with lines tagged by this name.
     */
    private void start(String who) {
        server = HytaleServer.boot(data);
        server.run("join " + who);
        server.run("perm " + who + " cultivation");
        server.run("as " + who);
    }

    /**
     * The tag is fixed to alice, so this helper only matches output from tests started with
     * start("alice").
     */
    private static String msg(String text) {
        return "[alice] message: " + text;
    }

    /**
     * Techniques are named by lower-case ids such as qi_strike here, while the config file keys
     * them as Qi-Strike.
     */
    private List<String> use(String id) {
        return server.run("/cultivation tech use " + id);
    }

    @Test
    void listShowsEachTechniqueWithRealmCostStatusAndMastery() {
        start("alice");
        assertEquals(List.of(msg("Techniques:"),
                msg("Qi Strike - Body Refinement, 10 Qi - not enough Qi"),
                msg("Mastery: Novice, 0/50 XP, 0/0 manuals toward Adept (any realm)"),
                msg("Flame Palm - Qi Condensation, 25 Qi - realm-locked"),
                msg("Mastery: Novice, 0/50 XP, 0/0 manuals toward Adept (any realm)"),
                msg("Demon Claw - Qi Condensation, 20 Qi - realm-locked"),
                msg("Mastery: Novice, 0/50 XP, 0/0 manuals toward Adept (any realm)"),
                msg("Heaven-Splitting Sword - Core Formation, 60 Qi - realm-locked"),
                msg("Mastery: Novice, 0/50 XP, 0/0 manuals toward Adept (any realm)")),
                server.run("/cultivation technique"));
    }

    @Test
    void useSpendsQiStartsCooldownAndGainsMastery() throws Exception {
        // The config has to exist before boot; a 1-second cooldown lets the test wait it out
        // below.
        Path config = data.resolve("mods/Siren_Cultivation/TechniqueConfig.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"Qi-Strike\": {\"CooldownSeconds\": 1}}");
        start("alice");
        server.run("console /cultivation admin setqi player 100 alice");
        // An unknown id is refused with a single line and no HUD update.
        assertEquals(List.of(msg("There is no such technique. See /cultivation technique.")), use("fire_ball"));

        List<String> out = use("qi_strike");
        // The first line is the HUD refresh: 100 Qi minus the 10 Qi cost gives 90.
        assertTrue(out.get(0).startsWith("[alice] hud: ") && out.get(0).contains("#QiLabel.Text = Qi 90 / 100"), out.get(0));
        assertEquals(msg("You perform Qi Strike for 10 Qi (+10 mastery XP); your next strike carries it."), out.get(1));
        // A second use inside the cooldown gives only the refusal line, with no HUD line, so no Qi
        // is shown as spent.
        assertEquals(List.of(msg("Qi Strike is ready again in 1s.")), use("qi_strike"));
        List<String> list = server.run("/cultivation tech");
        assertEquals(msg("Qi Strike - Body Refinement, 10 Qi - on cooldown"), list.get(1));
        // One use has added its 10 XP toward the 50 needed for Adept.
        assertEquals(msg("Mastery: Novice, 10/50 XP, 0/0 manuals toward Adept (any realm)"), list.get(2));
        // Sleeping the full configured second is what lets the status turn back to ready.
        Thread.sleep(1000);
        assertEquals(msg("Qi Strike - Body Refinement, 10 Qi - ready"), server.run("/cultivation tech").get(1));
    }

    @Test
    void gatesRefuseByRealmDaoRaceQiAndMissingCultivation() throws Exception {
        start("alice");
        // At 0 Qi the Qi gate refuses Qi Strike.
        assertEquals(List.of(msg("Qi Strike needs 10 Qi.")), use("qi_strike"));
        // With Qi still at 0, Heaven-Splitting Sword reports its realm rather than its 60 Qi, so
        // the realm is checked before Qi.
        assertEquals(List.of(msg("Heaven-Splitting Sword needs the Core Formation realm.")), use("heaven_sword"));
        server.run("console /cultivation admin setrealm player qi_condensation alice");
        server.run("console /cultivation admin setqi player 100 alice");
        // With realm and Qi now met, Flame Palm still fails on the Dao and Demon Claw on the race.
        assertEquals(List.of(msg("Flame Palm needs the Dao of Fire.")), use("flame_palm"));
        assertEquals(List.of(msg("Demon Claw is only for the Demon race.")), use("demon_claw"));
        List<String> list = server.run("/cultivation tech");
        // Index 3 is Flame Palm's status and index 5 is Demon Claw's, by the
        // two-lines-per-technique layout.
        assertEquals(msg("Flame Palm - Qi Condensation, 25 Qi - Dao-locked"), list.get(3));
        assertEquals(msg("Demon Claw - Qi Condensation, 20 Qi - race-locked"), list.get(5));
        server.run("console /cultivation admin setrace player demon alice");
        // contains is used because a HUD line comes before the message.
        assertTrue(use("demon_claw").contains(msg(
                "You perform Demon Claw for 20 Qi (+10 mastery XP); your next strike carries it.")));

        // alice is the only player joined, so index 0 is her. Removing the component straight from
        // the store gives a player with no cultivation data.
        Ref<EntityStore> ref = Universe.get().getPlayers().get(0).getReference();
        ref.getStore().removeComponent(ref, CultivationComponent.getComponentType());
        assertEquals(List.of(msg("You have no cultivation yet.")), use("qi_strike"));
        assertEquals(msg("Qi Strike - Body Refinement, 10 Qi - no cultivation"), server.run("/cultivation tech").get(1));
    }

    @Test
    void switchedOffTechniquesAreRefused() throws Exception {
        Path config = data.resolve("mods/Siren_Cultivation/TechniqueConfig.json");
        Files.createDirectories(config.getParent());
        // The global switch turns off both the list and use.
        Files.writeString(config, "{\"Techniques-Enabled\": false}");
        start("alice");
        assertEquals(List.of(msg("Techniques are disabled on this server.")), server.run("/cultivation tech"));
        assertEquals(List.of(msg("Techniques are disabled on this server.")), use("qi_strike"));
        // The data directory outlives the stop, so the restart below reads the rewritten config.
        server.stop();

        Files.writeString(config, "{\"Heaven-Sword\": {\"Enabled\": false}, \"Mastery-Enabled\": false}");
        start("alice");
        List<String> list = server.run("/cultivation tech");
        // Four lines means the header plus three techniques with no mastery lines: the disabled
        // sword is dropped and mastery output is gone.
        assertEquals(4, list.size());
        assertEquals(msg("Demon Claw - Qi Condensation, 20 Qi - realm-locked"), list.get(3));
        // A disabled technique gets its own refusal, not the unknown-technique one.
        assertEquals(List.of(msg("Heaven-Splitting Sword is not available on this server.")), use("heaven_sword"));
    }

    @Test
    void masteryStagesNeedXpManualsAndRealmAndLowerTheCost() throws Exception {
        // The saved file is named by the UUID built from "OfflinePlayer:" plus the name. Writing
        // it before start makes alice load with this state when she joins.
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8));
        Path file = data.resolve("players/" + uuid + ".json");
        Files.createDirectories(file.getParent());
        // Progress holds entries of the form id:xp:manuals, separated by semicolons.
        Files.writeString(file, "{\"Cultivation\": {\"Realm\": \"QI_CONDENSATION\", \"Qi\": 100.0, \"Dao\": \"FIRE\"},"
                + " \"TechniqueMastery\": {\"Progress\": \"qi_strike:600.0:3;flame_palm:250.0:0;demon_claw:200.0:1\"}}");
        start("alice");
        List<String> list = server.run("/cultivation tech");
        // Qi Strike: XP and manuals for Master, but the realm holds it at Expert (20% off).
        assertEquals(msg("Qi Strike - Body Refinement, 8 Qi - ready"), list.get(1));
        // The stage requirements seen across these tests are Adept at 50 XP with 0 manuals, Expert
        // at 200 XP with 1 manual in Qi Condensation, and Master at 600 XP with 3 manuals in
        // Foundation Establishment.
        assertEquals(msg("Mastery: Expert, 600/600 XP, 3/3 manuals toward Master (Foundation Establishment)"), list.get(2));
        // Flame Palm: XP for Expert, but no manual read: Adept (10% off).
        assertEquals(msg("Flame Palm - Qi Condensation, 23 Qi - ready"), list.get(3));
        // The XP exceeds Expert's 200, but 0 of 1 manuals keeps the technique at Adept.
        assertEquals(msg("Mastery: Adept, 250/200 XP, 0/1 manuals toward Expert (Qi Condensation)"), list.get(4));
        // Demon Claw's 200 XP and 1 manual meet Expert exactly; index 6 is its mastery line.
        assertEquals(msg("Mastery: Expert, 200/600 XP, 1/3 manuals toward Master (Foundation Establishment)"), list.get(6));

        server.run("console /cultivation admin setrealm player foundation_establishment alice");
        list = server.run("/cultivation tech");
        // Reaching Foundation Establishment unlocks Master, which brings the 10 Qi cost down to 7.
        assertEquals(msg("Qi Strike - Body Refinement, 7 Qi - ready"), list.get(1));
        // At the top stage no next-stage requirements are shown.
        assertEquals(msg("Mastery: Master (highest)"), list.get(2));
        // The use is charged the reduced 7 Qi, not the base 10.
        assertTrue(use("qi_strike").contains(msg(
                "You perform Qi Strike for 7 Qi (+10 mastery XP); your next strike carries it.")));
    }
}
