/*
 * Builds and drives a two-tab identity page where a player picks a race and equips a cultivation
 * title. build appends the themed document, fills one card per race and one per visible title, and
 * binds each card's select button to an event carrying an action and a race id or title key.
 * handleDataEvent decodes those events through IdentityEventData, switches tabs locally, or hands
 * selections to RaceManager and TitleManager and then re-sends only the changed labels and
 * buttons. Cards are addressed by their position in the list, so every refresh must walk races and
 * titles in the same order and with the same filtering as build did.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationPalette;
import plugin.siren.API.CultivationTitle;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.RaceManager;
import plugin.siren.Utils.Text;
import plugin.siren.Utils.TitleManager;

/**
 * Single Identity page showing the full identity layout.
 */
public class IdentityUIPage extends InteractiveCustomUIPage<IdentityUIPage.IdentityEventData> {

    /**
     * Resource paths passed through CultivationAPI.document together with the player's palette, so
     * each appended document is resolved for the current palette.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/IdentityPage.ui";
    private static final String RACE_CARD_PATH = "Pages/Cultivation/RaceCard.ui";
    private static final String TITLE_CARD_PATH = "Pages/Cultivation/TitleCard.ui";
    /**
     * Sentinel title key bound to the "no title" card; selectTitle turns it into a null request
     * instead of looking it up as a real title.
     */
    private static final String NONE_KEY = "none";

    /**
     * Which tab is shown: false means the race section, true the title section. Set at
     * construction and changed by tab events; updateTabs reads it on both the initial build and
     * later updates.
     */
    private boolean showingTitles;

    /**
     * Opens on the race tab.
     */
    public IdentityUIPage(@Nonnull PlayerRef playerRef) {
        this(playerRef, false);
    }

    /**
     * Lets a caller open the page directly on the titles tab.
     */
    public IdentityUIPage(@Nonnull PlayerRef playerRef, boolean showingTitles) {
        super(playerRef, CustomPageLifetime.CanDismiss, IdentityEventData.CODEC);
        this.showingTitles = showingTitles;
    }

