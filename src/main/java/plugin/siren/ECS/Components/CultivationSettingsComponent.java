/*
 * Holds two per-player settings, the equipped title id and whether the HUD is shown, and persists
 * them through the codec.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/** A player's own settings: the equipped title and whether the cultivation HUD is shown. */
public class CultivationSettingsComponent implements Component<EntityStore> {

    /**
     * A null title is saved as the empty string and read back as that string. After a save and
     * load, "no title" may therefore be "" rather than null.
     */
    public static final BuilderCodec<CultivationSettingsComponent> CODEC =
            BuilderCodec.builder(CultivationSettingsComponent.class, CultivationSettingsComponent::new)
                    .append(new KeyedCodec<>("TitleId", Codec.STRING), (c, v) -> c.titleId = v,
                            c -> c.titleId == null ? "" : c.titleId).add()
                    .append(new KeyedCodec<>("HudShown", Codec.BOOLEAN), (c, v) -> c.hudShown = v, c -> c.hudShown).add()
                    .build();

    private static ComponentType<EntityStore, CultivationSettingsComponent> componentType;

    @Nullable
    private String titleId;
    /**
     * A newly built component shows the HUD until setHudShown(false) is called.
     */
    private boolean hudShown = true;

    public static ComponentType<EntityStore, CultivationSettingsComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, CultivationSettingsComponent> type) {
        componentType = type;
    }

    /** The equipped title's key; null or empty for none. */
    @Nullable
    public String getTitleId() { return titleId; }
    public void setTitleId(@Nullable String titleId) { this.titleId = titleId; }
    public boolean isHudShown() { return hudShown; }
    public void setHudShown(boolean hudShown) { this.hudShown = hudShown; }
}
