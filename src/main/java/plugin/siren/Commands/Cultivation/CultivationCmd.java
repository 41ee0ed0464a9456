package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import plugin.siren.Commands.Cultivation.Admin.AdminCmd;

/** Root of /cultivation. */
public class CultivationCmd extends AbstractCommandCollection {

    public CultivationCmd() {
        super("cultivation", "server.commands.cultivation.desc");
        addSubCommand(new AdminCmd());
    }
}
