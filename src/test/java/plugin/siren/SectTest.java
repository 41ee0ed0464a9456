/*
 * Exercises the /sect commands against a hand-written Sects.json that holds four sects. Members
 * and leaders are UUIDs from Universe.uuidOf, so the players who join later match them. boot()
 * writes that file only when it is missing and then joins the named players with cultivation.sect.
 * run() keeps only message and title lines, and msg() builds the expected lines for one player.
 * saved() stops the server and reads Sects.json back to check what was persisted. Positions map to
 * chunks of 32 blocks: x 100 lies in chunk 3 and x −112 in chunk −4.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.siren.Utils.Sect.SectManager;

/** The /sect jobs on a hand-written sect file: Azure (alice leads, bob), Crimson, Jade and Drifters (no hall). */
class SectTest {

    /**
     * A fresh folder per test, so each test starts from the hand-written sects.
     */
    @TempDir
    Path data;

    HytaleServer server;

    @AfterEach
    void stop() {
        // Tests that called saved() have already stopped the server, so here it is stopped a
        // second time.
        server.stop();
    }

    /**
     * The first member is the leader, and all members go in one comma-joined string. The hall
     * argument is pasted in raw: it begins with a comma, may carry extra fields as Azure's Motto
     * and Level do, or is empty for a sect with no hall.
     */
    private static String sect(String name, String hall, String... members) {
        String ids = Stream.of(members).map(m -> Universe.uuidOf(m).toString()).collect(Collectors.joining(","));
        return "{\"Name\":\"" + name + "\",\"LeaderUuid\":\"" + Universe.uuidOf(members[0]) + "\",\"Members\":\""
                + ids + "\"" + hall + "}";
    }

    private static String hall(int x, int z, int tier) {
        // The leading comma lets the result follow the Members field directly.
        return ",\"HallWorld\":\"default\",\"HallChunkX\":" + x + ",\"HallChunkZ\":" + z + ",\"HallVeinTier\":" + tier;
    }

    /** Writes the war config, as a server owner would, before {@link #boot}. */
    private void war(String json) throws Exception {
        Files.writeString(Files.createDirectories(data.resolve("mods/Siren_Cultivation")).resolve("WarConfig.json"), json);
    }

    private void boot(String... players) throws Exception {
        Path folder = Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
        // A second boot in the same test keeps whatever the first run saved, instead of resetting
        // the sects.
        if (!Files.exists(folder.resolve("Sects.json"))) {
            Files.writeString(folder.resolve("Sects.json"), "{\"Sects\":["
                    + sect("Azure", hall(2, 0, 1) + ",\"Motto\":\"Patience\",\"Level\":1", "alice", "bob") + ","
                    + sect("Crimson", hall(-4, 3, 2), "carol") + "," + sect("Jade", hall(10, 10, 1), "dave") + ","
                    + sect("Drifters", "", "erin") + "]}");
        }
        server = HytaleServer.boot(data);
        // Players only join and get the permission; tests pick the acting player with an "as"
        // line.
        for (String player : players) run("join " + player, "perm " + player + " cultivation.sect");
    }

