/*
 * Drives damage through a booted host and checks the printed "damage:" lines against the land
 * guard, the realm multiplier, primed techniques, refinement and relic growth. Each test first
 * calls boot. boot writes the mod's config and claim files into the temporary data folder before
 * the host starts, and stop shuts that host down after the test. Most strikes go through the
 * host's "hit" console line. strike instead builds a Damage by hand and runs it straight through
 * DamageSystems, which covers cases a console line cannot reach: a hit with no source entity, or
 * one cancelled before it arrives.
 */
package plugin.siren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Strikes through the host: the combat systems of the filter-damage group and the land guard before them. */
class CombatTest {

    /**
     * JUnit gives each test a fresh folder, so config, claim and player files never carry over
     * from one test to the next.
     */
    @TempDir
    Path data;

    private HytaleServer server;

    @AfterEach
    void stop() {
        // Null when a test failed before boot assigned the server, in which case there is no host
        // to stop.
        if (server != null) server.stop();
    }

    /**
     * Boots with +25% damage per level (x2 at Qi Condensation), a certain 1 s refinement worth +50% per tier and
     * alice's abode on chunk -1,0; a Boar stands on the abode, a Wolf on open ground.
     */
    private void boot(String... players) throws Exception {
        // The config files must be written before HytaleServer.boot below, since the host reads
        // them while it starts.
        Path dir = Files.createDirectories(data.resolve("mods/Siren_Cultivation"));
        // At 25% per level with no other bonus, a Body Refinement hit lands at the base 10 and a
        // Qi Condensation hit at 10 × 2 = 20.
        Files.writeString(dir.resolve("CultivationConfig.json"), "{\"Damage-Percent-Per-Level\": 25}");
        // A success chance of 1 and a one-second duration per tier let a single "tick 1" finish
        // the first refinement tier with no randomness in the outcome.
        Files.writeString(dir.resolve("RefinementConfig.json"), "{\"Unlock-Realm\": \"Body Refinement\","
                + " \"First-Tier-Success-Chance\": 1, \"Duration-Seconds-Per-Tier\": 1, \"Damage-Bonus-Percent-Per-Tier\": 50}");
        // The paid-until instant lies far ahead, so the abode stays in force during every test
        // instead of counting as lapsed.
        Files.writeString(dir.resolve("Dwellings.json"), "{\"Dwellings\":[{\"OwnerUuid\":\"" + Universe.uuidOf("alice")
                + "\",\"World\":\"default\",\"ChunkX\":-1,\"ChunkZ\":0,\"PaidUntil\":\"2100-01-01T00:00:00Z\"}]}");
        server = HytaleServer.boot(data);
        for (String name : players) {
            server.run("join " + name);
            server.run("perm " + name + " cultivation");
        }
        // The creatures spawn after the players join and are later found by their names, "Wolf"
        // and "Boar", both in console lines and in ref.
        server.run("spawn Wolf 5 65 0");
        server.run("spawn Boar -16 65 5");
    }

    private List<String> as(String player, String line) {
        // The actor chosen here stays in force for every later console line until the next "as",
        // which is why tests follow an as call with bare server.run lines.
        server.run("as " + player);
        return server.run(line);
    }

    private static void has(List<String> out, String text) {
        // The supplier builds the failure text only when the assertion fails, and it lists every
        // captured line.
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no '" + text + "' in " + out);
    }

    /**
     * Deals 10 damage to {@code target} from {@code attacker}'s entity (null: from no entity), cancelled up
     * front or not; returns what it printed (the list a console line returns keeps collecting until the next).
     */
    private List<String> strike(String attacker, String target, boolean cancelled) {
        // The entity store is reached through the first online player's reference, so at least one
        // player must have joined; boot with no names would make get(0) fail.
        Store<EntityStore> store = Universe.get().getPlayers().get(0).getReference().getStore();
        // A null attacker becomes an anonymous Damage.Source with no entity, which the host prints
        // as "-". Otherwise the attacker's entity is resolved by name through ref. The amount is
        // always 10.
        Damage damage = new Damage(attacker == null ? new Damage.Source() { } : new Damage.EntitySource(ref(store, attacker)), 10);
        // Setting the flag before the damage enters the systems checks that the guard leaves an
        // already cancelled hit as it is and adds no denial message of its own.
        damage.setCancelled(cancelled);
        List<String> out = server.run("tick 0");
        // This output has no console line of its own, so it joins the list opened by "tick 0"
        // above.
        DamageSystems.executeDamage(ref(store, target), store, damage);
        return out;
    }

