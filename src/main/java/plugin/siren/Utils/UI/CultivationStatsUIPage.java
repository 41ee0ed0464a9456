/*
 * Renders the overview page of the cultivation menu and reacts to its clicks. build appends the
 * page document and the shared nav bar, then fills the realm, qi, level, bonus, tempering,
 * meditation and breakthrough labels from the player's components, using one palette for every
 * document it loads. handleDataEvent gets the decoded StatsEventData: a bonus toggle flips the
 * per-instance bonusesExpanded flag and repaints only the detail list and its button, while any
 * other event is passed to CultivationNav.open with its nav id.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationPalette;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.BodyTemperingComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.Utils.BodyTemperingManager;
import plugin.siren.Utils.BonusSummary;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.EndlessLevelingBridge;
import plugin.siren.Utils.Text;

/**
 * Overview page of the cultivation menu: realm, qi, level, bonuses, body
 * tempering, meditation state and breakthrough/advancement status.
 */
public class CultivationStatsUIPage extends InteractiveCustomUIPage<CultivationStatsUIPage.StatsEventData> {

    /**
     * Resolved through CultivationAPI.document with the page palette, like the nav bar and the
     * bonus row template.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationStatsPage.ui";
    /**
     * One template for both bonus lists: it is appended once per entry into the totals list and
     * into the detail list.
     */
    private static final String BONUS_ROW_PATH = "Pages/Cultivation/BonusRow.ui";

    /** Whether the detailed bonus breakdown is currently expanded. Per-open state. */
    private boolean bonusesExpanded;

    /** Overview page with the bonus breakdown collapsed. */
    public CultivationStatsUIPage(@Nonnull PlayerRef playerRef) {
        this(playerRef, false);
    }

