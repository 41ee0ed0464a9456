/*
 * Shows the refinement state of the wielded relic, and its `start` subcommand begins a refinement
 * ritual in a named element. The status path checks that refinement is enabled, finds the held
 * item, then reports its element, tier and what the next tier would cost. `start` runs its checks
 * in a fixed order: config, components, held item, element, realm, no ritual already running, then
 * the tier cap. Next it fires a pre-start event that may veto or reprice the Qi cost. It then
 * spends Qi, enters meditation if needed and records the ritual on the player's state component.
 * Last, it fires ritual-start and refinement-start events with the final cost.
 */
package plugin.siren.Commands.Cultivation;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.API.CultivationEvents;
import plugin.siren.API.ItemEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Refinement.RefinementManager;
import plugin.siren.Utils.Text;

/** {@code /cultivation refine} — status, and {@code start} to begin a refinement
 *  ritual in the wielded relic. Beginning enters meditation. */
public class RefineCmd extends AbstractPlayerCommand {

    /**
     * `temper` is an alias; the same `start` subcommand hangs under both names.
     */
    public RefineCmd() {
        super("refine", "server.commands.cultivation.refine.desc");
        addAliases("temper");
        addSubCommand(new StartCmd());
        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
        RefinementConfig config = Cultivation.getRefinementConfig().get();
        if (!config.isRefinementEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.disabled"));
            return;
        }
        // With no held item, the player sees `noWeapon` and no status at all.
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.noWeapon"));
            return;
        }
        sendStatus(playerRef, held, config);
    }

    /** {@code /cultivation refine start <element>} — spends the Qi and begins. */
    private static final class StartCmd extends AbstractPlayerCommand {

        /**
         * The element arrives as free text; `start` resolves it with `DaoElement.fromName` and
         * rejects names that match nothing.
         */
        private final RequiredArg<String> elementArg = withRequiredArg("element",
                "server.commands.cultivation.refine.arg.element.desc", ArgTypes.STRING);

        private StartCmd() {
            super("start", "server.commands.cultivation.refine.start.desc");
            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            start(store, ref, playerRef, elementArg.get(commandContext));
        }
    }

    private static void start(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef playerRef, String elementName) {
        // `start` checks enablement itself rather than relying on the parent command's `execute`,
        // so a disabled config blocks it too.
        RefinementConfig config = Cultivation.getRefinementConfig().get();
        if (!config.isRefinementEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.disabled"));
            return;
        }
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
        // Both components are needed: Qi lives on the cultivation component and ritual flags on
        // the state component. Missing either reuses the meditate command's `noComponent` message.
        if (cultivation == null || state == null) {
            playerRef.sendMessage(Text.of("server.commands.cultivation.meditate.playerMsg.noComponent"));
            return;
        }
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.noWeapon"));
            return;
        }
        DaoElement element = DaoElement.fromName(elementName);
        if (element == null) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.unknownElement"));
            return;
        }
        // The realm gate comes before the ritual-in-progress check, so a player below the
        // unlocking realm gets `realmTooLow` even mid-ritual.
        if (!RefinementManager.isUnlocked(cultivation)) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.realmTooLow"));
            return;
        }
        // Only one ritual may run at a time across refinement, breakthrough and advancement.
        if (state.isRefinementAttempting() || state.isBreakthroughAttempting() || state.isAdvancementAttempting()) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.alreadyRitualing"));
            return;
        }
        // The target tier depends on both the held stack and the chosen element. Example: with a
        // configured maximum of 5, a target of 6 is refused and the message names tier 5.
        int tier = RefinementManager.getTargetTier(held.stack(), element);
        if (tier > config.getRefinementMaxTier()) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.maxTier")
                    .param("tier", RefinementManager.getTierNumeral(config.getRefinementMaxTier())));
            return;
        }
        // This is the base cost for the tier; event listeners may still change it below.
        float qiCost = RefinementManager.getQiCost(tier);
        // Let add-ons veto the start or adjust the Qi cost.
        ItemEvents.PreRefinementStartEvent pre = new ItemEvents.PreRefinementStartEvent(
                ref, playerRef, element, tier, qiCost);
        // A false return vetoes the start; no Qi has been touched yet, so nothing needs undoing.
        if (!ItemEvents.firePreRefinementStart(pre)) {
            playerRef.sendMessage(Text.of("server.cultivation.playerMsg.actionBlocked"));
            return;
        }
        // Negative adjusted costs clamp to zero, so a listener setting -10 makes the start free
        // rather than adding Qi.
        qiCost = Math.max(0f, pre.qiCost());
        // The shown cost is truncated, but the check uses the full float. Example: a cost of 12.7
        // displays as 12, and a player holding 12.5 Qi is still refused.
        if (cultivation.getQi() < qiCost) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.notEnoughQi")
                    .param("cost", String.valueOf((int) qiCost)));
            return;
        }
        // Qi is spent only after every check has passed, and nothing after this point returns
        // early.
        cultivation.setQi(cultivation.getQi() - qiCost);
        // Refreshes the HUD right after the deduction so the new Qi total is visible.
        CultivationManager.refreshHud(store, ref, cultivation);
        // Beginning enters meditation, anchored at the current position.
        if (!state.isMeditating()) {
            state.setMeditating(true);
            TransformComponent transformComponent = store.getComponent(ref, TransformComponent.getComponentType());
            if (transformComponent != null) {
                Vector3d position = transformComponent.getPosition();
                state.setAnchor(position.x, position.y, position.z);
            }
            CultivationManager.setMeditationAnimation(store, ref, true);
        }
        // Stores the element by its enum constant name together with the tier on the state
        // component.
        state.startRefinement(element.name(), tier);
        // The success chance is a fraction scaled to a percent and rounded, so 0.655 becomes 66.
        // Seconds are truncated, so 29.9 shows as 29.
        playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.begins")
                .param("element", Text.of(element.getTranslationKey()))
                .param("tier", RefinementManager.getTierNumeral(tier))
                .param("chance", String.valueOf(Math.round(RefinementManager.getSuccessChance(tier) * 100f)))
                .param("seconds", String.valueOf((int) RefinementManager.getDurationSeconds(tier))));
        // Fires the generic ritual-start event first, then the refinement-specific event carrying
        // the clamped cost that was actually spent.
        CultivationEvents.fireRitualStart(new CultivationEvents.RitualStartEvent(
                ref, playerRef, CultivationEvents.RitualType.REFINEMENT));
        ItemEvents.fireRefinementStart(new ItemEvents.RefinementStartEvent(ref, playerRef, element, tier, qiCost));
    }

    /**
     * A null element means the relic is unrefined. Its tier is still read and drives the next-tier
     * preview below.
     */
    private static void sendStatus(PlayerRef playerRef, LifeBoundManager.HeldItemLocation held,
                                   RefinementConfig config) {
        DaoElement current = RefinementManager.getElement(held.stack());
        int tier = RefinementManager.getTier(held.stack());
        if (current == null) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.statusUnrefined"));
        } else {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.status")
                    .param("element", Text.of(current.getTranslationKey()))
                    .param("tier", RefinementManager.getTierNumeral(tier))
                    .param("percent", String.valueOf(Math.round(RefinementManager.getDamageBonusPercent(tier)))));
        }
        // The preview always targets `tier + 1`. At or beyond the configured maximum, only the
        // max-tier line is sent, with no cost or risk lines.
        int targetTier = tier + 1;
        if (targetTier > config.getRefinementMaxTier()) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.maxTier")
                    .param("tier", RefinementManager.getTierNumeral(config.getRefinementMaxTier())));
            return;
        }
        // Example: a relic at tier 2 previews tier 3's Qi cost, rounded success percent and
        // duration in truncated seconds.
        playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.statusNext")
                .param("tier", RefinementManager.getTierNumeral(targetTier))
                .param("cost", String.valueOf((int) RefinementManager.getQiCost(targetTier)))
                .param("chance", String.valueOf(Math.round(RefinementManager.getSuccessChance(targetTier) * 100f)))
                .param("seconds", String.valueOf((int) RefinementManager.getDurationSeconds(targetTier))));
        // The risk warning appears only when failing at the target tier would demote the relic.
        if (RefinementManager.demotesOnFailure(targetTier)) {
            playerRef.sendMessage(Text.of("server.cultivation.refinement.playerMsg.statusRisk"));
        }
    }
}
