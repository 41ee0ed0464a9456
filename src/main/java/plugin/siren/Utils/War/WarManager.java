package plugin.siren.Utils.War;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * Sect sieges: declaring them, advancing them on the world tick and ending them. A sect takes part
 * in at most one siege at a time; an attacking sect waits out a cooldown after its siege ends.
 */
public final class WarManager {

    public enum Result {
        DISABLED, SELF, NO_HALL, ALREADY_BESIEGED, ALREADY_ATTACKING, ON_COOLDOWN, DEFENDER_OFFLINE, SUCCESS
    }

    /**
     * Copy-on-write, so tick iterates a snapshot while end and endSiegeOf remove from the list,
     * and removal mid-loop never throws.
     */
    private static final List<Siege> SIEGES = new CopyOnWriteArrayList<>();
    /** Lowercased attacker name to the end of its cooldown. */
    private static final Map<String, Long> COOLDOWN_ENDS = new ConcurrentHashMap<>();

    private WarManager() {
    }

    /** Ends every siege and cooldown without notice; the plugin calls it as it loads. */
    public static void reset() {
        SIEGES.clear();
        COOLDOWN_ENDS.clear();
    }

    public static boolean isEnabled() {
        return config().isWarEnabled() && SectManager.isEnabled();
    }

    /** The running siege the sect attacks or defends, or null. */
    @Nullable
    public static Siege getSiegeInvolving(@Nonnull Sect sect) {
        // The first match wins; declare keeps each sect in at most one siege.
        for (Siege siege : SIEGES) {
            if (siege.getAttackerSect().equalsIgnoreCase(sect.getName())
                    || siege.getDefenderSect().equalsIgnoreCase(sect.getName())) return siege;
        }
        return null;
    }

    public static long getCooldownRemainingMillis(@Nonnull String sectName) {
        Long endsAt = COOLDOWN_ENDS.get(sectName.toLowerCase());
        return endsAt == null ? 0L : Math.max(0L, endsAt - System.currentTimeMillis());
    }

    /** Starts a siege of the defender's hall and announces it to both sects. */
    public static synchronized Result declare(@Nonnull Sect attacker, @Nonnull Sect defender) {
        // Synchronized so two declarations cannot both pass these checks before either adds its
        // siege. The check order decides the reported Result when several apply.
        if (!isEnabled()) return Result.DISABLED;
        if (attacker.getName().equalsIgnoreCase(defender.getName())) return Result.SELF;
        if (!defender.hasHall()) return Result.NO_HALL;
        if (getSiegeInvolving(defender) != null) return Result.ALREADY_BESIEGED;
        if (getSiegeInvolving(attacker) != null) return Result.ALREADY_ATTACKING;
        // Only attackers get a cooldown, so a defender can declare right after its siege ends.
        if (getCooldownRemainingMillis(attacker.getName()) > 0) return Result.ON_COOLDOWN;
        // A sect with no member online cannot be besieged.
        if (online(defender).isEmpty()) return Result.DEFENDER_OFFLINE;
        // Minutes to millis through a float. For example, 30.5 gives 1,830,000 ms, and the message
        // shows whole minutes, 30.
        long windowMillis = (long) (config().getWarWindowMinutes() * 60_000.0F);
        // The hall's world and chunk are copied now, so a hall moved later does not move the
        // siege.
        SIEGES.add(new Siege(attacker.getName(), defender.getName(), defender.getHallWorld(),
                defender.getHallChunkX(), defender.getHallChunkZ(),
                System.currentTimeMillis() + windowMillis));
        tell(attacker.getName(), defender.getName(), "server.cultivation.war.playerMsg.declared",
                "server.cultivation.war.playerMsg.besieged", "minutes", String.valueOf(windowMillis / 60_000L));
        return Result.SUCCESS;
    }