    /**
     * Collects every entity with a TransformComponent whose host name matches, across all chunks,
     * and returns the first. With no match, get(0) throws IndexOutOfBoundsException.
     */
    private static Ref<EntityStore> ref(Store<EntityStore> store, String name) {
        List<Ref<EntityStore>> found = new ArrayList<>();
        store.forEachChunk(Query.and(TransformComponent.getComponentType()), (chunk, buffer) -> {
            for (int i = 0; i < chunk.size(); i++) {
                // If several entities share the name, each is collected, but only the first one
                // found is returned.
                if (HytaleServer.nameOf(chunk.getReferenceTo(i)).equals(name)) found.add(chunk.getReferenceTo(i));
            }
        });
        return found.get(0);
    }

    @Test
    void aStrikeOnAClaimWithoutTheRightIsRefused() throws Exception {
        boot("alice", "bob");
        // Bob has no right on alice's abode, so his hit on the Boar there is cancelled, and the
        // denial message comes before the cancelled damage line.
        assertEquals(List.of("[bob] message: You may not harm creatures on the Cave Abode of alice.",
                "damage: bob -> Boar cancelled"), as("bob", "hit Boar"));
        // Still acting as bob; the Wolf on unclaimed ground takes the full 10.
        assertEquals(List.of("damage: bob -> Wolf 10"), server.run("hit Wolf"));
    }

    @Test
    void theGuardLetsPlayerVictimsOtherSourcesCancelledAndAllowedStrikesBy() throws Exception {
        boot("alice", "bob");
        // Already cancelled on entry, so only the damage line shows, with no denial message.
        assertEquals(List.of("damage: bob -> Boar cancelled"), strike("bob", "Boar", true));
        // With no attacking entity the guard has no player to check, so the Boar on the claim
        // takes the full 10.
        assertEquals(List.of("damage: - -> Boar 10"), strike(null, "Boar", false));
        // Puts alice on her own abode, next to the Boar.
        as("alice", "tp -16 65 5");
        // Players standing on a claim are not shielded by it: bob's hit on alice goes through.
        assertEquals(List.of("damage: bob -> alice 10"), as("bob", "hit alice"));
        // The owner may strike creatures on her own abode.
        assertEquals(List.of("damage: alice -> Boar 10"), as("alice", "hit Boar"));
    }

    @Test
    void aStrikeReflectsRealmTechniqueRefinementAndFeedsTheBoundRelic() throws Exception {
        boot("alice");
        as("alice", "hold Weapon_Sword_Iron");
        // Base 10 at Body Refinement, with the sword held.
        assertEquals(List.of("damage: alice -> Wolf 10"), server.run("hit Wolf"));
        server.run("console /cultivation admin setrealm player qi_condensation alice");
        // Qi Condensation doubles the hit: 10 × 2 = 20.
        assertEquals(List.of("damage: alice -> Wolf 20"), server.run("hit Wolf"));

        server.run("console /cultivation admin setqi player 500 alice");
        // The Qi set just before pays for priming qi_strike.
        server.run("/cultivation technique use qi_strike");
        // The primed technique doubles the next hit, 20 × 2 = 40, and that hit uses it up, so the
        // following hit is back to 20.
        assertEquals(List.of("damage: alice -> Wolf 40"), server.run("hit Wolf"));
        assertEquals(List.of("damage: alice -> Wolf 20"), server.run("hit Wolf"));

        server.run("/cultivation refine start fire");
        // With chance 1 and one second per tier, a single one-second tick completes tier I.
        has(server.run("tick 1"), "the relic is now Fire tier I");
        // Tier I's 50% multiplies the realm factor rather than adding to it: 20 × 1.5 = 30, not 10
        // × (1 + 1 + 0.5) = 25.
        assertEquals(List.of("damage: alice -> Wolf 30"), server.run("hit Wolf"));

        server.run("/cultivation bind");
        // The first bind ties the held sword to alice. This admin line sets her relic at level 1,
        // and the next hit is then enough to lift it to level 2, as the later bind reports.
        server.run("console /cultivation admin setlifebound player 1 80 alice");
        server.run("hit Wolf");
        // Binding a relic that is already bound only reports its level.
        has(server.run("/cultivation bind"), "already yours at level 2");
    }

