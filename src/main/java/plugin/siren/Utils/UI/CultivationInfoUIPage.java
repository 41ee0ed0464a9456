package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.plugin.PluginBase;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.BuildCheck;
import plugin.siren.API.BuildStatus;
import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationPalette;
import plugin.siren.API.UpdateCheck;
import plugin.siren.Cultivation;
import plugin.siren.Utils.Text;

/**
 * Info page listing the mod family. Per mod it shows whether it is installed, its
 * version, the build verdict from {@link BuildCheck} and, when an update check is
 * registered, its freshness; absent mods get an install link where one exists.
 */
public class CultivationInfoUIPage extends InteractiveCustomUIPage<CultivationInfoUIPage.InfoEventData> {

    /** A family member. {@code pluginId} is the engine identity used for the installed
     * lookup; {@code modId} matches the update and build checks; a null
     * {@code installUrl} shows a "coming soon" card with no link; {@code patreon}
     * selects the Patreon wording for the status and link. */
    private record FamilyMod(@Nonnull String pluginId, @Nonnull String modId,
                             @Nonnull String displayName, @Nonnull String descriptionKey,
                             @Nullable String installUrl, boolean patreon) {}

    /**
     * List order is display order, and it also fixes each card's index in #ModList.
     */
    private static final List<FamilyMod> FAMILY = List.of(
            new FamilyMod("Siren:Cultivation", "Cultivation", "Cultivation",
                    "server.customUI.cultivation.info.descCultivation",
                    "https://mods.example/", false),
            new FamilyMod("Siren:CultivationJadeSlip", "CultivationJadeSlip", "Cultivation: Jade Slip",
                    "server.customUI.cultivation.info.descJadeSlip",
                    "https://membership.example", true),
            new FamilyMod("Siren:SoulRings", "SoulRings", "Cultivation: Soul Rings",
                    "server.customUI.cultivation.info.descSoulRings",
                    null, false));

