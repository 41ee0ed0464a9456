package plugin.siren.Utils.Sect;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Land.LandPermissions;

/**
 * A cultivation sect - a named, leader-ruled group with member and elder roles,
 * an optional home hall on a mana vein, claimed buildings and permission flags.
 *
 * Roles: LEADER > ELDER > MEMBER. The leader and elders may manage the sect
 * (see {@link #canManage}).
 */
public class Sect {

    /** Hall vein tier meaning the sect has no hall. */
    public static final int NO_HALL_TIER = -1;

    /**
     * How a sect admits newcomers.
     * <ul>
     *   <li>{@link #INVITE}: by invitation only.</li>
     *   <li>{@link #REQUEST}: an applicant queues a join request.</li>
     *   <li>{@link #OPEN}: anyone may join.</li>
     * </ul>
     */
    public enum JoinPolicy {
        /**
         * Stored by name, not ordinal, so reordering is harmless but renaming a constant turns
         * saved values into INVITE.
         */
        INVITE, REQUEST, OPEN;

        /** Lenient parse; null/unknown falls back to {@link #INVITE}. */
        public static JoinPolicy fromName(@Nullable String name) {
            // Trimmed and case-insensitive, e.g. " open " reads as OPEN.
            if (name != null) {
                for (JoinPolicy policy : values()) {
                    if (policy.name().equalsIgnoreCase(name.trim())) return policy;
                }
            }
            return INVITE;
        }
    }

    /**
     * Key names are the saved format. Member, elder, request and trusted sets are stored
     * comma-joined. Buildings are stored as ';'-joined encoded entries, so world names and type
     * ids must not contain ',', ';' or ':'.
     */
    public static final BuilderCodec<Sect> CODEC = BuilderCodec.builder(Sect.class, Sect::new)
            .append(new KeyedCodec<>("Name", Codec.STRING),
                    (s, v) -> s.name = v, s -> s.name).add()
            .append(new KeyedCodec<>("LeaderUuid", Codec.STRING),
                    (s, v) -> s.leaderUuid = v, s -> s.leaderUuid).add()
            .append(new KeyedCodec<>("Members", Codec.STRING),
                    (s, v) -> s.setMembersString(v), s -> s.getMembersString()).add()
            .append(new KeyedCodec<>("HallWorld", Codec.STRING),
                    (s, v) -> s.hallWorld = v, s -> s.hallWorld).add()
            .append(new KeyedCodec<>("HallChunkX", Codec.INTEGER),
                    (s, v) -> s.hallChunkX = v, s -> s.hallChunkX).add()
            .append(new KeyedCodec<>("HallChunkZ", Codec.INTEGER),
                    (s, v) -> s.hallChunkZ = v, s -> s.hallChunkZ).add()
            .append(new KeyedCodec<>("HallVeinTier", Codec.INTEGER),
                    (s, v) -> s.hallVeinTier = v, s -> s.hallVeinTier).add()
            .append(new KeyedCodec<>("Elders", Codec.STRING),
                    (s, v) -> s.setDelimited(s.elderUuids, v), s -> String.join(",", s.elderUuids)).add()
            .append(new KeyedCodec<>("JoinPolicy", Codec.STRING),
                    (s, v) -> s.joinPolicy = v, s -> s.joinPolicy).add()
            .append(new KeyedCodec<>("Motto", Codec.STRING),
                    (s, v) -> s.motto = v, s -> s.motto).add()
            .append(new KeyedCodec<>("JoinRequests", Codec.STRING),
                    (s, v) -> s.setDelimited(s.joinRequestUuids, v), s -> String.join(",", s.joinRequestUuids)).add()
            .append(new KeyedCodec<>("InscribedTechnique", Codec.STRING),
                    (s, v) -> s.inscribedTechnique = v, s -> s.inscribedTechnique).add()
            .append(new KeyedCodec<>("Banner", Codec.STRING),
                    (s, v) -> s.bannerId = v, s -> s.bannerId).add()
            .append(new KeyedCodec<>("Dao", Codec.STRING),
                    (s, v) -> s.dao = v, s -> s.dao).add()
            .append(new KeyedCodec<>("Xp", Codec.FLOAT),
                    (s, v) -> s.xp = v, s -> s.xp).add()
            .append(new KeyedCodec<>("Level", Codec.INTEGER),
                    (s, v) -> s.level = v, s -> s.level).add()
            .append(new KeyedCodec<>("Buildings", Codec.STRING),
                    (s, v) -> s.setBuildingsString(v), s -> s.getBuildingsString()).add()
            .append(new KeyedCodec<>("HallOutsiderAllow", Codec.INTEGER),
                    (s, v) -> s.hallOutsiderAllow = v, s -> s.hallOutsiderAllow).add()
            .append(new KeyedCodec<>("HallMemberDeny", Codec.INTEGER),
                    (s, v) -> s.hallMemberDeny = v, s -> s.hallMemberDeny).add()
            .append(new KeyedCodec<>("Trusted", Codec.STRING),
                    (s, v) -> s.setDelimited(s.trustedUuids, v), s -> String.join(",", s.trustedUuids)).add()
            .build();

