/*
 * Holds a player's realm, stage, Qi and optional Dao. The codec saves realm, stage and Dao as enum
 * names and Qi as a float. On load it parses the names back, and an unreadable realm or stage
 * keeps the field's current value. Setters store what they are given without any checks.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Objects;

import javax.annotation.Nullable;

import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;

/** A player's persistent cultivation: realm, stage, Qi and their own Dao. */
public class CultivationComponent implements Component<EntityStore> {

    /**
     * If fromName returns null, requireNonNullElse keeps the current value, which for a freshly
     * built component is the field default. For example, an unrecognised saved realm loads as
     * BODY_REFINEMENT. A null Dao is saved as the empty string, and whatever DaoElement.fromName
     * returns for it is stored as is, null included.
     */
    public static final BuilderCodec<CultivationComponent> CODEC =
            BuilderCodec.builder(CultivationComponent.class, CultivationComponent::new)
                    .append(new KeyedCodec<>("Realm", Codec.STRING),
                            (c, v) -> c.realm = Objects.requireNonNullElse(CultivationRealm.fromName(v), c.realm),
                            c -> c.realm.name()).add()
                    .append(new KeyedCodec<>("Stage", Codec.STRING),
                            (c, v) -> c.stage = Objects.requireNonNullElse(CultivationStage.fromName(v), c.stage),
                            c -> c.stage.name()).add()
                    .append(new KeyedCodec<>("Qi", Codec.FLOAT), (c, v) -> c.qi = v, c -> c.qi).add()
                    .append(new KeyedCodec<>("Dao", Codec.STRING),
                            (c, v) -> c.dao = DaoElement.fromName(v), c -> c.dao == null ? "" : c.dao.name()).add()
                    .build();

    private static ComponentType<EntityStore, CultivationComponent> componentType;

    /**
     * These defaults describe a new player and also serve as the fallback when saved names can't
     * be parsed.
     */
    private CultivationRealm realm = CultivationRealm.BODY_REFINEMENT;
    private CultivationStage stage = CultivationStage.EARLY;
    private float qi;
    /**
     * Null means no Dao is set. getDao may return null and setDao accepts null.
     */
    @Nullable
    private DaoElement dao;

    public static ComponentType<EntityStore, CultivationComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, CultivationComponent> type) {
        componentType = type;
    }

    public CultivationRealm getRealm() { return realm; }
    public void setRealm(CultivationRealm realm) { this.realm = realm; }
    public CultivationStage getStage() { return stage; }
    public void setStage(CultivationStage stage) { this.stage = stage; }
    public float getQi() { return qi; }
    public void setQi(float qi) { this.qi = qi; }
    @Nullable
    public DaoElement getDao() { return dao; }
    public void setDao(@Nullable DaoElement dao) { this.dao = dao; }
}
