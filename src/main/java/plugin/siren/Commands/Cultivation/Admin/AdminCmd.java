/*
 * Groups nine operator subcommands under the admin command, all gated by the cultivation.admin
 * permission set on this collection.
 */
package plugin.siren.Commands.Cultivation.Admin;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

/** /cultivation admin: operator tools over a player's cultivation, race and skill points. */
public class AdminCmd extends AbstractCommandCollection {

    public AdminCmd() {
        super("admin", "server.commands.cultivation.admin.desc");
        addSubCommand(new SetQiCmd());
        addSubCommand(new SetRealmCmd());
        addSubCommand(new SetStageCmd());
        addSubCommand(new ResetCmd());
        addSubCommand(new GrantSkillPointsCmd());
        addSubCommand(new GrantRaceChoiceCmd());
        addSubCommand(new SetRaceCmd());
        addSubCommand(new AdminTestCmd());
        addSubCommand(new SetLifeBoundCmd());
        requirePermission("cultivation.admin");
        // This is called with no groups, unlike the abode and beast collections, which pass
        // hytale:None.
        setPermissionGroups();
    }
}
