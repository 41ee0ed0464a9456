/*
 * Builds the abode command group with its single abandon subcommand, requiring the cultivation
 * permission and passing hytale:None to setPermissionGroups.
 */
package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

/**
 * {@code /cultivation abode} — the Cave Abode commands.
 */
public class AbodeCmd extends AbstractCommandCollection {

    public AbodeCmd() {
        super("abode", "server.commands.cultivation.abode.desc");
        addSubCommand(new AbodeAbandonCmd());
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }
}
