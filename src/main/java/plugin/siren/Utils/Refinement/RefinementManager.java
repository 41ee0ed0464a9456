package plugin.siren.Utils.Refinement;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.RefinementConfig;

/**
 * Relic refinement: a relic is infused with one Dao element, tier by tier. The element
 * and tier live in the item's metadata; what each tier costs, how likely and how long
 * its ritual is, the damage it adds and whether a failure demotes come from
 * {@link RefinementConfig}.
 */
public final class RefinementManager {

    private static final KeyedCodec<String> ELEMENT = new KeyedCodec<>("RefinementElement", Codec.STRING);
    private static final KeyedCodec<Integer> TIER = new KeyedCodec<>("RefinementTier", Codec.INTEGER);
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private RefinementManager() {
    }

    /**
     * Read on every call, so a reloaded config takes effect at once.
     */
    private static RefinementConfig config() {
        return Cultivation.getRefinementConfig().get();
    }

    /** Whether the cultivator has reached the configured unlock realm. */
    public static boolean isUnlocked(@Nonnull CultivationComponent cultivation) {
        CultivationRealm unlock = CultivationRealm.fromName(config().getUnlockRealm());
        return unlock == null || cultivation.getRealm().ordinal() >= unlock.ordinal();
    }

    /** The relic's element, or null while it is unrefined. */
    @Nullable
    public static DaoElement getElement(@Nonnull ItemStack stack) {
        // The element counts only while the tier is above 0. withRefinement(..., 0) leaves the
        // element text stored, but the relic still reads as unrefined.
        return getTier(stack) > 0 ? DaoElement.fromName(stack.getFromMetadataOrNull(ELEMENT)) : null;
    }

    /** The relic's tier; 0 when unrefined. */
    public static int getTier(@Nonnull ItemStack stack) {
        Integer tier = stack.getFromMetadataOrNull(TIER);
        return tier == null ? 0 : tier;
    }

    /** The tier a ritual with {@code element} aims at: the next one, or I for a new element. */
    public static int getTargetTier(@Nonnull ItemStack stack, @Nonnull DaoElement element) {
        DaoElement current = getElement(stack);
        // With element A at tier 2, another ritual with A aims at 3. A ritual with element B aims
        // at 1, so switching elements starts over. An unrefined relic aims at 1.
        return current == null || current == element ? getTier(stack) + 1 : 1;
    }

    /** A copy holding {@code element} at {@code tier}; tier 0 leaves it unrefined. */
    @Nonnull
    public static ItemStack withRefinement(@Nonnull ItemStack stack, @Nonnull String element, int tier) {
        // A negative tier is stored as 0.
        return stack.withMetadata(ELEMENT, element).withMetadata(TIER, Math.max(0, tier));
    }

    public static String getTierNumeral(int tier) {
        // Tiers 1 to 10 show as numerals; 0, negatives and tiers above 10 show as digits, for
        // example 11 shows as "11".
        return tier >= 1 && tier <= NUMERALS.length ? NUMERALS[tier - 1] : String.valueOf(tier);
    }

    public static float getQiCost(int tier) {
        // Cost grows linearly: tier 3 at 20 per tier costs 60, and tier 0 costs nothing.
        return tier * config().getQiCostPerTier();
    }

    /** Success chance, 0..1. */
    public static float getSuccessChance(int tier) {
        RefinementConfig config = config();
        // The chance drops linearly from tier I. With a 0.9 start and 0.15 loss per tier, tier 3
        // gives 0.9 − 2 × 0.15 = 0.6, and tier 8 would go negative and is clamped to 0.
        float chance = config.getFirstTierSuccessChance() - (tier - 1) * config.getSuccessChanceLossPerTier();
        return Math.max(0f, Math.min(1f, chance));
    }

    public static float getDurationSeconds(int tier) {
        return tier * config().getDurationSecondsPerTier();
    }

    public static float getDamageBonusPercent(int tier) {
        return tier * config().getDamageBonusPercentPerTier();
    }

    public static boolean demotesOnFailure(int tier) {
        // Inclusive: failures demote from the configured tier upward.
        return tier >= config().getDemoteOnFailureFromTier();
    }
}
