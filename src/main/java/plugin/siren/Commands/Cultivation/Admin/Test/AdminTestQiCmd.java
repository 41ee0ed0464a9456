/*
 * Sets the current Qi on the target's test copy and reports the rounded value to both players. run
 * stops with a message at the first failed check, in the order test active, amount not negative,
 * cultivation component present, so Qi is written and the HUD refreshed only when all three pass.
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

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation admin test qi <amount> <player>} — operator sets the test copy's
 * current Qi directly.
 */
public class AdminTestQiCmd extends AdminTestCommand {

    private final RequiredArg<Float> qiArg = withRequiredArg("qi",
            "server.commands.cultivation.profile.arg.qi.desc", ArgTypes.FLOAT);
    private final RequiredArg<PlayerRef> playerArg = withRequiredArg("player",
            "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

    public AdminTestQiCmd() {
        super("qi", "server.commands.cultivation.admin.test.qi.desc");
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
        float qi = qiArg.get(context);
        // Only negative values are refused; zero and any positive amount are stored as given.
        if (qi < 0f) {
            context.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.badNumber")
                    .param("value", Message.raw(String.valueOf(qi))));
            return;
        }
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            // A missing component is reported with the NOT_READY message from the shared mapping.
            sendError(context, ProfileManager.Result.NOT_READY);
            return;
        }
        cultivation.setQi(qi);
        // The HUD is refreshed after the write so it shows the new Qi.
        CultivationManager.refreshHud(store, ref, cultivation);

        target.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testQiSet")
                .param("qi", String.valueOf(Math.round(qi))));
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.qiConfirm")
                .param("player", target.getUsername())
                .param("qi", String.valueOf(Math.round(qi))));
    }
}
