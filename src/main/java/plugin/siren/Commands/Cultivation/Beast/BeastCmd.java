/*
 * Groups the four spirit-beast subcommands (mount, dismiss, release and art) under the beast
 * command.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

/** {@code /cultivation beast} — the spirit-beast commands. */
public class BeastCmd extends AbstractCommandCollection {

    public BeastCmd() {
        super("beast", "server.commands.cultivation.beast.desc");
        addSubCommand(new BeastMountCmd());
        addSubCommand(new BeastDismissCmd());
        addSubCommand(new BeastReleaseCmd());
        addSubCommand(new BeastArtCmd());

        // This uses the same permission and group setup as the abode collection.
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }
}
