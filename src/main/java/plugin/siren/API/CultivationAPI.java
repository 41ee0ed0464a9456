package plugin.siren.API;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.player.pages.CustomUIPage;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.UI.CultivationNav;

/**
 * The plugin's public face for add-ons: registries and lookups.
 */
public final class CultivationAPI {

    /**
     * Keyed by page key, so a later page with the same key overwrites the earlier one.
     */
    private static final Map<String, CultivationMenuPage> MENU_PAGES = new ConcurrentHashMap<>();
    private static final Map<String, CultivationTitle> TITLES = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList, so it is read and written only inside the synchronized title methods. It
     * holds each key once, in the order the key was first registered.
     */
    private static final List<String> TITLE_ORDER = new ArrayList<>();
    private static final Map<String, UpdateCheck> UPDATE_CHECKS = new ConcurrentHashMap<>();
    private static final Map<String, BuildCheck> BUILD_CHECKS = new ConcurrentHashMap<>();
    /**
     * Volatile so a theme set on one thread is seen by readers on others without locking.
     */
    @Nullable
    private static volatile CultivationPalette palette;
    private static volatile ProgressionProvider progressionProvider;

    private static final List<SectBanner> SECT_BANNERS = new CopyOnWriteArrayList<>();
    private static final Map<String, SectBanner> SECT_BANNERS_BY_KEY = new ConcurrentHashMap<>();

    private CultivationAPI() {
    }

    /** How many cultivation profiles a player may hold at once, a test copy included. */
    public static int getMaxProfiles() {
        // Read from config on every call, so a config reload takes effect at once.
        return Cultivation.getCultivationConfig().get().getMaxProfiles();
    }

    /** Null unless an add-on installed one. */
    @Nullable
    public static ProgressionProvider getProgressionProvider() {
        return progressionProvider;
    }

    public static void setProgressionProvider(@Nullable ProgressionProvider provider) {
        progressionProvider = provider;
    }

    /** Registers a menu page; a page with the same key replaces the earlier one. */
    public static void registerMenuPage(@Nonnull CultivationMenuPage page) {
        MENU_PAGES.put(page.getKey(), page);
    }

    /** Every registered menu page in sort order. */
    @Nonnull
    public static List<CultivationMenuPage> getMenuPages() {
        List<CultivationMenuPage> pages = new ArrayList<>(MENU_PAGES.values());
        // The sort is stable, but pages with equal sort orders come out of the map in no defined
        // order. Give pages distinct sort orders to fix their places.
        pages.sort(Comparator.comparingInt(CultivationMenuPage::getSortOrder));
        return pages;
    }

    @Nullable
    public static CultivationMenuPage getMenuPage(@Nonnull String key) {
        return MENU_PAGES.get(key);
    }

    /** Opens a page a menu entry built, in place of the player's current page. */
    public static void openMenuPage(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull CustomUIPage page) {
        CultivationNav.openCustomPage(store, ref, page);
    }

    /** Sets the theme every player's menu uses; null restores the built-in documents. */
    public static void setPalette(@Nullable CultivationPalette theme) {
        palette = theme;
    }

    /** The viewer's menu theme; null for the built-in documents. */
    @Nullable
    public static CultivationPalette getPalette(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        // Every viewer currently gets the same global theme, whatever store and ref are passed.
        return palette;
    }

    /** The document to append for {@code uiPath} under {@code theme}. */
    @Nonnull
    public static String document(@Nullable CultivationPalette theme, @Nonnull String uiPath) {
        // Example: a null theme yields uiPath unchanged; a theme naming uiPath yields its own
        // document.
        return theme == null ? uiPath : theme.document(uiPath);
    }

    /** Registers a title; a title with the same key replaces the earlier one in its place. */
    public static synchronized void registerTitle(@Nonnull CultivationTitle title) {
        // put returns null only for a new key, so a replacement keeps its first position in
        // TITLE_ORDER.
        if (TITLES.put(title.getKey(), title) == null) TITLE_ORDER.add(title.getKey());
    }

    /** Every title, section by section in the order each section first registered, so sections stay together. */
    @Nonnull
    public static synchronized List<CultivationTitle> getTitles() {
        List<CultivationTitle> titles = new ArrayList<>();
        List<String> sections = new ArrayList<>();
        // Example: A(s1), B(s2), C(s1) registered in that order gives A, C, B. Titles with a null
        // section form one group too, because contains and Objects.equals both accept null.
        for (String key : TITLE_ORDER) {
            String section = TITLES.get(key).getSectionKey();
            if (sections.contains(section)) continue;
            sections.add(section);
            for (String other : TITLE_ORDER) {
                if (Objects.equals(TITLES.get(other).getSectionKey(), section)) titles.add(TITLES.get(other));
            }
        }
        return titles;
    }

    @Nullable
    public static CultivationTitle getTitle(@Nullable String key) {
        return key == null ? null : TITLES.get(key);
    }

    /** Registers a mod's update check; one per mod id. */
    public static void registerUpdateCheck(@Nonnull UpdateCheck check) {
        UPDATE_CHECKS.put(check.getModId(), check);
    }

    /** The registered update checks; none while update checks are turned off. */
    @Nonnull
    public static List<UpdateCheck> getUpdateChecks() {
        // The flag is read on each call, so registrations made while checks are off still show
        // once checks are turned back on. The returned list is a snapshot.
        return Cultivation.getUpdateConfig().get().isUpdateCheckEnabled() ? List.copyOf(UPDATE_CHECKS.values()) : List.of();
    }

    /** Registers a mod's build verdict; one per mod id. */
    public static void registerBuildCheck(@Nonnull BuildCheck check) {
        BUILD_CHECKS.put(check.getModId(), check);
    }

    @Nonnull
    public static List<BuildCheck> getBuildChecks() {
        return List.copyOf(BUILD_CHECKS.values());
    }

    /** Registers a sect banner; a banner with the same key replaces the earlier one. */
    public static synchronized void registerSectBanner(@Nonnull SectBanner banner) {
        // Synchronized so the list and the key map always hold the same banners. A replacement is
        // removed and re-appended, so it moves to the end of registration order; titles, by
        // contrast, keep their place.
        SectBanner previous = SECT_BANNERS_BY_KEY.put(banner.getKey(), banner);
        if (previous != null) SECT_BANNERS.remove(previous);
        SECT_BANNERS.add(banner);
    }

    /** Every registered banner, in registration order. */
    @Nonnull
    public static List<SectBanner> getSectBanners() {
        // A snapshot; later registrations do not change the returned list.
        return List.copyOf(SECT_BANNERS);
    }

    /** The banner with exactly this key; null for an unknown or blank key. */
    @Nullable
    public static SectBanner getSectBanner(@Nullable String key) {
        return key == null ? null : SECT_BANNERS_BY_KEY.get(key);
    }
}
