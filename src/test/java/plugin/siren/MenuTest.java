/*
 * Opens /cultivation menu pages through console lines and checks the printed "page:" lines. Each
 * one lists UI element assignments such as "#Selector.Property = value", joined by " | ". Clicks
 * on buttons answer with "page: update" lines carrying the changed elements, or with chat
 * messages. Admin commands from the console set up realms, Qi and points before a page is opened.
 * The Info card's status branches are driven by registering update and build checks directly
 * through CultivationAPI.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.siren.API.BuildCheck;
import plugin.siren.API.BuildStatus;
import plugin.siren.API.CultivationAPI;
import plugin.siren.API.UpdateCheck;

/** The cultivation menu, run as alice (and bob) through the host's console lines. */
class MenuTest {

    @TempDir
    Path data;

    HytaleServer server;

    @BeforeEach
    void boot() {
        server = HytaleServer.boot(data);
        // Bob is online so that lists of players and rankings have two entries. Alice acts for
        // every later bare line.
        run("join alice", "join bob", "as alice");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each console line's output ends with a newline, so expected strings for a single line
        // end with "\n".
        for (String line : lines) out.append(String.join("\n", server.run(line))).append('\n');
        return out.toString();
    }

    /** Opens the menu, then the page whose nav button has this label. */
    private String open(String label) {
        String menu = run("/cultivation");
        // The label must be followed by " |" or a newline, so a label that starts a longer label
        // does not match. The captured group is the button's index.
        Matcher button = Pattern.compile("#NavButtons\\[(\\d+)]\\.Text = " + label + "( \\||\\n)").matcher(menu);
        assertTrue(button.find(), label + " in " + menu);
        // The index found in this render is clicked at once, because buttons shift when optional
        // ones appear.
        return run("click #NavButtons[" + button.group(1) + "]");
    }

