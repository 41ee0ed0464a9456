/*
 * These tests exercise timed test copies of a player's cultivation, issued from the console
 * against bob, who joins a fresh server before each test. A copy is granted for a duration, then
 * its realm, stage and Qi are changed. The copy ends by command, by a tick after its deadline, or
 * on join once the deadline has passed, and ending restores the player's own saved cultivation. To
 * move a deadline, tests make bob leave, rewrite his saved file with deadline, then make him join;
 * this depends on the file holding the deadline after leave and being read again on join. Replies
 * come back tagged [console] for the operator and [bob] for messages sent to him.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /cultivation admin test}: timed test copies, run from the console against bob. */
class TestCopyTest {

    /**
     * Console prefix: replies to the operator are tagged [console], and lines sent to bob are
     * tagged [bob].
     */
    private static final String TEST = "console /cultivation admin test ";

    @TempDir
    Path data;

    private HytaleServer server;

    /**
     * bob gets no permission here; console commands act on him without any.
     */
    @BeforeEach
    void boot() {
        server = HytaleServer.boot(data);
        server.run("join bob");
    }

    /**
     * Returns every line one command produced, including messages to other players and HUD
     * updates.
     */
    private List<String> run(String line) {
        return server.run(line);
    }

    /** Rewrites bob's saved deadline while he is away, as a hand-written player file would hold it. */
    private void deadline(long millis) throws Exception {
        // Universe.uuidOf gives the UUID that names bob's saved file.
        Path file = data.resolve("players/" + Universe.uuidOf("bob") + ".json");
        // This edit only takes effect if the file holds the key with one space after the colon and
        // a whole-number value.
        Files.writeString(file, Files.readString(file).replaceAll("\"TestExpiresAtMillis\": \\d+", "\"TestExpiresAtMillis\": " + millis));
    }

    /**
     * Matches an exact line in any position, because one command emits console, player and HUD
     * lines together.
     */
    private static void assertHas(List<String> out, String line) {
        assertTrue(out.contains(line), () -> "missing <" + line + "> in " + out);
    }

