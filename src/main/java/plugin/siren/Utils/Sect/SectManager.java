package plugin.siren.Utils.Sect;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.SectEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Config.SectBuildingType;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.Dwelling.DwellingManager;

/**
 * The sect registry and the operations on sects. Sects are kept by name (case-insensitive) and by
 * member, always as the same instances, and live in {@code Sects.json} in the plugin's data folder,
 * which is written after every change. Every change to a hall or a footprint republishes
 * {@link SectTerritorySnapshot}; every change a hall reading shows republishes {@link SectHallSnapshot}.
 */
public final class SectManager {

    public enum Result {
        DISABLED, ALREADY_IN_SECT, NOT_IN_SECT, NOT_LEADER, NAME_TAKEN, NAME_INVALID, NO_SUCH_SECT,
        NOT_INVITED, SECT_FULL, NOT_MANAGER, TARGET_NOT_IN_SECT, TARGET_IS_LEADER, TARGET_OUTRANKS_YOU,
        JOIN_CLOSED, ALREADY_REQUESTED, NO_SUCH_REQUEST, VEIN_TOO_WEAK, CHUNK_ALREADY_CLAIMED,
        LEADER_MUST_DISBAND, NO_HALL, UNKNOWN_BUILDING, SECT_LEVEL_TOO_LOW, BUILDING_LIMIT,
        NO_BUILDING_HERE, NOT_ADJACENT, NOT_A_TECHNIQUE_MANUAL, INSCRIPTION_DISABLED, BLOCKED, SUCCESS
    }

    /** The saved file: every sect through {@link Sect#CODEC}. */
    private static final class SectFile {
        private static final BuilderCodec<SectFile> CODEC = BuilderCodec.builder(SectFile.class, SectFile::new)
                .append(new KeyedCodec<>("Sects", new ArrayCodec<>(Sect.CODEC, Sect[]::new)),
                        (f, v) -> f.sects = v, f -> f.sects).add()
                .build();

        private Sect[] sects = new Sect[0];
    }

    private static final String FILE_NAME = "Sects.json";

    /** Lowercased name to sect, in name order. */
    private static final Map<String, Sect> BY_NAME = new ConcurrentSkipListMap<>();
    /** Member uuid string to sect. */
    private static final Map<String, Sect> BY_MEMBER = new ConcurrentHashMap<>();

    /**
     * Set by load; save writes through it.
     */
    private static volatile Config<SectFile> file;

    private SectManager() {
    }

    public static boolean isEnabled() {
        return config().isSectsEnabled();
    }

    /** Reads the sects from the data folder (an empty file is written when it is absent) and publishes both snapshots. */
    public static synchronized void load(@Nonnull Path dataDirectory) {
        file = new Config<>(dataDirectory.resolve(FILE_NAME), SectFile.CODEC);
        file.load();
        // Both indexes are cleared before refilling, so a reload drops sects no longer in the
        // file.
        BY_NAME.clear();
        BY_MEMBER.clear();
        for (Sect sect : file.get().sects) {
            // Names that differ only in case share one key, so the later sect in the file wins.
            BY_NAME.put(sect.getName().toLowerCase(), sect);
            // A uuid listed in two sects maps to the later one.
            for (String member : sect.getMemberUuids()) BY_MEMBER.put(member, sect);
        }
        republishTerritory();
        SectHallSnapshot.republish(sects());
    }

    @Nullable
    public static Sect getByName(@Nonnull String name) {
        return BY_NAME.get(name.toLowerCase());
    }

    @Nullable
    public static Sect getSectOf(@Nonnull UUID player) {
        return BY_MEMBER.get(player.toString());
    }

    /** The sect whose hall or building is on this chunk; the published snapshot answers "nobody's" first. */
    @Nullable
    public static Sect getSectHolding(@Nonnull String world, int chunkX, int chunkZ) {
        // The snapshot check first lets unclaimed chunks skip the scan over every sect.
        if (!SectTerritorySnapshot.isClaimed(world, chunkX, chunkZ)) return null;
        for (Sect sect : sects()) {
            if (isHall(sect, world, chunkX, chunkZ) || sect.getBuildingAt(world, chunkX, chunkZ) != null) return sect;
        }
        return null;
    }

