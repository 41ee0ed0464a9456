/*
 * Moves the target's test copy to a named realm, leaving its stage as it is. run checks that a
 * test is active, resolves the name with CultivationRealm.fromName and fetches the cultivation
 * component, stopping with a message at the first failure. Otherwise it writes the realm,
 * reapplies realm stats, refreshes the HUD and names the realm to both players.
 */
package plugin.siren.Commands.Cultivation.Admin.Test;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Commands.Cultivation.Profile.ProfileMessages;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation admin test realm <name> <player>} — operator sets the test copy's
 * realm (its stage is untouched). Stats and HUD refresh on the target's world thread.
 */
public class AdminTestRealmCmd extends AdminTestCommand {

    /**
     * Taken as a plain string; matching to a realm happens in run through fromName.
     */
    private final RequiredArg<String> realmArg = withRequiredArg("realm",
            "server.commands.cultivation.profile.arg.realm.desc", ArgTypes.STRING);
    private final RequiredArg<PlayerRef> playerArg = withRequiredArg("player",
            "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

    public AdminTestRealmCmd() {
        super("realm", "server.commands.cultivation.admin.test.realm.desc");
    }

    @Override
    protected RequiredArg<PlayerRef> playerArg() {
        return playerArg;
    }

    @Override
    protected void run(@Nonnull CommandContext context,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull Ref<EntityStore> ref,
                       @Nonnull PlayerRef target) {
        if (!requireTestActive(context, store, ref, target)) return;
        String input = realmArg.get(context);
        CultivationRealm realm = CultivationRealm.fromName(input);
        // A null from fromName means no match; the reply lists every realm from values() so the
        // sender can pick a valid one.
        if (realm == null) {
            context.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.badRealm")
                    .param("value", Message.raw(input == null ? "" : input))
                    .param("options", Message.raw(ProfileMessages.names(CultivationRealm.values()))));
            return;
        }
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            sendError(context, ProfileManager.Result.NOT_READY);
            return;
        }
        cultivation.setRealm(realm);
        // Stats are applied with the updated component, and the HUD is refreshed last so it runs
        // after both the realm write and the stats update.
        CultivationManager.applyRealmStats(store, ref, cultivation);
        CultivationManager.refreshHud(store, ref, cultivation);

        target.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testRealmSet")
                .param("realm", Text.of(realm.getTranslationKey())));
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.realmConfirm")
                .param("player", target.getUsername())
                .param("realm", Text.of(realm.getTranslationKey())));
    }
}
