/*
 * Checks the Life-Bound relic commands and timed refinement rituals by booting the host on a
 * temporary folder and feeding it console lines. Each test may first write RefinementConfig.json
 * under mods/Siren_Cultivation, then boots, then joins alice with the cultivation permission and
 * acts as her. Each server.run line returns the printed output lines, and has() searches them for
 * a fragment. Time passes only through "tick N" lines. With 5 seconds per tier, four ticks print
 * nothing and the fifth finishes tier I, so one tick counts as a second here. The server is
 * stopped after every test.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.siren.API.CultivationEvents;
import plugin.siren.API.ItemEvents;

/** Life-Bound relics and their refinement, driven through the host's console lines. */
class RelicTest {

    /** Certain first tier, certain failure at tier II (which demotes), 5 s per tier, open to every realm. */
    private static final String CERTAIN = "{\"Unlock-Realm\": \"Body Refinement\", \"First-Tier-Success-Chance\": 1,"
            + " \"Success-Chance-Loss-Per-Tier\": 1, \"Demote-On-Failure-From-Tier\": 2, \"Duration-Seconds-Per-Tier\": 5,"
            + " \"Refinement-Max-Tier\": %d}";

    /**
     * JUnit gives every test a fresh folder, so configs and saved relic data from one test never
     * reach another.
     */
    @TempDir
    Path data;

    /**
     * Stays null until boot reaches HytaleServer.boot, which is why stop() checks it.
     */
    private HytaleServer server;

    @AfterEach
    void stop() {
        // A test that throws before the server exists would otherwise add a NullPointerException
        // on top of its real failure.
        if (server != null) server.stop();
    }

    /** Boots with the given refinement config (null: defaults); alice joins holding nothing. */
    private void boot(String refinementConfig) throws Exception {
        // With null no file is written and the plugin's defaults apply; refineShowsTheNextTier
        // shows them as 100 Qi, 90% and 30 seconds for tier I.
        if (refinementConfig != null) {
            Path dir = Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
            Files.writeString(dir.resolve("RefinementConfig.json"), refinementConfig);
        }
        // The config must be on disk before this call, since the plugin reads its folder while
        // booting.
        server = HytaleServer.boot(data);
        player("alice");
    }

    private void player(String name) {
        // The order matters: the player must have joined before a permission can be granted, and
        // "as" then makes every later slash line run as that player.
        server.run("join " + name);
        server.run("perm " + name + " cultivation");
        server.run("as " + name);
    }

    private static void has(List<String> out, String text) {
        // Passes on a substring match in any line; the supplier builds the failure text, listing
        // the whole output, only when the assertion fails.
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no '" + text + "' in " + out);
    }

    @Test
    void bindAsksBeforeRebindingALevelledRelic() throws Exception {
        boot(null);
        has(server.run("/cultivation bind"), "Hold the item you want to bind.");
        server.run("hold Weapon_Sword_Iron");
        has(server.run("/cultivation bind"), "now your Life-Bound relic");
        // The "console" prefix runs the admin command from the console, so alice needs no admin
        // permission; level 4 makes the next bind ask first.
        server.run("console /cultivation admin setlifebound player 4 alice");
        has(server.run("/cultivation bind"), "already yours at level 4");
        has(server.run("/cultivation bind confirm"), "now your Life-Bound relic");
        // The rebind started it over at level 1, so binding again no longer asks.
        has(server.run("/cultivation bind"), "now your Life-Bound relic");
    }

    @Test
    void setLifeBoundClampsTheLevelAndNeedsARelic() throws Exception {
        boot(null);
        server.run("perm alice cultivation.admin");
        server.run("hold Weapon_Sword_Iron");
        has(server.run("/cultivation admin setlifebound 3"), "No Life-Bound relic is held.");
        server.run("/cultivation bind");
        // 99 is clamped down to the top level, 10.
        has(server.run("/cultivation admin setlifebound 99"), "Your Life-Bound relic is now level 10.");
        // The console form names its target, and both the target and the console receive a report
        // of the new level.
        List<String> out = server.run("console /cultivation admin setlifebound player 3 50 alice");
        has(out, "[alice] message: Your Life-Bound relic is now level 3.");
        has(out, "[console] message: alice's Life-Bound relic is now level 3.");
    }

    @Test
    void refineShowsTheNextTierAndRefusesAnEmptyHand() throws Exception {
        boot(null);
        has(server.run("/cultivation refine"), "Hold the relic you want to refine.");
        server.run("hold Weapon_Sword_Iron");
        List<String> out = server.run("/cultivation refine");
        has(out, "Relic: unrefined.");
        has(out, "Next tier I: 100 Qi, 90% chance, 30 seconds.");
    }

    @Test
    void refinementSwitchedOffIsRefused() throws Exception {
        boot("{\"Refinement-Enabled\": false}");
        server.run("hold Weapon_Sword_Iron");
        has(server.run("/cultivation refine"), "Refinement is disabled on this server.");
        has(server.run("/cultivation refine start fire"), "Refinement is disabled on this server.");
    }

