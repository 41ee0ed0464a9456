/*
 * Turns the player's beast into a mount. It asks BeastMountManager for a block reason, fires the
 * pre-mount event, dismisses the current beast and requests the mount spawn, then finishes in a
 * callback. The callback receives the spawned entity reference, or null if nothing spawned. On
 * success it stores that reference on the beast component, tells the player and fires the
 * post-mount event. The dismiss comes before the spawn request, so a null result leaves the beast
 * dismissed, with no mount tracked.
 */
package plugin.siren.Commands.Cultivation.Beast;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.API.BeastEvents;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Beast.BeastMountManager;
import plugin.siren.Utils.Config.BeastSpecies;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation beast mount} — dismisses the summoned beast and summons it
 * as a mount in its place.
 */
public class BeastMountCmd extends AbstractPlayerCommand {

    /**
     * Registered as "mount" with the alias "ride".
     */
    public BeastMountCmd() {
        super("mount", "server.commands.cultivation.beast.mount.desc");
        addAliases("ride");

        requirePermission("cultivation");
        setPermissionGroups("hytale:None");
    }

    @Override
    protected void execute(@Nonnull CommandContext context,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        SpiritBeastComponent beast = BeastManager.getOrCreate(store, ref);
        // The species may be null here; it is passed as is to getBlockReason, whose result decides
        // whether the command goes on.
        BeastSpecies species = BeastManager.getSpecies(beast);

        // The result is a translation key for the refusal message, or null when mounting may
        // proceed.
        String blocked = BeastMountManager.getBlockReason(beast, species);
        if (blocked != null) {
            // With a null species the key is sent without parameters, because no mount realm can
            // be looked up. Otherwise the beast's name and the realm from species.getMountRealm
            // are filled in.
            playerRef.sendMessage(species == null
                    ? Text.of(blocked)
                    : Text.of(blocked)
                            .param("beast", BeastManager.nameOf(beast))
                            .param("realm", Text.of(CultivationRealm.get(species.getMountRealm())
                                    .getTranslationKey())));
            return;
        }

        // Checked before the beast is dismissed, so a refused request leaves it in place
        if (!BeastEvents.firePreBeastMount(
                new BeastEvents.PreBeastMountEvent(ref, playerRef, beast, species))) {
            // Unlike the dismiss command, a veto here tells the player with the blocked notice.
            playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.blocked"));
            return;
        }

        BeastManager.dismiss(store, beast);

        // All remaining work sits in the callback, because only the callback sees the resulting
        // mount reference.
        BeastMountManager.summonMount(store, ref, species, mountRef -> {
            if (mountRef == null) {
                // Nothing was spawned; report it rather than claim a mount
                playerRef.sendMessage(Text.of("server.cultivation.beast.playerMsg.summonFailed"));
                return;
            }

            // Track the mount as the beast's entity
            beast.setBeastRef(mountRef);

            playerRef.sendMessage(Text.of("server.cultivation.beast.mount.playerMsg.ready")
                    .param("beast", BeastManager.nameOf(beast)));

            // The post-mount event fires only after a non-null mount has been stored on the
            // component.
            BeastEvents.fireBeastMount(
                    new BeastEvents.BeastMountEvent(ref, playerRef, beast, species));
        });
    }
}
