package plugin.siren.Utils.Sect;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.packets.worldmap.TintComponent;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.worldmap.WorldMapManager;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MapMarkerBuilder;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MarkersCollector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.SectBanner;
import plugin.siren.Cultivation;
import plugin.siren.Utils.CultivationMarkers;
import plugin.siren.Utils.Text;

/**
 * Map markers for every sect hall - one marker on the centre of the hall chunk of
 * each {@link SectHallSnapshot.Reading} in the viewed world, tinted with the
 * sect banner's swatch when the sect has a banner.
 * <p>
 * Acts as its own {@link WorldMapManager.MarkerProvider}; markers are only
 * emitted while sects are enabled and only for halls within view distance.
 */
public final class HallMarkers implements WorldMapManager.MarkerProvider {

    /**
     * Single shared provider; the private constructor keeps it the only instance.
     */
    public static final HallMarkers INSTANCE = new HallMarkers();

    /** Provider registry key; also the prefix of every marker id. */
    public static final String PROVIDER_KEY = "cultivation_sect_halls";

    /** Icon for halls on a vein below tier 2. */
    private static final String RICH_HALL_MARKER = "UserC.png";

    /** Icon for halls on a vein of tier 2 or higher. */
    private static final String DRAGON_HALL_MARKER = "UserD.png";

    private HallMarkers() {
    }

    @Override
    public void update(@Nonnull World world, @Nonnull Player player, @Nonnull MarkersCollector collector) {
        // The sect switch is read on every update, so turning sects off hides all hall markers on
        // the next update without unregistering the provider.
        if (!Cultivation.getSectConfig().get().isSectsEnabled()) {
            return;
        }
        String worldName = world.getName();
        for (SectHallSnapshot.Reading hall : SectHallSnapshot.all()) {
            // World names must match exactly, case included.
            if (!hall.world().equals(worldName)) {
                continue;
            }
            Transform at = CultivationMarkers.centreOf(hall.chunkX(), hall.chunkZ());
            // Halls outside the player's view distance are skipped before the banner lookup and
            // marker building.
            if (!collector.isInViewDistance(at)) {
                continue;
            }
            // Tiers 2 and above get the dragon icon and label; every lower tier gets the rich
            // ones.
            boolean dragon = hall.veinTier() >= 2;
            // With a banner the label names it and the icon takes the banner's
            // swatch as tint; without one the icon stays untinted.
            SectBanner banner = CultivationAPI.getSectBanner(hall.bannerId());
            // The id is unique per world and hall chunk, e.g. "cultivation_sect_halls_world_3_-5"
            // for chunk (3, -5).
            MapMarkerBuilder marker = new MapMarkerBuilder(
                    PROVIDER_KEY + "_" + worldName + "_" + hall.chunkX() + "_" + hall.chunkZ(),
                    dragon ? DRAGON_HALL_MARKER : RICH_HALL_MARKER,
                    at)
                    .withName(markerName(dragon, banner, hall.sectName()));
            if (banner != null) {
                marker.withComponent(new TintComponent(CultivationMarkers.rgb(banner.getSwatch())));
            }
            collector.add(marker.build());
        }
    }

    /**
     * Localized marker label naming the sect, and the banner when there is one.
     */
    @Nonnull
    private static Message markerName(boolean dragon, @Nullable SectBanner banner, @Nonnull String sectName) {
        // The label keys without a banner take only the sect parameter; the banner keys also take
        // the banner name.
        if (banner == null) {
            return Text.of(dragon
                    ? "server.cultivation.sect.hall.marker.dragon"
                    : "server.cultivation.sect.hall.marker.rich")
                    .param("sect", sectName);
        }
        return Text.of(dragon
                ? "server.cultivation.sect.hall.marker.dragonBanner"
                : "server.cultivation.sect.hall.marker.richBanner")
                .param("sect", sectName)
                .param("banner", banner.getName());
    }
}
