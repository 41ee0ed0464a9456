/*
 * Lists the spirit beast's known arts and triggers one of them by name. The bare command shows
 * each known art with a cooldown status, and the use subcommand fires a single art. Both paths
 * first run the same three guards, in order: the art feature must be enabled, the player must have
 * a beast, and the beast's species must resolve to non-null. Use then adds more checks (command
 * use allowed, beast summoned, name resolved to a known art, cooldown elapsed) before calling
 * BeastArtManager.perform. Player state is read from the SpiritBeastComponent that
 * BeastManager.getOrCreate returns on each call, and nothing is kept on the command between calls.
 */
package plugin.siren.Commands.Cultivation.Beast;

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

import plugin.siren.ECS.Beast.BeastArt;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.Utils.Beast.BeastArtManager;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastSpecies;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation beast art} — lists the beast's known arts and triggers them
 * on command.
 */
public class BeastArtCmd extends AbstractPlayerCommand {

    /**
     * Registers the command as "art" with the alias "arts" and attaches the use subcommand, so
     * "art use <name>" goes to UseCmd while a bare "art" runs execute below.
     */
    public BeastArtCmd() {
        super("art", "server.commands.cultivation.beast.art.desc");
        addAliases("arts");
        addSubCommand(new UseCmd());

        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext context,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // The feature flag is checked before the component is looked up, so a disabled feature
        // produces only the disabled notice.
        if (!BeastArtManager.isEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.disabled"));
            return;
        }

        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        if (!beast.hasBeast()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.none"));
            return;
        }

        // A beast can be present while its species lookup yields null; the listing needs the
        // species to work out which arts are known.
        BeastSpecies species = BeastManager.getSpecies(beast);
        if (species == null) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.speciesGone"));
            return;
        }

        // Listing checks only isEnabled, so it still works when isCommandAllowed is false and use
        // is refused.
        listArts(playerRef, beast, species);
    }

    // --- Use ----------------------------------------------------------------

    private static final class UseCmd extends AbstractPlayerCommand {

        /**
         * Required string argument; its text is handed unchanged to resolveKnown, which decides
         * whether it matches a known art.
         */
        private final RequiredArg<String> nameArg = withRequiredArg("name",
                "server.commands.cultivation.beast.art.arg.name.desc", ArgTypes.STRING);

        private UseCmd() {
            super("use", "server.commands.cultivation.beast.art.use.desc");
            requirePermission("cultivation");
            setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext context,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            if (!BeastArtManager.isEnabled()) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.disabled"));
                return;
            }

            SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
            if (!beast.hasBeast()) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.none"));
                return;
            }

            BeastSpecies species = BeastManager.getSpecies(beast);
            if (species == null) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.speciesGone"));
                return;
            }

            String name = nameArg.get(context);

            // This flag is separate from isEnabled: arts can stay enabled while triggering them by
            // command is turned off.
            if (!BeastArtManager.isCommandAllowed()) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.notCommandable"));
                return;
            }

            // Only a summoned beast can perform an art, and this check comes after the
            // command-allowed check, so that notice takes precedence.
            if (!beast.isSummoned()) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.notSummoned"));
                return;
            }

            // A null result covers any name that does not match an art this beast knows for its
            // species, and the reply names the beast.
            BeastArt art = BeastArtManager.resolveKnown(beast, species, name);
            if (art == null) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.unknown")
                        .param("beast", BeastManager.nameOf(beast)));
                return;
            }

            // The remaining seconds are rounded and floored at 1, so 0.3 s left is shown as 1
            // rather than 0, and 2.5 s is shown as 3 because Math.round rounds halves up.
            float remaining = BeastArtManager.getCooldownRemaining(beast, art);
            if (remaining > 0f) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.onCooldown")
                        .param("art", art.toNameMessage())
                        .param("seconds", String.valueOf(Math.max(1, Math.round(remaining)))));
                return;
            }

            // A false result from perform gets the generic blocked notice, and on success this
            // command sends no message of its own.
            if (!BeastArtManager.perform(store, ref, beast, art, playerRef, true)) {
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.blocked"));
            }
        }
    }

    // --- List ---------------------------------------------------------------

    /**
     * Lists the beast's known arts, each with its cooldown status.
     */
    private static void listArts(@Nonnull PlayerRef playerRef,
                                 @Nonnull SpiritBeastComponent beast,
                                 @Nonnull BeastSpecies species) {
        // An empty list produces a single notice naming the beast. Otherwise a header is sent,
        // followed by one entry per art in the order the list gives.
        List<BeastArt> arts = BeastArtManager.getKnownArts(beast, species);
        if (arts.isEmpty()) {
            playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.listEmpty")
                    .param("beast", BeastManager.nameOf(beast)));
            return;
        }

        playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.listHeader")
                .param("beast", BeastManager.nameOf(beast)));
        for (BeastArt art : arts) {
            float remaining = BeastArtManager.getCooldownRemaining(beast, art);
            // The same rounding as the use path applies here, so the list and a refused use report
            // the same number of seconds.
            Message status = remaining > 0f
                    ? Text.of("server.cultivation.beast.art.status.cooldown")
                            .param("seconds", String.valueOf(Math.max(1, Math.round(remaining))))
                    : Text.of("server.cultivation.beast.art.status.ready");

            // Each entry carries the art's id alongside its display name and its ready or cooldown
            // status.
            playerRef.sendMessage(Text.of("server.cultivation.beast.art.playerMsg.listEntry")
                    .param("art", art.toNameMessage())
                    .param("id", art.getId())
                    .param("status", status));
        }
    }
}
