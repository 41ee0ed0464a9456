/*
 * Keeps an in-memory map of recorded cultivators. load fills it from the leaderboard file, and
 * update extends it and rewrites the whole file whenever a player's entry is new or differs.
 * getRanking overlays the live standing of online players who already have an entry onto a copy of
 * that map and sorts it best first. standing is the shared step that reads a player's current
 * cultivation from their entity components. load must run before update, since update saves
 * through the Config that load creates.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationProfilesComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;

/**
 * Every cultivator the server has seen, by UUID, with the name they last joined under and their
 * realm, stage and Qi when last seen. Kept in {@code Leaderboard.json} so players who are offline can
 * still be named and ranked. A test copy's cultivation is not the player's own and is never recorded.
 */
public final class CultivationLeaderboard {

    /**
     * Record equality covers all five components, which is what lets update skip saving an entry
     * that has not changed.
     */
    public record Entry(@Nonnull UUID uuid, @Nonnull String username, @Nonnull CultivationRealm realm,
                        @Nonnull CultivationStage stage, float qi) {
    }

    /** One saved player. */
    private static final class Row {
        /**
         * The UUID is stored as text, and realm and stage are stored as enum constant names; load
         * parses them back.
         */
        private static final BuilderCodec<Row> CODEC = BuilderCodec.builder(Row.class, Row::new)
                .append(new KeyedCodec<>("Uuid", Codec.STRING), (r, v) -> r.uuid = v, r -> r.uuid).add()
                .append(new KeyedCodec<>("Username", Codec.STRING), (r, v) -> r.username = v, r -> r.username).add()
                .append(new KeyedCodec<>("Realm", Codec.STRING), (r, v) -> r.realm = v, r -> r.realm).add()
                .append(new KeyedCodec<>("Stage", Codec.STRING), (r, v) -> r.stage = v, r -> r.stage).add()
                .append(new KeyedCodec<>("Qi", Codec.FLOAT), (r, v) -> r.qi = v, r -> r.qi).add()
                .build();

        private String uuid = "";
        private String username = "";
        private String realm = "";
        private String stage = "";
        private float qi;
    }

    /** The saved file: every known player. */
    private static final class LeaderboardFile {
        private static final BuilderCodec<LeaderboardFile> CODEC = BuilderCodec.builder(LeaderboardFile.class, LeaderboardFile::new)
                .append(new KeyedCodec<>("Players", new ArrayCodec<>(Row.CODEC, Row[]::new)),
                        (f, v) -> f.players = v, f -> f.players).add()
                .build();

        private Row[] players = new Row[0];
    }

    private static final String FILE = "Leaderboard.json";
    /**
     * A concurrent map lets get and getRanking read without the lock that load and update hold
     * while writing.
     */
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();
    /**
     * Volatile so that a thread calling update sees the Config created by load. It is null until
     * load has run.
     */
    private static volatile Config<LeaderboardFile> file;

    private CultivationLeaderboard() {}

    @Nullable
    public static Entry get(@Nonnull UUID player) {
        return ENTRIES.get(player);
    }

    /**
     * Replaces the in-memory entries with the file's rows. A row whose UUID text fails to parse is
     * dropped through the caught exception. A realm or stage for which fromName returns null falls
     * back to Body Refinement early instead of dropping the row. If two rows share a UUID, the
     * later one wins.
     */
    public static synchronized void load(@Nonnull Path dataDirectory) {
        file = new Config<>(dataDirectory.resolve(FILE), LeaderboardFile.CODEC);
        file.load();
        ENTRIES.clear();
        for (Row row : file.get().players) {
            try {
                UUID uuid = UUID.fromString(row.uuid);
                ENTRIES.put(uuid, new Entry(uuid, row.username,
                        Objects.requireNonNullElse(CultivationRealm.fromName(row.realm), CultivationRealm.BODY_REFINEMENT),
                        Objects.requireNonNullElse(CultivationStage.fromName(row.stage), CultivationStage.EARLY), row.qi));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /** Records a joining or leaving player's current name and own cultivation; saves when it is new or changed. */
    public static synchronized void update(@Nonnull PlayerRef player) {
        // A player seen for the first time starts from Body Refinement early with 0 Qi. standing
        // then replaces this with their live cultivation if their entity reference is valid.
        Entry previous = ENTRIES.get(player.getUuid());
        Entry entry = standing(player, previous != null ? previous
                : new Entry(player.getUuid(), player.getUsername(), CultivationRealm.BODY_REFINEMENT, CultivationStage.EARLY, 0.0f));
        // put returns the entry it replaced. If that equals the new entry, nothing changed and the
        // file is not rewritten.
        if (entry.equals(ENTRIES.put(entry.uuid(), entry))) return;
        // Rebuilds the whole rows array from the map rather than editing one row, so the saved
        // file mirrors ENTRIES as a whole.
        file.get().players = ENTRIES.values().stream().map(known -> {
            Row row = new Row();
            row.uuid = known.uuid().toString();
            row.username = known.username();
            row.realm = known.realm().name();
            row.stage = known.stage().name();
            row.qi = known.qi();
            return row;
        }).toArray(Row[]::new);
        file.save();
    }

    /** Every known cultivator, those online as they stand now, best first: by realm, then stage, then Qi. */
    @Nonnull
    public static List<Entry> getRanking() {
        // Works on a copy, so live standings never alter ENTRIES or the saved file. Online players
        // with no entry yet are left out.
        Map<UUID, Entry> entries = new HashMap<>(ENTRIES);
        for (PlayerRef player : Universe.get().getPlayers()) {
            Entry known = entries.get(player.getUuid());
            if (known != null) entries.put(known.uuid(), standing(player, known));
        }
        List<Entry> ranking = new ArrayList<>(entries.values());
        // Realm, stage and Qi are compared ascending and then reversed, so higher ranks come
        // first, while the username tie-break added after the reversal stays alphabetical. For
        // example, two players at the same realm and stage with 80 and 50 Qi rank 80 first; equal
        // Qi falls back to name order.
        ranking.sort(Comparator.comparing(Entry::realm).thenComparing(Entry::stage).thenComparingDouble(Entry::qi)
                .reversed().thenComparing(Entry::username));
        return ranking;
    }

    /** The online player's entry: their own cultivation, the one kept aside while a test copy runs. */
    private static Entry standing(PlayerRef player, Entry known) {
        // Without a valid entity reference, the stored entry is returned unchanged, including its
        // last recorded name.
        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) return known;
        CultivationProfilesComponent profiles = ref.getStore().getComponent(ref, CultivationProfilesComponent.getComponentType());
        // While a test copy is active, the own realm, stage and Qi kept by the profiles component
        // are used instead of the CultivationComponent.
        if (profiles != null && profiles.isTestActive()) {
            return new Entry(known.uuid(), player.getUsername(), profiles.getOwnRealm(), profiles.getOwnStage(), profiles.getOwnQi());
        }
        CultivationComponent cult = ref.getStore().getComponent(ref, CultivationComponent.getComponentType());
        // Without a cultivation component, the known realm, stage and Qi are kept but the current
        // username is taken.
        return cult == null ? new Entry(known.uuid(), player.getUsername(), known.realm(), known.stage(), known.qi())
                : new Entry(known.uuid(), player.getUsername(), cult.getRealm(), cult.getStage(), cult.getQi());
    }
}
