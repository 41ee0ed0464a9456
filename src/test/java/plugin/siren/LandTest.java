/*
 * Tests land protection by booting a host on hand-written sect, dwelling and formation files, then
 * reading the "block:" and "explode:" lines the host prints for scripted breaks, places, uses and
 * explosions. boot rewrites LandConfig.json on every call but writes the holdings files only while
 * Dwellings.json is absent. A test that stops and boots again therefore keeps what the first host
 * saved, such as a toggled flag. A block at coordinate x lies in chunk floor(x / 32): x 40 is
 * chunk 1, x 70 chunk 2, x -10 chunk -1, x -40 chunk -2, and the same holds for z.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Land protection on hand-written data: Jade (carol leads, dave, erin trusted) holds the hall chunk 1,0
 * (outsiders may open containers) and a building on 2,0 (outsiders may interact, members may not break)
 * and a spring on 0,1 (members may place); Iron (bob) holds a hall on 0,-1; alice keeps an abode on -1,0,
 * bob a lapsed one on -2,0. Chunks are 32 blocks wide.
 */
class LandTest {

    @TempDir
    Path data;

    HytaleServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private static String id(String name) {
        // The same name-derived UUID the host gives a joining player, so holdings written here
        // match players who join later.
        return Universe.uuidOf(name).toString();
    }

    private void boot(String landConfig, String... players) throws Exception {
        Path folder = Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
        // The given entries are wrapped in braces as one JSON object; an empty string leaves every
        // land option at its default.
        Files.writeString(folder.resolve("LandConfig.json"), "{" + landConfig + "}");
        // The guard keeps a restarted host on the data the first host saved instead of resetting
        // it.
        if (!Files.exists(folder.resolve("Dwellings.json"))) {
            // Member and trusted lists are comma-separated UUID strings. Bob leads Iron, so he is
            // never an outsider there.
            Files.writeString(folder.resolve("Sects.json"), "{\"Sects\":[{\"Name\":\"Jade\",\"LeaderUuid\":\""
                    + id("carol") + "\",\"Members\":\"" + id("carol") + "," + id("dave") + "\",\"Trusted\":\""
                    + id("erin") + "\",\"HallWorld\":\"default\",\"HallChunkX\":1,\"HallChunkZ\":0,\"HallVeinTier\":2,"
                    + "\"Banner\":\"cultivation:azure_dragon\",\"HallOutsiderAllow\":4,\"Buildings\":\"-:default:2:0:0:8:1\"},"
                    + "{\"Name\":\"Iron\",\"LeaderUuid\":\"" + id("bob") + "\",\"Members\":\"" + id("bob")
                    + "\",\"HallWorld\":\"default\",\"HallChunkX\":0,\"HallChunkZ\":-1,\"HallVeinTier\":1}]}");
            // Bob's paid-until year is already past, so his abode is lapsed. Carol's dwelling
            // names Jade and serves as the sect's spring.
            Files.writeString(folder.resolve("Dwellings.json"), "{\"Dwellings\":["
                    + dwelling("alice", "", -1, 0, "2100") + "," + dwelling("bob", "", -2, 0, "2000") + ","
                    + dwelling("carol", "Jade", 0, 1, "2100") + "]}");
            // Alice's warding sits on her abode chunk and Jade's gathering formation on the hall
            // chunk; the map test expects their markers.
            Files.writeString(folder.resolve("Formations.json"), "{\"Formations\":[{\"Type\":\"WARDING\",\"OwnerUuid\":\""
                    + id("alice") + "\",\"World\":\"default\",\"ChunkX\":-1,\"ChunkZ\":0},{\"Type\":\"QI_GATHERING\","
                    + "\"OwnerUuid\":\"" + id("carol") + "\",\"SectName\":\"Jade\",\"World\":\"default\",\"ChunkX\":1,\"ChunkZ\":0}]}");
        }
        server = HytaleServer.boot(data);
        for (String player : players) {
            // Each joined player gets the base, land and sect permission nodes; the bypass node is
            // granted only where a test needs it.
            run("join " + player, "perm " + player + " cultivation", "perm " + player + " cultivation.land",
                    "perm " + player + " cultivation.sect");
        }
    }

    private static String dwelling(String owner, String sect, int x, int z, String paidUntil) {
        // Every dwelling gets 42.5 banked spring Qi and lets members place blocks. paidUntil gives
        // only the year, completed to the first instant of that year.
        return "{\"OwnerUuid\":\"" + id(owner) + "\",\"SectName\":\"" + sect + "\",\"World\":\"default\",\"ChunkX\":" + x
                + ",\"ChunkZ\":" + z + ",\"SpringQi\":42.5,\"PaidUntil\":\"" + paidUntil + "-01-01T00:00:00Z\","
                + "\"MemberPermissions\":\"place\"}";
    }

