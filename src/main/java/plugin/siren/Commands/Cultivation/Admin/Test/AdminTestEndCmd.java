/*
 * Ends the target's test copy early by reusing the expiry path rather than a separate teardown:
 * run finds the test profile by its index, moves that profile's deadline into the past and calls
 * ProfileManager.expireTest, reporting to both players only when that returns true.
 */
package plugin.siren.Commands.Cultivation.Admin.Test;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationProfilesComponent;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/** {@code /cultivation admin test end <player>} — end the target's test early. */
public class AdminTestEndCmd extends AdminTestCommand {

    private final RequiredArg<PlayerRef> playerArg = withRequiredArg("player",
            "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

    public AdminTestEndCmd() {
        super("end", "server.commands.cultivation.admin.test.end.desc");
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
        CultivationProfilesComponent profiles = ProfileManager.getOrCreate(store, ref);
        // A negative index means there is no test profile; a lookup that returns null for a
        // non-negative index gets the same reply.
        int idx = profiles.getTestProfileIndex();
        CultivationProfilesComponent.Profile test = idx < 0 ? null : profiles.getProfile(idx);
        if (test == null) {
            context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.noTest")
                    .param("player", target.getUsername()));
            return;
        }
        // Set the deadline in the past so expireTest's normal expiry path fires.
        long now = System.currentTimeMillis();
        // now minus one puts the deadline strictly before the time given to expireTest: with now
        // at 5000 the deadline becomes 4999.
        test.setExpiresAtMillis(now - 1L);
        // The same now is passed on, so the comparison does not depend on a second clock read.
        if (!ProfileManager.expireTest(store, ref, target, now)) {
            // Report the failure rather than send a false success.
            context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.endFailed")
                    .param("player", target.getUsername()));
            return;
        }
        // The target is told before the sender gets confirmation; neither message is sent on
        // failure.
        target.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.endedForYou"));
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.endConfirm")
                .param("player", target.getUsername()));
    }
}
