package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;
import plugin.siren.Utils.Text;

// ----------------------------------------------------------------------------
// /setlifebound <level> [xp]   -> held Life-Bound weapon
// /setlifebound player <level> [xp] <player>
// ----------------------------------------------------------------------------
public class SetLifeBoundCmd extends AbstractCommand {

    /**
     * Used only by the bare /setlifebound form, so no xp value is given for this path.
     */
    private final RequiredArg<Integer> levelArg = withRequiredArg(
            "level", "server.commands.cultivation.admin.setlifebound.arg.level.desc", ArgTypes.INTEGER);

    /**
     * XpVariant shares the command name as a usage variant, while PlayerVariant sits under the
     * "player" subcommand. Each form requires cultivation.admin on its own.
     */
    public SetLifeBoundCmd() {
        super("setlifebound", "server.commands.cultivation.admin.setlifebound.desc");
        addUsageVariant(new XpVariant());
        addSubCommand(new PlayerVariant());
        requirePermission("cultivation.admin");
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
        // This form has no xp argument, so null is passed and adminSetLevel receives no xp value.
        return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                apply(ctx, store, ref, target, self, levelArg.get(ctx), null));
    }

    /**
     * The class is static, so it cannot read the outer levelArg and has to register its own level
     * argument.
     */
    private static final class XpVariant extends AbstractCommand {

        private final RequiredArg<Integer> levelArg = withRequiredArg(
                "level", "server.commands.cultivation.admin.setlifebound.arg.level.desc", ArgTypes.INTEGER);
        private final RequiredArg<Float> xpArg = withRequiredArg(
                "xp", "server.commands.cultivation.admin.setlifebound.arg.xp.desc", ArgTypes.FLOAT);

        private XpVariant() {
            super("server.commands.cultivation.admin.setlifebound.desc");
            requirePermission("cultivation.admin");
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            return AdminTarget.onSelf(context, (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, levelArg.get(ctx), xpArg.get(ctx)));
        }
    }

    /**
     * This is /setlifebound player <level> <player>. The xp form is attached to it as
     * PlayerXpVariant.
     */
    private static final class PlayerVariant extends AbstractCommand {

        private final RequiredArg<Integer> levelArg = withRequiredArg(
                "level", "server.commands.cultivation.admin.setlifebound.arg.level.desc", ArgTypes.INTEGER);
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerVariant() {
            super("player", "server.commands.cultivation.admin.setlifebound.player.desc");
            addUsageVariant(new PlayerXpVariant());
            requirePermission("cultivation.admin");
            setPermissionGroups();
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, levelArg.get(ctx), null));
        }
    }

    private static final class PlayerXpVariant extends AbstractCommand {

        private final RequiredArg<Integer> levelArg = withRequiredArg(
                "level", "server.commands.cultivation.admin.setlifebound.arg.level.desc", ArgTypes.INTEGER);
        private final RequiredArg<Float> xpArg = withRequiredArg(
                "xp", "server.commands.cultivation.admin.setlifebound.arg.xp.desc", ArgTypes.FLOAT);
        /**
         * The arguments are declared in the order of the usage line: level, xp, player.
         */
        private final RequiredArg<PlayerRef> playerArg = withRequiredArg(
                "player", "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

        private PlayerXpVariant() {
            super("server.commands.cultivation.admin.setlifebound.player.desc");
            requirePermission("cultivation.admin");
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            return AdminTarget.onPlayer(context, playerArg.get(context), (ctx, store, ref, target, self) ->
                    apply(ctx, store, ref, target, self, levelArg.get(ctx), xpArg.get(ctx)));
        }
    }

    /**
     * All four forms share this method. ref is the target's entity, not necessarily the sender's.
     * Error replies go to the sender through context, and the result message goes to target.
     */
    private static void apply(@Nonnull CommandContext context,
                              @Nonnull Store<EntityStore> store,
                              @Nonnull Ref<EntityStore> ref,
                              @Nonnull PlayerRef target,
                              boolean targetingSelf,
                              int level,
                              @Nullable Float xp) {
        // The target must be holding a Life-Bound weapon.
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        // Nothing is changed when the target holds no Life-Bound item.
        if (held == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.lifeBoundNotFound"));
            return;
        }

        LifeBoundConfig config = Cultivation.getLifeBoundConfig().get();
        ItemStack updated = LifeBoundManager.adminSetLevel(held.stack(), level, xp, config);
        // A null result is reported the same way as a missing weapon, and the slot keeps its old
        // stack.
        if (updated == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.lifeBoundNotFound"));
            return;
        }

        // The slot is replaced only after both checks pass, so any early return leaves the held
        // item as it was.
        held.container().replaceItemStackInSlot(held.slot(), held.stack(), updated);

        // The applied level may differ from the requested one - read it back.
        LifeBoundMetadata updatedMeta = LifeBoundManager.readMetadata(updated);
        // If the new stack has no readable metadata, the requested level is reported instead.
        int finalLevel = updatedMeta != null ? updatedMeta.getLevel() : level;

        target.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.lifeBoundSetByAdmin")
                .param("level", String.valueOf(finalLevel)));
        // When the sender is the target, the target message is enough and no second confirmation
        // is sent.
        if (!targetingSelf) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.playerMsg.lifeBoundSetConfirm")
                    .param("player", target.getUsername())
                    .param("level", String.valueOf(finalLevel)));
        }
    }
}
