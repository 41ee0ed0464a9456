/*
 * Puts the target on a test copy for a typed duration and tells both players. run parses the
 * duration text and rejects anything unusable before ProfileManager.enterTest is reached, then
 * passes other failures to the shared sendError mapping. On success it sends the target a grant
 * notice, a test-exclusion note and, when a progression provider is installed, a provider note.
 */
package plugin.siren.Commands.Cultivation.Admin.Test;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Locale;

import javax.annotation.Nonnull;

import plugin.siren.API.CultivationAPI;
import plugin.siren.Commands.Cultivation.Profile.ProfileMessages;
import plugin.siren.Utils.ProfileManager;
import plugin.siren.Utils.Text;

/**
 * {@code /cultivation admin test grant <duration> <player>} — operator grants a test copy
 * to a player. Durations are bounded to 1 min – 30 days.
 */
public class AdminTestGrantCmd extends AdminTestCommand {

    private static final long MIN_DURATION_MILLIS = 60_000L;
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, above the int range, so the leading 30L keeps
     * the product in long arithmetic.
     */
    private static final long MAX_DURATION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final RequiredArg<String> durationArg = withRequiredArg("duration",
            "server.commands.cultivation.profile.arg.duration.desc", ArgTypes.STRING);
    private final RequiredArg<PlayerRef> playerArg = withRequiredArg("player",
            "server.commands.argtype.player.desc", ArgTypes.PLAYER_REF);

    public AdminTestGrantCmd() {
        super("grant", "server.commands.cultivation.admin.test.grant.desc");
    }

    @Override
    protected RequiredArg<PlayerRef> playerArg() {
        return playerArg;
    }

    @Override
    protected void run(@Nonnull CommandContext context,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull Ref<EntityStore> ref,
                       @Nonnull PlayerRef target) {
        String input = durationArg.get(context);
        long durationMillis = parseDuration(input);
        // parseDuration returns 0 for every rejection, so this one check covers blank, malformed,
        // too short and too long input; a null input is echoed as an empty string.
        if (durationMillis <= 0) {
            context.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.durationRequired")
                    .param("value", Message.raw(input == null ? "" : input)));
            return;
        }
        ProfileManager.Result result = ProfileManager.enterTest(store, ref, target, durationMillis);
        if (result != ProfileManager.Result.SUCCESS) {
            sendError(context, result);
            return;
        }
        // Formatted once and reused in the target's and the sender's messages.
        String durationText = ProfileMessages.describeDuration(durationMillis);
        target.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.grantedToYou")
                .param("duration", Message.raw(durationText)));
        target.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testExcluded"));
        // Extra note when a progression provider is installed.
        if (CultivationAPI.getProgressionProvider() != null) {
            target.sendMessage(Text.of("server.commands.cultivation.profile.playerMsg.testProviderNote"));
        }
        context.sendMessage(Text.of("server.commands.cultivation.admin.test.playerMsg.grantConfirm")
                .param("player", target.getUsername())
                .param("duration", Message.raw(durationText)));
    }

    /**
     * A bare number is read as minutes, otherwise the last letter picks the unit: '2h' gives 2 ×
     * 3,600,000 = 7,200,000 ms, '30' gives 1,800,000, and '30s' gives 30,000, below the minute
     * floor, so 0.
     */
    private static long parseDuration(String input) {
        if (input == null || input.isBlank()) return 0L;
        String s = input.trim().toLowerCase(Locale.ROOT);
        long unitMillis = 60_000L;
        char last = s.charAt(s.length() - 1);
        // Only the last character is checked, so '1h30m' takes minutes as its unit and then fails
        // to parse '1h30'.
        if (Character.isLetter(last)) {
            unitMillis = switch (last) {
                case 's' -> 1_000L;
                case 'm' -> 60_000L;
                case 'h' -> 3_600_000L;
                case 'd' -> 86_400_000L;
                default -> 0L;
            };
            if (unitMillis == 0L) return 0L;
            // Trimmed again so '5 h' parses as 5; a lone unit letter leaves an empty string that
            // parseLong rejects.
            s = s.substring(0, s.length() - 1).trim();
        }
        long number;
        try {
            number = Long.parseLong(s);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
        if (number <= 0) return 0L;
        // Reject before multiplying so a pasted huge number can't overflow past the max.
        if (number > MAX_DURATION_MILLIS / unitMillis) return 0L;
        long millis = number * unitMillis;
        // Only seconds can land below one minute, since one unit of any other is at least a
        // minute: '59s' gives 59,000 and is rejected.
        if (millis < MIN_DURATION_MILLIS) return 0L;
        return millis;
    }
}
