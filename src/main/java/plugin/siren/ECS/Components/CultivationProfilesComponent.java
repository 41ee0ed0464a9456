/*
 * Keeps a player's own realm, stage and Qi aside while a test copy runs, together with the test's
 * expiry time. startTest copies them out of a CultivationComponent as enum names. endTest writes
 * them back and clears the test. The test Profile is the only slot and is addressed as index 1.
 * isTestActive and getTestProfileIndex report whether that slot is filled, and getProfile returns
 * it for index 1 only. The codec saves the kept values and the expiry, so a test in progress
 * survives a restart.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;

/** While a test copy runs: the player's own realm, stage and Qi kept aside, and the copy's profile (index 1). */
public class CultivationProfilesComponent implements Component<EntityStore> {

    /**
     * Realm and stage are stored as raw strings and parsed only when read. A saved expiry time
     * recreates the Profile on load. With no test running, the expiry is written as null.
     */
    public static final BuilderCodec<CultivationProfilesComponent> CODEC = BuilderCodec.builder(CultivationProfilesComponent.class, CultivationProfilesComponent::new)
            .append(new KeyedCodec<>("OwnRealm", Codec.STRING), (c, v) -> c.ownRealm = v, c -> c.ownRealm).add()
            .append(new KeyedCodec<>("OwnStage", Codec.STRING), (c, v) -> c.ownStage = v, c -> c.ownStage).add()
            .append(new KeyedCodec<>("OwnQi", Codec.FLOAT), (c, v) -> c.ownQi = v, c -> c.ownQi).add()
            .append(new KeyedCodec<>("TestExpiresAtMillis", Codec.LONG), (c, v) -> c.test = new Profile(v),
                    c -> c.test == null ? null : c.test.expiresAtMillis).add()
            .build();

    private static ComponentType<EntityStore, CultivationProfilesComponent> componentType;

    private String ownRealm;
    private String ownStage;
    private float ownQi;
    /**
     * Null when no test copy is running. isTestActive and the index methods rely only on whether
     * this is null.
     */
    private Profile test;

    public static ComponentType<EntityStore, CultivationProfilesComponent> getComponentType() { return componentType; }
    public static void setComponentType(ComponentType<EntityStore, CultivationProfilesComponent> type) { componentType = type; }

    public boolean isTestActive() { return test != null; }
    /** The player's own realm, stage and Qi, kept aside while a test copy runs. */
    public CultivationRealm getOwnRealm() { return CultivationRealm.valueOf(ownRealm); }
    public CultivationStage getOwnStage() { return CultivationStage.valueOf(ownStage); }
    public float getOwnQi() { return ownQi; }
    /**
     * Returns -1 when no test is running and 1 otherwise. getProfile returns the test only for
     * index 1, so getProfile(0) is null even while a test runs.
     */
    public int getTestProfileIndex() { return test == null ? -1 : 1; }
    @Nullable
    public Profile getProfile(int index) { return index == 1 ? test : null; }

    /**
     * Must be called only while no test is active. It overwrites the kept values with whatever the
     * component holds right now.
     */
    public void startTest(CultivationComponent cult, long expiresAtMillis) {
        ownRealm = cult.getRealm().name();
        ownStage = cult.getStage().name();
        ownQi = cult.getQi();
        test = new Profile(expiresAtMillis);
    }

    /**
     * Requires values kept by startTest or loaded from save. With ownRealm or ownStage unset,
     * valueOf(null) throws a NullPointerException before anything is changed.
     */
    public void endTest(CultivationComponent cult) {
        cult.setRealm(CultivationRealm.valueOf(ownRealm));
        cult.setStage(CultivationStage.valueOf(ownStage));
        cult.setQi(ownQi);
        // The test is cleared only after all three values are restored.
        test = null;
    }

    /** A test copy's profile: when it ends. */
    public static class Profile {
        /**
         * Absolute time in milliseconds. The codec saves and restores it under
         * TestExpiresAtMillis.
         */
        private long expiresAtMillis;

        /**
         * Private, so a Profile is created only by startTest or by the codec.
         */
        private Profile(long expiresAtMillis) { this.expiresAtMillis = expiresAtMillis; }

        public long getExpiresAtMillis() { return expiresAtMillis; }
        /**
         * Lets a running test's expiry be moved without a new startTest. The kept values stay
         * untouched.
         */
        public void setExpiresAtMillis(long expiresAtMillis) { this.expiresAtMillis = expiresAtMillis; }
    }
}
