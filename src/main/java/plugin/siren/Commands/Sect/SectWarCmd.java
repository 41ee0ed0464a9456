/*
 * Implements the sect war command, which reports the caller's current siege or declares a new one
 * against a named sect. The bare command and the status subcommand both run the shared status
 * helper, which checks that wars are enabled and that the player is in a sect before building the
 * report. The declare subcommand checks, in order, that wars are enabled, that the caller belongs
 * to a sect and leads it, and that the target sect exists, then passes both sects to
 * WarManager.declare. Sect-level failures are reported through SectMessages.sendError, and
 * war-level failures through sendWarError.
 */
package plugin.siren.Commands.Sect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;
import plugin.siren.Utils.War.Siege;
import plugin.siren.Utils.War.WarManager;

/**
 * {@code /sect war} — inspect and declare sect sieges.
 *
 * <h2>Subcommands</h2>
 * <ul>
 *   <li>{@code /sect war} / {@code status} — the local sect's siege</li>
 *   <li>{@code /sect war declare <sect>} — lead a declaration (leader only)</li>
 * </ul>
 */
public class SectWarCmd extends AbstractPlayerCommand {

    /**
     * Registers both subcommands under "war". The parent and each child set the same permission
     * node on their own.
     */
    public SectWarCmd() {
        super("war", "server.commands.sect.war.desc");
        addSubCommand(new StatusCmd());
        addSubCommand(new DeclareCmd());
        this.requirePermission("cultivation.sect");
        this.setPermissionGroups("hytale:None");
    }

    /**
     * With no subcommand given, the command behaves exactly like status.
     */
    @Override
    protected void execute(@Nonnull CommandContext commandContext,
                           @Nonnull Store<EntityStore> store,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        status(playerRef);
    }

    /** {@code /sect war status} — same as bare {@code /sect war}. */
    private static final class StatusCmd extends AbstractPlayerCommand {

        private StatusCmd() {
            super("status", "server.commands.sect.war.status.desc");
            this.requirePermission("cultivation.sect");
            this.setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            status(playerRef);
        }
    }

    /** {@code /sect war declare <sect>}. */
    private static final class DeclareCmd extends AbstractPlayerCommand {

        /**
         * Holds the raw sect name the player typed. It is read per execution from the command
         * context.
         */
        private final RequiredArg<String> sectArg;

        private DeclareCmd() {
            super("declare", "server.commands.sect.war.declare.desc");
            this.sectArg = withRequiredArg("sect", "server.commands.sect.war.arg.sect.desc",
                    ArgTypes.STRING);
            this.requirePermission("cultivation.sect");
            this.setPermissionGroups("hytale:None");
        }

        @Override
        protected void execute(@Nonnull CommandContext commandContext,
                               @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef,
                               @Nonnull World world) {
            // Checks run cheapest-first, and each returns early, so the player sees only the first
            // failing condition.
            if (!WarManager.isEnabled()) {
                playerRef.sendMessage(Text.of("server.cultivation.war.playerMsg.disabled"));
                return;
            }
            Sect own = SectManager.getSectOf(playerRef.getUuid());
            if (own == null) {
                SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
                return;
            }
            if (!own.isLeader(playerRef.getUuid())) {
                SectMessages.sendError(playerRef, SectManager.Result.NOT_LEADER);
                return;
            }
            String target = this.sectArg.get(commandContext);
            // Surrounding whitespace is trimmed from the typed name before lookup. Any case
            // handling is left to getByName.
            Sect defender = SectManager.getByName(target.trim());
            if (defender == null) {
                SectMessages.sendError(playerRef, SectManager.Result.NO_SUCH_SECT);
                return;
            }

            // A successful declaration sends no message from this command.
            WarManager.Result result = WarManager.declare(own, defender);
            if (result != WarManager.Result.SUCCESS) {
                SectMessages.sendWarError(playerRef, result);
            }
        }
    }

    /**
     * Shared by the bare command and status. The disabled and no-sect checks here match the first
     * two checks in declare.
     */
    private static void status(@Nonnull PlayerRef playerRef) {
        if (!WarManager.isEnabled()) {
            playerRef.sendMessage(Text.of("server.cultivation.war.playerMsg.disabled"));
            return;
        }
        Sect own = SectManager.getSectOf(playerRef.getUuid());
        if (own == null) {
            SectMessages.sendError(playerRef, SectManager.Result.NOT_IN_SECT);
            return;
        }
        sendStatus(playerRef, own);
    }

    /**
     * Reports no siege, with an optional cooldown line, or a single attacking/defending line plus
     * a contested notice when it applies.
     */
    private static void sendStatus(@Nonnull PlayerRef playerRef, @Nonnull Sect own) {
        WarConfig cfg = Cultivation.getWarConfig().get();
        Siege siege = WarManager.getSiegeInvolving(own);
        if (siege == null) {
            playerRef.sendMessage(Text.of("server.cultivation.war.playerMsg.statusNone"));
            // The cooldown is keyed by sect name. Example: 5,400,000 ms remaining gives hours = 1
            // and minutes = (5,400,000 % 3,600,000) / 60,000 = 30. A value of zero or less prints
            // no cooldown line.
            long cooldown = WarManager.getCooldownRemainingMillis(own.getName());
            if (cooldown > 0) {
                playerRef.sendMessage(Text.of("server.cultivation.war.playerMsg.statusCooldown")
                        .param("hours", String.valueOf(cooldown / 3_600_000L))
                        .param("minutes", String.valueOf((cooldown % 3_600_000L) / 60_000L)));
            }
            return;
        }

        // The role is decided by comparing sect names case-insensitively. If the player's sect
        // does not match the attacker's name, it is treated as the defender and the attacker
        // becomes the foe.
        boolean attacking = siege.getAttackerSect().equalsIgnoreCase(own.getName());
        String foe = attacking ? siege.getDefenderSect() : siege.getAttackerSect();

        // Hold times are truncated to whole seconds by the int casts, and the window uses integer
        // division, so 90,500 ms remaining shows as 90.
        playerRef.sendMessage(Text.of(attacking
                        ? "server.cultivation.war.playerMsg.statusAttacking"
                        : "server.cultivation.war.playerMsg.statusDefending")
                .param("sect", foe)
                .param("held", String.valueOf((int) siege.getHoldSeconds()))
                .param("required", String.valueOf((int) cfg.getWarRequiredHoldSeconds()))
                .param("window", String.valueOf(siege.getWindowRemainingMillis() / 1000L)));

        // The grace period is configured in float seconds and converted to whole milliseconds for
        // isContested. For example, 2.5 seconds becomes 2500 ms.
        if (siege.isContested((long) (cfg.getWarDefenderGraceSeconds() * 1000.0F))) {
            playerRef.sendMessage(Text.of("server.cultivation.war.playerMsg.statusContested"));
        }
    }
}
