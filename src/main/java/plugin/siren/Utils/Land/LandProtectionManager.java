/*
 * Decides whether a player may perform a LandAction at a block or chunk, checking the sect holding
 * the chunk first and a dwelling second. A refusal comes back as a Denial naming the claim kind
 * and owner, and null means allowed. Config switches choose which claim kinds are protected,
 * whether lapsed dwellings stay protected and whether a besieged defending sect loses protection.
 * isClaimed reports only whether protection applies, without a player. notifyDenied sends the
 * matching message, rate-limited per player through a shared timestamp map that forget clears.
 */
package plugin.siren.Utils.Land;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.LandConfig;
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectBuilding;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;
import plugin.siren.Utils.War.Siege;
import plugin.siren.Utils.War.WarManager;

public final class LandProtectionManager {
    public static final String BYPASS_PERMISSION = "cultivation.land.bypass";
    /**
     * Holds the time a denial message was last sent to each player UUID. An entry stays until
     * forget removes it.
     */
    private static final Map<UUID, Long> LAST_DENIAL_MESSAGE = new ConcurrentHashMap<>();

    private LandProtectionManager() {}

    public enum ClaimKind {
        SECT_HALL,
        SECT_BUILDING,
        DWELLING,
        SECT_SPRING
    }

    /**
     * kind selects the claim text, and ownerName fills its owner parameter.
     */
    public record Denial(@Nonnull ClaimKind kind, @Nonnull String ownerName) {
    }

    public static boolean isEnabled() {
        return Cultivation.getLandConfig().get().isLandProtectionEnabled();
    }

    public static boolean isClaimed(@Nullable String world, int blockX, int blockZ) {
        if (world == null) {
            return false;
        }
        LandConfig config = Cultivation.getLandConfig().get();
        if (!config.isLandProtectionEnabled()) {
            return false;
        }
        // Claims are looked up per chunk, so every block in one chunk gets the same answer.
        int chunkX = ChunkUtil.chunkCoordinate(blockX);
        int chunkZ = ChunkUtil.chunkCoordinate(blockZ);
        // A sect holding the chunk takes precedence, and dwellings are consulted only when no sect
        // holds it.
        Sect sect = SectManager.getSectHolding(world, chunkX, chunkZ);
        if (sect != null) {
            // A chunk with a sect building follows the building switch, and any other sect chunk
            // follows the hall switch.
            boolean building = sect.getBuildingAt(world, chunkX, chunkZ) != null;
            if (building ? !config.isProtectSectBuildings() : !config.isProtectSectHalls()) {
                return false;
            }
            return !isSiegeSuspended(config, sect);
        }
        if (!config.isProtectDwellings()) {
            return false;
        }
        Dwelling dwelling = DwellingManager.getDwellingAt(world, chunkX, chunkZ);
        if (dwelling == null) {
            return false;
        }
        // A dwelling stays claimed if lapsed dwellings are protected or it is still sustained at
        // the current time.
        return config.isProtectLapsedDwellings() || DwellingManager.isSustained(dwelling, System.currentTimeMillis());
    }

    /**
     * True only when siege protection is off, war is enabled and this sect is the defender of its
     * siege. Sect names are compared ignoring case.
     */
    private static boolean isSiegeSuspended(@Nonnull LandConfig config, @Nonnull Sect sect) {
        if (config.isProtectDuringSiege() || !WarManager.isEnabled()) {
            return false;
        }
        Siege siege = WarManager.getSiegeInvolving(sect);
        return siege != null && siege.getDefenderSect().equalsIgnoreCase(sect.getName());
    }

    @Nullable
    public static Denial check(@Nullable String world, int blockX, int blockZ, @Nullable PlayerRef player,
                               @Nonnull LandAction action) {
        return checkChunk(world, ChunkUtil.chunkCoordinate(blockX), ChunkUtil.chunkCoordinate(blockZ), player, action);
    }

