package plugin.siren.API;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;

/** The plugin's public entry point for add-ons. */
public final class CultivationAPI {

    private static volatile ProgressionProvider progressionProvider;

    private static final List<SectBanner> SECT_BANNERS = new CopyOnWriteArrayList<>();
    private static final Map<String, SectBanner> SECT_BANNERS_BY_KEY = new ConcurrentHashMap<>();

    private CultivationAPI() {}

    /** How many cultivation profiles a player may hold at once, a test copy included. */
    public static int getMaxProfiles() {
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

    /** Registers a sect banner; a banner with the same key replaces the earlier one. */
    public static synchronized void registerSectBanner(@Nonnull SectBanner banner) {
        SectBanner previous = SECT_BANNERS_BY_KEY.put(banner.getKey(), banner);
        if (previous != null) SECT_BANNERS.remove(previous);
        SECT_BANNERS.add(banner);
    }

    /** Every registered banner, in registration order. */
    @Nonnull
    public static List<SectBanner> getSectBanners() {
        return List.copyOf(SECT_BANNERS);
    }

    /** The banner with exactly this key; null for an unknown or blank key. */
    @Nullable
    public static SectBanner getSectBanner(@Nullable String key) {
        return key == null ? null : SECT_BANNERS_BY_KEY.get(key);
    }
}
