/*
 * Holds the tuning for spirit veins and Spirit Sense: whether the sense is on, the realm number it
 * opens at and its radius in chunks. It also holds the seed and chance that decide each chunk's
 * vein. CODEC reads and writes these along with a version and a description. ifConfigUpdate raises
 * an old version and restores the description, returning whether either differed. The getters
 * return raw numbers; nothing here rolls or checks veins.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class SpiritVeinConfig {

    public static final BuilderCodec<SpiritVeinConfig> CODEC = BuilderCodec.builder(SpiritVeinConfig.class, SpiritVeinConfig::new)
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (c,v) -> c.ConfigVersion=v, c -> c.ConfigVersion).add()
            .append(new KeyedCodec<>("Spirit-Sense-Enabled", Codec.BOOLEAN), (c,v) -> c.SpiritSenseEnabled=v, c -> c.SpiritSenseEnabled).add()
            .append(new KeyedCodec<>("Spirit-Sense-Min-Realm", Codec.INTEGER), (c,v) -> c.SpiritSenseMinRealm=v, c -> c.SpiritSenseMinRealm).add()
            .append(new KeyedCodec<>("Spirit-Sense-Radius", Codec.INTEGER), (c,v) -> c.SpiritSenseRadius=v, c -> c.SpiritSenseRadius).add()
            .append(new KeyedCodec<>("Vein-Seed", Codec.INTEGER), (c,v) -> c.VeinSeed=v, c -> c.VeinSeed).add()
            .append(new KeyedCodec<>("Vein-Chance-Percent", Codec.INTEGER), (c,v) -> c.VeinChancePercent=v, c -> c.VeinChancePercent).add()
            .append(new KeyedCodec<>("Description-Spirit-Veins", Codec.STRING), (c,v) -> c.SpiritVeinsDesc=v, c -> c.SpiritVeinsDesc).add()
            .build();

    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean SpiritSenseEnabled = true;
    /**
     * A realm number, not a name, counted from 0 for Body Refinement as the description states.
     * The default is realm number 1.
     */
    private int SpiritSenseMinRealm = 1;
    /**
     * Counted in chunks around the reader, as the description puts it.
     */
    private int SpiritSenseRadius = 1;
    private int VeinSeed = 0;
    /**
     * By the description this chance applies twice. With 30, 70% of chunks get no vein, and 30% of
     * the veined 30% are dragon veins, so 9% of chunks are dragon and 21% are rich overall.
     */
    private int VeinChancePercent = 30;

    /**
     * Restored by each ifConfigUpdate call, so edits to it in the file are replaced.
     */
    private String SpiritVeinsDescDefault = "Each chunk's spirit vein is tier 0 (none), 1 (rich) or 2 (dragon), fixed "
            + "by Vein-Seed: a chunk holds a vein with Vein-Chance-Percent, and a vein is a dragon vein with the "
            + "same chance again. Spirit Sense, the menu page reading the veins within Spirit-Sense-Radius chunks, "
            + "opens at realm number Spirit-Sense-Min-Realm (0 = Body Refinement).";
    private String SpiritVeinsDesc = SpiritVeinsDescDefault;

    public boolean ifConfigUpdate(){
        // The flag is computed first, then the fields are reset. The description comparison is
        // case-sensitive, and Math.max keeps a version already above the default.
        boolean configUpdated = ConfigVersionDefault > this.ConfigVersion || !this.SpiritVeinsDesc.equals(SpiritVeinsDescDefault);
        this.ConfigVersion = Math.max(this.ConfigVersion, ConfigVersionDefault);
        this.SpiritVeinsDesc = SpiritVeinsDescDefault;
        return configUpdated;
    }

    public boolean isSpiritSenseEnabled() { return SpiritSenseEnabled; }
    public int getSpiritSenseMinRealm() { return SpiritSenseMinRealm; }
    public int getSpiritSenseRadius() { return SpiritSenseRadius; }
    public int getVeinSeed() { return VeinSeed; }
    public int getVeinChancePercent() { return VeinChancePercent; }
}
