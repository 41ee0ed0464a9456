/*
 * Shows and edits the permission flags of the claim on one chunk. A Claim snapshot is rebuilt on
 * every build and every click. It first asks SectManager for a sect holding, and only when there
 * is none does it ask DwellingManager for a dwelling, so each view and change reflects the current
 * holder. build appends one row per LandAction with an outsider button and a member button. Those
 * buttons are bound only when the viewer holds the claim; otherwise they are disabled. fillFlags
 * writes the button texts and the viewer's own result. handleDataEvent checks holdership again,
 * toggles the flag, saves through the owning manager and rewrites the texts.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Dwelling.Dwelling;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Land.LandAction;
import plugin.siren.Utils.Land.LandPermissions;
import plugin.siren.Utils.Land.LandProtectionManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectBuilding;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Text;

/**
 * The rules of the claim on one chunk: per {@link LandAction}, what outsiders and plain members may do
 * there and what the viewer may do. The claim's holder toggles a flag by clicking it; the change is
 * saved at once. Everyone else sees the flags without toggles.
 */
public class LandProtectionUIPage extends InteractiveCustomUIPage<LandProtectionUIPage.LandEventData> {

    private static final String DOCUMENT_PATH = "Pages/Cultivation/LandProtectionPage.ui";
    private static final String ROW_PATH = "Pages/Cultivation/LandFlagRow.ui";

    /**
     * The world and chunk are fixed when the page is constructed; every claim lookup and the
     * viewer check use them.
     */
    private final String worldName;
    private final int chunkX;
    private final int chunkZ;

    public LandProtectionUIPage(@Nonnull PlayerRef viewer, @Nonnull String worldName, int chunkX, int chunkZ) {
        super(viewer, CustomPageLifetime.CanDismiss, LandEventData.CODEC);
        this.worldName = worldName;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** The claim on the page's chunk, resolved afresh each time it is needed. */
    private final class Claim {
        final Sect sect = SectManager.getSectHolding(worldName, chunkX, chunkZ);
        final SectBuilding building = sect == null ? null : sect.getBuildingAt(worldName, chunkX, chunkZ);
        /**
         * The dwelling is only looked up when no sect holds the chunk, so sect and dwelling are
         * never both set.
         */
        final Dwelling dwelling = sect == null ? DwellingManager.getDwellingAt(worldName, chunkX, chunkZ) : null;
        /**
         * A dwelling owned by a sect finds that sect by name; the result is null if the name no
         * longer resolves.
         */
        final Sect springSect = dwelling != null && dwelling.isSect() ? SectManager.getByName(dwelling.getSectName()) : null;

        boolean exists() { return sect != null || dwelling != null; }

        /**
         * Callers must check exists() first, because the last branch dereferences dwelling. A
         * sect-owned dwelling whose sect no longer resolves falls through to the personal-owner
         * test, which fails, so no one holds it.
         */
        boolean isHeldBy(UUID uuid) {
            if (sect != null) return sect.canManage(uuid);
            if (springSect != null) return springSect.canManage(uuid);
            // A personal dwelling's owner is stored as a UUID string and compared
            // case-insensitively with the viewer's UUID.
            return !dwelling.isSect() && dwelling.getOwnerUuid().equalsIgnoreCase(uuid.toString());
        }

        Message describe() {
            if (sect != null) {
                return Text.of(building != null ? "server.cultivation.land.claim.sectBuilding"
                        : "server.cultivation.land.claim.sectHall").param("owner", sect.getName());
            }
            if (dwelling.isSect()) {
                return Text.of("server.cultivation.land.claim.sectSpring").param("owner", dwelling.getSectName());
            }
            String owner = dwelling.getOwnerUuid();
            try {
                // The owner is resolved to a leaderboard username. If there is no entry, the first
                // eight characters of the id are shown; if the stored value is not a valid UUID,
                // the exception leaves the raw string in place.
                CultivationLeaderboard.Entry entry = CultivationLeaderboard.get(UUID.fromString(owner));
                owner = entry != null ? entry.username() : owner.substring(0, 8);
            } catch (IllegalArgumentException ignored) {
            }
            return Text.of("server.cultivation.land.claim.dwelling").param("owner", owner);
        }

        /**
         * Outsider flags come from the dwelling, from the specific sect building on this chunk, or
         * from the sect hall when no building stands here.
         */
        LandPermissions outsiders() {
            if (sect == null) return dwelling.getOutsiderPermissions();
            return building != null ? building.getOutsiderPermissions() : sect.getHallOutsiderPermissions();
        }

        /** Null for a personal abode, which has no members. */
        @Nullable
        LandPermissions members() {
            // A sect-owned dwelling has member flags; a personal dwelling returns null.
            if (sect == null) return dwelling.isSect() ? dwelling.getMemberPermissions() : null;
            return building != null ? building.getMemberPermissions() : sect.getHallMemberPermissions();
        }

        /**
         * Flips one action in the column that was clicked. The flipped set is written back to the
         * same object it was read from, and the whole owning manager is saved at once. Toggling
         * the member column of a personal abode does nothing.
         */
        void toggle(boolean member, LandAction action) {
            LandPermissions current = member ? members() : outsiders();
            if (current == null) return;
            LandPermissions next = current.with(action, !current.allows(action));
            if (sect == null) {
                if (member) dwelling.setMemberPermissions(next);
                else dwelling.setOutsiderPermissions(next);
                DwellingManager.save();
            } else {
                if (building != null) {
                    if (member) building.setMemberPermissions(next);
                    else building.setOutsiderPermissions(next);
                } else if (member) {
                    sect.setHallMemberPermissions(next);
                } else {
                    sect.setHallOutsiderPermissions(next);
                }
                SectManager.save();
            }
        }
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        // The page document is appended before any checks, so a missing viewer or an unclaimed
        // chunk still opens an empty page.
        commandBuilder.append(DOCUMENT_PATH);
        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        Claim claim = new Claim();
        if (viewer == null || !claim.exists()) return;
        boolean holder = claim.isHeldBy(viewer.getUuid());
        commandBuilder.set("#ClaimLabel.TextSpans", claim.describe());
        commandBuilder.set("#HolderLabel.Text", Text.of(holder
                ? "server.customUI.cultivation.land.holder" : "server.customUI.cultivation.land.viewer"));
        LandAction[] actions = LandAction.values();
        for (int i = 0; i < actions.length; i++) {
            // Rows are appended in LandAction order into an initially empty list, so index i
            // addresses actions[i]; fillFlags uses the same indexing.
            String row = "#FlagList[" + i + "]";
            commandBuilder.append("#FlagList", ROW_PATH);
            commandBuilder.set(row + " #ActionLabel.Text", Text.of(actions[i].getTranslationKey()));
            if (holder) {
                bind(eventBuilder, row + " #OutsiderButton", LandEventData.OUTSIDER, actions[i]);
                // Even the holder gets a disabled member button when the claim has no member
                // flags.
                if (claim.members() != null) bind(eventBuilder, row + " #MemberButton", LandEventData.MEMBER, actions[i]);
                else commandBuilder.set(row + " #MemberButton.Disabled", true);
            } else {
                commandBuilder.set(row + " #OutsiderButton.Disabled", true);
                commandBuilder.set(row + " #MemberButton.Disabled", true);
            }
        }
        fillFlags(commandBuilder, claim, viewer);
    }

    private static void bind(UIEventBuilder eventBuilder, String selector, String group, LandAction action) {
        // The event carries the column name and the action id, which handleDataEvent turns back
        // into a LandAction with fromId.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, selector,
                new EventData().append(LandEventData.KEY_GROUP, group).append(LandEventData.KEY_FLAG, action.getId()));
    }