    @Test
    void aStrikeFollowsTheMenusDamageTotalAndTemperingLessensIt() throws Exception {
        Files.createDirectories(data.resolve("players"));
        // Player files written before boot are loaded when each player joins. Alice is at Qi
        // Condensation, is a demon, and has skill-tree damage.
        Files.writeString(data.resolve("players/" + Universe.uuidOf("alice") + ".json"), "{\"Cultivation\": {\"Realm\":"
                + " \"QI_CONDENSATION\"}, \"Race\": {\"Race\": \"demon\"}, \"SkillTree\": {\"DamagePercent\": 2}}");
        Files.writeString(data.resolve("players/" + Universe.uuidOf("bob") + ".json"), "{\"BodyTempering\": {\"Level\": 3}}");
        boot("alice", "bob");
        has(as("alice", "/cultivation"), "Damage +114%");
        // The +114% total from the menu applies as it stands: 10 × (1 + 1.14) = 21.4.
        assertEquals(List.of("damage: alice -> Wolf 21.4"), server.run("hit Wolf"));
        has(as("bob", "/cultivation"), "Damage reduction 4.5%");
        // Bob's 4.5% tempering reduction comes after alice's bonus: 21.4 × 0.955 = 20.437, printed
        // as 20.44.
        assertEquals(List.of("damage: alice -> bob 20.44"), as("alice", "hit bob"));
    }

    @Test
    void aBoundRelicLearnsOnlyInItsOwnersHandAndBelowTheCap() throws Exception {
        boot("alice", "bob");
        as("alice", "hold Weapon_Sword_Iron");
        server.run("/cultivation bind");
        server.run("console /cultivation admin setlifebound player 10 alice");
        server.run("console /cultivation admin setlifebound player 1 95 bob");
        // Only alice strikes, and she holds her own relic, so bob's relic settings get no hit to
        // feed them; her level-10 relic is still at 10 afterwards.
        server.run("hit Wolf");
        has(server.run("/cultivation bind"), "already yours at level 10");
    }

    @Test
    void aPrimedTechniqueWaitsForAStrikeThatLands() throws Exception {
        boot("alice", "bob");
        as("bob", "console /cultivation admin setqi player 500 bob");
        server.run("/cultivation technique use qi_strike");
        // The hit on the Boar on alice's abode is refused, and the primed technique survives the
        // refused strike.
        has(server.run("hit Boar"), "damage: bob -> Boar cancelled");
        // The first hit that lands uses the technique: 10 × 2 = 20. The next is back to 10.
        assertEquals(List.of("damage: bob -> Wolf 20"), server.run("hit Wolf"));
        assertEquals(List.of("damage: bob -> Wolf 10"), server.run("hit Wolf"));
    }

    @Test
    void aSpiritBeastStrikesByItsOwnRealm() throws Exception {
        Files.createDirectories(data.resolve("players"));
        Files.writeString(data.resolve("players/" + Universe.uuidOf("bob") + ".json"), "{\"SpiritBeast\": {\"Species\":"
                + " \"azure_wolf\", \"Realm\": \"Qi_Condensation\", \"Arts\": \"claw_strike\"}}");
        boot("bob");
        as("bob", "console /cultivation admin setrealm player nascent_soul bob");
        server.run("console /cultivation admin setqi player 500 bob");
        server.run("/cultivation technique use qi_strike");
        server.run("/cultivation beast mount");
        // The beast's claw strike deals 24 from its own Qi Condensation realm, not bob's Nascent
        // Soul, and leaves bob's primed technique unused.
        has(server.run("/cultivation beast art use claw_strike"), "damage: Azure_Wolf_Mount -> Wolf 24");
        // Bob's own hit still carries the primed qi_strike: 100 = 10 × 5 × 2, the factor 5 being
        // his Nascent Soul multiplier at 25% per level.
        assertEquals(List.of("damage: bob -> Wolf 100"), server.run("hit Wolf"));
    }
}
