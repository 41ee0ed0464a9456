package plugin.siren.Utils;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.Color;
import com.hypixel.hytale.protocol.packets.worldmap.TintComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.worldmap.WorldMapManager;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MapMarkerBuilder;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MarkersCollector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Formation.FormationType;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Formation.Formation;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Feeds the world map the things a player holds or controls that have a physical location: their
 * personal dwelling (abode) and every formation they control, their own or their sect's. Markers are
 * written into the {@link MarkersCollector} handed to {@link #update}, limited to the player's view
 * distance in the current world.
 */
public final class CultivationMarkers implements WorldMapManager.MarkerProvider {

    /** Shared provider instance. */
    public static final CultivationMarkers INSTANCE = new CultivationMarkers();

    /** Provider key; also the prefix of every marker id this provider emits. */
    public static final String PROVIDER_KEY = "cultivation_holdings";

    // Marker icons.
    private static final String FORMATION_MARKER = "UserE.png";
    private static final String ABODE_MARKER = "UserF.png";

    /**
     * Tints are given as 0xRRGGBB and split into bytes by rgb.
     */
    private static final Color QI_GATHERING_TINT = rgb(0x6BD8A0);
    private static final Color WARDING_TINT = rgb(0x8FA8FF);
    private static final Color TRAPPING_TINT = rgb(0xD8455E);
    private static final Color ABODE_TINT = rgb(0xF0C44F);

    private CultivationMarkers() {}

    @Override
    public void update(@Nonnull World world, @Nonnull Player player, @Nonnull MarkersCollector collector) {
        PlayerRef playerRef = player.getPlayerRef();
        // A player without a valid ref gets no markers from this provider.
        if (playerRef == null || !playerRef.isValid()) return;
        String worldName = world.getName();
        addAbode(worldName, playerRef, collector);
        addFormations(worldName, playerRef, collector);
    }

    /** The player's personal dwelling, if dwellings are enabled and it lies in this world. */
    private static void addAbode(String worldName, PlayerRef playerRef, MarkersCollector collector) {
        if (!Cultivation.getDwellingConfig().get().isDwellingsEnabled()) return;
        Dwelling dwelling = DwellingManager.getPersonal(playerRef.getUuid());
        // The dwelling must be in this exact world, matched by name. Dwellings in other worlds are
        // never shown.
        if (dwelling == null || !dwelling.getWorld().equals(worldName)) return;
        Transform at = centreOf(dwelling.getChunkX(), dwelling.getChunkZ());
        // Markers outside the player's view distance are skipped before anything is built.
        if (!collector.isInViewDistance(at)) return;
        // The id is made from the world name and chunk coordinates, for example
        // "cultivation_holdings_abode_world_3_-2".
        collector.add(new MapMarkerBuilder(PROVIDER_KEY + "_abode_" + worldName + "_"
                + dwelling.getChunkX() + "_" + dwelling.getChunkZ(), ABODE_MARKER, at)
                .withName(Text.of("server.cultivation.marker.abode"))
                .withComponent(new TintComponent(ABODE_TINT))
                .build());
    }

    /**
     * Every formation in this world the player controls, personally or through their sect. Own
     * formations and sect formations get different names; the tint follows the formation type.
     */
    private static void addFormations(String worldName, PlayerRef playerRef, MarkersCollector collector) {
        if (!FormationManager.isEnabled()) return;
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        String sectName = sect == null ? "" : sect.getName();
        String ownerUuid = playerRef.getUuid().toString();
        for (Formation formation : FormationManager.getFormationsControlledBy(playerRef.getUuid(), sectName)) {
            if (!formation.getWorld().equals(worldName)) continue;
            // Ownership compares the string form of the player's UUID with the formation's owner.
            // Any other controlled formation is named as a sect formation.
            boolean mine = ownerUuid.equals(formation.getOwnerUuid());
            Transform at = centreOf(formation.getChunkX(), formation.getChunkZ());
            if (!collector.isInViewDistance(at)) continue;
            var type = formation.getType();
            collector.add(new MapMarkerBuilder(PROVIDER_KEY + "_formation_" + worldName
                    + "_" + formation.getChunkX() + "_" + formation.getChunkZ(), FORMATION_MARKER, at)
                    .withName(Text.of(mine ? "server.cultivation.marker.formation"
                            : "server.cultivation.marker.formationSect")
                            .param("type", Text.of(type.getTranslationKey())))
                    .withComponent(new TintComponent(tintFor(type)))
                    .build());
        }
    }

    /** Marker position for a chunk: its minimum block corner plus 16 on each horizontal axis. */
    @Nonnull
    public static Transform centreOf(int chunkX, int chunkZ) {
        // The +16 is added after minBlock, so the same offset applies for negative chunk indices.
        // Y is always 0.
        return new Transform(ChunkUtil.minBlock(chunkX) + 16, 0.0, ChunkUtil.minBlock(chunkZ) + 16);
    }

    @Nonnull
    private static Color tintFor(@Nullable FormationType type) {
        // A formation with no type is tinted like qi gathering.
        if (type == null) return QI_GATHERING_TINT;
        // This switch has no default, so adding a FormationType constant fails to compile until it
        // gets a case here.
        return switch (type) {
            case QI_GATHERING -> QI_GATHERING_TINT;
            case WARDING      -> WARDING_TINT;
            case TRAPPING     -> TRAPPING_TINT;
        };
    }

    @Nonnull
    public static Color rgb(int rgb) {
        // Each shift followed by a byte cast keeps 8 bits. For 0x6BD8A0 the bytes are 0x6B, 0xD8
        // and 0xA0, and any bits above 24 are ignored.
        return new Color((byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb);
    }
}