    /** Buildings a sect may hold at its level. */
    public static int getBuildingAllowance(@Nonnull Sect sect) {
        SectConfig cfg = config();
        // For example, base 2 plus 1 per level at sect level 3 allows 5.
        return cfg.getSectBuildingBaseAllowance() + cfg.getSectBuildingsPerLevel() * sect.getLevel();
    }

    /** The configured building type with this id (any case); null for unknown or unassigned ids. */
    @Nullable
    public static SectBuildingType getBuildingType(@Nullable String typeId) {
        // Unassigned ids return before the type list is searched.
        if (SectBuilding.isUnassigned(typeId)) return null;
        for (SectBuildingType type : config().getSectBuildingTypes()) {
            // Null entries are skipped, and the first id match wins.
            if (type != null && type.getId().equalsIgnoreCase(typeId.trim())) return type;
        }
        return null;
    }

    /**
     * A member claims the chunk for the sect, touching its hall or one of its buildings, as
     * {@code typeId} or unassigned ({@code "-"}).
     */
    public static synchronized Result claimBuilding(@Nonnull UUID actor, @Nonnull String typeId,
                                                    @Nonnull String world, int chunkX, int chunkZ) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        if (!sect.hasHall()) return Result.NO_HALL;
        // The chunk must be free of every sect's hall and buildings, and of any dwelling.
        if (SectTerritorySnapshot.isClaimed(world, chunkX, chunkZ)
                || DwellingManager.getDwellingAt(world, chunkX, chunkZ) != null) return Result.CHUNK_ALREADY_CLAIMED;
        // Only the four edge neighbours count; a diagonal touch is rejected.
        if (!isAdjacent(sect, world, chunkX, chunkZ)) return Result.NOT_ADJACENT;
        // Unassigned buildings count toward the allowance as well.
        if (sect.getBuildings().size() >= getBuildingAllowance(sect)) return Result.BUILDING_LIMIT;
        SectBuildingType type = null;
        if (!SectBuilding.isUnassigned(typeId)) {
            type = getBuildingType(typeId);
            if (type == null) return Result.UNKNOWN_BUILDING;
            if (sect.getLevel() < type.getRequiredSectLevel()) return Result.SECT_LEVEL_TOO_LOW;
        }
        // Always created unassigned; seed then gives a typed claim its type's Dao flag and default
        // permissions.
        SectBuilding building = new SectBuilding(SectBuilding.UNASSIGNED, world, chunkX, chunkZ, false);
        if (type != null) seed(building, type);
        sect.getBuildings().add(building);
        save();
        // Republished after the change, so the next isClaimed and isAdjacent checks see the new
        // chunk.
        republishTerritory();
        return Result.SUCCESS;
    }

    /** A member sets the type of the sect's building on this chunk; {@code "-"} unassigns it. */
    public static synchronized Result assignBuilding(@Nonnull UUID actor, @Nonnull String typeId,
                                                     @Nonnull String world, int chunkX, int chunkZ) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        SectBuilding building = sect.getBuildingAt(world, chunkX, chunkZ);
        if (building == null) return Result.NO_BUILDING_HERE;
        if (SectBuilding.isUnassigned(typeId)) {
            // Unassigning keeps the Dao flag and permissions as they are.
            building.setTypeId(SectBuilding.UNASSIGNED);
        } else {
            SectBuildingType type = getBuildingType(typeId);
            if (type == null) return Result.UNKNOWN_BUILDING;
            if (sect.getLevel() < type.getRequiredSectLevel()) return Result.SECT_LEVEL_TOO_LOW;
            // Assigning a type resets the Dao flag and both permission sets to that type's
            // defaults, overwriting members' changes.
            seed(building, type);
        }
        save();
        // The footprint is unchanged, so no territory republish is needed.
        return Result.SUCCESS;
    }

    /** A member gives up the sect's building on this chunk. */
    public static synchronized Result removeBuilding(@Nonnull UUID actor, @Nonnull String world, int chunkX, int chunkZ) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        SectBuilding building = sect.getBuildingAt(world, chunkX, chunkZ);
        if (building == null) return Result.NO_BUILDING_HERE;
        sect.getBuildings().remove(building);
        save();
        republishTerritory();
        return Result.SUCCESS;
    }

    /** A member switches the Dao of the sect's building on this chunk. */
    public static synchronized Result toggleBuildingDao(@Nonnull UUID actor, @Nonnull String world, int chunkX, int chunkZ) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        SectBuilding building = sect.getBuildingAt(world, chunkX, chunkZ);
        if (building == null) return Result.NO_BUILDING_HERE;
        building.setDaoActive(!building.isDaoActive());
        save();
        return Result.SUCCESS;
    }

    /** The leader dissolves the sect; disband listeners still see its members. */
    public static synchronized Result disband(@Nonnull UUID actor) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        if (!sect.isLeader(actor)) return Result.NOT_LEADER;
        // Fired before anything is removed, so listeners see the sect with its members and still
        // indexed.
        SectEvents.fireSectDisband(new SectEvents.SectDisbandEvent(sect));
        BY_NAME.remove(sect.getName().toLowerCase());
        // Two-argument remove drops an entry only while it still points to this sect.
        for (String member : sect.getMemberUuids()) BY_MEMBER.remove(member, sect);
        // Cleared so any reference still held to this instance shows no members.
        sect.getMemberUuids().clear();
        save();
        republishTerritory();
        SectHallSnapshot.republish(sects());
        return Result.SUCCESS;
    }

    /** A member sets the sect's Dao; null clears it. */
    public static synchronized Result setDao(@Nonnull UUID actor, @Nullable DaoElement element) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        // The sect's Dao is not part of a hall reading, so neither snapshot is republished.
        sect.setDao(element);
        save();
        return Result.SUCCESS;
    }

    /** A member flies a banner by key; {@code ""} clears it. */
    public static synchronized Result setBanner(@Nonnull UUID actor, @Nonnull String bannerKey) {
        if (!isEnabled()) return Result.DISABLED;
        Sect sect = getSectOf(actor);
        if (sect == null) return Result.NOT_IN_SECT;
        sect.setBannerId(bannerKey);
        save();
        // The banner key is part of a hall reading, so the hall snapshot is rebuilt.
        SectHallSnapshot.republish(sects());
        return Result.SUCCESS;
    }

    private static void seed(@Nonnull SectBuilding building, @Nonnull SectBuildingType type) {
        building.setTypeId(type.getId());
        building.setDaoActive(type.isDaoActiveByDefault());
        building.setOutsiderPermissions(type.getDefaultOutsiderPermissions());
        building.setMemberPermissions(type.getDefaultMemberPermissions());
    }

    /** True when the chunk shares an edge with the sect's hall or one of its buildings. */
    private static boolean isAdjacent(@Nonnull Sect sect, @Nonnull String world, int chunkX, int chunkZ) {
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] side : sides) {
            int x = chunkX + side[0];
            int z = chunkZ + side[1];
            if (isHall(sect, world, x, z) || sect.getBuildingAt(world, x, z) != null) return true;
        }
        return false;
    }

    private static boolean isHall(@Nonnull Sect sect, @Nonnull String world, int chunkX, int chunkZ) {
        // World names are compared without regard to case.
        return sect.hasHall() && sect.getHallWorld().equalsIgnoreCase(world)
                && sect.getHallChunkX() == chunkX && sect.getHallChunkZ() == chunkZ;
    }

    private static Collection<Sect> sects() {
        // A live view of the name index, not a copy.
        return BY_NAME.values();
    }

    private static void republishTerritory() {
        SectTerritorySnapshot.republish(sects());
    }

    public static void save() {
        // The whole registry is rewritten on every change, in name order.
        file.get().sects = sects().toArray(new Sect[0]);
        file.save();
    }

    private static SectConfig config() {
        return Cultivation.getSectConfig().get();
    }
}
