/*
 * Moves the target's test copy to a named stage, leaving its realm as it is. After
 * requireTestActive passes, run resolves the name with CultivationStage.fromName and fetches the
 * cultivation component; either failing ends the command with a message and no change. Otherwise
 * the stage is written, realm stats are reapplied, the HUD is refreshed and both players are told.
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
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation admin test stage <name> <player>} — operator sets the test copy's
 * stage (its realm is untouched). Stats and HUD refresh on the target's world thread.
 */
public class AdminTestStageCmd extends AdminTestCommand {

    /**
     * Plain text here; fromName in run decides whether it names a stage.
     */
    private final RequiredArg<String> stageArg = withRequiredArg("stage",
            "server.commands.cultivation.profile.arg.stage.desc", ArgTypes.STRING);
    private final RequiredArg<PlayerRef> playerArg = withRequiredArg("player",
            "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

    public AdminTestStageCmd() {
        super("stage", "server.commands.cultivation.admin.test.stage.desc");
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
        String input = stageArg.get(context);
        CultivationStage stage = CultivationStage.fromName(input);
        // No match from fromName gives a reply echoing the input and listing every stage from
        // values().
        if (stage == null) {
            context.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.badStage")
                    .param("value", Message.raw(input == null ? "" : input))
                    .param("options", Message.raw(ProfileMessages.names(CultivationStage.values()))));
            return;
        }
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            sendError(context, ProfileManager.Result.NOT_READY);
            return;
        }
        cultivation.setStage(stage);
        // applyRealmStats is run for a stage change too, before the HUD refresh, so the refresh
        // comes after the stats are applied.
        CultivationManager.applyRealmStats(store, ref, cultivation);
        CultivationManager.refreshHud(store, ref, cultivation);

        target.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testStageSet")
                .param("stage", Text.of(stage.getTranslationKey())));
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.stageConfirm")
                .param("player", target.getUsername())
                .param("stage", Text.of(stage.getTranslationKey())));
    }
}
