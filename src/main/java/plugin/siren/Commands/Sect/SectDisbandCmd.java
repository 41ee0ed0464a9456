/*
 * Dissolves the caller's sect, asking a leader to confirm first. For a leader, the bare command
 * only sends a prompt naming the sect and its member count, and confirm performs the disband. No
 * state links the two steps, so confirm runs disband directly whenever it is called. Both paths
 * end in disband, which leaves the rules to SectManager.disband and reports its result.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * {@code /sect disband} — dissolve the sect you lead. A leader is first asked to confirm with
 * {@code /sect disband confirm}.
 */
public class SectDisbandCmd extends AbstractPlayerCommand {

    public SectDisbandCmd() {
        super("disband", "server.commands.sect.disband.desc");
        addSubCommand(new ConfirmCmd());
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // Leaders must confirm; anyone else goes straight to disband and gets its error.
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        // Only a leader sees the prompt. Anyone else, including a player in no sect, falls through
        // to disband.
        if (sect != null && sect.isLeader(playerRef.getUuid())) {
            playerRef.sendMessage(Text.of("server.commands.sect.playerMsg.disbandConfirm")
                .param("sect", sect.getName())
                .param("count", sect.getMemberUuids().size()));
            return;
        }
        disband(playerRef);
    }

    /** {@code /sect disband confirm} — execute the disband. */
    private static final class ConfirmCmd extends AbstractPlayerCommand {

        private ConfirmCmd() {
            super("confirm", "server.commands.sect.disband.confirm.desc");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            // Confirm does not check that the prompt was shown first, so running it directly
            // disbands straight away if SectManager allows it.
            disband(playerRef);
        }
    }

    private static void disband(@Nonnull PlayerRef playerRef) {
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        // The name is captured before the disband call, so the success message still names the
        // sect. "?" is used when the caller has no sect.
        String sectName = sect != null ? sect.getName() : "?";
        // SectManager decides whether the caller may disband. Any failure is reported through
        // SectMessages and skips the success message.
        SectManager.Result result = SectManager.disband(playerRef.getUuid());
        if (result != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, result);
            return;
        }
        playerRef.sendMessage(Text.of("server.commands.sect.playerMsg.disbanded")
            .param("sect", sectName));
    }
}
