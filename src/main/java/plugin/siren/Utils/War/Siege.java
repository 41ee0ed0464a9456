package plugin.siren.Utils.War;

import javax.annotation.Nonnull;

/**
 * One running siege: the attacking sect holds the defender's hall chunk to build up hold time
 * within the siege's window; defenders present there (or seen within a grace) contest it.
 */
public final class Siege {

    private final String attackerSect;
    private final String defenderSect;
    private final String world;
    private final int chunkX;
    private final int chunkZ;
    private final long windowEndsAtMillis;
    private float holdSeconds;
    /**
     * Long.MIN_VALUE means never seen. isContested tests for it first, because now minus MIN_VALUE
     * overflows to a negative number that would count as contested.
     */
    private volatile long defenderSeenAtMillis = Long.MIN_VALUE;

    Siege(@Nonnull String attackerSect, @Nonnull String defenderSect, @Nonnull String world, int chunkX, int chunkZ,
          long windowEndsAtMillis) {
        this.attackerSect = attackerSect;
        this.defenderSect = defenderSect;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.windowEndsAtMillis = windowEndsAtMillis;
    }

    public String getAttackerSect() { return attackerSect; }

    public String getDefenderSect() { return defenderSect; }

    /** The besieged hall's world and chunk. */
    public String getWorld() { return world; }

    public int getChunkX() { return chunkX; }

    public int getChunkZ() { return chunkZ; }

    public float getHoldSeconds() { return holdSeconds; }

    public long getWindowRemainingMillis() {
        return Math.max(0L, windowEndsAtMillis - System.currentTimeMillis());
    }

    /** True while defenders are in the hall chunk or were seen there within {@code defenderGraceMillis}. */
    public boolean isContested(long defenderGraceMillis) {
        return defenderSeenAtMillis != Long.MIN_VALUE
                && System.currentTimeMillis() - defenderSeenAtMillis <= defenderGraceMillis;
    }

    /** One step of {@code dt} seconds: defenders present refresh the contest, attackers alone add hold time. */
    void advance(float dt, boolean attackersPresent, boolean defendersPresent, long defenderGraceMillis) {
        // The sighting is stored before the check below, so defenders arriving this step already
        // stop hold time.
        if (defendersPresent) defenderSeenAtMillis = System.currentTimeMillis();
        // With a 5000 ms grace, attackers gain nothing until 5 s after the last defender sighting.
        if (attackersPresent && !isContested(defenderGraceMillis)) holdSeconds += dt;
    }
}
