/*
 * Runs the sect building subcommands, each acting on the chunk the caller stands in. Every
 * subcommand starts with siteOf, which checks the config switch and the caller's sect and computes
 * the chunk coordinates, then passes the world name and coordinates to a SectManager operation.
 * SectManager decides whether the action is allowed. On a non-SUCCESS result the command reports
 * it through SectMessages and stops. Otherwise it sends its own confirmation, sometimes reading
 * the building back from the sect to show its type or Dao state. Type ids are turned into display
 * text by nameOf, and the bare command shares the listing used by list.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.SectBuildingType;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectBuilding;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * {@code /sect building} — manage the sect's buildings. A sect may hold buildings up to its allowance;
 * building types come from config. Members act on the chunk they stand in: claim it, assign its type,
 * abandon it or toggle its Dao.
 */
public class SectBuildingCmd extends AbstractPlayerCommand {

    public SectBuildingCmd() {
        super("building", "server.commands.sect.building.desc");
        addAliases("buildings");
        addSubCommand(new ListCmd());
        addSubCommand(new ClaimCmd());
        addSubCommand(new AssignCmd());
        addSubCommand(new AbandonCmd());
        addSubCommand(new DaoCmd());
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // The bare command behaves like list, including the enabled and membership checks in
        // siteOf.
        Site site = siteOf(store, ref, world, playerRef);
        if (site == null) return;
        list(playerRef, site.sect());
    }

    /** The caller's sect and the chunk they stand in. */
    private record Site(@Nonnull Sect sect, int chunkX, int chunkZ) {
    }

