/*
 * Reports who holds the chunk the player is standing in and whether the player may act there, then
 * opens the land-protection page for that chunk. The player's position is floored to block
 * coordinates and converted to chunk coordinates. A sect holding takes precedence; dwellings are
 * looked up only when no sect holds the chunk. `sendStanding` builds the claim message, then tests
 * every `LandAction` with `LandProtectionManager.check` at one block of the chunk. It collects the
 * allowed actions into a `LandPermissions` value and reports all, none or some.
 */
package plugin.siren.Commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Land.LandAction;
import plugin.siren.Utils.Land.LandPermissions;
import plugin.siren.Utils.Land.LandProtectionManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;
import plugin.siren.Utils.UI.LandProtectionUIPage;

public class LandCmd extends AbstractPlayerCommand {

    /**
     * Needs `cultivation.land`, a different permission from the `cultivation` one the cultivation
     * subcommands require; `protect` and `protection` are aliases.
     */
    public LandCmd() {
        super("land", "server.commands.cultivation.land.desc");
        addAliases("protect", "protection");
        requirePermission("cultivation.land");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        if (!LandProtectionManager.isEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.land.playerMsg.disabled"));
            return;
        }
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        // Without a transform there is no position to look up, so the command ends silently.
        if (transform == null) return;
        Vector3d pos = transform.getPosition();
        // Flooring before the cast keeps negative positions correct: x = -0.5 becomes block -1,
        // not 0 as a plain cast would give.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        Sect sect = SectManager.getSectHolding(world.getName(), chunkX, chunkZ);
        // The dwelling lookup runs only when no sect holds the chunk, so a chunk with both reports
        // as sect land.
        Dwelling dwelling = sect == null ? DwellingManager.getDwellingAt(world.getName(), chunkX, chunkZ) : null;
        // Unclaimed chunks get a message only; the land page is not opened.
        if (sect == null && dwelling == null) {
            playerRef.sendMessage(Text.of("server.cultivation.land.playerMsg.unclaimed"));
            return;
        }
        sendStanding(playerRef, sect, dwelling, world.getName(), chunkX, chunkZ);
        // The chat lines are sent first; the page opens only when the entity has a `Player`
        // component.
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player != null) {
            player.getPageManager().openCustomPage(ref, store,
                    new LandProtectionUIPage(playerRef, world.getName(), chunkX, chunkZ));
        }
    }

    private static void sendStanding(@Nonnull PlayerRef playerRef, @Nullable Sect sect,
            @Nullable Dwelling dwelling, @Nonnull String worldName, int chunkX, int chunkZ) {
        Message claim;
        // For sect land, a building in this chunk selects the building wording; otherwise the hall
        // wording is used.
        if (sect != null) {
            claim = Text.of(sect.getBuildingAt(worldName, chunkX, chunkZ) != null
                    ? "server.cultivation.land.claim.sectBuilding"
                    : "server.cultivation.land.claim.sectHall").param("owner", sect.getName());
        } else if (dwelling.isSect()) {
            claim = Text.of("server.cultivation.land.claim.sectSpring").param("owner", dwelling.getSectName());
        } else {
            claim = Text.of("server.cultivation.land.claim.dwelling")
                    .param("owner", ownerName(dwelling.getOwnerUuid()));
        }
        playerRef.sendMessage(Text.of("server.cultivation.land.playerMsg.standingOn").param("claim", claim));
        // Every action is checked at the single block `ChunkUtil.minBlock` gives for this chunk,
        // not at the player's own position.
        int x = ChunkUtil.minBlock(chunkX);
        int z = ChunkUtil.minBlock(chunkZ);
        LandPermissions yours = LandPermissions.NONE;
        for (LandAction action : LandAction.values()) {
            // A null result from `check` counts as allowed, and any non-null result as denied.
            if (LandProtectionManager.check(worldName, x, z, playerRef, action) == null) {
                yours = yours.with(action, true);
            }
        }
        playerRef.sendMessage(Text.of(yours.allowsEverything()
                ? "server.cultivation.land.playerMsg.youMayAll"
                : (yours.allowsNothing() ? "server.cultivation.land.playerMsg.youMayNothing"
                        : "server.cultivation.land.playerMsg.youMaySome")));
    }

    /**
     * Resolves an owner UUID string to a leaderboard username. A malformed string throws
     * `IllegalArgumentException`, which is caught, and a missing entry falls through. In both
     * cases a 36-character UUID string is shortened to its first 8 characters.
     */
    private static String ownerName(String uuidString) {
        try {
            CultivationLeaderboard.Entry entry = CultivationLeaderboard.get(UUID.fromString(uuidString));
            if (entry != null) return entry.username();
        } catch (IllegalArgumentException ignored) {
        }
        return uuidString.length() > 8 ? uuidString.substring(0, 8) : uuidString;
    }
}
