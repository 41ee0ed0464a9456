package plugin.siren.Commands.Cultivation.Abode;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Text;

/**
 * Maps a {@link DwellingManager.Result} to a player-facing message.
 */
public final class AbodeMessages {

    private AbodeMessages() {}

    /** Sends the message for {@code result}. {@link DwellingManager.Result#ABANDONED} sends nothing. */
    public static void sendError(@Nonnull PlayerRef playerRef, @Nonnull DwellingManager.Result result) {
        // A switch expression over the enum must cover every constant, so adding a Result constant
        // fails compilation until it is mapped here.
        String key = switch (result) {
            case DISABLED -> "server.cultivation.dwelling.playerMsg.disabled";
            case NO_DWELLING -> "server.cultivation.dwelling.playerMsg.noDwelling";
            // Null means success, which sends no message; the key != null check below skips it.
            case ABANDONED -> null;
        };
        if (key != null) {
            playerRef.sendMessage(Text.of(key));
        }
    }
}