    /**
     * Non-null defaults let the getters and comparisons below skip null checks.
     */
    private String name = "";
    private String leaderUuid = "";
    /** Member set includes the leader. */
    private final Set<String> memberUuids = new CopyOnWriteArraySet<>();

    // Home hall location and the tier of the vein it sits on.
    private volatile String hallWorld = "";
    private volatile int hallChunkX;
    private volatile int hallChunkZ;
    /**
     * A fresh sect has no hall. hasHall also needs a non-empty world, so this tier alone does not
     * decide it.
     */
    private volatile int hallVeinTier = NO_HALL_TIER;

    /** Elders share management rights with the leader. */
    private final Set<String> elderUuids = new CopyOnWriteArraySet<>();
    /** Join policy, persisted by {@link JoinPolicy} name. */
    private String joinPolicy = JoinPolicy.INVITE.name();
    /** Sect motto. */
    private String motto = "";
    /** Pending join requests. */
    private final Set<String> joinRequestUuids = new CopyOnWriteArraySet<>();
    /** Technique the sect has inscribed; blank when none. */
    private String inscribedTechnique = "";
    /** Chosen banner design; blank when none. */
    private String bannerId = "";
    /** The sect's cultivation dao; blank before one is chosen (see {@link DaoElement}). */
    private String dao = "";

    /**
     * Xp and level are independent; addXp never raises the level.
     */
    private float xp;
    private int level;

    // Claimed building footprints (see {@link SectBuilding}).
    private final List<SectBuilding> buildings = new CopyOnWriteArrayList<>();

    // Hall flags as LandPermissions masks: outsider bits are allowed bits; the
    // member mask stores denied bits, so 0 = every member keeps full access.
    private int hallOutsiderAllow;
    private int hallMemberDeny;

    /** Non-member players trusted by the sect. */
    private final Set<String> trustedUuids = new CopyOnWriteArraySet<>();

    public Sect() {
    }

    /**
     * The leader goes into the member set but not the elder set; canManage covers the leader
     * through isLeader.
     */
    public Sect(String name, UUID leader) {
        this.name = name;
        this.leaderUuid = leader.toString();
        this.memberUuids.add(leader.toString());
    }

    public String getName() { return name; }

    public String getLeaderUuid() { return leaderUuid; }

    public void setLeaderUuid(String leaderUuid) { this.leaderUuid = leaderUuid; }

    /**
     * Ids compare as UUID.toString text, so stored ids must use that lowercase form to match.
     */
    public boolean isLeader(UUID uuid) { return leaderUuid.equals(uuid.toString()); }

    public Set<String> getMemberUuids() { return memberUuids; }

    public boolean isMember(UUID uuid) { return memberUuids.contains(uuid.toString()); }

    public void addMember(UUID uuid) { memberUuids.add(uuid.toString()); }

    public void removeMember(UUID uuid) { memberUuids.remove(uuid.toString()); }

    /**
     * Both the tier and the world must be set; either sentinel alone means no hall.
     */
    public boolean hasHall() { return hallVeinTier != NO_HALL_TIER && !hallWorld.isEmpty(); }

    public String getHallWorld() { return hallWorld; }

    public int getHallChunkX() { return hallChunkX; }

    public int getHallChunkZ() { return hallChunkZ; }

    public int getHallVeinTier() { return hallVeinTier; }

    /**
     * Passing NO_HALL_TIER or an empty world leaves hasHall false, which clears the hall.
     */
    public void setHall(String world, int chunkX, int chunkZ, int tier) {
        this.hallWorld = world;
        this.hallChunkX = chunkX;
        this.hallChunkZ = chunkZ;
        this.hallVeinTier = tier;
    }

    public void setName(String name) { this.name = name; }

    public boolean isElder(UUID uuid) { return elderUuids.contains(uuid.toString()); }

    /** True for the leader and for elders (the management rank). */
    public boolean canManage(UUID uuid) { return isLeader(uuid) || isElder(uuid); }

    public Set<String> getElderUuids() { return elderUuids; }

    /**
     * Elder and member sets are separate. Adding an elder does not make them a member, and
     * removeMember does not strip elder rank.
     */
    public void addElder(UUID uuid) { elderUuids.add(uuid.toString()); }

    public void removeElder(UUID uuid) { elderUuids.remove(uuid.toString()); }

    /**
     * An unknown stored value reads as INVITE, but the raw string is kept until setJoinPolicy
     * overwrites it.
     */
    public JoinPolicy getJoinPolicy() { return JoinPolicy.fromName(joinPolicy); }

    public void setJoinPolicy(JoinPolicy policy) { this.joinPolicy = policy.name(); }

    public String getMotto() { return motto; }

    public void setMotto(String motto) { this.motto = motto == null ? "" : motto; }

    public String getBannerId() { return bannerId; }