    private List<String> run(String... lines) {
        // Output of all lines is kept in order, so a test can match the whole sequence.
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }

    /** The outcome of each block line: "ok" or "cancelled". */
    private List<String> blocks(String... lines) {
        // Denials and other lines are dropped. Each remaining line becomes "cancelled" if it ends
        // with that word and "ok" otherwise, giving one entry per block or explosion event.
        return run(lines).stream().filter(l -> l.contains("block: ") || l.startsWith("explode: "))
                .map(l -> l.endsWith("cancelled") ? "cancelled" : "ok").toList();
    }

    @Test
    void landCommandShowsTheClaimAndItsPageTogglesSavedFlags() throws Exception {
        boot("", "alice", "bob");
        // Bob first stands on unclaimed ground, then at x 40 (chunk 1,0, Jade's hall), where
        // /protect opens the flag page.
        List<String> out = run("as bob", "/land", "tp 40 65 5", "/protect");
        assertTrue(out.contains("[bob] message: No one has claimed this ground."));
        assertTrue(out.contains("[bob] message: You stand on the hall of Jade."));
        assertTrue(out.contains("[bob] message: Some things here are barred to you; the page shows which."));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[bob] page: Pages/Cultivation/LandProtectionPage.ui")
                && l.contains("#FlagList[2] #OutsiderButton.Text = Allowed | #FlagList[2] #MemberButton.Text = Allowed")));
        // Bob is not the holder here, so clicking a flag button makes the host throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run("click #FlagList[0] #OutsiderButton"));

        // At x -10 alice stands on her abode, chunk -1,0, and opens its flags for outsiders.
        out = run("as alice", "tp -10 65 5", "/land", "click #FlagList[0] #OutsiderButton");
        assertTrue(out.contains("[alice] message: You stand on the Cave Abode of alice."));
        // Only the clicked button is redrawn, as a page update line.
        assertTrue(out.get(out.size() - 1).startsWith("[alice] page: update | #FlagList[0] #OutsiderButton.Text = Allowed"));
        server.stop();
        boot("", "bob");
        // The second boot finds Dwellings.json and keeps the saved flag: outsider bob may now
        // break at -10, but placing stays refused.
        assertEquals(List.of("ok", "cancelled"), blocks("as bob", "break -10 64 5", "place -10 65 5"));
    }

    @Test
    void landSaysWhenProtectionIsOff() throws Exception {
        boot("\"Land-Protection-Enabled\":false", "bob");
        assertTrue(run("as bob", "tp -10 65 5", "/land").contains("[bob] message: Land protection is switched off on this server."));
        // With protection off, the guard cancels nothing, even on alice's abode.
        assertEquals(List.of("ok"), blocks("break -10 64 5"));
    }

    @Test
    void blocksOnAClaimAreRefusedWithTheDenialOncePerCooldown() throws Exception {
        boot("", "alice", "bob");
        // alice is named from the players seen before, though she is gone.
        List<String> out = run("leave alice", "as bob", "break -10 64 5", "place -10 65 5", "break 10 64 5");
        assertEquals(List.of("leave: alice", "[bob] message: You may not break blocks on the Cave Abode of alice.",
                "[bob] block: break Soil_Grass at -10 64 5 cancelled",
                "[bob] block: place Rock_Stone at -10 65 5 cancelled",
                "[bob] block: break Soil_Grass at 10 64 5"), out);
        // Leaving forgets the cooldown.
        assertTrue(run("leave bob", "join bob", "as bob", "break -10 64 6").contains(
                "[bob] message: You may not break blocks on the Cave Abode of alice."));
    }

    @Test
    void rolesAndHallVersusBuildingFlags() throws Exception {
        boot("", "bob", "carol", "dave", "erin", "frank");
        // The bypass node lets frank act past every claim rule.
        run("perm frank cultivation.land.bypass");
        // Outsider bob is refused in both the hall (x 40) and the building (x 70). Dave, a member,
        // may break in the hall but not in the building.
        assertEquals(List.of("cancelled", "cancelled", "ok", "cancelled"),
                blocks("as bob", "break 40 64 5", "break 70 64 5", "as dave", "break 40 64 6", "break 70 64 6"));
        // The leader, a trusted player and the bypass holder all pass the building's rule against
        // members breaking.
        assertEquals(List.of("ok", "ok", "ok"),
                blocks("as carol", "break 70 64 7", "as erin", "break 70 64 8", "as frank", "break 70 64 9"));
    }

    @Test
    void useNeedsTheContainerOrTheInteractRight() throws Exception {
        boot("", "bob");
        // In the hall outsiders may open a chest but not a door. In the building (x 70)
        // interacting opens the door, while the chest stays shut.
        assertEquals(List.of("ok", "cancelled", "cancelled", "ok"), blocks("as bob", "use 40 65 5 Chest",
                "use 41 65 5 Door", "use 70 65 5 Chest", "use 71 65 5 Door"));
    }

    @Test
    void springFollowsItsSectAndAnAbodeOnlyItsOwner() throws Exception {
        boot("", "bob", "dave", "alice");
        // z 40 is chunk 1, so x 5 and x 6 fall on Jade's spring at 0,1. Member dave may place
        // there but not break, and alice's abode refuses him. Iron's bob is refused, and alice
        // places on her own abode.
        assertEquals(List.of("ok", "cancelled", "cancelled", "cancelled", "ok"), blocks("as dave", "place 5 65 40",
                "break 5 64 40", "place -10 65 5", "as bob", "place 6 65 40", "as alice", "place -10 65 6"));
    }

    @Test
    void lapsedAbodeStaysShutOnlyWhileConfigured() throws Exception {
        boot("", "dave");
        // x -40 is chunk -2, bob's lapsed abode, which stays shut by default.
        assertEquals(List.of("cancelled"), blocks("as dave", "break -40 64 5"));
        server.stop();
        boot("\"Protect-Lapsed-Dwellings\":false", "dave");
        // With the option off the lapsed abode opens, while alice's paid abode at x -10 stays
        // protected.
        assertEquals(List.of("ok", "cancelled"), blocks("as dave", "break -40 64 5", "break -10 64 5"));
    }

    @Test
    void siegeOpensOnlyTheDefendersGround() throws Exception {
        boot("\"Protect-During-Siege\":false", "bob", "carol");
        // Bob leads Iron, so his declaration sets Iron against Jade.
        run("as bob", "/sect war declare Jade");
        // Jade's hall at x 40 opens to attacker bob. Carol breaking at z -10 (chunk 0,-1, Iron's
        // hall) is still refused.
        assertEquals(List.of("ok", "cancelled"), blocks("break 40 64 5", "as carol", "break 5 64 -10"));
    }

    @Test
    void explosionsLeaveClaimedGroundIntact() throws Exception {
        boot("");
        // An explosion with no source is cancelled on the hall (x 40) and on the abode (x -10),
        // and passes on unclaimed chunk 0.
        assertEquals(List.of("cancelled", "cancelled", "ok"),
                blocks("explode 40 64 10", "explode -10 64 10", "explode 10 64 10"));
        server.stop();
        boot("\"Protect-Against-Unattributed-Damage\":false");
        // Turning off the unattributed-damage option lets the same explosion through on the hall.
        assertEquals(List.of("ok"), blocks("explode 40 64 10"));
    }

    @Test
    void abandonAsksThenAbandons() throws Exception {
        boot("", "alice", "bob");
        // The 42.5 banked Qi is shown as 42. The bare command only asks, confirm abandons, and a
        // third call finds no abode.
        assertEquals(List.of("[alice] message: Abandoning your Cave Abode gives up its 42 banked spring Qi. "
                        + "Type /cultivation abode abandon confirm to go ahead.",
                "[alice] message: You have abandoned your Cave Abode.", "[alice] message: You have no Cave Abode."),
                run("as alice", "/cultivation abode abandon", "/cultivation abode abandon confirm",
                        "/cultivation abode abandon"));
        // The abode is gone from the saved file, not only from memory.
        assertFalse(Files.readString(data.resolve("mods/Siren_Cultivation/Dwellings.json")).contains(id("alice")));
    }

    @Test
    void mapShowsHoldingsAndHalls() throws Exception {
        boot("", "alice", "dave");
        // Markers sit at chunk centres, chunk × 32 + 16: chunk -1 gives -16, chunk 1 gives 48.
        // Each player sees their own holdings and every sect hall. Bob's lapsed abode and carol's
        // spring appear for neither player.
        assertEquals(List.of("[alice] marker: Your Cave Abode (UserF.png) at -16 16 tint #F0C44F",
                "[alice] marker: Your Warding formation (UserE.png) at -16 16 tint #8FA8FF",
                "[alice] marker: Hall of Iron (UserC.png) at 16 -16",
                "[alice] marker: Dragon-vein hall of Jade under the Azure Dragon banner (UserD.png) at 48 16 tint #3A7BD5",
                "[dave] marker: Sect Qi Gathering formation (UserE.png) at 48 16 tint #6BD8A0",
                "[dave] marker: Hall of Iron (UserC.png) at 16 -16",
                "[dave] marker: Dragon-vein hall of Jade under the Azure Dragon banner (UserD.png) at 48 16 tint #3A7BD5"),
                run("as alice", "map", "as dave", "map"));
    }
}
