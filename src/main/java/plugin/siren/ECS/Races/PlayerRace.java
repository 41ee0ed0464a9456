package plugin.siren.ECS.Races;

import com.hypixel.hytale.server.core.Message;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Text;

/** The races a player can be; each has its own {@code RaceConfig}. HUMAN is the starting race. */
public enum PlayerRace {
    HUMAN,
    DEMON,
    SPIRIT;

    /**
     * Built once, so all() hands out one immutable list instead of a new values() array.
     */
    private static final List<PlayerRace> ALL = List.of(values());

    public String getId() {
        // This id is what RaceComponent saves. Renaming a constant makes saved races under the old
        // id load as HUMAN.
        return name().toLowerCase(Locale.ROOT);
    }

    public Message toMessage() {
        return Text.of("server.cultivation.race." + getId());
    }

    public static Iterable<PlayerRace> all() {
        return ALL;
    }

    /** The race with this id; an unknown id gives the starting race. */
    public static PlayerRace get(@Nullable String id) {
        PlayerRace race = fromName(id);
        return race != null ? race : HUMAN;
    }

    /** Case-insensitive; null for an unknown name. */
    @Nullable
    public static PlayerRace fromName(@Nullable String name) {
        return CultivationRealm.lookup(PlayerRace.class, name);
    }
}
