/*
 * Lets a sect member list the banners they may fly and set or clear the sect's banner. The bare
 * command and the set subcommand both look up the caller's sect through SectManager and stop with
 * a NOT_IN_SECT error when there is none. Listing and resolving read the same banner list from
 * CultivationAPI and filter it with isAvailableTo, so a player can only see or pick banners they
 * may fly. Every change goes through apply, which hands a key to SectManager.setBanner and sends
 * the prepared success message only when that call returns SUCCESS.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.SectBanner;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * {@code /sect banner} — set your sect's banner. Only banners this player may fly are offered.
 * The bare form lists them, marking the sect's current one.
 */
public class SectBannerCmd extends AbstractPlayerCommand {

    public SectBannerCmd() {
        super("banner", "server.commands.sect.banner.desc");
        addSubCommand(new SetCmd());
        requirePermission("cultivation.sect");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // The bare form only lists banners. Changing the banner is left to the set subcommand.
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        if (sect == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
            return;
        }
        sendList(playerRef, sect);
    }

    /** {@code /sect banner set <key|none|clear>} — fly a banner by its key, or {@code none}/{@code clear} to clear. */
    private static final class SetCmd extends AbstractPlayerCommand {

        private final RequiredArg<String> bannerArg =
            withRequiredArg("banner", "server.commands.sect.banner.arg.desc", ArgTypes.STRING);

        private SetCmd() {
            super("set", "server.commands.sect.banner.set.desc");
            requirePermission("cultivation.sect");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            Sect sect = SectManager.getSectOf(playerRef.getUuid());
            if (sect == null) {
                SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
                return;
            }
            // The argument is trimmed before any matching, so " None " still counts as a clear
            // request. The none and clear checks ignore case.
            String requested = bannerArg.get(commandContext).trim();
            if (requested.equalsIgnoreCase("none") || requested.equalsIgnoreCase("clear")) {
                // Clearing passes an empty key through apply. The cleared message is shown only if
                // SectManager accepts the change.
                apply(playerRef, "", Text.of("server.commands.sect.banner.playerMsg.cleared"));
                return;
            }
            // Null covers both a key that does not exist and a banner the player may not fly, so
            // the player gets the same unknown-banner reply in either case.
            SectBanner banner = resolve(playerRef, requested);
            if (banner == null) {
                // The reply echoes the trimmed text the player typed, as a raw message rather than
                // a translation.
                playerRef.sendMessage(Text.of("server.commands.sect.banner.playerMsg.unknown")
                    .param("banner", Message.raw(requested)));
                return;
            }
            // The banner's own key is stored, not the typed text. For example, typing "LOTUS" for
            // a banner keyed "mod:lotus" stores "mod:lotus".
            apply(playerRef, banner.getKey(),
                Text.of("server.commands.sect.banner.playerMsg.set").param("banner", banner.getName()));
        }
    }

    private static void apply(@Nonnull PlayerRef playerRef, @Nonnull String key, @Nonnull Message success) {
        // Whether the change is allowed is decided entirely by SectManager. Any non-SUCCESS result
        // is reported through SectMessages and suppresses the success message.
        SectManager.Result result = SectManager.setBanner(playerRef.getUuid(), key);
        if (result != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, result);
            return;
        }
        playerRef.sendMessage(success);
    }

    /**
     * Resolves a banner the player may fly by its exact key first, then by the part of the key after
     * the colon. Returns null when none matches.
     */
    private static SectBanner resolve(@Nonnull PlayerRef playerRef, @Nonnull String requested) {
        // The list is fetched once, so both passes search the same snapshot.
        List<SectBanner> banners = CultivationAPI.getSectBanners();
        // Matching ignores case, and a banner the player may not fly is skipped even when its key
        // matches. That lets a later short-name match on another banner win.
        for (SectBanner banner : banners) {
            // An exact key match takes precedence over a short-name match.
            if (banner.getKey().equalsIgnoreCase(requested) && banner.isAvailableTo(playerRef)) return banner;
        }
        for (SectBanner banner : banners) {
            // For a key such as "mod:lotus" the bare name is "lotus", so "lotus" or "LOTUS"
            // resolves here. A key without a colon is compared whole, which repeats the first
            // pass.
            int colon = banner.getKey().indexOf(':');
            String bare = colon < 0 ? banner.getKey() : banner.getKey().substring(colon + 1);
            if (bare.equalsIgnoreCase(requested) && banner.isAvailableTo(playerRef)) return banner;
        }
        return null;
    }

    /** Lists every banner the player may fly with its key, marking the sect's current one. */
    private static void sendList(@Nonnull PlayerRef playerRef, @Nonnull Sect sect) {
        // The current id is compared with equals, which is case-sensitive, unlike the
        // case-insensitive lookup in resolve.
        String current = sect.getBannerId();
        playerRef.sendMessage(Text.of("server.commands.sect.banner.playerMsg.listHeader"));
        // Tracks whether any banner passed the availability filter. The empty-list message
        // therefore also covers a banner list that has entries, none of which this player may fly.
        boolean anyFlyable = false;
        for (SectBanner banner : CultivationAPI.getSectBanners()) {
            if (!banner.isAvailableTo(playerRef)) continue;
            anyFlyable = true;
            // Each entry shows the banner's name and its key, so the player can see the exact text
            // to type after set.
            playerRef.sendMessage(Text.of(banner.getKey().equals(current)
                    ? "server.commands.sect.banner.playerMsg.listCurrent" : "server.commands.sect.banner.playerMsg.listEntry")
                .param("banner", banner.getName())
                .param("id", Message.raw(banner.getKey())));
        }
        if (!anyFlyable) {
            playerRef.sendMessage(Text.of("server.commands.sect.banner.playerMsg.listEmpty"));
        }
    }
}
