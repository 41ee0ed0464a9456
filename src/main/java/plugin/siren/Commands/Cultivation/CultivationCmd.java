package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import plugin.siren.Commands.Cultivation.Abode.AbodeCmd;
import plugin.siren.Commands.Cultivation.Admin.AdminCmd;
import plugin.siren.Commands.Cultivation.Beast.BeastCmd;

/** Root of /cultivation. */
public class CultivationCmd extends AbstractCommandCollection {

    public CultivationCmd() {
        super("cultivation", "server.commands.cultivation.desc");
        addSubCommand(new AdminCmd());
        addSubCommand(new BeastCmd());
        addSubCommand(new TechniqueCmd());
        addSubCommand(new BindCmd());
        addSubCommand(new RefineCmd());
        addSubCommand(new AbodeCmd());
    }
}
