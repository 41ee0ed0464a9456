package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.CustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationMenuPage;
import plugin.siren.API.CultivationPalette;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.CultivationManager;

/**
 * Header navigation bar of the cultivation menu.
 *
 * <p>Menu pages render the bar with {@link #build} and forward the clicked
 * {@code "Nav"} key to {@link #open}. The built-in pages are registered through
 * {@link CultivationAPI#registerMenuPage} like any other menu page, with gaps
 * between their sort orders.
 */
public final class CultivationNav {

    /**
     * Layout files for the bar and for one button. Both are resolved through
     * CultivationAPI.document together with the page's palette.
     */
    private static final String NAV_BAR_PATH = "Pages/Cultivation/CultivationNavBar.ui";
    private static final String NAV_BUTTON_PATH = "Pages/Cultivation/CultivationNavButton.ui";
    /**
     * Selector of the button list inside the bar. Each button is then addressed as
     * "#NavButtons[i]" by its position among the appended children.
     */
    private static final String BUTTON_LIST = "#NavButtons";

    /** Event-binding key navigation buttons write the clicked page's id to. */
    public static final String KEY_NAV = "Nav";

    /** Permission node gating {@link #ADMIN}. */
    public static final String ADMIN_PERMISSION = "cultivation.admin";

    // Built-in menu-page ids. They are sent as event-binding values and, by
    // default, also name the lang key (server.customUI.cultivation.nav.<id>).
    public static final String OVERVIEW = "overview";
    public static final String SETTINGS = "settings";
    public static final String RACE = "race";
    public static final String SKILLTREE = "skilltree";
    public static final String BONUSES = "bonuses";
    public static final String DAO = "dao";
    public static final String PROFILES = "profiles";
    public static final String KEYBINDS = "keybinds";
    public static final String RANKINGS = "rankings";
    public static final String CODEX = "codex";
    public static final String SENSE = "sense";

    public static final String TITLES = "titles";
    public static final String ADMIN = "admin";
    public static final String INFO = "info";

    private CultivationNav() {
    }

    /**
     * Registers every built-in menu page. The sort orders leave gaps, so other
     * pages can be placed between two built-ins.
     */
    public static void registerBuiltinPages() {
        // Steps of 100 leave room for other pages between the built-ins. ADMIN and INFO sit at
        // 9000 and above, far from the rest.
        register(OVERVIEW, 100, null, CultivationStatsUIPage::new);
        register(SETTINGS, 200, null, CultivationSettingsUIPage::new);
        // RACE keeps "race" as its nav key but uses the lang key
        // server.customUI.cultivation.nav.identity.
        register(RACE, 300, "identity", null, null, IdentityUIPage::new);
        register(SKILLTREE, 400, null, SkillTreeUIPage::new);
        register(DAO, 600, null, DaoUIPage::new);
        register(RANKINGS, 700, null, CultivationRankingsUIPage::new);
        register(CODEX, 800, null, CultivationCodexUIPage::new);
        // Spirit Sense has no permission node. Its visibility is decided per player by
        // hasSpiritSense every time the bar is built or a page is opened.
        registerGated(SENSE, 850, CultivationNav::hasSpiritSense, SpiritSenseUIPage::new);
        register(ADMIN, 9000, ADMIN_PERMISSION, CultivationAdminUIPage::new);
        register(INFO, 9100, null, CultivationInfoUIPage::new);
    }

    private static void register(@Nonnull String key, int sortOrder,
            @Nullable String permission, @Nonnull Function<PlayerRef, CustomUIPage> factory) {
        // Built-in menu pages reuse the page id as both the nav key and the lang key.
        register(key, sortOrder, key, permission, null, factory);
    }

    /**
     * Registers a menu page that is shown only to players the {@code visible}
     * predicate accepts.
     */
    private static void registerGated(@Nonnull String key, int sortOrder,
            @Nonnull Predicate<PlayerRef> visible, @Nonnull Function<PlayerRef, CustomUIPage> factory) {
        // Gated pages pass only the predicate and no permission.
        register(key, sortOrder, key, null, visible, factory);
    }

    private static void register(@Nonnull String key, int sortOrder, @Nonnull String labelKey,
            @Nullable String permission, @Nullable Predicate<PlayerRef> visible,
            @Nonnull Function<PlayerRef, CustomUIPage> factory) {
        // The factory runs inside onOpen, so every open creates a new page instance. Per-open
        // state, such as the expanded bonus list on the overview, starts fresh after navigating.
        CultivationMenuPage.Builder builder = CultivationMenuPage.builder(key)
                .label("server.customUI.cultivation.nav." + labelKey)
                .sortOrder(sortOrder)
                .onOpen((store, ref, playerRef) ->
                        CultivationAPI.openMenuPage(store, ref, factory.apply(playerRef)));
        // Permission and predicate are set only when present, so the builder's own defaults apply
        // otherwise.
        if (permission != null) {
            builder.permission(permission);
        }
        if (visible != null) {
            builder.visible(visible);
        }
        CultivationAPI.registerMenuPage(builder.build());
    }