    /** Writes every flag cell and the viewer's own rights. */
    private void fillFlags(UICommandBuilder commandBuilder, Claim claim, PlayerRef viewer) {
        LandPermissions outsiders = claim.outsiders();
        LandPermissions members = claim.members();
        // The viewer's own result is checked at the chunk's lowest-corner block, so the "You"
        // column reflects that single position.
        int x = ChunkUtil.minBlock(chunkX);
        int z = ChunkUtil.minBlock(chunkZ);
        LandAction[] actions = LandAction.values();
        for (int i = 0; i < actions.length; i++) {
            String row = "#FlagList[" + i + "]";
            commandBuilder.set(row + " #OutsiderButton.Text", flag(outsiders.allows(actions[i])));
            commandBuilder.set(row + " #MemberButton.Text", members == null
                    ? Text.of("server.customUI.cultivation.land.none") : flag(members.allows(actions[i])));
            commandBuilder.set(row + " #YouLabel.Text",
                    flag(LandProtectionManager.check(worldName, x, z, viewer, actions[i]) == null));
        }
    }

    private static Message flag(boolean allowed) {
        return Text.of(allowed ? "server.customUI.cultivation.land.allowed" : "server.customUI.cultivation.land.denied");
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull LandEventData data) {
        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        LandAction action = LandAction.fromId(data.flag);
        Claim claim = new Claim();
        // The claim is looked up again and the holder checked again on every click, so a stale
        // button changes nothing once the viewer no longer holds the claim.
        if (viewer == null || action == null || !claim.exists() || !claim.isHeldBy(viewer.getUuid())) return;
        // Any group other than "member", including a missing one, toggles the outsider column.
        claim.toggle(LandEventData.MEMBER.equals(data.group), action);
        UICommandBuilder commandBuilder = new UICommandBuilder();
        // Only the texts are rewritten; the bindings made in build stay as they were.
        fillFlags(commandBuilder, claim, viewer);
        sendUpdate(commandBuilder, null, false);
    }

    /** Event data of this page: which column ({@code Group}) and which flag was clicked. */
    public static class LandEventData {

        /**
         * The key names used by both the event bindings and the codec.
         */
        static final String KEY_GROUP = "Group";
        static final String KEY_FLAG = "Flag";
        /**
         * The values of the Group key; handleDataEvent only tests for MEMBER.
         */
        static final String OUTSIDER = "outsider";
        static final String MEMBER = "member";

        public static final BuilderCodec<LandEventData> CODEC = BuilderCodec.builder(LandEventData.class, LandEventData::new)
                .addField(new KeyedCodec<>(KEY_GROUP, Codec.STRING), (e, v) -> e.group = v, e -> e.group)
                .addField(new KeyedCodec<>(KEY_FLAG, Codec.STRING), (e, v) -> e.flag = v, e -> e.flag)
                .build();

        private String group;
        private String flag;
    }
}
