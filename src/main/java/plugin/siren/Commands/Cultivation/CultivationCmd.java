/*
 * Registers the six cultivation subcommand groups and, when the command runs without a subcommand,
 * opens the cultivation menu at its overview page. The menu is opened by a task handed to the
 * player's world, used as the executor.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.CompletableFuture;

import plugin.siren.Commands.Cultivation.Abode.AbodeCmd;
import plugin.siren.Commands.Cultivation.Admin.AdminCmd;
import plugin.siren.Utils.UI.CultivationNav;
import plugin.siren.Commands.Cultivation.Beast.BeastCmd;

/** Root of /cultivation; alone it opens the cultivation menu at its overview page. */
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

    @Override
    protected CompletableFuture<Void> execute(CommandContext context) {
        // A sender that is not a player falls back to the collection's default handling, since
        // there is no player entity to open a menu for.
        if (!context.isPlayer()) return super.execute(context);
        PlayerRef playerRef = context.senderAs(PlayerRef.class);
        Ref<EntityStore> ref = playerRef.getReference();
        Store<EntityStore> store = ref.getStore();
        // The returned future completes once the world has run the open task, not when the command
        // returns.
        return CompletableFuture.runAsync(() -> CultivationNav.open(store, ref, playerRef, CultivationNav.OVERVIEW),
                store.getExternalData().getWorld());
    }
}
