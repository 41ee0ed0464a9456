/*
 * Shows or changes the sect's Dao element. Both the bare command and set first look up the
 * caller's sect and stop with the not-in-sect message when there is none. set turns its argument
 * into a DaoElement, with none meaning null, and hands it to SectManager.setDao, which decides
 * whether the change is allowed. The reply then depends on whether an element was set or cleared.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * {@code /sect dao} — show the sect's Dao element. {@code set <element>} changes it and
 * {@code set none} clears it.
 */
public class SectDaoCmd extends AbstractPlayerCommand {

    public SectDaoCmd() {
        super("dao", "server.commands.sect.dao.desc");
        addSubCommand(new SetCmd());
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            playerRef.sendMessage(Text.of("server.commands.sect.playerMsg.notInSect"));
            return;
        }
        // A null Dao means the sect has none, which gets its own message instead of an element
        // name.
        DaoElement current = sect.getDao();
        playerRef.sendMessage(current == null
            ? Text.of("server.commands.sect.dao.playerMsg.none")
            : Text.of("server.commands.sect.dao.playerMsg.current")
                .param("element", Text.of(current.getTranslationKey())));
    }

    /** {@code /sect dao set <element>} — set or clear the Dao. */
    private static final class SetCmd extends AbstractPlayerCommand {

        private final RequiredArg<String> elementArg =
            withRequiredArg("element", "server.commands.sect.dao.arg.element.desc", ArgTypes.STRING);

        private SetCmd() {
            super("set", "server.commands.sect.dao.set.desc");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Sect sect = SectManager.getSectOf(playerRef.getUuid());
            if (sect == null) {
                playerRef.sendMessage(Text.of("server.commands.sect.playerMsg.notInSect"));
                return;
            }
            String raw = elementArg.get(commandContext);
            // The none check trims the argument and ignores case, so " NONE " clears.
            boolean clear = "none".equalsIgnoreCase(raw.trim());
            // Clearing skips the name lookup and leaves the element null.
            DaoElement element = clear ? null : DaoElement.fromName(raw);
            // A null element is ambiguous on its own, so the clear flag separates a deliberate
            // clear from a name that fromName could not resolve.
            if (element == null && !clear) {
                // An unresolved name reuses the refinement command's unknown-element message, and
                // nothing is changed.
                playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.unknownElement"));
                return;
            }
            // Passing null asks SectManager to clear the Dao. Both set and clear go through the
            // same call and its permission rules.
            SectManager.Result result = SectManager.setDao(playerRef.getUuid(), element);
            if (result != SectManager.Result.SUCCESS) {
                SectMessages.sendError(playerRef, result);
                return;
            }
            // The reply branches on the element sent, so a successful clear and a successful set
            // get different messages.
            playerRef.sendMessage(element == null
                ? Text.of("server.commands.sect.dao.playerMsg.cleared")
                : Text.of("server.commands.sect.dao.playerMsg.set")
                    .param("element", Text.of(element.getTranslationKey())));
        }
    }
}