    /**
     * Resolves the caller's sect and chunk, messaging the player and returning null when sect buildings
     * are disabled or they are in no sect.
     */
    @Nullable
    private static Site siteOf(@Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull World world,
                               @Nonnull PlayerRef playerRef) {
        // The config switch is checked before membership, so when buildings are disabled everyone
        // gets the disabled message, even players in no sect.
        if (!Cultivation.getSectConfig().get().isSectBuildingsEnabled()) {
            playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.disabled"));
            return null;
        }
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            playerRef.sendMessage(Text.of("server.commands.sect.playerMsg.notInSect"));
            return null;
        }
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        // The position is floored before the int cast, so negative coordinates land in the right
        // block. For example, x = -0.5 floors to -1, whereas a plain cast would truncate it to 0.
        int chunkX = transform == null ? 0 : ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().x()));
        int chunkZ = transform == null ? 0 : ChunkUtil.chunkCoordinate((int) Math.floor(transform.getPosition().z()));
        return new Site(sect, chunkX, chunkZ);
    }

    /** {@code /sect building list} — the sect's buildings against its allowance. */
    private static final class ListCmd extends AbstractPlayerCommand {

        private ListCmd() {
            super("list", "server.commands.sect.building.list.desc");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            list(playerRef, site.sect());
        }
    }

    /**
     * {@code /sect building claim} — claim the chunk you stand in without assigning a type. The
     * {@code claim <type>} variant claims it as that type.
     */
    private static final class ClaimCmd extends AbstractPlayerCommand {

        private ClaimCmd() {
            super("claim", "server.commands.sect.building.claim.desc");
            // The typed form of claim is added as a usage variant rather than a subcommand. Plain
            // claim and claim <type> therefore share the claim name.
            addUsageVariant(new TypeVariant());
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            // "-" is the same marker AssignCmd sends for none, so a plain claim creates a building
            // with no type.
            SectManager.Result result = SectManager.claimBuilding(playerRef.getUuid(), "-", world.getName(), site.chunkX(), site.chunkZ());
            if (result != SectManager.Result.SUCCESS) {
                SectMessages.sendError(playerRef, result);
                return;
            }
            // The plain confirmation names only the chunk, because no type was given.
            playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.claimedPlain")
                .param("chunkX", String.valueOf(site.chunkX()))
                .param("chunkZ", String.valueOf(site.chunkZ())));
        }
    }

    /** {@code /sect building assign <type>} — set the type of the claimed chunk you stand in, or {@code none} to unassign it. */
    private static final class AssignCmd extends AbstractPlayerCommand {

        private final RequiredArg<String> typeArg =
            withRequiredArg("type", "server.commands.sect.building.arg.type.desc", ArgTypes.STRING);

        private AssignCmd() {
            super("assign", "server.commands.sect.building.assign.desc");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            String requested = typeArg.get(commandContext).trim();
            // Only none, in any case, maps to the unassigned marker. Any other text, including an
            // unknown id, is passed on as-is for SectManager to validate.
            String typeId = "none".equalsIgnoreCase(requested) ? "-" : requested;
            SectManager.Result result = SectManager.assignBuilding(playerRef.getUuid(), typeId, world.getName(), site.chunkX(), site.chunkZ());
            if (result != SectManager.Result.SUCCESS) {
                SectMessages.sendError(playerRef, result);
                return;
            }
            // The reply is chosen from the id that was sent, not read back from the sect, so none
            // produces the unassigned message.
            playerRef.sendMessage(SectBuilding.isUnassigned(typeId)
                ? Text.of("server.commands.sect.building.playerMsg.unassigned")
                : Text.of("server.commands.sect.building.playerMsg.assigned")
                    .param("building", nameOf(typeId)));
        }
    }

    /** {@code /sect building claim <type>} — claim the chunk you stand in and register it as that type. */
    private static final class TypeVariant extends AbstractPlayerCommand {

        private final RequiredArg<String> typeArg =
            withRequiredArg("type", "server.commands.sect.building.arg.type.desc", ArgTypes.STRING);

        private TypeVariant() {
            // The constructor passes only a description and no name, because this variant is
            // reached through claim followed by a type argument.
            super("server.commands.sect.building.claim.desc");
            requirePermission("cultivation.sect");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            // The trimmed type is passed straight to SectManager, which decides whether it is a
            // valid type for this sect.
            SectManager.Result result = SectManager.claimBuilding(playerRef.getUuid(), typeArg.get(commandContext).trim(), world.getName(), site.chunkX(), site.chunkZ());
            if (result != SectManager.Result.SUCCESS) {
                SectMessages.sendError(playerRef, result);
                return;
            }
            // After a successful claim the building is read back from the sect, so the message
            // shows the stored type. If no building is found, nameOf(null) is used.
            SectBuilding building = site.sect().getBuildingAt(world.getName(), site.chunkX(), site.chunkZ());
            playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.claimed")
                .param("building", nameOf(building == null ? null : building.getTypeId()))
                .param("chunkX", String.valueOf(site.chunkX()))
                .param("chunkZ", String.valueOf(site.chunkZ())));
            // The Dao state line is sent only when the building was found after the claim.
            if (building != null) {
                playerRef.sendMessage(Text.of(building.isDaoActive()
                    ? "server.commands.sect.building.playerMsg.daoOn"
                    : "server.commands.sect.building.playerMsg.daoOff"));
            }
        }
    }

    /** {@code /sect building abandon} — relinquish the building in this chunk. */
    private static final class AbandonCmd extends AbstractPlayerCommand {

        private AbandonCmd() {
            super("abandon", "server.commands.sect.building.abandon.desc");
            addAliases("remove");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            // Abandoning needs no argument. SectManager finds the building from the world and
            // chunk alone.
            SectManager.Result result = SectManager.removeBuilding(playerRef.getUuid(), world.getName(), site.chunkX(), site.chunkZ());
            if (result == SectManager.Result.SUCCESS) {
                playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.removed"));
            } else {
                SectMessages.sendError(playerRef, result);
            }
        }
    }

    /** {@code /sect building dao} — toggle the Dao on the building in this chunk. */
    private static final class DaoCmd extends AbstractPlayerCommand {

        private DaoCmd() {
            super("dao", "server.commands.sect.building.dao.desc");
            addAliases("toggle");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Site site = siteOf(store, ref, world, playerRef);
            if (site == null) return;
            // The toggle result does not carry the new state, so it is read back from the sect
            // afterwards.
            SectManager.Result result = SectManager.toggleBuildingDao(playerRef.getUuid(), world.getName(), site.chunkX(), site.chunkZ());
            if (result != SectManager.Result.SUCCESS) {
                SectMessages.sendError(playerRef, result);
                return;
            }
            SectBuilding building = site.sect().getBuildingAt(world.getName(), site.chunkX(), site.chunkZ());
            // A building missing after a successful toggle is reported as Dao off.
            playerRef.sendMessage(Text.of(building != null && building.isDaoActive()
                ? "server.commands.sect.building.playerMsg.daoOn"
                : "server.commands.sect.building.playerMsg.daoOff"));
        }
    }

    /** The sect's buildings against its allowance. */
    private static void list(@Nonnull PlayerRef playerRef, @Nonnull Sect sect) {
        // The header shows the building count against the allowance SectManager computes for the
        // sect, along with the sect level.
        playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.listHeader")
            .param("count", String.valueOf(sect.getBuildings().size()))
            .param("max", String.valueOf(SectManager.getBuildingAllowance(sect)))
            .param("level", String.valueOf(sect.getLevel())));

        if (sect.getBuildings().isEmpty()) {
            playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.listEmpty"));
        } else {
            // Each entry lists the type name, the world, the chunk coordinates and a translated
            // Dao state, in the sect's own iteration order.
            for (SectBuilding building : sect.getBuildings()) {
                playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.listEntry")
                    .param("building", nameOf(building.getTypeId()))
                    .param("world", building.getWorld())
                    .param("chunkX", String.valueOf(building.getChunkX()))
                    .param("chunkZ", String.valueOf(building.getChunkZ()))
                    .param("dao", Text.of(building.isDaoActive()
                        ? "server.commands.sect.building.state.daoOn"
                        : "server.commands.sect.building.state.daoOff")));
            }
        }

    }

    /** Every building type the config defines, marked by whether the sect's level has reached it. Unused. */
    private static void sendTypes(@Nonnull PlayerRef playerRef, @Nonnull Sect sect) {
        playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.typesHeader"));
        for (SectBuildingType type : Cultivation.getSectConfig().get().getSectBuildingTypes()) {
            // Null entries in the configured type list are skipped rather than printed.
            if (type == null) continue;
            playerRef.sendMessage(Text.of("server.commands.sect.building.playerMsg.typeEntry")
                .param("building", nameOf(type.getId()))
                .param("id", type.getId())
                .param("level", String.valueOf(type.getRequiredSectLevel()))
                .param("status", Text.of(sect.getLevel() >= type.getRequiredSectLevel()
                    ? "server.commands.sect.building.state.available"
                    : "server.commands.sect.building.state.locked")));
        }
    }

    /** The display name for a building type id: the unassigned label, {@code -} for null, or the raw id
     *  when the type is unknown. */
    @Nonnull
    private static Message nameOf(@Nullable String typeId) {
        // The unassigned check runs before the null check, so any id that isUnassigned accepts
        // gets the translated unassigned label.
        if (SectBuilding.isUnassigned(typeId)) return Text.of("server.customUI.sect.territoryUnassigned");
        if (typeId == null) return Message.raw("-");
        SectBuildingType type = SectManager.getBuildingType(typeId);
        // An id with no configured type falls back to the raw id. For example, an unknown "forge"
        // displays as "forge" instead of a translation.
        return type == null ? Message.raw(typeId) : Text.of(type.getTranslationKey());
    }
}