    public void setBannerId(String bannerId) { this.bannerId = bannerId == null ? "" : bannerId; }

    /** Blank until a technique is inscribed. */
    public String getInscribedTechnique() { return inscribedTechnique; }

    public void setInscribedTechnique(String techniqueId) {
        this.inscribedTechnique = techniqueId == null ? "" : techniqueId;
    }

    public boolean hasInscription() { return !inscribedTechnique.isEmpty(); }

    public Set<String> getJoinRequestUuids() { return joinRequestUuids; }

    public boolean hasJoinRequest(UUID uuid) { return joinRequestUuids.contains(uuid.toString()); }

    public void addJoinRequest(UUID uuid) { joinRequestUuids.add(uuid.toString()); }

    public void removeJoinRequest(UUID uuid) { joinRequestUuids.remove(uuid.toString()); }

    /** The sect's dao, or {@code null} before one is chosen. */
    @Nullable
    public DaoElement getDao() {
        // A blank value is checked before parsing, so only a non-blank name reaches
        // DaoElement.fromName.
        return (dao == null || dao.isBlank()) ? null : DaoElement.fromName(dao);
    }

    public void setDao(@Nullable DaoElement element) { this.dao = element == null ? "" : element.name(); }

    public boolean hasDao() { return getDao() != null; }

    public float getXp() { return xp; }

    /** Adds positive amounts only. */
    public void addXp(float amount) {
        // Zero, negative and NaN amounts are ignored, since NaN > 0 is false.
        if (amount > 0) this.xp += amount;
    }

    public int getLevel() { return level; }

    /**
     * Negative levels clamp to 0.
     */
    public void setLevel(int level) { this.level = Math.max(0, level); }

    /** Claimed footprints, in the order they were added. */
    @Nonnull
    public List<SectBuilding> getBuildings() { return buildings; }

    /** The footprint on a given chunk, or {@code null} if that chunk isn't part of the sect. */
    @Nullable
    public SectBuilding getBuildingAt(@Nullable String world, int chunkX, int chunkZ) {
        // Linear scan in insertion order; the first footprint on the chunk wins and world names
        // ignore case.
        for (SectBuilding building : buildings) {
            if (building.isAt(world, chunkX, chunkZ)) return building;
        }
        return null;
    }

    private String getBuildingsString() {
        StringBuilder out = new StringBuilder();
        for (SectBuilding building : buildings) {
            // Entries are separated by ';' with none leading or trailing; an empty list saves as
            // "".
            if (out.length() > 0) out.append(';');
            out.append(building.encode());
        }
        return out.toString();
    }

    private void setBuildingsString(@Nullable String value) {
        // Clearing first makes loading replace, not append. Entries that fail to decode are
        // dropped silently.
        buildings.clear();
        if (value == null || value.isBlank()) return;
        for (String entry : value.split(";")) {
            SectBuilding building = SectBuilding.decode(entry);
            if (building != null) buildings.add(building);
        }
    }

    /** What everyone outside the sect may do in the hall. */
    @Nonnull
    public LandPermissions getHallOutsiderPermissions() {
        return LandPermissions.of(hallOutsiderAllow);
    }

    public void setHallOutsiderPermissions(@Nonnull LandPermissions permissions) {
        this.hallOutsiderAllow = permissions.mask();
    }

    /** What a plain member may do - the effective allow set, the stored deny mask inverted. */
    @Nonnull
    public LandPermissions getHallMemberPermissions() {
        // With the default deny mask 0, ~0 sets every bit, so members get every flag.
        return LandPermissions.of(~hallMemberDeny);
    }

    public void setHallMemberPermissions(@Nonnull LandPermissions permissions) {
        // Only bits inside ALL are stored as denied, e.g. with ALL = 0b111 and an allow of 0b101,
        // the deny mask is 0b010.
        this.hallMemberDeny = LandPermissions.ALL.mask() & ~permissions.mask();
    }

    /** Non-member players trusted by the sect. */
    @Nonnull
    public Set<String> getTrustedUuids() { return trustedUuids; }

    public boolean isTrusted(UUID uuid) { return trustedUuids.contains(uuid.toString()); }

    public void addTrusted(UUID uuid) { trustedUuids.add(uuid.toString()); }

    public void removeTrusted(UUID uuid) { trustedUuids.remove(uuid.toString()); }

    private String getMembersString() {
        // CopyOnWriteArraySet iterates in insertion order, so the leader is first only if added
        // first.
        return String.join(",", memberUuids);
    }

    private void setMembersString(@Nullable String value) {
        setDelimited(memberUuids, value);
    }

    /** Replaces {@code target} with the comma-delimited uuids in {@code value}. */
    private void setDelimited(Set<String> target, @Nullable String value) {
        // Blank tokens and padding are skipped and duplicates collapse, e.g. "a, ,b,a" gives {a,
        // b}.
        target.clear();
        if (value == null || value.isBlank()) return;
        for (String id : value.split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) target.add(trimmed);
        }
    }
}