    /**
     * Advances every siege whose hall lies in this store's world by {@code dt} seconds, then ends
     * those whose hold is reached or whose window has run out.
     */
    public static void tick(float dt, @Nonnull Store<EntityStore> store, @Nonnull String worldName) {
        WarConfig cfg = config();
        // Seconds to millis; for example, 2.5 gives 2500.
        long grace = (long) (cfg.getWarDefenderGraceSeconds() * 1000.0F);
        for (Siege siege : SIEGES) {
            if (!siege.getWorld().equalsIgnoreCase(worldName)) continue;
            boolean attackers = false;
            boolean defenders = false;
            for (PlayerRef playerRef : Universe.get().getPlayers()) {
                Ref<EntityStore> ref = playerRef.getReference();
                // Only live players in this store count, though the same player list serves every
                // world.
                if (ref == null || !ref.isValid() || ref.getStore() != store) continue;
                TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
                Sect sect = SectManager.getSectOf(playerRef.getUuid());
                // Players outside the hall chunk or in no sect are ignored. One member of either
                // side is enough.
                if (transform == null || sect == null
                        || ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().x)) != siege.getChunkX()
                        || ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().z)) != siege.getChunkZ()) continue;
                attackers |= sect.getName().equalsIgnoreCase(siege.getAttackerSect());
                defenders |= sect.getName().equalsIgnoreCase(siege.getDefenderSect());
            }
            siege.advance(dt, attackers, defenders, grace);
            // Hold is checked before the window, so reaching the hold on the final step still
            // counts as a win.
            if (siege.getHoldSeconds() >= cfg.getWarRequiredHoldSeconds()) {
                end(siege, "server.cultivation.war.playerMsg.won", "server.cultivation.war.playerMsg.fell");
            } else if (siege.getWindowRemainingMillis() <= 0) {
                end(siege, "server.cultivation.war.playerMsg.repelled", "server.cultivation.war.playerMsg.held");
            }
        }
    }

    /** Ends the siege the sect takes part in, if any, with no winner and no cooldown; a disband calls it. */
    public static void endSiegeOf(@Nonnull Sect sect) {
        Siege siege = getSiegeInvolving(sect);
        // Unlike end, this sets no cooldown and sends no message.
        if (siege != null) SIEGES.remove(siege);
    }

    private static void end(@Nonnull Siege siege, @Nonnull String attackerKey, @Nonnull String defenderKey) {
        // Only the caller that actually removes the siege sets the cooldown and sends messages, so
        // a siege ended twice reports once.
        if (!SIEGES.remove(siege)) return;
        COOLDOWN_ENDS.put(siege.getAttackerSect().toLowerCase(), System.currentTimeMillis()
                + (long) (config().getWarCooldownHours() * 3_600_000.0F));
        tell(siege.getAttackerSect(), siege.getDefenderSect(), attackerKey, defenderKey,
                "held", String.valueOf((int) siege.getHoldSeconds()));
    }

    /** One message to the attacker's online members naming the defender, and one to the defender's naming the attacker. */
    private static void tell(@Nonnull String attacker, @Nonnull String defender, @Nonnull String attackerKey,
                             @Nonnull String defenderKey, @Nonnull String param, @Nonnull String value) {
        // A sect no longer found by name gets no message, because send skips null.
        send(SectManager.getByName(attacker), Text.of(attackerKey).param("sect", defender).param(param, value));
        send(SectManager.getByName(defender), Text.of(defenderKey).param("sect", attacker).param(param, value));
    }

    private static void send(@Nullable Sect sect, @Nonnull Message message) {
        if (sect == null) return;
        for (PlayerRef playerRef : online(sect)) playerRef.sendMessage(message);
    }

    @Nonnull
    private static List<PlayerRef> online(@Nonnull Sect sect) {
        return Universe.get().getPlayers().stream()
                .filter(playerRef -> sect.isMember(playerRef.getUuid())).toList();
    }

    private static WarConfig config() {
        return Cultivation.getWarConfig().get();
    }
}