    private static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " in " + out);
    }

    @Test
    void menuOpensAtOverviewAndEveryButtonOpensItsPage() {
        // The menu opens on Overview, whose own button at index 0 is disabled as the current page.
        has(run("/cultivation"), "[alice] page: Pages/Cultivation/CultivationStatsPage.ui | #NavButtons[0].Text = Overview | #NavButtons[0].Disabled = true",
                "#RealmLabel.TextSpans = Body Refinement, Early Stage", "#QiLabel.TextSpans = Qi 0 / 100 (0%)",
                "#LevelLabel.TextSpans = Level 1", "#TemperingLevelLabel.TextSpans = Tempering level 0 / 10 (0% to the next)",
                "#TemperingProtectionLabel.TextSpans = Damage reduction 0.0%", "#MeditatingLabel.Text = Not meditating");
        List<String> pages = List.of("CultivationSettingsPage", "IdentityPage", "SkillTreePage", "DaoPage",
                "CultivationRankingsPage", "CultivationCodexPage", "CultivationInfoPage");
        // Buttons 1 to 7 open the listed pages in order, and each opened page disables its own
        // button.
        for (int i = 0; i < pages.size(); i++) {
            has(run("click #NavButtons[" + (i + 1) + "]"), "[alice] page: Pages/Cultivation/" + pages.get(i) + ".ui",
                    "#NavButtons[" + (i + 1) + "].Disabled = true");
        }
        // The console has no page to show, so it gets the usage line instead.
        assertTrue(run("console /cultivation").startsWith("[console] message: Usage: /cultivation | /cultivation <admin|"));
    }

    @Test
    void navShowsAdminAndSpiritSenseOnlyWhenAllowed() {
        String menu = run("/cultivation");
        // Without the permission and realm, neither optional button appears.
        assertFalse(menu.contains("Admin") || menu.contains("Spirit Sense"), menu);
        run("perm alice cultivation.admin", "/cultivation admin setrealm qi_condensation");
        // With the admin permission and Qi Condensation, Spirit Sense and Admin slot in before
        // Info, which moves from index 7 to 9.
        has(run("/cultivation"), "#NavButtons[7].Text = Spirit Sense | #NavButtons[8].Text = Admin | #NavButtons[9].Text = Info");
        // The admin page lists every online player with realm, stage and Qi.
        has(open("Admin"), "#OnlineLabel.TextSpans = Cultivators online: 2",
                "#PlayerList[0].TextSpans = alice: Qi Condensation, Early Stage, 0 Qi",
                "#PlayerList[1].TextSpans = bob: Body Refinement, Early Stage, 0 Qi");
        has(open("Spirit Sense"), "#HereLabel.TextSpans = Underfoot, chunk 0, 0: no vein",
                "#ChunkList[1].TextSpans = Chunk 0, -1: a rich vein", "#ChunkList[7].TextSpans = Chunk 1, 1: a rich vein");
    }

    @Test
    void bonusTotalsAndRowsWithTheirToggle() {
        run("console /cultivation admin setrealm player qi_condensation alice",
                "console /cultivation admin grantskillpoints player 1 alice");
        open("Skill Tree");
        // StatList[0] is Health, which one point raises by 5.
        run("click #StatList[0] #SpendButton");
        // Totals add up the sources: Health 45 = realm 40 + skill tree 5. The breakdown starts
        // hidden.
        has(run("/cultivation"), "#BonusTotalList[0].TextSpans = Health +45 | #BonusTotalList[1].TextSpans = Damage +20% | #BonusTotalList[2].TextSpans = Qi Gain +10%",
                "#BonusDetailList[0].TextSpans = Realm: Health +40 | #BonusDetailList[1].TextSpans = Realm: Damage +20% | #BonusDetailList[2].TextSpans = Race: Qi Gain +10% | #BonusDetailList[3].TextSpans = Skill Tree: Health +5",
                "#BonusDetailSection.Visible = false | #BonusToggleButton.Text = Show breakdown");
        // The toggle only redraws the section and its button.
        assertEquals("[alice] page: update | #BonusDetailSection.Visible = true | #BonusToggleButton.Text = Hide breakdown\n",
                run("click #BonusToggleButton"));
    }

    @Test
    void settingsHideTheHudUntilShownAgain() {
        open("Settings");
        // Hiding sends an empty HUD line to clear the HUD.
        assertEquals("[alice] hud: \n[alice] page: update | #HudLabel.Text = The cultivation HUD is hidden. | #HudToggleButton.Text = Show HUD\n",
                run("click #HudToggleButton"));
        // While the HUD is hidden, a later redraw caused by a Qi change is sent empty as well.
        has(run("console /cultivation admin setqi player 5 alice"), "[alice] hud: \n");
        // Showing it again redraws the full HUD.
        has(run("click #HudToggleButton"), "[alice] hud: Hud/Cultivation/CultivationHud.ui", "#HudLabel.Text = The cultivation HUD is shown.");
    }

    @Test
    void skillTreeSpendsAPointAndDaoIsChosen() {
        run("console /cultivation admin grantskillpoints player 1 alice");
        has(open("Skill Tree"), "#PointsLabel.TextSpans = Skill points to spend: 1", "#StatList[1] #SpendButton.Disabled = false");
        // One point in Damage gives +2%. At zero points the spend button is disabled.
        has(run("click #StatList[1] #SpendButton"), "#PointsLabel.TextSpans = Skill points to spend: 0",
                "#StatList[1] #StatLabel.TextSpans = Damage: 1 point(s), +2%", "#StatList[1] #SpendButton.Disabled = true");
        has(open("Dao"), "#DaoStatusLabel.TextSpans = You follow no Dao yet.", "#DaoList[3].Text = Fire");
        // Choosing a Dao disables the button for the Dao now followed.
        has(run("click #DaoList[3]"), "[alice] message: You now follow the Dao of Fire.",
                "#DaoStatusLabel.TextSpans = You follow the Dao of Fire.", "#DaoList[3].Disabled = true");
        // The codex lists 24 levels, 6 realms of 4 stages, and the last one has no threshold.
        has(open("Codex"), "#LevelList[0].TextSpans = 1. Body Refinement, Early Stage: 100 Qi to move on",
                "#LevelList[23].TextSpans = 24. Soul Transformation, Peak Stage: the summit");
    }

    @Test
    void rankingsOrderByRealmStageAndQiLeavingTestCopiesOut() {
        // Carol sets Qi and leaves, yet she is still ranked from her saved data. Alice's test
        // grant and test realm are set up to be left out of rankings.
        run("join carol", "console /cultivation admin setrealm player core_formation bob", "console /cultivation admin setqi player 50 alice",
                "console /cultivation admin setqi player 80 carol", "leave carol",
                "console /cultivation admin test grant 1h alice", "console /cultivation admin test realm soul_transformation alice");
        // Ranking is by realm and stage, then by Qi: bob's Core Formation leads, carol's 80 beats
        // alice's 50, and alice ranks by her real Body Refinement, not her test realm.
        has(open("Rankings"), "#RankList[0].TextSpans = 1. bob: Core Formation, Early Stage, 0 Qi | "
                + "#RankList[1].TextSpans = 2. carol: Body Refinement, Early Stage, 80 Qi | #RankList[2].TextSpans = 3. alice: Body Refinement, Early Stage, 50 Qi");
    }

    @Test
    void raceSelectionResults() {
        open("Identity");
        // Demon is gated by realm, so Body Refinement is refused.
        has(run("click #RaceList[1] #SelectButton"), "[alice] message: Your realm is too low for that race.");
        run("console /cultivation admin setrealm player qi_condensation alice");
        // The single race change is spent on Demon.
        has(run("click #RaceList[1] #SelectButton"), "[alice] message: You are now of the Demon race.",
                "#RaceStatusLabel.TextSpans = Race: Demon. No race changes left.", "#RaceList[1] #SelectButton.Text = Current");
        has(run("click #RaceList[1] #SelectButton"), "[alice] message: You already are of that race.");
        // No change is left, so even the first race is refused.
        has(run("click #RaceList[0] #SelectButton"), "[alice] message: You have no race changes left.");
    }

    @Test
    void titleEquipResults() {
        has(open("Identity"), "#TitleList[1] #SectionCaption #SectionLabel.TextSpans = Titles of the realms",
                "#TitleList[1] #Card #HintLabel.TextSpans = Reach Qi Condensation.", "#TitleList[1] #Card #SelectButton.Text = Locked");
        // A locked title cannot be equipped.
        has(run("click #TitleList[1] #Card #SelectButton"), "[alice] message: You have not earned that title yet.");
        run("console /cultivation admin setrealm player qi_condensation alice");
        // Reaching Qi Condensation earns the title, and equipping it marks the card "Borne".
        has(run("click #TitleList[1] #Card #SelectButton"), "[alice] message: You now bear the title Qi Gatherer.",
                "#TitleStatusLabel.TextSpans = Title: Qi Gatherer", "#TitleList[1] #Card #SelectButton.Text = Borne");
        // The first entry clears the title.
        has(run("click #TitleList[0] #Card #SelectButton"), "[alice] message: You no longer bear a title.",
                "#TitleStatusLabel.TextSpans = Title: none");
    }

    @Test
    void infoCardBranches() throws Exception {
        run("perm alice cultivation.admin");
        // With no build check registered the build shows as not verified, and the first card hides
        // its status.
        has(open("Info"), "#ModList[0] #Card #VersionLabel.TextSpans = Version 1.0.0", "#ModList[0] #Card #BuildLabel.TextSpans = Build not verified",
                "#ModList[0] #Card #StatusLabel.Visible = false", "#ModList[1] #Card #StatusLabel.TextSpans = Available to Patreon members",
                "#ModList[1] #Card #ActionButton.Text = Patreon", "#ModList[2] #Card #StatusLabel.TextSpans = Coming soon");
        assertEquals("[alice] message: Cultivation: Jade Slip for Patreon members: [Download] (https://membership.example)\n",
                run("click #ModList[1] #Card #ActionButton"));

        // The check is registered for installed version 1.0.0 but not completed yet, so it shows
        // "Not checked yet".
        UpdateCheck update = new UpdateCheck("Cultivation", "1.0.0");
        CultivationAPI.registerUpdateCheck(update);
        CultivationAPI.registerBuildCheck(new BuildCheck("Cultivation", BuildStatus.OFFICIAL));
        has(open("Info"), "#ModList[0] #Card #BuildLabel.TextSpans = Official build", "#ModList[0] #Card #StatusLabel.TextSpans = Not checked yet");
        // Completing with the installed version reports the mod as up to date.
        update.complete("1.0.0", "https://mods.example/update");
        has(open("Info"), "#ModList[0] #Card #StatusLabel.TextSpans = Up to date");
        // A newer version replaces the status and adds an Update button.
        update.complete("1.1.0", "https://mods.example/update");
        has(open("Info"), "#ModList[0] #Card #StatusLabel.TextSpans = Version 1.1.0 is out", "#ModList[0] #Card #ActionButton.Text = Update");
        // The button's message names both versions.
        assertEquals("[alice] message: Cultivation 1.0.0 is behind 1.1.0: [Download] (https://mods.example/update)\n",
                run("click #ModList[0] #Card #ActionButton"));
        run("as bob");
        // Bob lacks cultivation.admin, so his card shows no action button.
        assertFalse(open("Info").contains("#ModList[0] #Card #ActionButton"));

        server.stop();
        Path config = data.resolve("mods/Siren_Cultivation/UpdateConfig.json");
        // Every "true" in the update config becomes "false", which turns update checks off.
        Files.writeString(config, Files.readString(config).replace("true", "false"));
        // Calling the BeforeEach method directly boots a new host on the same folder and rejoins
        // alice and bob; AfterEach stops this host.
        boot();
        String info = open("Info");
        // With checks off, the intro says so and the status line stays hidden.
        has(info, "#IntroLabel.TextSpans = The Cultivation family: each installed mod's version and build. Update checks are off.",
                "#ModList[0] #Card #StatusLabel.Visible = false");
    }
}
