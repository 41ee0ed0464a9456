package plugin.siren.API;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.Text;

/**
 * A banner design a sect may fly. Keys are namespaced ({@code ns:name}); the name is a lang key.
 * The banner's particle is the hall beacon's template and its swatch (0xRRGGBB) tints the hall's
 * map marker. A banner with a permission is only offered to players holding it.
 */
public class SectBanner {

    /**
     * Namespaced key, unique per banner; registering the same key again replaces the banner.
     */
    private final String key;
    private final String nameKey;
    private final String particleId;
    /**
     * Packed 0xRRGGBB. Example: 0xD5433A is red 0xD5, green 0x43, blue 0x3A.
     */
    private final int swatch;
    @Nullable
    private final String permission;

    public SectBanner(@Nonnull String key, @Nonnull String nameKey, @Nonnull String particleId, int swatch,
                      @Nullable String permission) {
        this.key = key;
        this.nameKey = nameKey;
        this.particleId = particleId;
        this.swatch = swatch;
        this.permission = permission;
    }

    /** Registers the plugin's own banners. */
    public static void registerBuiltins() {
        CultivationAPI.registerSectBanner(new SectBanner("cultivation:azure_dragon",
                "server.cultivation.sect.banner.azureDragon", "Cultivation_BannerAzureDragon", 0x3A7BD5, null));
        CultivationAPI.registerSectBanner(new SectBanner("cultivation:vermilion_bird",
                "server.cultivation.sect.banner.vermilionBird", "Cultivation_BannerVermilionBird", 0xD5433A, null));
        CultivationAPI.registerSectBanner(new SectBanner("cultivation:white_tiger",
                "server.cultivation.sect.banner.whiteTiger", "Cultivation_BannerWhiteTiger", 0xE8E8E8, null));
        // The only built-in banner with a permission, so only players holding it are offered this
        // one.
        CultivationAPI.registerSectBanner(new SectBanner("cultivation:golden_qilin",
                "server.cultivation.sect.banner.goldenQilin", "Cultivation_BannerGoldenQilin", 0xE0B530,
                "cultivation.sect.banner.qilin"));
    }

    public String getKey() { return key; }

    public Message getName() { return Text.of(nameKey); }

    public String getParticleId() { return particleId; }

    public int getSwatch() { return swatch; }

    public boolean isAvailableTo(@Nonnull PlayerRef playerRef) {
        return permission == null || playerRef.hasPermission(permission);
    }
}
