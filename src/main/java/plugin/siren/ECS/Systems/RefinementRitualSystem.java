/*
 * Runs on a fixed interval for every entity with cultivation state and drives any refinement
 * ritual that state has started. Each tick adds time to the ritual's progress while the player
 * stays within half a block of the meditation anchor. Drifting further, or having no held item at
 * completion, ends the ritual as interrupted. When progress reaches the tier's duration, one
 * random roll decides between success, demotion and plain failure. The held stack is replaced on
 * success or demotion, and end always closes the ritual, stops meditation and tells the player the
 * outcome.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.DelayedEntitySystem;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;

import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.Refinement.RefinementManager;
import plugin.siren.Utils.Text;

/**
 * Advances refinement rituals. While the cultivator stays at the meditation anchor the
 * ritual gathers time; once its duration is reached the success roll decides whether
 * the held relic takes the element and tier or, where the tier demotes on failure,
 * drops one tier. Leaving the anchor interrupts it. Either way meditation ends.
 */
public class RefinementRitualSystem extends DelayedEntitySystem<EntityStore> {

    /** Ritual check interval, in seconds. */
    public static final float INTERVAL_SECONDS = 1.0f;

    /** How far (in blocks) the cultivator may drift from the anchor. */
    private static final double MAX_DRIFT = 0.5;

    /**
     * Tick interval in seconds, handed to DelayedEntitySystem.
     */
    public RefinementRitualSystem(float intervalSec) {
        super(intervalSec);
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(CultivationStateComponent.getComponentType());
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                     @Nonnull Store<EntityStore> store,
                     @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        if (ref == null || !ref.isValid()) return;
        CultivationStateComponent state = store.getComponent(ref, CultivationStateComponent.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        // Players not in a ritual, and entities lacking a player ref or transform, are skipped.
        if (state == null || !state.isRefinementAttempting() || playerRef == null || transform == null) return;

        // Moving more than MAX_DRIFT blocks from the anchor ends the ritual at any point, even on
        // the tick it would have finished.
        if (state.distanceFromAnchor(transform.getPosition()) > MAX_DRIFT) {
            end(store, ref, state, playerRef, Text.of("server.cultivation.refinement.playerMsg.interrupted"));
            return;
        }
        int tier = state.getRefinementTier();
        // Keeps waiting until the value addRefinementProgress returns reaches the tier's duration;
        // e.g. a 30-second duration at a 1-second interval takes about 30 ticks.
        if (state.addRefinementProgress(dt) < RefinementManager.getDurationSeconds(tier)) return;

        // The relic is looked up only at completion; an empty hand then counts as an interruption.
        LifeBoundManager.HeldItemLocation held = LifeBoundManager.locateHeldItem(store, ref);
        if (held == null) {
            end(store, ref, state, playerRef, Text.of("server.cultivation.refinement.playerMsg.interrupted"));
            return;
        }
        ItemStack stack = held.stack();
        ItemStack result = null;
        Message outcome;
        // nextFloat is uniform in [0, 1), so a success chance of 0.25 succeeds about one roll in
        // four.
        if (ThreadLocalRandom.current().nextFloat() < RefinementManager.getSuccessChance(tier)) {
            DaoElement element = DaoElement.fromName(state.getRefinementElement());
            // Success writes the ritual's element and tier onto the stack.
            result = RefinementManager.withRefinement(stack, state.getRefinementElement(), tier);
            outcome = Text.of("server.cultivation.refinement.playerMsg.success")
                    .param("element", Text.of(element.getTranslationKey()))
                    .param("tier", RefinementManager.getTierNumeral(tier));
        } else if (RefinementManager.demotesOnFailure(tier) && RefinementManager.getElement(stack) != null) {
            // Demotion keeps the element already on the stack and lowers the stack's own tier by
            // one, not the ritual's tier. It happens only when the tier demotes on failure and the
            // stack already carries an element.
            result = RefinementManager.withRefinement(stack, RefinementManager.getElement(stack).name(),
                    RefinementManager.getTier(stack) - 1);
            outcome = Text.of("server.cultivation.refinement.playerMsg.demoted");
        } else {
            // A plain failure leaves the item unchanged.
            outcome = Text.of("server.cultivation.refinement.playerMsg.failed");
        }
        // The slot is rewritten only when success or demotion produced a new stack.
        if (result != null) held.container().replaceItemStackInSlot(held.slot(), stack, result);
        end(store, ref, state, playerRef, outcome);
    }

    /**
     * Shared exit for every outcome: it clears the ritual, stops meditation and its animation,
     * then messages the player.
     */
    private static void end(Store<EntityStore> store, Ref<EntityStore> ref, CultivationStateComponent state,
                            PlayerRef playerRef, Message message) {
        state.endRefinement();
        state.setMeditating(false);
        CultivationManager.setMeditationAnimation(store, ref, false);
        playerRef.sendMessage(message);
    }
}