    /**
     * @param bonusesExpanded whether the bonus breakdown starts expanded
     */
    public CultivationStatsUIPage(@Nonnull PlayerRef playerRef, boolean bonusesExpanded) {
        // The codec turns each client event into a StatsEventData, whose action or nav field then
        // picks the branch in handleDataEvent.
        super(playerRef, CustomPageLifetime.CanDismiss, StatsEventData.CODEC);
        this.bonusesExpanded = bonusesExpanded;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        // One palette for the whole page, so every element uses the same theme.
        CultivationPalette palette = CultivationAPI.getPalette(store, ref);

        commandBuilder.append(CultivationAPI.document(palette, DOCUMENT_PATH));

        // Without a valid PlayerRef the nav bar is left out, but the stats below are still filled.
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null && playerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, playerRef, CultivationNav.OVERVIEW, palette);
        }

        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        // With no CultivationComponent the page shows only its document and nav bar, with every
        // label as the document defines it.
        if (cult == null) return;

        int globalLevel = CultivationManager.getGlobalLevel(store, ref, cult);

        commandBuilder.set(
                "#RealmLabel.TextSpans",
                Text.of("server.customUI.cultivation.stats.realm")
                        .param("realm", CultivationManager.getRankLabel(store, ref, cult))
                        .param("stage", CultivationManager.getSubRankLabel(store, ref, cult)));

        // At max level the qi label shows fixed text and no progress percent is computed.
        if (CultivationManager.isMaxLevel(store, ref, cult)) {
            commandBuilder.set("#QiLabel.Text", Text.of("server.customUI.cultivation.stats.qiMax"));
        } else {
            float currentQi = CultivationManager.getQi(store, ref, cult);
            // The cast drops the fraction, so 150.7 required qi shows as 150. With 75 qi of 300
            // required, 75 / 300 * 100 rounds to 25%. The percent is not capped at 100.
            int requiredQi = (int) CultivationManager.getQiRequiredForNext(store, ref, cult);
            // A level that requires no qi is shown as 0%.
            int progressPercent = requiredQi <= 0
                    ? 0
                    : Math.round((currentQi / requiredQi) * 100.0f);
            // The qi shown is also truncated, so 74.9 appears as 74.
            commandBuilder.set(
                    "#QiLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.qi")
                            .param("qi", (int) currentQi)
                            .param("required", requiredQi)
                            .param("percent", progressPercent));
        }

        commandBuilder.set("#LevelLabel.TextSpans",
                Text.of("server.customUI.cultivation.stats.level").param("level", globalLevel));

        buildBonusSection(commandBuilder, eventBuilder, store, ref, palette);
        buildTemperingSection(commandBuilder, store, ref);

        CultivationStateComponent state =
                store.getComponent(ref, CultivationStateComponent.getComponentType());
        // A player without a CultivationStateComponent counts as not meditating.
        boolean meditating = state != null && state.isMeditating();
        commandBuilder.set(
                "#MeditatingLabel.Text",
                Text.of(meditating
                        ? "server.customUI.cultivation.stats.meditatingYes"
                        : "server.customUI.cultivation.stats.meditatingNo"));

        // Read once per build and used only for the minQi values shown next to the progress
        // percent.
        BreakthroughConfig cfg = Cultivation.getBreakthroughConfig().get();
        // A breakthrough attempt takes precedence over an advancement attempt. Both compute the
        // same rounded ratio: 4 seconds of 10 required shows 40%, and a non-positive duration
        // shows 0% instead of dividing by zero.
        if (state != null && state.isBreakthroughAttempting()) {
            float required = CultivationManager.getBreakthroughDurationSeconds(store, ref, cult);
            int percent = required <= 0.0f
                    ? 0
                    : Math.round((state.getBreakthroughProgressSeconds() / required) * 100.0f);
            commandBuilder.set(
                    "#BreakthroughLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.breakthroughProgress")
                            .param("percent", percent)
                            .param("minQi", (int) cfg.getBreakthroughMinChunkQi()));
        } else if (state != null && state.isAdvancementAttempting()) {
            float required = CultivationManager.getAdvancementDurationSeconds(store, ref, cult);
            int percent = required <= 0.0f
                    ? 0
                    : Math.round((state.getAdvancementProgressSeconds() / required) * 100.0f);
            commandBuilder.set(
                    "#BreakthroughLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.advancementProgress")
                            .param("percent", percent)
                            .param("minQi", (int) cfg.getAdvancementMinChunkQi()));
        } else if (CultivationManager.isReadyForBreakthrough(store, ref, cult)) {
            // The ready states are checked only when no attempt is in progress, and breakthrough
            // is checked before advancement.
            commandBuilder.set(
                    "#BreakthroughLabel.Text",
                    Text.of("server.customUI.cultivation.stats.readyBreakthrough"));
        } else if (CultivationManager.isReadyForAdvancement(store, ref, cult)) {
            commandBuilder.set(
                    "#BreakthroughLabel.Text",
                    Text.of("server.customUI.cultivation.stats.readyAdvancement"));
        } else {
            // The empty string clears the label when none of the cases apply.
            commandBuilder.set("#BreakthroughLabel.Text", "");
        }
    }

    /**
     * Fills the bonus section with the totals and the per-source rows and binds
     * the expand/collapse button. The section stays hidden when there are no
     * bonuses.
     */
    private void buildBonusSection(@Nonnull UICommandBuilder commandBuilder,
                                   @Nonnull UIEventBuilder eventBuilder,
                                   @Nonnull Store<EntityStore> store,
                                   @Nonnull Ref<EntityStore> ref,
                                   @Nullable CultivationPalette palette) {
        // The section is made visible only below this return, so with no bonuses it keeps the
        // document's default state and no toggle binding is added.
        List<BonusSummary.Bonus> bonuses = BonusSummary.collect(store, ref);
        if (bonuses.isEmpty()) {
            // No section, not an empty one. A toggle that opens to nothing is
            // worse than no toggle.
            return;
        }

        commandBuilder.set("#BonusSection.Visible", true);

        String row = CultivationAPI.document(palette, BONUS_ROW_PATH);

        // Totals go first, as aggregated by BonusSummary.total, and the per-source rows follow in
        // the detail list.
        appendRows(commandBuilder, "#BonusTotalList", row, BonusSummary.total(bonuses));

        appendRows(commandBuilder, "#BonusDetailList", row, bonuses);

        // Sends Action=toggleBonuses, which handleDataEvent matches to flip the expanded state.
        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#BonusToggleButton",
                EventData.of(StatsEventData.KEY_ACTION, StatsEventData.ACTION_TOGGLE_BONUSES));
        // Gives the freshly built page the state passed to the constructor, collapsed by default.
        updateBonusToggle(commandBuilder);
    }

    private static void appendRows(@Nonnull UICommandBuilder commandBuilder, @Nonnull String listSelector,
                                   @Nonnull String row, @Nonnull List<BonusSummary.Bonus> bonuses) {
        // The index follows the row just appended, so the third bonus is addressed as
        // listSelector[2]. This holds only if the list is empty before the loop.
        int index = 0;
        for (BonusSummary.Bonus bonus : bonuses) {
            commandBuilder.append(listSelector, row);
            commandBuilder.set(listSelector + "[" + index + "].TextSpans", BonusSummary.describe(bonus));
            index++;
        }
    }

    /**
     * Shows or hides the detail list and relabels the button that switches it. Kept
     * separate from {@link #buildBonusSection} because it also runs again on a
     * player click, where it is the only part of the page that is repainted.
     */
    private void updateBonusToggle(@Nonnull UICommandBuilder commandBuilder) {
        // Run on both the first build and each click, so the detail list's visibility and the
        // button label always match bonusesExpanded.
        commandBuilder.set("#BonusDetailSection.Visible", bonusesExpanded);
        commandBuilder.set("#BonusToggleButton.Text", Text.of(bonusesExpanded
                ? "server.customUI.cultivation.bonuses.showLess"
                : "server.customUI.cultivation.bonuses.showMore"));
    }

    /**
     * Shows the body tempering level, the armor score with its XP rate and the
     * damage reduction, when the player has tempering and it is enabled.
     */
    private static void buildTemperingSection(@Nonnull UICommandBuilder commandBuilder,
                                              @Nonnull Store<EntityStore> store,
                                              @Nonnull Ref<EntityStore> ref) {
        BodyTemperingComponent tempering =
                store.getComponent(ref, BodyTemperingComponent.getComponentType());
        // The section stays hidden if the player has no tempering component or the feature is
        // disabled.
        if (tempering == null || !BodyTemperingManager.isEnabled()) {
            return;
        }

        commandBuilder.set("#TemperingSection.Visible", true);
        commandBuilder.set("#TemperingHeading.Text",
                Text.of("server.customUI.cultivation.stats.temperingHeading"));

        int maxLevel = BodyTemperingManager.getMaxLevel();
        // At max level only the level is shown. Below it, the level, the maximum and the progress
        // percent are shown: a progress of 0.375 becomes Math.round(37.5) = 38.
        if (tempering.isMaxLevel()) {
            commandBuilder.set("#TemperingLevelLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.temperingLevelMax")
                            .param("level", tempering.getLevel()));
        } else {
            commandBuilder.set("#TemperingLevelLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.temperingLevel")
                            .param("level", tempering.getLevel())
                            .param("max", maxLevel)
                            .param("percent", Math.round(
                                    BodyTemperingManager.getLevelProgress(tempering) * 100.0f)));
        }

        // Armor protection score and the XP multiplier it yields.
        float armor = BodyTemperingManager.getProtectionScore(store, ref);
        // The multiplier is computed even for bare armor, but it is shown only when the score is
        // positive.
        float multiplier = BodyTemperingManager.getXpMultiplier(armor);
        if (armor <= 0.0f) {
            commandBuilder.set("#TemperingArmorLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.temperingArmorBare"));
        } else {
            // The score is scaled by 100, so 0.42 shows as 42. Locale.ROOT keeps a dot as the
            // decimal separator, so a rate of 1.5 reads "1.50".
            commandBuilder.set("#TemperingArmorLabel.TextSpans",
                    Text.of("server.customUI.cultivation.stats.temperingArmor")
                            .param("armor", Math.round(armor * 100.0f))
                            .param("rate", String.format(Locale.ROOT, "%.2f", multiplier)));
        }

        float reduction = BodyTemperingManager.getDamageReductionPercent(tempering, armor);
        // The bridge picks the alternate lang key. Both keys take the same reduction, formatted to
        // one decimal, so 12.34 shows as "12.3".
        boolean endlessLevelingProtects = EndlessLevelingBridge.handsOffProtection();
        commandBuilder.set("#TemperingProtectionLabel.TextSpans",
                Text.of(endlessLevelingProtects
                        ? "server.customUI.cultivation.stats.temperingProtectionEL"
                        : "server.customUI.cultivation.stats.temperingProtection")
                        .param("percent", String.format(Locale.ROOT, "%.1f", reduction)));

    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull StatsEventData data) {
        // The constant is on the left so a null action from a nav click does not throw. Only the
        // toggle's visibility and label commands are sent.
        if (StatsEventData.ACTION_TOGGLE_BONUSES.equals(data.action)) {
            bonusesExpanded = !bonusesExpanded;

            UICommandBuilder commandBuilder = new UICommandBuilder();
            updateBonusToggle(commandBuilder);
            sendUpdate(commandBuilder, null, false);
            return;
        }

        // A nav event from an entity without a PlayerRef is dropped.
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null) return;
        // Forward, do not decide. See CultivationNav#open.
        CultivationNav.open(store, ref, playerRef, data.nav);
    }

    /** Event data of this page: the bonus toggle action or the clicked nav page id. */
    public static class StatsEventData {

        /**
         * Shared by the toggle binding and the codec, so both must keep the same key.
         */
        static final String KEY_ACTION = "Action";

        /** Expand or collapse the bonus detail list. */
        static final String ACTION_TOGGLE_BONUSES = "toggleBonuses";

        /**
         * Both fields are decoded as strings. A nav click fills nav and a toggle fills action;
         * fields start out null.
         */
        public static final BuilderCodec<StatsEventData> CODEC = BuilderCodec.builder(StatsEventData.class, StatsEventData::new)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING),
                        (entry, s) -> entry.action = s,
                        entry -> entry.action)
                .addField(new KeyedCodec<>(CultivationNav.KEY_NAV, Codec.STRING),
                        (entry, s) -> entry.nav = s,
                        entry -> entry.nav)
                .build();

        /**
         * Compared against ACTION_TOGGLE_BONUSES. Any other value, null included, falls through to
         * navigation.
         */
        private String action;
        /**
         * The clicked page id written by CultivationNav.build's bindings. It is passed unchecked
         * to CultivationNav.open, which does nothing for null or unknown ids.
         */
        private String nav;
    }
}