    public CultivationInfoUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, InfoEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        CultivationPalette palette = CultivationAPI.getPalette(store, ref);
        commandBuilder.append(CultivationAPI.document(palette, DOCUMENT_PATH));

        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        // The nav bar is skipped for a missing or invalid viewer, but the rest of the page still
        // builds.
        if (viewer != null && viewer.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, viewer, "info", palette);
        }
        // A missing or invalid viewer is treated as a non-admin, so no update button is shown.
        boolean admin = viewer != null && viewer.isValid() && viewer.hasPermission("cultivation.admin");

        // The intro text depends on whether update checks are enabled.
        boolean checksOn = Cultivation.getUpdateConfig().get().isUpdateCheckEnabled();
        commandBuilder.set("#IntroLabel.TextSpans",
                Text.of(checksOn
                        ? "server.customUI.cultivation.info.intro"
                        : "server.customUI.cultivation.info.introChecksOff").color(PARCHMENT_DIM));

        // Instance the shared card shell per mod, in family order, then populate it
        // through its indexed selector.
        String cardDocument = CultivationAPI.document(palette, CARD_DOCUMENT_PATH);
        int index = 0;
        for (FamilyMod mod : FAMILY) {
            commandBuilder.append("#ModList", cardDocument);
            // The index counts appended cards, so the selector only finds the right card while
            // #ModList holds nothing but these. With three mods the cards are #ModList[0] to
            // #ModList[2].
            buildCard(commandBuilder, eventBuilder, "#ModList[" + index + "] #Card", mod, admin);
            index++;
        }
    }

    /**
     * Fills one card: name and description always, then either the absent-mod or the
     * installed-mod details.
     */
    private static void buildCard(@Nonnull UICommandBuilder commandBuilder,
                                  @Nonnull UIEventBuilder eventBuilder,
                                  @Nonnull String card, @Nonnull FamilyMod mod, boolean admin) {
        commandBuilder.set(card + " #NameLabel.Text", mod.displayName());
        commandBuilder.set(card + " #DescriptionLabel.TextSpans",
                Text.of(mod.descriptionKey()).color(PARCHMENT_DIM));

        // An uninstalled mod never consults update or build checks, even when some are registered.
        if (!isInstalled(mod)) {
            buildAbsentCard(commandBuilder, eventBuilder, card, mod);
            return;
        }
        buildInstalledCard(commandBuilder, eventBuilder, card, mod, admin);
    }

    /** A card for a mod the server does not have: no version, no build line — just the
     * status and, when an install URL exists, the link button. */
    private static void buildAbsentCard(@Nonnull UICommandBuilder commandBuilder,
                                        @Nonnull UIEventBuilder eventBuilder,
                                        @Nonnull String card, @Nonnull FamilyMod mod) {
        commandBuilder.set(card + " #VersionLabel.TextSpans",
                Text.of("server.customUI.cultivation.info.notInstalled").color(PARCHMENT_DIM));
        commandBuilder.set(card + " #BuildLabel.Visible", false);
        // With no install URL no button is bound, and sendLink also refuses to send for such a
        // mod.
        if (mod.installUrl() == null) {
            commandBuilder.set(card + " #StatusLabel.TextSpans",
                    Text.of("server.customUI.cultivation.info.comingSoon").color(GOLD));
        } else {
            commandBuilder.set(card + " #StatusLabel.TextSpans",
                    mod.patreon()
                            ? Text.of("server.customUI.cultivation.info.availablePatreon").color(GOLD)
                            : Text.of("server.customUI.cultivation.info.available").color(PARCHMENT));
            showAction(commandBuilder, eventBuilder, card, mod, mod.patreon()
                    ? "server.customUI.cultivation.info.patreonButton"
                    : "server.customUI.cultivation.info.getButton");
        }
    }

    /** A card for an installed mod: its version, build verdict and, when an update check
     * exists, the freshness line — with an update button for admins when one is available. */
    private static void buildInstalledCard(@Nonnull UICommandBuilder commandBuilder,
                                           @Nonnull UIEventBuilder eventBuilder,
                                           @Nonnull String card, @Nonnull FamilyMod mod, boolean admin) {
        UpdateCheck update = findUpdateCheck(mod.modId());
        BuildCheck build = findBuildCheck(mod.modId());

        // Version: the update check's current version when present, otherwise the manifest.
        String version = update != null ? update.getCurrentVersion() : installedVersion(mod);
        // A null version from either source is shown as "?".
        commandBuilder.set(card + " #VersionLabel.TextSpans",
                Text.of("server.customUI.cultivation.info.version")
                        .param("version", version == null ? "?" : version).color(PARCHMENT));

        commandBuilder.set(card + " #BuildLabel.TextSpans", buildLine(build));

        // Without an update check the status line is hidden, and the version comes from the
        // manifest.
        if (update == null) {
            // No update check registered for this mod.
            commandBuilder.set(card + " #StatusLabel.Visible", false);
        } else if (!update.isUpdateAvailable()) {
            // A known latest version means it was checked and is current.
            boolean checked = update.getLatestVersion() != null;
            commandBuilder.set(card + " #StatusLabel.TextSpans",
                    checked
                            ? Text.of("server.customUI.cultivation.info.upToDate").color(JADE)
                            : Text.of("server.customUI.cultivation.info.notChecked").color(PARCHMENT_DIM));
        } else {
            commandBuilder.set(card + " #StatusLabel.TextSpans",
                    Text.of("server.customUI.cultivation.info.outdated")
                            .param("latest", String.valueOf(update.getLatestVersion())).color(GOLD));
            // The update button is admin-only.
            if (admin && update.getDownloadUrl() != null) {
                showAction(commandBuilder, eventBuilder, card, mod, "server.customUI.cultivation.info.updateButton");
            }
        }
    }

    /** The card's build line — the build verdict, in its palette tone. */
    @Nonnull
    private static Message buildLine(@Nullable BuildCheck build) {
        // A mod without a registered build check reads as unverified.
        BuildStatus status = build == null ? BuildStatus.UNKNOWN : build.getStatus();
        // The switch has no default, so a new BuildStatus constant fails to compile until it gets
        // a case here.
        return switch (status) {
            case OFFICIAL -> Text.of("server.customUI.cultivation.info.buildOfficial").color(JADE);
            case UNOFFICIAL -> Text.of("server.customUI.cultivation.info.buildUnofficial").color(CRIMSON);
            case UNKNOWN -> Text.of("server.customUI.cultivation.info.buildUnverified").color(PARCHMENT_DIM);
        };
    }

    /** Reveals a card's action spacer and button with the given label key, and binds the
     * button to a "link" event for {@code mod}. */
    private static void showAction(@Nonnull UICommandBuilder commandBuilder,
                                   @Nonnull UIEventBuilder eventBuilder,
                                   @Nonnull String card, @Nonnull FamilyMod mod,
                                   @Nonnull String labelKey) {
        // This is the only place that makes the action spacer and button visible.
        commandBuilder.set(card + " #ActionSpacer.Visible", true);
        commandBuilder.set(card + " #ActionButton.Visible", true);
        commandBuilder.set(card + " #ActionButton.Text", Text.of(labelKey));
        // The event carries the mod id, not the plugin id, and handleDataEvent looks the mod up by
        // it.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, card + " #ActionButton",
                new EventData().append(InfoEventData.KEY_ACTION, "link").append(InfoEventData.KEY_MOD, mod.modId()));
    }

    /** Whether the plugin is loaded by the engine's plugin manager. */
    private static boolean isInstalled(@Nonnull FamilyMod mod) {
        // Any failure, including a malformed plugin id, counts as not installed, and the mod gets
        // the absent card.
        try {
            return HytaleServer.get().getPluginManager()
                    .getPlugin(PluginIdentifier.fromString(mod.pluginId())) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The plugin's manifest version, or null when it is absent or cannot be read. */
    @Nullable
    private static String installedVersion(@Nonnull FamilyMod mod) {
        // Any failure yields null, which the card shows as "?".
        try {
            PluginBase plugin = HytaleServer.get().getPluginManager()
                    .getPlugin(PluginIdentifier.fromString(mod.pluginId()));
            return plugin == null ? null : plugin.getManifest().getVersion().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The registered update check for one mod, or null when there is none. */
    @Nullable
    private static UpdateCheck findUpdateCheck(@Nonnull String modId) {
        // The first check with a matching mod id wins, and later duplicates are never used.
        for (UpdateCheck check : CultivationAPI.getUpdateChecks()) {
            if (check.getModId().equals(modId)) {
                return check;
            }
        }
        return null;
    }

    /** The registered build check for one mod, or null when there is none. */
    @Nullable
    private static BuildCheck findBuildCheck(@Nonnull String modId) {
        // As with update checks, the first matching build check wins.
        for (BuildCheck check : CultivationAPI.getBuildChecks()) {
            if (check.getModId().equals(modId)) {
                return check;
            }
        }
        return null;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull InfoEventData data) {
        // A navigation event wins over any action in the same payload.
        if (data.nav != null) {
            PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) {
                CultivationNav.open(store, ref, navPlayerRef, data.nav);
            }
            return;
        }
        // A card's action button: send the link for the mod named in data.mod.
        if (!"link".equals(data.action) || data.mod == null) {
            return;
        }
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) {
            return;
        }
        // The mod id from the event is matched against FAMILY, so ids outside this list send
        // nothing.
        FamilyMod mod = null;
        for (FamilyMod candidate : FAMILY) {
            if (candidate.modId().equals(data.mod)) {
                mod = candidate;
                break;
            }
        }
        if (mod == null) {
            return;
        }
        sendLink(playerRef, mod);
    }

    /**
     * Sends the download link for {@code mod} to the player's chat: for an outdated mod,
     * its update link (admins only); otherwise its install or Patreon link, but only when
     * the mod has an install URL and is not installed.
     */
    private static void sendLink(@Nonnull PlayerRef playerRef, @Nonnull FamilyMod mod) {
        UpdateCheck update = findUpdateCheck(mod.modId());
        boolean outdated = update != null && update.isUpdateAvailable();
        // An outdated mod never falls through to the install link. A non-admin or a missing
        // download URL ends here with nothing sent.
        if (outdated) {
            // The update link is admin-only, like the card's update button.
            if (!playerRef.hasPermission("cultivation.admin")) {
                return;
            }
            String downloadUrl = update.getDownloadUrl();
            if (downloadUrl == null) {
                return;
            }
            playerRef.sendMessage(Message.join(
                    Text.of("server.cultivation.info.playerMsg.updateLink")
                            .param("mod", mod.displayName())
                            .param("current", update.getCurrentVersion())
                            .param("latest", String.valueOf(update.getLatestVersion()))
                            .color(GOLD),
                    Text.of("server.cultivation.update.playerMsg.downloadSuffix")
                            .color(GOLD).link(downloadUrl)));
            return;
        }
        // Nothing to send for an installed mod or one without an install URL.
        if (mod.installUrl() == null || isInstalled(mod)) {
            return;
        }
        // The Patreon flag only changes the wording; the link is the same install URL either way.
        playerRef.sendMessage(Message.join(
                Text.of(mod.patreon()
                                ? "server.cultivation.info.playerMsg.patreonLink"
                                : "server.cultivation.info.playerMsg.installLink")
                        .param("mod", mod.displayName()).color(GOLD),
                Text.of("server.cultivation.update.playerMsg.downloadSuffix")
                        .color(GOLD).link(mod.installUrl())));
    }

    /** Page document, resolved against the viewer's palette. */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationInfoPage.ui";

    /** Shared per-mod card, appended once per family member into the page's #ModList. */
    private static final String CARD_DOCUMENT_PATH = "Pages/Cultivation/InfoModCard.ui";

    // Text tones used on the cards.
    private static final String JADE = "#5FBFA0";
    private static final String CRIMSON = "#D65C5C";
    private static final String GOLD = "#F6D77B";
    private static final String PARCHMENT = "#E4D6B0";
    private static final String PARCHMENT_DIM = "#B9A97E";

    public static class InfoEventData {
        /** Event-data keys shared by the codec and the event bindings. */
        static final String KEY_ACTION = "Action";
        /**
         * These names are shared by CODEC and showAction's binding, so renaming one here changes
         * both.
         */
        static final String KEY_MOD = "Mod";

        public static final BuilderCodec<InfoEventData> CODEC =
                BuilderCodec.builder(InfoEventData.class, InfoEventData::new)
                        .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING), (e, s) -> e.action = s, e -> e.action)
                        .addField(new KeyedCodec<>(KEY_MOD, Codec.STRING), (e, s) -> e.mod = s, e -> e.mod)
                        .addField(new KeyedCodec<>("Nav", Codec.STRING), (e, s) -> e.nav = s, e -> e.nav)
                        .build();
        /**
         * handleDataEvent treats each of these fields as possibly null.
         */
        private String action;
        private String mod;
        private String nav;
    }
}