    /**
     * Matches a substring, for HUD lines whose full text is not fixed.
     */
    private static void assertMentions(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "no line with <" + text + "> in " + out);
    }

    @Test
    void usage() {
        // With no subcommand the reply is only the usage line.
        assertEquals(List.of("[console] message: Usage: /cultivation admin test grant <duration>|realm <realm>|stage <stage>"
                + "|qi <qi>|end <player>"), run("console /cultivation admin test"));
    }

    @Test
    void grantPutsThePlayerOnACopyOnce() {
        // One grant sends three lines: one to the console and two to bob.
        List<String> out = run(TEST + "grant 2h bob");
        assertHas(out, "[console] message: bob is on a test copy for 2h.");
        assertHas(out, "[bob] message: You are on a test copy of your cultivation for 2h.");
        assertHas(out, "[bob] message: A test copy does not count in the rankings.");

        // A second grant is refused whatever its duration, and only the console gets a line.
        assertEquals(List.of("[console] message: A test copy is already running."), run(TEST + "grant 1d bob"));
    }

    @Test
    void realmStageAndQiChangeTheCopy() {
        run(TEST + "grant 30m bob");
        // A realm change also refreshes bob's HUD.
        List<String> out = run(TEST + "realm core_formation bob");
        assertHas(out, "[console] message: Test copy of bob: Core Formation.");
        assertHas(out, "[bob] message: Your test copy is now in Core Formation.");
        assertMentions(out, "#RealmLabel.Text = Core Formation");

        out = run(TEST + "stage peak bob");
        assertHas(out, "[console] message: Test copy of bob: Peak Stage.");
        assertHas(out, "[bob] message: Your test copy is now at Peak Stage.");

        out = run(TEST + "qi 250 bob");
        assertHas(out, "[console] message: Test copy of bob: 250 Qi.");
        assertHas(out, "[bob] message: Your test copy now has 250 Qi.");

        // An unknown realm or stage is rejected with the list of valid options.
        assertMentions(run(TEST + "realm golden bob"), "Unknown realm 'golden'. Options: body_refinement, qi_condensation, "
                + "foundation_establishment, core_formation, nascent_soul, soul_transformation");
        assertMentions(run(TEST + "stage last bob"), "Unknown stage 'last'. Options: early, middle, late, peak");
        // The refusal prints -5.0, so the argument was read as a number before the range check.
        assertEquals(List.of("[console] message: Qi must be 0 or more, not -5.0."), run(TEST + "qi -5 bob"));
    }

    @Test
    void endRestoresTheOwnCultivation() {
        // bob's own realm is set before the copy, so ending it should bring back Qi Condensation,
        // not the copy's Soul Transformation.
        run("console /cultivation admin setrealm player qi_condensation bob");
        run(TEST + "grant 1d bob");
        run(TEST + "realm soul_transformation bob");
        List<String> out = run(TEST + "end bob");
        assertHas(out, "[console] message: Ended the test copy of bob.");
        assertHas(out, "[bob] message: An operator ended your test copy.");
        assertHas(out, "[bob] message: Your test copy has ended; you are back in Qi Condensation, Early Stage.");

        // Once a copy has ended, there is nothing left to end.
        assertEquals(List.of("[console] message: bob has no test copy."), run(TEST + "end bob"));
    }

    @Test
    void theCopyEndsByItselfWhenItsTimeIsUp() throws Exception {
        // bob's own Qi is 40 and the copy's is 900; the HUD after the copy ends must show 40.
        run("console /cultivation admin setqi player 40 bob");
        run(TEST + "grant 30m bob");
        run(TEST + "realm nascent_soul bob");
        run(TEST + "qi 900 bob");
        run("leave bob");
        // The deadline is set 1.5 s ahead while bob is away, so it is loaded when he joins again.
        deadline(System.currentTimeMillis() + 1500);
        run("join bob");

        // A tick before the deadline ends nothing and produces no output.
        assertEquals(List.of(), run("tick 1"));
        Thread.sleep(1500);
        // After sleeping past the deadline, the next tick ends the copy on its own.
        List<String> out = run("tick 1");
        assertHas(out, "[bob] message: Your test copy has ended; you are back in Body Refinement, Early Stage.");
        // bob's own realm was never set in this test, so he returns to Body Refinement, Early
        // Stage.
        assertMentions(out, "#RealmLabel.Text = Body Refinement | #StageLabel.Text = Early Stage | #QiLabel.Text = Qi 40 /");
        assertEquals(List.of("[console] message: bob is not on a test copy."), run(TEST + "qi 5 bob"));
    }

    @Test
    void aCopyWhoseTimeRanOutWhileAwayEndsOnJoin() throws Exception {
        run(TEST + "grant 10m bob");
        run(TEST + "realm core_formation bob");
        run("leave bob");
        // Leaving and joining within the time keeps the copy running, as the stage change below
        // shows.
        run("join bob");
        assertHas(run(TEST + "stage late bob"), "[bob] message: Your test copy is now at Late Stage.");

        run("leave bob");
        // A deadline 1 ms in the past makes the join itself end the copy, with no tick needed.
        deadline(System.currentTimeMillis() - 1);
        List<String> out = run("join bob");
        assertHas(out, "[bob] message: Your test copy has ended; you are back in Body Refinement, Early Stage.");
        assertEquals(List.of("[console] message: bob is not on a test copy."), run(TEST + "qi 5 bob"));
    }

    @Test
    void durationsOutsideOneMinuteToThirtyDaysAreRefused() {
        // The cases cover below one minute, above 30 days, zero, negative, not a number, an
        // unknown unit and a very large count.
        for (String bad : List.of("59s", "31d", "0", "-5", "abc", "2w", "99999999999999d")) {
            assertEquals(List.of("[console] message: Bad duration '" + bad + "': 1 minute to 30 days, as 30m, 2h, 1d or minutes."),
                    run(TEST + "grant " + bad + " bob"), bad);
        }
        // A bare number counts as minutes: 90 is shown as 1h 30m.
        assertHas(run(TEST + "grant 90 bob"), "[console] message: bob is on a test copy for 1h 30m.");
        run(TEST + "end bob");
        // Both bounds are allowed: 30d here and 1m below. Each earlier copy is ended first because
        // a second grant would be refused.
        assertHas(run(TEST + "grant 30d bob"), "[console] message: bob is on a test copy for 30d.");
        run(TEST + "end bob");
        assertHas(run(TEST + "grant 1m bob"), "[console] message: bob is on a test copy for 1m.");
    }

    @Test
    void aCopysRealmOpensNoRaceOrTitle() {
        // bob needs the permission because he opens the UI himself after "as bob".
        run("perm bob cultivation");
        run(TEST + "grant 1h bob");
        run(TEST + "realm soul_transformation bob");
        run("as bob");
        run("/cultivation");
        run("click #NavButtons[2]");
        // Even in Soul Transformation, the copy's realm does not unlock the race or the title.
        assertHas(run("click #RaceList[2] #SelectButton"), "[bob] message: Your realm is too low for that race.");
        assertHas(run("click #TitleList[3] #Card #SelectButton"), "[bob] message: You have not earned that title yet.");

        run(TEST + "end bob");
        run("/cultivation");
        List<String> identity = run("click #NavButtons[2]");
        // After the copy ends, bob's identity page is unchanged: Human, one race change left, no
        // title.
        assertMentions(identity, "#RaceStatusLabel.TextSpans = Race: Human. Race changes left: 1 |");
        assertMentions(identity, "#TitleStatusLabel.TextSpans = Title: none |");
    }

    @Test
    void settingsAreRefusedWithoutACopy() {
        // Each setting is refused the same way when bob has no copy.
        for (String line : List.of("realm core_formation bob", "stage peak bob", "qi 10 bob")) {
            assertEquals(List.of("[console] message: bob is not on a test copy."), run(TEST + line), line);
        }
    }
}
