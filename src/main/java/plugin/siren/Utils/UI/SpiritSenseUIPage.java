/*
 * Lists the spirit-vein tiers around the player. layout reads the player's position, labels the
 * chunk they stand in, then adds one text row for every other chunk within the configured radius.
 * Each chunk's tier comes from veinTier, which seeds a fresh random generator from the vein seed,
 * the world name and the chunk coordinates. So for a given seed and world, a chunk always reports
 * the same tier.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SplittableRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationPalette;
import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.Text;

/** Spirit Sense page: the spirit-vein tier of the player's chunk and of the chunks around it. */
public class SpiritSenseUIPage extends CultivationMenuUIPage {

    /** Tiers run from 0 (no vein) through 1 (rich) to 2 (dragon). */
    private static final int MAX_TIER = 2;

    public SpiritSenseUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.SENSE, "Pages/Cultivation/SpiritSensePage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        // Without a position, the page keeps its template text and lists no chunks.
        if (transform == null) return;
        String world = store.getExternalData().getWorld().getName();
        // Flooring before the cast maps x = -0.5 to block -1; a plain cast would truncate it to
        // block 0.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().z));
        commandBuilder.set("#HereLabel.TextSpans", chunkLine("server.customUI.cultivation.sense.here", world, chunkX, chunkZ));

        int radius = Cultivation.getSpiritVeinConfig().get().getSpiritSenseRadius();
        List<Message> lines = new ArrayList<>();
        // Rows go by ascending z, then ascending x, and skip the centre chunk. A radius of 2 gives
        // 5 × 5 − 1 = 24 rows; a radius of 0 gives none.
        for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
            for (int x = chunkX - radius; x <= chunkX + radius; x++) {
                if (x != chunkX || z != chunkZ) lines.add(chunkLine("server.customUI.cultivation.sense.chunk", world, x, z));
            }
        }
        textRows(commandBuilder, "#ChunkList", palette, lines);
    }

    private static Message chunkLine(String key, String world, int chunkX, int chunkZ) {
        return Text.of(key).param("x", chunkX).param("z", chunkZ)
                .param("vein", Text.of("server.cultivation.vein.tier" + veinTier(world, chunkX, chunkZ)));
    }

    /**
     * A chunk's vein tier, fixed by the world, the chunk and the configured seed: each tier above 0 is
     * reached with the configured chance.
     */
    private static int veinTier(String world, int chunkX, int chunkZ) {
        SpiritVeinConfig config = Cultivation.getSpiritVeinConfig().get();
        // Objects.hash of the same seed, world name and coordinates yields the same generator
        // seed, so the rolls below repeat exactly each time.
        SplittableRandom roll = new SplittableRandom(Objects.hash(config.getVeinSeed(), world, chunkX, chunkZ));
        // Each further tier needs another roll below the chance. At 30 percent, tier 0 comes up
        // 70% of the time, tier 1 21% and tier 2 9%. A chance of 0 always gives 0, and 100 or more
        // always gives MAX_TIER.
        int tier = 0;
        while (tier < MAX_TIER && roll.nextInt(100) < config.getVeinChancePercent()) tier++;
        return tier;
    }
}
