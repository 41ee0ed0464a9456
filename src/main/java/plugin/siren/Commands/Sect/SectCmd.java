package plugin.siren.Commands.Sect;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

/**
 * {@code /sect} — the sect commands: banner, building, dao, disband and war.
 */
public class SectCmd extends AbstractCommandCollection {

    public SectCmd() {
        // The second argument is the description's translation key.
        super("sect", "server.commands.sect.desc");
        // Each subcommand below runs as /sect followed by its own name.
        addSubCommand(new SectBannerCmd());
        addSubCommand(new SectBuildingCmd());
        addSubCommand(new SectDaoCmd());
        addSubCommand(new SectDisbandCmd());
        addSubCommand(new SectWarCmd());
    }
}