    /**
     * Spirit Sense is shown when the feature is enabled and the player's effective
     * realm has reached the configured minimum.
     */
    private static boolean hasSpiritSense(@Nonnull PlayerRef playerRef) {
        // The config is read on each call, so a changed setting shows on the next bar build.
        SpiritVeinConfig config = Cultivation.getSpiritVeinConfig().get();
        if (!config.isSpiritSenseEnabled()) {
            return false;
        }

        // A player whose entity is gone or invalid gets false, which hides the page instead of
        // failing the lookup below.
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return false;
        }
        Store<EntityStore> store = ref.getStore();
        CultivationComponent cultivation = store.getComponent(ref, CultivationComponent.getComponentType());
        if (cultivation == null) {
            return false;
        }
        CultivationRealm realm = CultivationManager.getEffectiveRealm(store, ref, cultivation);
        // The minimum is compared with the enum ordinal. With a minimum of 2, the third
        // CultivationRealm constant and every later one qualify. Reordering the enum moves the
        // threshold. A null realm hides the page.
        return realm != null && realm.ordinal() >= config.getSpiritSenseMinRealm();
    }

    /**
     * Appends the navigation bar to {@code #NavBar}, one button per
     * <em>visible</em> registered page, and disables the button of {@code current}.
     */
    public static void build(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
            @Nonnull PlayerRef playerRef, @Nonnull String current) {
        build(commandBuilder, eventBuilder, playerRef, current, null);
    }

    public static void build(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
            @Nonnull PlayerRef playerRef, @Nonnull String current, @Nullable CultivationPalette palette) {
        // This has to come first, because the loop below appends buttons into #NavButtons.
        commandBuilder.append("#NavBar", CultivationAPI.document(palette, NAV_BAR_PATH));

        // The button document is resolved once and reused for every button.
        String navButton = CultivationAPI.document(palette, NAV_BUTTON_PATH);
        // index counts only rendered buttons, so hidden pages take no slot. If page A is hidden
        // and B and C are shown, B is [0] and C is [1].
        int index = 0;
        for (CultivationMenuPage page : CultivationAPI.getMenuPages()) {
            // Hidden, not disabled.
            if (!isVisibleTo(page, playerRef)) {
                continue;
            }

            String button = BUTTON_LIST + "[" + index + "]";
            index++;
            commandBuilder.append(BUTTON_LIST, navButton);
            UiText.setText(commandBuilder, button + ".Text", label(page));

            // Matching is by key. If current is not registered or is hidden, no button is
            // disabled.
            if (page.getKey().equals(current)) {
                // Still rendered, so the bar's order is stable, but inert.
                commandBuilder.set(button + ".Disabled", true);
                continue;
            }

            // The page key is sent back under KEY_NAV, and open looks the page up by that same
            // key.
            eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, button,
                    EventData.of(KEY_NAV, page.getKey()));
        }
    }

    /**
     * Opens the menu page identified by {@code target}. Does nothing if the id is
     * null or unknown, the player is no longer valid, or the page is not visible
     * to the player.
     */
    public static void open(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef, @Nullable String target) {
        if (target == null || !playerRef.isValid()) {
            return;
        }

        CultivationMenuPage page = CultivationAPI.getMenuPage(target);
        // Visibility is checked again here because the key comes from a client event. A page
        // hidden from this player, or one that became hidden since the bar was drawn, must not
        // open.
        if (page == null || !isVisibleTo(page, playerRef)) {
            return;
        }

        // Catching Throwable also covers Errors thrown from a page's own factory or onOpen.
        try {
            page.open(store, ref, playerRef);
        } catch (Throwable throwable) {
            // A failing page leaves the player's current menu as it was.
            Cultivation.LOGGER.atWarning().withCause(throwable)
                    .log("Cultivation menu page '%s' threw while opening - the player's menu was left as it was.", target);
        }
    }

    @Nonnull
    private static Message label(@Nonnull CultivationMenuPage page) {
        try {
            return page.getLabel();
        } catch (Throwable throwable) {
            // The bar redraws on every page of the menu — one bad label must not
            // take them all down with it.
            Cultivation.LOGGER.atWarning().withCause(throwable)
                    .log("Cultivation menu page '%s' threw while resolving its label - showing its id instead.", page.getKey());
            // The fallback is the raw id, untranslated, so the button still appears and stays
            // clickable.
            return Message.raw(page.getKey());
        }
    }

    private static boolean isVisibleTo(@Nonnull CultivationMenuPage page, @Nonnull PlayerRef playerRef) {
        try {
            return page.isVisibleTo(playerRef);
        } catch (Throwable throwable) {
            // A page whose predicate cannot answer is a page that should not offer
            // itself at all.
            Cultivation.LOGGER.atWarning().withCause(throwable)
                    .log("Cultivation menu page '%s' threw while deciding whether to show itself - hiding it.", page.getKey());
            return false;
        }
    }

    /**
     * Opens {@code page} through the player's page manager; does nothing if the
     * entity is not a player.
     */
    public static void openCustomPage(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull CustomUIPage page) {
        // Without a Player component the call is a no-op, not an error.
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }
        player.getPageManager().openCustomPage(ref, store, page);
    }
}
