/*
 * Lists every technique whose rule is enabled, and its `use` subcommand fires one by id. For each
 * listed technique, the list shows its realm gate, its effective Qi cost and a status derived from
 * `TechniqueManager.canActivate`. When technique mastery is enabled, a mastery progress line
 * follows each entry. `use` only resolves the id and hands the technique to
 * `TechniqueManager.activate`. The list path reads the player's mastery component from the store,
 * and `use` never touches it here.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.TechniqueMasteryComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.Config.MasteryStageRule;
import plugin.siren.Utils.Config.TechniqueRule;
import plugin.siren.Utils.TechniqueManager;
import plugin.siren.Utils.TechniqueMasteryManager;
import plugin.siren.Utils.Text;

/** {@code /cultivation technique} — lists the techniques with realm-locked status, and {@code use} fires one. */
public class TechniqueCmd extends AbstractPlayerCommand {

    /**
     * `tech` is an alias, so the subcommand is reachable as `/cultivation tech use`.
     */
    public TechniqueCmd() {
        super("technique", "server.commands.cultivation.technique.desc");
        addAliases("tech");
        addSubCommand(new UseCmd());
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        listTechniques(store, ref, playerRef);
    }

    /** {@code /cultivation tech use <name>}. */
    private static final class UseCmd extends AbstractPlayerCommand {

        /**
         * The name is free text looked up with `Technique.fromId`; a null lookup sends the
         * `unknown` message.
         */
        private final RequiredArg<String> nameArg = withRequiredArg("name",
                "server.commands.cultivation.technique.arg.name.desc", ArgTypes.STRING);

        private UseCmd() {
            super("use", "server.commands.cultivation.technique.use.desc");
            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            Technique technique = Technique.fromId(nameArg.get(commandContext));
            if (technique == null) {
                playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.unknown"));
                return;
            }
            // Once the id is resolved, the command does no checks of its own and leaves everything
            // else to `activate`.
            TechniqueManager.activate(store, ref, playerRef, technique);
        }
    }

    private void listTechniques(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef) {
        // The system-enabled gate covers only the list; `use` does not test it before calling
        // `activate`.
        if (!TechniqueManager.isSystemEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.disabled"));
            return;
        }
        playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.listHeader"));
        for (Technique technique : Technique.all()) {
            TechniqueRule rule = TechniqueManager.getRule(technique);
            // Techniques with a disabled rule are omitted entirely rather than shown as locked.
            if (!rule.isEnabled()) continue;
            // Each entry's status comes from `canActivate`, mapped to a translation key by
            // `statusMessage`.
            TechniqueManager.ActivateResult result = TechniqueManager.canActivate(store, ref, technique);
            // The cost column is the mastery-adjusted Qi cost, rounded, so 14.5 is shown as 15.
            playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.listEntry")
                    .param("name", technique.toNameMessage())
                    .param("realm", realmName(rule))
                    .param("cost", String.valueOf(Math.round(
                            TechniqueMasteryManager.getEffectiveQiCost(store, ref, technique, rule))))
                    .param("status", statusMessage(result)));
            // The mastery line follows each listed entry; `sendMasteryLine` returns at once when
            // mastery is disabled.
            sendMasteryLine(store, ref, playerRef, technique);
        }
    }

    /**
     * The per-technique mastery line — only shown while the subsystem is enabled:
     * current stage, XP toward the next, manuals read, and what the next stage costs.
     */
    private static void sendMasteryLine(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                        @Nonnull PlayerRef playerRef, @Nonnull Technique technique) {
        if (!TechniqueMasteryManager.isEnabled()) return;
        int stage = TechniqueMasteryManager.getStageIndex(store, ref, technique.getId());
        TechniqueMasteryComponent masteryComp = store.getComponent(ref, TechniqueMasteryComponent.getComponentType());
        // If the mastery component is missing or has no progress for this technique, XP and
        // manuals read as zero. The stage still comes from the manager.
        TechniqueMasteryComponent.Progress progress = masteryComp == null ? null : masteryComp.get(technique.getId());
        float xp = progress == null ? 0f : progress.getXp();
        int manuals = progress == null ? 0 : progress.getManuals();

        // At or past the last stage, only the max line is sent, so `getStage(stage + 1)` is never
        // asked for a stage beyond the last.
        if (stage >= TechniqueMasteryManager.getMaxStageIndex()) {
            playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.masteryMax")
                    .param("stage", TechniqueMasteryManager.stageName(stage)));
            return;
        }
        // The next stage's rule sets the requirements shown.
        MasteryStageRule next = TechniqueMasteryManager.getStage(stage + 1);
        // A null required realm means no realm gate; it is shown as the `anyRealm` text.
        CultivationRealm requiredRealm = next.getRequiredRealm();
        // XP figures go through `Math.round`; for example, 12.4 XP is shown as 12 and 12.5 as 13.
        playerRef.sendMessage(Text.of("server.cultivation.technique.playerMsg.mastery")
                .param("stage", TechniqueMasteryManager.stageName(stage))
                .param("next", TechniqueMasteryManager.stageName(stage + 1))
                .param("xp", String.valueOf(Math.round(xp)))
                .param("requiredXp", String.valueOf(Math.round(next.getRequiredXp())))
                .param("manuals", String.valueOf(manuals))
                .param("requiredManuals", String.valueOf(next.getRequiredManuals()))
                .param("realm", requiredRealm == null
                        ? Text.of("server.cultivation.mastery.anyRealm")
                        : Text.of(requiredRealm.getTranslationKey())));
    }

    /**
     * A technique's realm gate as a message: {@code unlockRealm} is resolved to the
     * localized realm name; a name no realm matches falls back to the raw string.
     */
    private static Message realmName(@Nonnull TechniqueRule rule) {
        // An `unlockRealm` string that matches no `CultivationRealm` is shown as-is instead of
        // being hidden.
        CultivationRealm realm = CultivationRealm.fromName(rule.getUnlockRealm());
        return realm == null ? Message.raw(rule.getUnlockRealm()) : Text.of(realm.getTranslationKey());
    }

    /**
     * The status column: maps an activation result to its translation key, with a
     * generic "unavailable" for any other result.
     */
    private static Message statusMessage(@Nonnull TechniqueManager.ActivateResult result) {
        String key;
        // The `default` branch catches any `ActivateResult` constant not named here.
        switch (result) {
            case SUCCESS:        key = "server.cultivation.technique.status.ready"; break;
            case REALM_TOO_LOW:  key = "server.cultivation.technique.status.realmLocked"; break;
            case WRONG_DAO:      key = "server.cultivation.technique.status.daoLocked"; break;
            case WRONG_RACE:     key = "server.cultivation.technique.status.raceLocked"; break;
            case NOT_ENOUGH_QI:  key = "server.cultivation.technique.status.notEnoughQi"; break;
            case ON_COOLDOWN:    key = "server.cultivation.technique.status.onCooldown"; break;
            case NO_CULTIVATION: key = "server.cultivation.technique.status.noCultivation"; break;
            default:             key = "server.cultivation.technique.status.unavailable"; break;
        }
        return Text.of(key);
    }
}
