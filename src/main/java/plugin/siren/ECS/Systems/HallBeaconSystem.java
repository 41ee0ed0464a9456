package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.DelayedSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.SectBanner;
import plugin.siren.Cultivation;
import plugin.siren.Utils.ChunkGeometry;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.Sect.SectHallSnapshot;

/**
 * Periodically renders particle beacons above each Sect Hall in this world.
 * The beacon's particle template is taken from {@link SectBanner#getParticleId}
 * of the hall's banner. Halls without a banner fall back to the rich or dragon
 * beacon, chosen by vein tier.
 */
public class HallBeaconSystem extends DelayedSystem<EntityStore> {

    private static final String BEACON_RICH_PARTICLE_ID   = "Cultivation_HallBeaconRich";
    private static final String BEACON_DRAGON_PARTICLE_ID = "Cultivation_HallBeaconDragon";
    private static final double BEACON_Y_OFFSET = 1.0;

    /**
     * intervalSec is the delay between beacon renders.
     */
    public HallBeaconSystem(float intervalSec) {
        super(intervalSec);
    }

    @Override
    public void delayedTick(float dt, int systemIndex, @Nonnull Store<EntityStore> store) {
        SectConfig cfg = Cultivation.getSectConfig().get();
        // Both flags are checked every tick, so switching either off stops beacons on the next
        // interval.
        if (!cfg.isSectsEnabled() || !cfg.isSectHallBeaconEnabled()) return;

        World world = store.getExternalData().getWorld();
        if (world == null) return;
        String worldName = world.getName();

        for (SectHallSnapshot.Reading r : SectHallSnapshot.all()) {
            // The snapshot spans every world. Only halls in this store's world are drawn.
            if (!r.world().equals(worldName)) continue;

            // The beacon column sits 16 blocks past the chunk's minimum block on each axis.
            int cx = ChunkUtil.minBlock(r.chunkX()) + 16;
            int cz = ChunkUtil.minBlock(r.chunkZ()) + 16;
            Integer gy = ChunkGeometry.groundHeightAt(world, cx, cz);
            // No ground height for that column skips this hall until a later tick.
            if (gy == null) continue;

            // Resolve the per-sect beacon particle. A registered banner's
            // particleId wins; otherwise fall back to the defaults
            // (rich vs dragon by vein tier).
            String particle;
            SectBanner banner = CultivationAPI.getSectBanner(r.bannerId());
            if (banner != null) {
                particle = banner.getParticleId();
            } else {
                // Tier 2 and above use the dragon beacon. Lower tiers use the rich one.
                particle = (r.veinTier() >= 2) ? BEACON_DRAGON_PARTICLE_ID : BEACON_RICH_PARTICLE_ID;
            }

            // The +0.5 centres the effect on the block column, one block above ground.
            Vector3d pos = new Vector3d(cx + 0.5, gy + BEACON_Y_OFFSET, cz + 0.5);
            ParticleUtil.spawnParticleEffect(particle, pos, store);
        }
    }
}