    /** Runs the lines; the messages and titles they printed. */
    private List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // Matches lines such as "[alice] message: ..." or "[carol] title: ...", dropping
            // particle, block and join lines.
            server.run(line).stream().filter(l -> l.matches("\\[\\w+] (message|title): .*")).forEach(out::add);
        }
        return out;
    }

    private static List<String> msg(String player, String... texts) {
        return Stream.of(texts).map(t -> "[" + player + "] message: " + t).toList();
    }

    private String saved() throws Exception {
        // Stopping first means the read sees what the server left on disk at shutdown.
        server.stop();
        return Files.readString(data.resolve("mods/Siren_Cultivation/Sects.json"));
    }

    @Test
    void bannerListSetAndRefusal() throws Exception {
        boot("alice");
        // The banner set before listing shows up as [current] in the list.
        run("as alice", "/sect banner set white_tiger");
        assertEquals(msg("alice", "Banners you may fly:", "- Azure Dragon banner (cultivation:azure_dragon)",
                "- Vermilion Bird banner (cultivation:vermilion_bird)",
                "- White Tiger banner (cultivation:white_tiger) [current]"), run("/sect banner"));
        assertEquals(msg("alice", "No banner you may fly matches golden_qilin."), run("/sect banner set golden_qilin"));
        assertTrue(saved().contains("\"Banner\": \"cultivation:white_tiger\""));
    }

    @Test
    void hallBeaconsFlyTheBannerElseTheVeinTier() throws Exception {
        boot("alice");
        run("as alice", "/sect banner set azure_dragon");
        // Each beacon sits at chunk × 32 + 16.5, for example Azure's hall at 2 × 32 + 16.5 = 80.5
        // and Crimson's at −4 × 32 + 16.5 = −111.5. Azure flies its banner, Crimson and Jade show
        // beacons, and Drifters, with no hall, shows none.
        assertEquals(List.of("[alice] particle: Cultivation_BannerAzureDragon at 80.5 65 16.5",
                "[alice] particle: Cultivation_HallBeaconDragon at -111.5 65 112.5",
                "[alice] particle: Cultivation_HallBeaconRich at 336.5 65 336.5"), server.run("tick 2"));
    }

    @Test
    void buildingClaimAssignDaoAbandon() throws Exception {
        boot("alice");
        // x 100 is chunk 3, next to the hall in chunk 2, so the claim is allowed.
        assertEquals(msg("alice", "Chunk 3, 0 is now sect ground with no building assigned."),
                run("as alice", "tp 100 65 10", "/sect building claim"));
        // Assigning, toggling the Dao to dormant, then listing: level 1 allows 3 buildings, and 1
        // is used.
        assertEquals(msg("alice", "This building is now a Meditation Chamber.", "Its Dao is dormant.",
                "Sect buildings 1/3 (sect level 1):", "- Meditation Chamber at default 3, 0 (Dao dormant)"),
                run("/sect building assign meditation_chamber", "/sect building toggle", "/sect building"));
        // x 130 is chunk 4, touching the chunk 3 building; naming the type claims and assigns in
        // one step, and remove frees the chunk again.
        assertEquals(msg("alice", "Chunk 4, 0 is now your sect's Training Yard.", "Its Dao is active.",
                "Your sect has given up this building."),
                run("tp 130 65 10", "/sect building claim training_yard", "/sect building remove"));
        assertEquals("Azure", SectManager.getSectHolding("default", 3, 0).getName());
        assertNull(SectManager.getSectHolding("default", 4, 0));
        // Only the chunk 3 building is saved, as type:world:x:z followed by further fields.
        assertTrue(saved().contains("\"Buildings\": \"meditation_chamber:default:3:0:0:0:0\""));
    }

    @Test
    void buildingRefusalsAndAllowance() throws Exception {
        Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
        // frank's abode is chunk 2, −1, directly south of Azure's hall.
        Files.writeString(data.resolve("mods/Siren_Cultivation/Dwellings.json"), "{\"Dwellings\":[{\"OwnerUuid\":\""
                + Universe.uuidOf("frank") + "\",\"World\":\"default\",\"ChunkX\":2,\"ChunkZ\":-1,\"PaidUntil\":\"2100-01-01T00:00:00Z\"}]}");
        boot("alice", "carol", "erin", "frank");
        // The expected lines, in order: frank has no sect, and Drifters has no hall. x 70 lies in
        // chunk 2, which is Azure's hall and so already claimed. Chunk 0, 0 touches neither
        // Crimson's hall at −4, 3 nor any of its buildings.
        assertEquals(List.of("[frank] message: You are not in a sect.", "[erin] message: Your sect has no hall yet.",
                "[carol] message: This chunk is already claimed.",
                "[carol] message: A building must touch your sect's hall or one of its buildings."),
                run("as frank", "/sect building claim", "as erin", "/sect building claim",
                        "as carol", "tp 70 65 10", "/sect building claim", "tp 0 65 0", "/sect building claim"));
        // frank's abode touches the hall, yet it is claimed ground: no building goes over it.
        assertEquals(msg("alice", "This chunk is already claimed."), run("as alice", "tp 80 65 -20", "/sect building claim"));
        server.run("as frank");
        // x 80, z −20 lies in chunk 2, −1, so frank can still break blocks in his own abode.
        assertEquals(List.of("[frank] block: break Rock_Stone at 80 64 -20"), server.run("break 80 64 -20 Rock_Stone"));
        // Level 1: two buildings plus one per level.
        assertEquals(msg("alice", "Chunk 3, 0 is now sect ground with no building assigned.",
                "Chunk 4, 0 is now sect ground with no building assigned.", "There is no building of that type.",
                "Your sect's level is too low for that building.",
                "Chunk 2, 1 is now sect ground with no building assigned.",
                "Your sect holds all the buildings its level allows.", "Your sect has no building in this chunk."),
                run("as alice", "tp 100 65 10", "/sect building claim", "tp 130 65 10", "/sect building claim",
                        "tp 70 65 40", "/sect building claim cellar", "/sect building claim treasury",
                        "/sect building claim", "tp 40 65 10", "/sect building claim", "/sect building dao"));
        // The config is written while the server is stopped, so the next boot reads it; Sects.json
        // already exists and is kept.
        server.stop();
        Files.writeString(data.resolve("mods/Siren_Cultivation/SectConfig.json"), "{\"Sect-Buildings-Enabled\":false}");
        boot("alice");
        assertEquals(msg("alice", "Sect buildings are disabled on this server."), run("as alice", "/sect building"));
    }

    @Test
    void daoShowSetClearAndRefusal() throws Exception {
        // bob is a member, not the leader, yet every Dao change below is accepted.
        boot("bob");
        assertEquals(msg("bob", "Your sect follows no Dao yet.", "Your sect now follows the Dao of Fire.",
                "Your sect follows the Dao of Fire.", "Unknown element. Choose metal, wood, water, fire or earth.",
                "Your sect no longer follows a Dao."),
                run("as bob", "/sect dao", "/sect dao set fire", "/sect dao", "/sect dao set plasma",
                        "/sect dao set none"));
        run("/sect dao set water");
        // The Dao is saved as the upper-case element name.
        assertTrue(saved().contains("\"Dao\": \"WATER\""));
    }

    @Test
    void disbandConfirmsThenTitlesEveryOnlineFormerMember() throws Exception {
        boot("alice", "bob", "carol");
        // A besieged sect's disband ends the siege with no winner and no cooldown.
        run("as alice", "/sect war declare Crimson", "tp -112 65 112", "as carol", "/sect disband", "/sect disband confirm");
        // 130 ticks pass with no siege result, and no cooldown follows, since alice can still be
        // in no siege.
        assertEquals(msg("alice", "Your sect is in no siege."), run("as alice", "tick 130", "/sect war"));
        // A building is claimed so the checks below can show that disbanding frees it too.
        run("as alice", "tp 100 65 10", "/sect building claim");
        assertEquals(msg("bob", "Only the sect leader can do that."), run("as bob", "/sect disband"));
        assertEquals(msg("alice", "Disband Azure and release its 2 members? Type /sect disband confirm."),
                run("as alice", "/sect disband"));
        // Only Azure's online members get the title, with the motto as its subtitle; the
        // confirmation message goes only to alice.
        assertEquals(List.of("[alice] title: Azure is disbanded | Patience", "[bob] title: Azure is disbanded | Patience",
                "[alice] message: Azure has been disbanded."), run("/sect disband confirm"));
        assertNull(SectManager.getSectHolding("default", 2, 0));
        assertNull(SectManager.getSectHolding("default", 3, 0));
        assertNull(SectManager.getSectOf(Universe.uuidOf("bob")));
        // Nothing is emitted any longer at Azure's former hall centre.
        assertFalse(server.run("tick 2").stream().anyMatch(l -> l.contains("80.5 65 16.5")));
        assertFalse(saved().contains("Azure"));
    }

    @Test
    void warDeclareRefusalsAndTimeout() throws Exception {
        // 0.02 minutes is 1.2 seconds, which the 1300 ms sleep below outlasts; the window runs on
        // the wall clock, not on ticks.
        war("{\"War-Window-Minutes\": 0.02}");
        boot("alice", "bob");
        // Checked in this order: the defenders are offline, the target is one's own sect (the name
        // matches case-insensitively), the sect is unknown, and the sect has no hall.
        assertEquals(msg("alice", "None of that sect's members are online.", "Your sect cannot besiege itself.",
                "There is no sect by that name.", "That sect has no hall to besiege."),
                run("as alice", "/sect war declare Crimson", "/sect war declare azure", "/sect war declare Nobody",
                        "/sect war declare Drifters"));
        // carol and dave come online, so Crimson and Jade have defenders; only carol gets the sect
        // permission. The lowercase name still declares.
        run("join carol", "join dave", "perm carol cultivation.sect", "/sect war declare crimson");
        // Azure is now besieging and Crimson is besieged, so both leaders are refused, and bob is
        // refused as a non-leader.
        assertEquals(List.of("[bob] message: Only the sect leader can do that.",
                "[alice] message: Your sect is already in a siege.", "[carol] message: That sect is already in a siege."),
                run("as bob", "/sect war declare Jade", "as alice", "/sect war declare Jade",
                        "as carol", "/sect war declare Azure"));
        Thread.sleep(1300);
        // The first tick after the window ends closes the siege as a defence, telling every online
        // member of both sects.
        assertEquals(List.of("[alice] message: The siege of Crimson failed: their hall held.",
                "[bob] message: The siege of Crimson failed: their hall held.", "[carol] message: Your hall held against Azure."),
                run("tick 1"));
        assertEquals(msg("alice", "Your sect must rest before declaring another siege."),
                run("as alice", "/sect war declare Crimson"));
    }

    @Test
    void siegeHoldAndContest() throws Exception {
        // Leaving the hall ends the defender's claim only after 0.5 real seconds.
        war("{\"War-Defender-Grace-Seconds\": 0.5}");
        boot("alice", "bob", "carol");
        assertEquals(List.of("[alice] message: Your sect besieges the hall of Crimson! Hold it before 15 minutes pass.",
                "[bob] message: Your sect besieges the hall of Crimson! Hold it before 15 minutes pass.",
                "[carol] message: Azure besieges your hall! Defend it for 15 minutes."),
                run("as alice", "/sect war declare Crimson"));
        // alice holds Crimson's hall chunk, −4, 3, for 30 ticks. carol then stands in the same
        // chunk (x −100 is chunk −4) for 20 ticks and leaves. The 5 ticks after that fall inside
        // the grace, so the hold stays at 30.
        run("tp -112 65 112", "tick 30", "as carol", "tp -100 65 100", "tick 20", "tp 0 65 0", "tick 5");
        List<String> status = run("/sect war");
        // 55 ticks ran, yet 890–899 seconds of the 900-second window remain, because the window
        // follows the wall clock while the hold follows ticks.
        assertTrue(status.get(0).matches("\\[carol] message: Besieged by Azure: they held 30/120s, 89\\ds left\\."), status.get(0));
        assertEquals("[carol] message: The hall is contested.", status.get(1));
        // Once the grace since carol left has passed, the hold grows again.
        Thread.sleep(600);
        status = run("tick 10", "/sect war");
        assertEquals(1, status.size());
        assertTrue(status.get(0).startsWith("[carol] message: Besieged by Azure: they held 40/120s, "), status.get(0));
        // The hold reaches 120 seconds within these 100 ticks, and the attackers win.
        assertEquals(List.of("[alice] message: Your sect won the siege of Crimson, holding their hall 120s.",
                "[bob] message: Your sect won the siege of Crimson, holding their hall 120s.",
                "[carol] message: Your hall fell to the siege of Azure."), run("tick 100"));
        status = run("as alice", "/sect war");
        assertEquals("[alice] message: Your sect is in no siege.", status.get(0));
        // The win starts Azure's cooldown before another declaration.
        assertTrue(status.get(1).startsWith("[alice] message: Your sect may declare again in 2"));
    }

    @Test
    void borderTitlesOnlyOnARealChange() throws Exception {
        boot("alice", "carol");
        // x 70, z 10 and x 90, z 30 both lie in chunk 2, 0, so moving between them shows no new
        // title. Crimson has no motto, so a fixed text stands in as the subtitle.
        assertEquals(List.of("[alice] title: Home: Azure | Patience", "[alice] title: Leaving Azure land | ",
                "[carol] title: Entering Azure land | ", "[carol] title: Home: Crimson | The sect has no motto"),
                run("as alice", "tick 1", "tp 70 65 10", "tick 1", "tp 90 65 30", "tick 1", "tp 200 65 10", "tick 1",
                        "as carol", "tp 70 65 10", "tick 1", "tp -112 65 112", "tick 1"));
    }
}
