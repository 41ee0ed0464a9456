/*
 * Holds one toggle for the cultivation HUD. layout binds the button to the toggleHud action, and
 * paint writes the status label and button text from the settings component. act flips the stored
 * flag and refreshes the HUD; the base page then repaints only those two texts.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationPalette;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

/** Settings page of the cultivation menu: whether the cultivation HUD is shown. */
public class CultivationSettingsUIPage extends CultivationMenuUIPage {

    private static final String ACTION_TOGGLE_HUD = "toggleHud";

    public CultivationSettingsUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.SETTINGS, "Pages/Cultivation/CultivationSettingsPage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        bind(eventBuilder, "#HudToggleButton", ACTION_TOGGLE_HUD);
    }

    @Override
    protected void paint(@Nonnull UICommandBuilder commandBuilder, @Nonnull Store<EntityStore> store,
                         @Nonnull Ref<EntityStore> ref) {
        CultivationSettingsComponent settings = store.getComponent(ref, CultivationSettingsComponent.getComponentType());
        // A player with no settings component is treated as having the HUD shown.
        boolean shown = settings == null || settings.isHudShown();
        commandBuilder.set("#HudLabel.Text", Text.of(shown
                ? "server.customUI.cultivation.settings.hudShown"
                : "server.customUI.cultivation.settings.hudHidden"));
        // The button offers the opposite of the current state: "hide" while shown, "show" while
        // hidden.
        commandBuilder.set("#HudToggleButton.Text", Text.of(shown
                ? "server.customUI.cultivation.settings.hideHud"
                : "server.customUI.cultivation.settings.showHud"));
    }

    @Override
    protected boolean act(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nonnull PlayerRef viewer, @Nonnull String action) {
        // Any other action returns false, which tells the base page to skip the repaint.
        if (!ACTION_TOGGLE_HUD.equals(action)) return false;
        // The component is created on the first toggle, so the flag is stored from then on.
        CultivationSettingsComponent settings = store.ensureAndGetComponent(ref, CultivationSettingsComponent.getComponentType());
        settings.setHudShown(!settings.isHudShown());
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        // The HUD is only refreshed for players with cultivation data, but the page still repaints
        // because true is returned.
        if (cult != null) CultivationManager.refreshHud(store, ref, cult);
        return true;
    }
}
