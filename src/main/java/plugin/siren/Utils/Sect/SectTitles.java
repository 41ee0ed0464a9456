package plugin.siren.Utils.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.EventTitleUtil;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.SectEvents;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

/**
 * Centre-screen event titles for sect milestones (founding, joining, leaving,
 * being kicked, disbanding) and for crossing sect territory borders.
 *
 * <p>{@link #register()} subscribes to {@link SectEvents}; each milestone resolves
 * the player by UUID, shows the title if they are online and refreshes their HUD
 * on their world thread.
 */
public final class SectTitles {

    /** Milestone title hold time. */
    private static final float DURATION_SECONDS = 5.5f;

    /** Milestone title fade in / fade out. */
    private static final float FADE_SECONDS = 1.0f;

    /** Territory border title hold time. */
    private static final float BORDER_DURATION_SECONDS = 2.5f;

    /** Territory border title fade in / fade out. */
    private static final float BORDER_FADE_SECONDS = 0.4f;

    private SectTitles() {
    }

    /** Subscribes the four milestone listeners. */
    public static void register() {
        // Founding and joining show as major titles; leaving, kicks and disbanding below pass
        // false instead.
        SectEvents.onSectCreate(event ->
                show(event.leader(), Text.of("server.cultivation.sect.title.founded")
                        .param("sect", event.sect().getName()), event.sect(), true));
        SectEvents.onSectJoin(event ->
                show(event.player(), Text.of("server.cultivation.sect.title.joined")
                        .param("sect", event.sect().getName()), event.sect(), true));
        SectEvents.onSectLeave(event -> {
            // A kick gets its own line and no motto beneath it.
            boolean kicked = event.reason() == SectEvents.LeaveReason.KICKED;
            show(event.player(), Text.of(kicked
                            ? "server.cultivation.sect.title.kicked"
                            : "server.cultivation.sect.title.left")
                    .param("sect", event.sect().getName()), kicked ? null : event.sect(), false);
        });
        SectEvents.onSectDisband(event -> {
            // One title per former member; malformed UUIDs are skipped.
            Message primary = Text.of("server.cultivation.sect.title.disbanded")
                    .param("sect", event.sect().getName());
            // Offline members are skipped inside show, so they do not get this title.
            for (String uuidString : event.sect().getMemberUuids()) {
                // The try also covers show, so any IllegalArgumentException thrown from it is
                // dropped for that member alone and the loop carries on.
                try {
                    show(UUID.fromString(uuidString), primary, event.sect(), false);
                } catch (IllegalArgumentException ignored) {
                }
            }
        });
    }

    /** Shows one milestone title to {@code player} (no-op if they are offline), then
     * refreshes their HUD on their world thread. When {@code sect} is given, its motto
     * (or the no-motto text) is the secondary line; {@code null} leaves it empty. */
    private static void show(@Nonnull UUID player, @Nonnull Message primary, @Nullable Sect sect,
                             boolean major) {
        // An unknown UUID or an invalid reference makes the whole call a no-op, including the HUD
        // refresh.
        PlayerRef playerRef = Universe.get().getPlayer(player);
        if (playerRef == null || !playerRef.isValid()) {
            return;
        }
        // The title goes out before the HUD checks, so it still shows when the player has no live
        // entity, store or world.
        EventTitleUtil.showEventTitleToPlayer(playerRef, primary, secondary(sect), major,
                null, DURATION_SECONDS, FADE_SECONDS, FADE_SECONDS);
        // Redraw the HUD so sect changes show immediately; the component is read on the world thread.
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            return;
        }
        Store<EntityStore> store = ref.getStore();
        if (store == null) {
            return;
        }
        World world = store.getExternalData().getWorld();
        if (world == null) {
            return;
        }
        // The task runs later on the world thread, and the player may have left or the entity been
        // removed by then; this is why validity is checked again inside.
        world.execute(() -> {
            if (!ref.isValid() || !playerRef.isValid()) {
                return;
            }
            // A player without a cultivation component still gets the title but no HUD refresh.
            CultivationComponent cultivation = store.getComponent(ref,
                    CultivationComponent.getComponentType());
            if (cultivation != null) {
                CultivationManager.refreshHud(store, ref, cultivation);
            }
        });
    }

    /** A short border title when entering sect territory; members of the sect also
     * see its motto line. */
    public static void showTerritoryEntered(@Nonnull PlayerRef playerRef, @Nonnull Sect sect,
                                            boolean member) {
        // Non-members see only the name line; their secondary line is left empty.
        border(playerRef, Text.of(member
                        ? "server.cultivation.sect.title.territoryEnteredOwn"
                        : "server.cultivation.sect.title.territoryEntered")
                .param("sect", sect.getName()), member ? secondary(sect) : Message.empty());
    }

    /** A short border title when leaving sect territory; a generic line when the sect
     * is unknown. */
    public static void showTerritoryLeft(@Nonnull PlayerRef playerRef, @Nullable Sect sect) {
        border(playerRef, sect == null
                ? Text.of("server.cultivation.sect.title.territoryLeftUnknown")
                : Text.of("server.cultivation.sect.title.territoryLeft")
                        .param("sect", sect.getName()), Message.empty());
    }

    /** One territory title: validity check, then a non-major title with the border timings. */
    private static void border(@Nonnull PlayerRef playerRef, @Nonnull Message primary,
                               @Nonnull Message secondary) {
        // Border titles take the PlayerRef directly, with no lookup by UUID and no HUD refresh.
        if (!playerRef.isValid()) {
            return;
        }
        EventTitleUtil.showEventTitleToPlayer(playerRef, primary, secondary, false, null,
                BORDER_DURATION_SECONDS, BORDER_FADE_SECONDS, BORDER_FADE_SECONDS);
    }

    /** The secondary line for a sect: its motto, the no-motto text when the motto is
     * unset or blank, or an empty message when no sect was supplied. */
    @Nonnull
    private static Message secondary(@Nullable Sect sect) {
        if (sect == null) {
            return Message.empty();
        }
        String motto = sect.getMotto();
        // A whitespace-only motto counts as unset and gets the no-motto text.
        return motto == null || motto.isBlank() ? Text.of("server.cultivation.sect.title.noMotto")
                : Message.raw(motto);
    }
}