    @Nullable
    public static Denial checkChunk(@Nullable String world, int chunkX, int chunkZ, @Nullable PlayerRef player,
                                    @Nonnull LandAction action) {
        // Null means allowed, so a missing world or a missing or invalid player produces no
        // denial.
        if (world == null || player == null || !player.isValid()) {
            return null;
        }
        LandConfig config = Cultivation.getLandConfig().get();
        if (!config.isLandProtectionEnabled() || player.hasPermission(BYPASS_PERMISSION)) {
            return null;
        }
        UUID uuid = player.getUuid();

        Sect sect = SectManager.getSectHolding(world, chunkX, chunkZ);
        if (sect != null) {
            SectBuilding building = sect.getBuildingAt(world, chunkX, chunkZ);
            boolean isBuilding = building != null;
            if (isBuilding ? !config.isProtectSectBuildings() : !config.isProtectSectHalls()) {
                return null;
            }
            // Managers and trusted players pass before the siege and permission checks run.
            if (sect.canManage(uuid) || sect.isTrusted(uuid)) {
                return null;
            }
            if (isSiegeSuspended(config, sect)) {
                return null;
            }
            // Members get the member set and everyone else the outsider set, taken from the
            // building when there is one and otherwise from the hall.
            LandPermissions permissions = sect.isMember(uuid)
                    ? (isBuilding ? building.getMemberPermissions() : sect.getHallMemberPermissions())
                    : (isBuilding ? building.getOutsiderPermissions() : sect.getHallOutsiderPermissions());
            return permissions.allows(action) ? null
                    : new Denial(isBuilding ? ClaimKind.SECT_BUILDING : ClaimKind.SECT_HALL, sect.getName());
        }

        if (!config.isProtectDwellings()) {
            return null;
        }
        Dwelling dwelling = DwellingManager.getDwellingAt(world, chunkX, chunkZ);
        if (dwelling == null) {
            return null;
        }
        if (!config.isProtectLapsedDwellings() && !DwellingManager.isSustained(dwelling, System.currentTimeMillis())) {
            return null;
        }
        if (dwelling.isTrusted(uuid)) {
            return null;
        }
        // For a sect-owned dwelling, a sect name that no longer resolves leaves the dwelling open.
        if (dwelling.isSect()) {
            Sect owner = SectManager.getByName(dwelling.getSectName());
            if (owner == null) {
                return null;
            }
            if (owner.canManage(uuid) || owner.isTrusted(uuid)) {
                return null;
            }
            LandPermissions permissions = owner.isMember(uuid)
                    ? dwelling.getMemberPermissions()
                    : dwelling.getOutsiderPermissions();
            return permissions.allows(action) ? null
                    : new Denial(ClaimKind.SECT_SPRING, owner.getName());
        }
        // For a personal dwelling, the owner passes when the stored UUID text matches ignoring
        // case. Everyone else is judged by the outsider permissions, since there is no member set
        // here.
        if (dwelling.getOwnerUuid().equalsIgnoreCase(uuid.toString())) {
            return null;
        }
        return dwelling.getOutsiderPermissions().allows(action) ? null
                : new Denial(ClaimKind.DWELLING, ownerDisplayName(dwelling));
    }

    public static void notifyDenied(@Nonnull PlayerRef player, @Nonnull Denial denial, @Nonnull LandAction action) {
        if (!player.isValid()) {
            return;
        }
        // Cooldown seconds become milliseconds, so 2.5 gives 2500. A zero or negative value lets
        // every message through.
        long cooldownMillis = (long) (Cultivation.getLandConfig().get().getDeniedMessageCooldownSeconds() * 1000.0f);
        long now = System.currentTimeMillis();
        Long last = LAST_DENIAL_MESSAGE.get(player.getUuid());
        if (last != null && now - last < cooldownMillis) {
            return;
        }
        // The timestamp updates only when a message is sent, so suppressed denials do not extend
        // the cooldown.
        LAST_DENIAL_MESSAGE.put(player.getUuid(), now);

        String claimKey = switch (denial.kind()) {
            case SECT_HALL -> "server.cultivation.land.claim.sectHall";
            case SECT_BUILDING -> "server.cultivation.land.claim.sectBuilding";
            case DWELLING -> "server.cultivation.land.claim.dwelling";
            case SECT_SPRING -> "server.cultivation.land.claim.sectSpring";
        };
        // The claim message is nested as the claim parameter of the action's denied key.
        Message where = Text.of(claimKey).param("owner", denial.ownerName());
        player.sendMessage(Text.of(action.getDeniedKey()).param("claim", where));
    }

    /**
     * Drops the player's cooldown entry. Without this call, the map keeps one entry for every
     * player ever sent a denial.
     */
    public static void forget(@Nonnull UUID uuid) {
        LAST_DENIAL_MESSAGE.remove(uuid);
    }

    @Nonnull
    private static String ownerDisplayName(@Nonnull Dwelling dwelling) {
        String uuidString = dwelling.getOwnerUuid();
        try {
            CultivationLeaderboard.Entry entry = CultivationLeaderboard.get(UUID.fromString(uuidString));
            if (entry != null) {
                return entry.username();
            }
        } catch (IllegalArgumentException ignored) {
        }
        // Falls back to the first 8 characters of the stored owner id when the leaderboard has no
        // entry or the id is not a valid UUID.
        return uuidString.length() > 8 ? uuidString.substring(0, 8) : uuidString;
    }
}
