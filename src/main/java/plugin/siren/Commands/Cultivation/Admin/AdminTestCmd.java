/*
 * Groups five test subcommands under a "test" node that requires cultivation.admin. Called bare,
 * it only replies with a usage message and completes at once. The actual work is done by whichever
 * subcommand the framework dispatches to.
 */
package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Cultivation.Admin.Test.AdminTestEndCmd;
import plugin.siren.Commands.Cultivation.Admin.Test.AdminTestGrantCmd;
import plugin.siren.Commands.Cultivation.Admin.Test.AdminTestQiCmd;
import plugin.siren.Commands.Cultivation.Admin.Test.AdminTestRealmCmd;
import plugin.siren.Commands.Cultivation.Admin.Test.AdminTestStageCmd;
import plugin.siren.Utils.Text;

/**
 * Dev helpers under /cultivation admin test: grant, realm, stage, qi and end subcommands.
 * Without a subcommand, shows usage.
 */
public class AdminTestCmd extends AbstractCommand
{
    public AdminTestCmd()
    {
        super("test", "server.commands.cultivation.admin.test.desc");
        addSubCommand(new AdminTestGrantCmd());
        addSubCommand(new AdminTestRealmCmd());
        addSubCommand(new AdminTestStageCmd());
        addSubCommand(new AdminTestQiCmd());
        addSubCommand(new AdminTestEndCmd());
        requirePermission("cultivation.admin");
        setPermissionGroups();
    }

    @Nonnull
    @Override
    protected CompletableFuture<Void> execute(@Nonnull CommandContext commandContext) {
        // Reached only when no subcommand matched. It involves no player lookup, so console
        // senders get the usage text too.
        commandContext.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.usage"));
        return CompletableFuture.completedFuture(null);
    }
}