    /**
     * Appends the page document, then the shared navigation bar, tab bindings and tab visibility,
     * then both sections. The navigation bar and title section need a valid PlayerRef and are
     * skipped without one, while the race section is always built. Both sections are filled even
     * though only one is visible, so a tab switch only toggles visibility and never rebuilds.
     */
    @Override
    public void build(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            @Nonnull Store<EntityStore> store
    ) {
        // The palette may be null; it is passed on to every document lookup so the race and title
        // cards match the page.
        final CultivationPalette palette = CultivationAPI.getPalette(store, ref);
        commandBuilder.append(CultivationAPI.document(palette, DOCUMENT_PATH));

        final PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null && playerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, playerRef, "race", palette);
        }

        // Tab buttons send only a Tab value, which handleDataEvent checks before any action.
        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#RaceTabButton",
                EventData.of(IdentityEventData.KEY_TAB, IdentityEventData.TAB_RACE)
        );
        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#TitleTabButton",
                EventData.of(IdentityEventData.KEY_TAB, IdentityEventData.TAB_TITLES)
        );
        // Applies the visibility for the starting tab; must run after the document is appended so
        // the selectors exist.
        updateTabs(commandBuilder);

        buildRaceSection(commandBuilder, eventBuilder, store, ref, palette);
        if (playerRef != null && playerRef.isValid()) {
            buildTitleSection(commandBuilder, eventBuilder, store, ref, playerRef, palette);
        }
    }

    /**
     * Shows exactly one section and disables the button of the tab already open, so clicking the
     * active tab does nothing.
     */
    private void updateTabs(@Nonnull UICommandBuilder commandBuilder) {
        commandBuilder.set("#RaceSection.Visible", !showingTitles);
        commandBuilder.set("#TitleSection.Visible", showingTitles);
        commandBuilder.set("#RaceTabButton.Disabled", !showingTitles);
        commandBuilder.set("#TitleTabButton.Disabled", showingTitles);
    }

    /**
     * Reads the player's cultivation and race once and reuses them for every card; either may be
     * null, which makes every non-current race render as locked.
     */
    private void buildRaceSection(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nullable CultivationPalette palette
    ) {
        updateRaceStatusLabel(commandBuilder, ref, store);

        final CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        final RaceComponent raceComponent = store.getComponent(ref, RaceComponent.getComponentType());
        final PlayerRace currentRace = raceComponent != null ? raceComponent.getRace() : null;

        final String raceCardDocument = CultivationAPI.document(palette, RACE_CARD_PATH);

        // The index must advance once per appended card, because buildRaceCard addresses the new
        // card as "#RaceList[index]" and selectRace later relies on the same order from
        // PlayerRace.all().
        int index = 0;
        for (final PlayerRace race : PlayerRace.all()) {
            buildRaceCard(commandBuilder, eventBuilder, index, race, cultivation, currentRace, raceCardDocument);
            index++;
        }
    }

    /**
     * Writes the "current race and remaining choices" line; with no RaceComponent the label is
     * left untouched.
     */
    private static void updateRaceStatusLabel(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store
    ) {
        final RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        if (race == null) {
            return;
        }

        // Any count of zero or below uses the "no choices" text; a positive count such as 2 is
        // passed as the count parameter.
        final int changesAvailable = race.getRaceChangesAvailable();
        final Message choicesMessage = changesAvailable <= 0
                ? Text.of("server.customUI.cultivation.race.noChoicesAvailable")
                : Text.of("server.customUI.cultivation.race.choicesAvailable")
                .param("count", changesAvailable);

        commandBuilder.set("#RaceStatusLabel.TextSpans",
                Text.of("server.customUI.cultivation.race.status")
                        .param("race", race.getRace().toMessage())
                        .param("choices", choicesMessage));
    }

    /**
     * Appends one race card and fills its name, description, bonus stats, eligibility line, button
     * state and click binding. Assumes the card just appended ends up at position index in
     * #RaceList.
     */
    private static void buildRaceCard(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            int index,
            @Nonnull PlayerRace race,
            @Nullable CultivationComponent cultivation,
            @Nullable PlayerRace currentRace,
            @Nonnull String raceCardDocument
    ) {
        // Append must come before any set on rowSelector, since the selector only resolves once
        // the card exists.
        commandBuilder.append("#RaceList", raceCardDocument);
        final String rowSelector = "#RaceList[" + index + "]";
        final RaceConfig config = Cultivation.getRaceConfig(race);

        commandBuilder.set(rowSelector + " #NameLabel.Text", race.toMessage());
        commandBuilder.set(rowSelector + " #DescriptionLabel.Text", config.getDescription());
        // Health, damage and Qi gain go through formatPercent, while breakthrough speed is only
        // rounded, so a value of 12.6 arrives as the number 13 with no sign or percent symbol.
        commandBuilder.set(rowSelector + " #StatsLabel.TextSpans",
                Text.of("server.customUI.cultivation.race.stats")
                        .param("health", formatPercent(config.getHealthBonusPercent()))
                        .param("damage", formatPercent(config.getDamageBonusPercent()))
                        .param("qiGain", formatPercent(config.getQiGainRatePercentBonus()))
                        .param("breakthroughSpeed", Math.round(config.getBreakthroughDurationPercentReduction())));
        commandBuilder.set(rowSelector + " #EligibilityLabel.TextSpans",
                eligibilityText(config, cultivation, race));

        updateRaceSelectButton(commandBuilder, rowSelector, race, cultivation, currentRace);

        // The button carries the race id; handleDataEvent routes it to selectRace.
        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                rowSelector + " #SelectButton",
                new EventData()
                        .append(IdentityEventData.KEY_ACTION, IdentityEventData.ACTION_SELECT_RACE)
                        .append(IdentityEventData.KEY_RACE, race.getId())
        );
    }

    /**
     * Sets the label and enabled state of one race card's button; shared by the first build and
     * the refresh after a selection.
     */
    private static void updateRaceSelectButton(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull String rowSelector,
            @Nonnull PlayerRace race,
            @Nullable CultivationComponent cultivation,
            @Nullable PlayerRace currentRace
    ) {
        // Races are compared by reference. The current race counts as eligible without asking
        // RaceManager, and with no CultivationComponent every other race is ineligible.
        final boolean isCurrent = race == currentRace;
        final boolean eligible = isCurrent
                || (cultivation != null && RaceManager.isEligibleForRaceSelection(cultivation, race));

        final String textKey;
        if (isCurrent) {
            textKey = "server.customUI.cultivation.race.selectedButton";
        } else if (!eligible) {
            textKey = "server.customUI.cultivation.race.lockedButton";
        } else {
            textKey = "server.customUI.cultivation.race.selectButton";
        }

        commandBuilder.set(rowSelector + " #SelectButton.Text", Text.of(textKey));
        // Disabled both for the current race and for locked ones, so only eligible, different
        // races can be clicked.
        commandBuilder.set(rowSelector + " #SelectButton.Disabled", isCurrent || !eligible);
    }

    /**
     * Returns an empty message when cultivation is unknown, the "eligible" text when RaceManager
     * allows the race, and otherwise the "not eligible" text naming the realm required by the race
     * config.
     */
    private static Message eligibilityText(
            RaceConfig config,
            @Nullable CultivationComponent cultivation,
            PlayerRace race
    ) {
        if (cultivation == null) {
            return Message.raw("");
        }

        if (RaceManager.isEligibleForRaceSelection(cultivation, race)) {
            return Text.of("server.customUI.cultivation.race.eligible");
        }

        // The config's unlock realm is a name; when fromName resolves it the realm's translation
        // key is used, otherwise the raw configured string is shown as is.
        final CultivationRealm unlockRealm = CultivationRealm.fromName(config.getUnlockRealm());
        final Message realmMessage = unlockRealm != null
                ? Text.of(unlockRealm.getTranslationKey())
                : Message.raw(config.getUnlockRealm());
        return Text.of("server.customUI.cultivation.race.notEligible").param("realm", realmMessage);
    }

    /**
     * Signs a rounded percentage: 12.4 gives "+12%", 0 gives "+0%", -5.6 gives "-6%". Because the
     * sign test uses the unrounded value, -0.4 gives "0%" with no sign.
     */
    private static String formatPercent(float percent) {
        return (percent >= 0 ? "+" : "") + Math.round(percent) + "%";
    }

    /**
     * Builds the title list: a fixed "no title" card at index 0, then one card per title visible
     * to the player, with section captions between groups.
     */
    private void buildTitleSection(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nullable CultivationPalette palette
    ) {
        updateTitleStatusLabel(commandBuilder, ref, store);
        final String currentTitleId = currentTitleId(store, ref);

        final String titleCardDocument = CultivationAPI.document(palette, TITLE_CARD_PATH);

        // Index 0 is reserved for the "no title" card; refreshTitleStates assumes the same layout.
        int index = 0;
        buildNoneCard(commandBuilder, eventBuilder, index, titleCardDocument, currentTitleId);
        index++;

        // Holds the section key of the previous visible title, so hidden titles do not break up a
        // group.
        String lastSection = null;
        for (final CultivationTitle title : CultivationAPI.getTitles()) {
            if (!title.isVisibleTo(playerRef)) {
                continue;
            }

            // A caption appears when the key is non-null and differs from the previous visible
            // title's key. For keys A, A, null, A the captions show on the first and fourth cards
            // only, because the null entry resets lastSection.
            final boolean showSectionCaption = title.getSectionKey() != null
                    && !title.getSectionKey().equals(lastSection);
            lastSection = title.getSectionKey();
            buildTitleCard(commandBuilder, eventBuilder, index, title, playerRef, store, ref,
                    currentTitleId, titleCardDocument, showSectionCaption);
            index++;
        }
    }

    /**
     * Null when the player has no settings component; an empty id is treated as "no title" by the
     * callers.
     */
    @Nullable
    private static String currentTitleId(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        final CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        return settings != null ? settings.getTitleId() : null;
    }

    /**
     * Writes the status line with the equipped title's name, or the "none equipped" text.
     */
    private static void updateTitleStatusLabel(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store
    ) {
        final String titleId = currentTitleId(store, ref);
        // Null or empty ids skip the lookup; an id that getTitle does not resolve also falls back
        // to "none equipped".
        final CultivationTitle equipped = titleId == null || titleId.isEmpty()
                ? null
                : CultivationAPI.getTitle(titleId);
        final Message equippedMessage = equipped != null
                ? equipped.getName()
                : Text.of("server.customUI.cultivation.title.noneEquipped");

        commandBuilder.set("#TitleStatusLabel.TextSpans",
                Text.of("server.customUI.cultivation.title.status")
                        .param("title", equippedMessage));
    }

    /**
     * The "no title" card hides its caption and hint and sends NONE_KEY when clicked.
     */
    private static void buildNoneCard(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            int index,
            @Nonnull String titleCardDocument,
            @Nullable String currentTitleId
    ) {
        commandBuilder.append("#TitleList", titleCardDocument);
        final String rowSelector = "#TitleList[" + index + "]";

        commandBuilder.set(rowSelector + " #SectionCaption.Visible", false);
        commandBuilder.set(rowSelector + " #Card #NameLabel.TextSpans",
                Text.of("server.customUI.cultivation.title.noTitleCard"));
        commandBuilder.set(rowSelector + " #Card #HintLabel.Visible", false);

        // The card counts as current when the stored title id is null or empty.
        final boolean isCurrent = currentTitleId == null || currentTitleId.isEmpty();
        // Passed as always unlocked, so it is disabled only while no title is equipped.
        updateTitleSelectButton(commandBuilder, index, isCurrent, true);

        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                rowSelector + " #Card #SelectButton",
                new EventData()
                        .append(IdentityEventData.KEY_ACTION, IdentityEventData.ACTION_SELECT_TITLE)
                        .append(IdentityEventData.KEY_TITLE, NONE_KEY)
        );
    }

    /**
     * Appends one title card, optionally with a section caption, and sets its name, hint, button
     * state and binding.
     */
    private static void buildTitleCard(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull UIEventBuilder eventBuilder,
            int index,
            @Nonnull CultivationTitle title,
            @Nonnull PlayerRef playerRef,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nullable String currentTitleId,
            @Nonnull String titleCardDocument,
            boolean showSectionCaption
    ) {
        commandBuilder.append("#TitleList", titleCardDocument);
        final String rowSelector = "#TitleList[" + index + "]";

        // Visibility is set on every card, not only when true, so each card's caption state is
        // decided here.
        commandBuilder.set(rowSelector + " #SectionCaption.Visible", showSectionCaption);
        if (showSectionCaption) {
            // The section key is used as a translation key for the caption text.
            commandBuilder.set(rowSelector + " #SectionCaption #SectionLabel.TextSpans",
                    Text.of(title.getSectionKey()));
        }

        commandBuilder.set(rowSelector + " #Card #NameLabel.TextSpans", title.getName());

        // Called on the key, so a null currentTitleId simply yields false.
        final boolean isCurrent = title.getKey().equals(currentTitleId);
        // The equipped title counts as unlocked without calling isUnlockedFor.
        final boolean unlocked = isCurrent || title.isUnlockedFor(store, ref, playerRef);
        final Message hint = title.getHint();
        // The hint is shown only for locked titles that supply one; unlocked titles keep it
        // hidden.
        final boolean showHint = !unlocked && hint != null;
        commandBuilder.set(rowSelector + " #Card #HintLabel.Visible", showHint);
        if (showHint) {
            commandBuilder.set(rowSelector + " #Card #HintLabel.TextSpans", hint);
        }

        updateTitleSelectButton(commandBuilder, index, isCurrent, unlocked);

        eventBuilder.addEventBinding(
                CustomUIEventBindingType.Activating,
                rowSelector + " #Card #SelectButton",
                new EventData()
                        .append(IdentityEventData.KEY_ACTION, IdentityEventData.ACTION_SELECT_TITLE)
                        .append(IdentityEventData.KEY_TITLE, title.getKey())
        );
    }

    /**
     * Picks the button text in order selected, locked, selectable, and disables it when selected
     * or locked. Rebuilds the selector from index, so callers must pass the card's list position.
     */
    private static void updateTitleSelectButton(
            @Nonnull UICommandBuilder commandBuilder,
            int index,
            boolean isCurrent,
            boolean unlocked
    ) {
        final String selector = "#TitleList[" + index + "] #Card #SelectButton";
        final String textKey = isCurrent
                ? "server.customUI.cultivation.title.selectedButton"
                : !unlocked
                ? "server.customUI.cultivation.title.lockedButton"
                : "server.customUI.cultivation.title.selectButton";
        commandBuilder.set(selector + ".Text", Text.of(textKey));
        commandBuilder.set(selector + ".Disabled", isCurrent || !unlocked);
    }

    /**
     * Events are handled in priority order: navigation, then tab switch, then race or title
     * selection. Each event is expected to carry one of these.
     */
    @Override
    public void handleDataEvent(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store,
            @Nonnull IdentityEventData data
    ) {
        // Navigation needs only a non-null PlayerRef; it does not check isValid as the selection
        // path does.
        if (data.nav != null) {
            final PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) {
                CultivationNav.open(store, ref, navPlayerRef, data.nav);
            }
            return;
        }
        // Tab switches only re-send visibility and button states; the already built sections are
        // reused.
        if (data.tab != null) {
            // Any tab value other than "titles" shows the race section.
            showingTitles = IdentityEventData.TAB_TITLES.equals(data.tab);
            final UICommandBuilder commandBuilder = new UICommandBuilder();
            updateTabs(commandBuilder);
            sendUpdate(commandBuilder, null, false);
            return;
        }

        final PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) {
            return;
        }

        // A selection is ignored unless both the action and its matching id are present.
        if (IdentityEventData.ACTION_SELECT_RACE.equals(data.action) && data.race != null) {
            selectRace(ref, store, playerRef, data.race);
            return;
        }

        if (IdentityEventData.ACTION_SELECT_TITLE.equals(data.action) && data.title != null) {
            selectTitle(ref, store, playerRef, data.title);
        }
    }

    /**
     * Asks RaceManager to apply the change, tells the player the outcome, then refreshes the
     * affected parts of the page in place.
     */
    private void selectRace(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store,
            @Nonnull PlayerRef playerRef,
            @Nonnull String raceId
    ) {
        final PlayerRace newRace = PlayerRace.get(raceId);
        final CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        final RaceComponent race = store.getComponent(ref, RaceComponent.getComponentType());
        if (cultivation == null || race == null) {
            return;
        }

        // The component references are passed in and read again afterwards, so the refresh below
        // sees any change made by the selection.
        final RaceManager.SelectResult result = RaceManager.selectRace(store, ref, race, cultivation, newRace);
        switch (result) {
            case SUCCESS ->
                    playerRef.sendMessage(Text.of("server.cultivation.race.playerMsg.chosen")
                            .param("race", newRace.toMessage()));
            case NOT_ELIGIBLE ->
                    playerRef.sendMessage(Text.of("server.cultivation.race.playerMsg.notEligible"));
            case NO_CHANGES_LEFT ->
                    playerRef.sendMessage(Text.of("server.cultivation.race.playerMsg.noChoicesLeft"));
            case SAME_RACE ->
                    playerRef.sendMessage(Text.of("server.cultivation.race.playerMsg.alreadyThatRace"));
        }

        // The refresh runs whatever the result, so a rejected selection still redraws the current
        // state.
        final UICommandBuilder commandBuilder = new UICommandBuilder();
        updateRaceStatusLabel(commandBuilder, ref, store);
        // Read after selectRace so the "selected" button follows the race now stored on the
        // component.
        final PlayerRace currentRace = race.getRace();
        int index = 0;
        // Re-walks PlayerRace.all() in build order so each index matches the card built for that
        // race; only eligibility and button state are updated, not names or stats.
        for (final PlayerRace candidate : PlayerRace.all()) {
            final RaceConfig config = Cultivation.getRaceConfig(candidate);
            final String rowSelector = "#RaceList[" + index + "]";
            commandBuilder.set(rowSelector + " #EligibilityLabel.TextSpans",
                    eligibilityText(config, cultivation, candidate));
            updateRaceSelectButton(commandBuilder, rowSelector, candidate, cultivation, currentRace);
            index++;
        }
        // Title states are refreshed too, so both sections match the store after the selection.
        refreshTitleStates(commandBuilder, store, ref, playerRef);
        sendUpdate(commandBuilder, null, false);
    }

    /**
     * Equips the requested title through TitleManager, reports the result to the player, and
     * refreshes only the title section.
     */
    private void selectTitle(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store,
            @Nonnull PlayerRef playerRef,
            @Nonnull String titleKey
    ) {
        // The "no title" card's sentinel becomes a null request.
        final String requested = NONE_KEY.equals(titleKey) ? null : titleKey;
        final TitleManager.Result result = TitleManager.equip(store, ref, playerRef, requested);
        switch (result) {
            case SUCCESS -> {
                // The name is looked up again for the message; if getTitle returns null the raw
                // key is shown instead.
                final CultivationTitle equipped = CultivationAPI.getTitle(requested);
                playerRef.sendMessage(Text.of("server.cultivation.title.playerMsg.equipped")
                        .param("title", equipped != null ? equipped.getName() : Message.raw(requested)));
            }
            case CLEARED ->
                    playerRef.sendMessage(Text.of("server.cultivation.title.playerMsg.cleared"));
            case NOT_EARNED ->
                    playerRef.sendMessage(Text.of("server.cultivation.title.playerMsg.notEarned"));
            case NOT_FOUND ->
                    playerRef.sendMessage(Text.of("server.cultivation.title.playerMsg.unknown"));
        }

        final UICommandBuilder commandBuilder = new UICommandBuilder();
        refreshTitleStates(commandBuilder, store, ref, playerRef);
        sendUpdate(commandBuilder, null, false);
    }

    /**
     * Re-applies the status line and every title button without appending cards. Index 0 is the
     * "no title" card, and the loop repeats the visibility filter from buildTitleSection so each
     * index points at the card built for that title.
     */
    private static void refreshTitleStates(
            @Nonnull UICommandBuilder commandBuilder,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef
    ) {
        updateTitleStatusLabel(commandBuilder, ref, store);
        final String currentTitleId = currentTitleId(store, ref);

        int index = 0;
        // Mirrors buildNoneCard: current when no title id is stored, and always unlocked.
        updateTitleSelectButton(commandBuilder, index, currentTitleId == null || currentTitleId.isEmpty(), true);
        index++;

        for (final CultivationTitle title : CultivationAPI.getTitles()) {
            if (!title.isVisibleTo(playerRef)) {
                continue;
            }

            // Objects.equals keeps the comparison null-tolerant when no title is equipped.
            final boolean isCurrent = Objects.equals(title.getKey(), currentTitleId);
            final boolean unlocked = isCurrent || title.isUnlockedFor(store, ref, playerRef);
            updateTitleSelectButton(commandBuilder, index, isCurrent, unlocked);
            index++;
        }
    }

    /**
     * Decoded payload of every UI event on this page, including navigation events sent by the
     * shared nav bar. handleDataEvent tells the kinds apart by which fields are non-null.
     */
    public static class IdentityEventData {

        static final String KEY_ACTION = "Action";
        static final String KEY_RACE = "Race";
        static final String KEY_TITLE = "Title";
        static final String KEY_TAB = "Tab";

        static final String ACTION_SELECT_RACE = "selectRace";
        static final String ACTION_SELECT_TITLE = "selectTitle";
        static final String TAB_RACE = "race";
        static final String TAB_TITLES = "titles";

        /**
         * Maps each string key to one field; the keys must match those used in the EventData
         * bindings above, and "Nav" is the one key this page never binds itself.
         */
        public static final BuilderCodec<IdentityEventData> CODEC = BuilderCodec
                .builder(IdentityEventData.class, IdentityEventData::new)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING),
                        (event, value) -> event.action = value, event -> event.action)
                .addField(new KeyedCodec<>(KEY_RACE, Codec.STRING),
                        (event, value) -> event.race = value, event -> event.race)
                .addField(new KeyedCodec<>(KEY_TITLE, Codec.STRING),
                        (event, value) -> event.title = value, event -> event.title)
                .addField(new KeyedCodec<>(KEY_TAB, Codec.STRING),
                        (event, value) -> event.tab = value, event -> event.tab)
                .addField(new KeyedCodec<>("Nav", Codec.STRING),
                        (event, value) -> event.nav = value, event -> event.nav)
                .build();

        /**
         * Action selects the handler, race and title carry the chosen id or key, tab names the tab
         * to show, and nav names a page to open.
         */
        private String action;
        private String race;
        private String title;
        private String tab;
        private String nav;
    }
}