    @Test
    void refineStartRefusesInOrder() throws Exception {
        boot(null);
        server.run("hold Weapon_Sword_Iron");
        // The refusals come in this order: an unknown element first, then too low a realm, then
        // too little Qi. Each following line removes one cause.
        has(server.run("/cultivation refine start lightning"), "Unknown element.");
        has(server.run("/cultivation refine start fire"), "Your realm is too low");
        server.run("console /cultivation admin setrealm player qi_condensation alice");
        has(server.run("/cultivation refine start fire"), "Not enough Qi: this refinement costs 100.");
        server.run("console /cultivation admin setqi player 150 alice");
        // "temper" is accepted in place of "refine". Starting takes 100 Qi, so 150 leaves the "Qi
        // 50 /" shown, and alice begins the Meditate animation.
        List<String> out = server.run("/cultivation temper start fire");
        has(out, "Refining Fire tier I begins: 90% chance, 30 seconds.");
        has(out, "[alice] animation: Meditate");
        has(out, "Qi 50 /");
        has(server.run("/cultivation refine start water"), "You are already in a ritual.");
    }

    @Test
    void listenersMayRaiseTheCostOrVeto() throws Exception {
        List<CultivationEvents.RitualType> rituals = new ArrayList<>();
        // Both listeners are registered before the server boots and filter on username, so only
        // the players named veto and triple are affected.
        ItemEvents.onPreRefinementStart(event -> {
            String name = event.playerRef().getUsername();
            if (name.equals("veto")) event.setCancelled(true);
            // Tripling the default cost gives 100 × 3 = 300, matching the refusal below.
            if (name.equals("triple")) event.setQiCost(event.qiCost() * 3);
        });
        CultivationEvents.onRitualStart(event -> {
            if (event.playerRef().getUsername().equals("triple")) rituals.add(event.type());
        });
        boot(CERTAIN.formatted(5));
        for (String name : List.of("veto", "triple")) {
            player(name);
            server.run("hold Weapon_Sword_Iron");
            server.run("console /cultivation admin setqi player 250 " + name);
        }
        server.run("as veto");
        has(server.run("/cultivation refine start fire"), "That action was blocked.");
        server.run("as triple");
        // 250 Qi is below 300, so nothing starts and the ritual listener records nothing.
        has(server.run("/cultivation refine start fire"), "Not enough Qi: this refinement costs 300.");
        assertEquals(List.of(), rituals);
        server.run("console /cultivation admin setqi player 400 triple");
        // 400 − 300 = 100 Qi left, and only now is a REFINEMENT ritual reported.
        has(server.run("/cultivation refine start fire"), "Qi 100 /");
        assertEquals(List.of(CultivationEvents.RitualType.REFINEMENT), rituals);
    }

    @Test
    void aRitualLeftToRunRefinesTheRelicUpToTheMaximumTier() throws Exception {
        // Max tier 1, so the first success already reaches the top tier.
        boot(CERTAIN.formatted(1));
        server.run("hold Weapon_Sword_Iron");
        server.run("console /cultivation admin setqi player 100 alice");
        server.run("/cultivation refine start fire");
        // Four of the five seconds pass with no output; the result comes only on the fifth tick.
        assertEquals(List.of(), server.run("tick 4"));
        List<String> out = server.run("tick 1");
        has(out, "The refinement succeeds: the relic is now Fire tier I.");
        has(out, "[alice] animation: stop");
        out = server.run("/cultivation refine");
        has(out, "Relic: Fire tier I, +5% damage.");
        has(out, "The relic has reached the highest tier, I.");
        has(server.run("/cultivation refine start fire"), "The relic has reached the highest tier, I.");
    }

    @Test
    void aFailedRitualDemotesAndLeavingTheAnchorInterrupts() throws Exception {
        boot(CERTAIN.formatted(5));
        server.run("hold Weapon_Sword_Iron");
        server.run("console /cultivation admin setqi player 1000 alice");
        server.run("/cultivation refine start earth");
        server.run("tick 5");
        has(server.run("/cultivation refine"), "A failure at that tier demotes the relic.");
        server.run("/cultivation refine start earth");
        has(server.run("tick 10"), "The refinement fails and the relic drops a tier.");
        has(server.run("/cultivation refine"), "Relic: unrefined.");

        server.run("/cultivation refine start earth");
        // Moving away from where the ritual began interrupts it on the next tick.
        server.run("tp 3 65 0");
        List<String> out = server.run("tick 1");
        has(out, "You left your place; the refinement is interrupted.");
        has(out, "[alice] animation: stop");
        // Running past the full duration brings no late result; the relic stays unrefined.
        server.run("tick 10");
        has(server.run("/cultivation refine"), "Relic: unrefined.");
    }
}
