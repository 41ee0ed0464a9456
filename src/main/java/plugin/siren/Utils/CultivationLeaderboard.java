package plugin.siren.Utils;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every cultivator the server has seen, by UUID, with the name they last joined under. Kept in
 * {@code Leaderboard.json} so players who are offline can still be named.
 */
public final class CultivationLeaderboard {

    public record Entry(@Nonnull UUID uuid, @Nonnull String username) {
    }

    /** One saved player. */
    private static final class Row {
        private static final BuilderCodec<Row> CODEC = BuilderCodec.builder(Row.class, Row::new)
                .append(new KeyedCodec<>("Uuid", Codec.STRING), (r, v) -> r.uuid = v, r -> r.uuid).add()
                .append(new KeyedCodec<>("Username", Codec.STRING), (r, v) -> r.username = v, r -> r.username).add()
                .build();

        private String uuid = "";
        private String username = "";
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
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static volatile Config<LeaderboardFile> file;

    private CultivationLeaderboard() {}

    @Nullable
    public static Entry get(@Nonnull UUID player) {
        return ENTRIES.get(player);
    }

    public static synchronized void load(@Nonnull Path dataDirectory) {
        file = new Config<>(dataDirectory.resolve(FILE), LeaderboardFile.CODEC);
        file.load();
        ENTRIES.clear();
        for (Row row : file.get().players) {
            try {
                UUID uuid = UUID.fromString(row.uuid);
                ENTRIES.put(uuid, new Entry(uuid, row.username));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /** Records a joining player's current name; saves when it is new or changed. */
    public static synchronized void update(@Nonnull PlayerRef player) {
        Entry entry = new Entry(player.getUuid(), player.getUsername());
        if (entry.equals(ENTRIES.put(entry.uuid(), entry))) return;
        file.get().players = ENTRIES.values().stream().map(known -> {
            Row row = new Row();
            row.uuid = known.uuid().toString();
            row.username = known.username();
            return row;
        }).toArray(Row[]::new);
        file.save();
    }
}
