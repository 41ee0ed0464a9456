/*
 * Lets the player pick a Dao element. layout appends one button per element and binds it to an
 * action equal to the element's enum name. act turns that name back into an element with fromName.
 * paint writes the current Dao and disables that element's button. After a successful choice the
 * base page repaints in place.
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

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationPalette;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.Text;

/** Dao page: the player's Dao element and a button per element to follow it instead. */
public class DaoUIPage extends CultivationMenuUIPage {

    private static final String BUTTON_PATH = "Pages/Cultivation/DaoButton.ui";

    public DaoUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.DAO, "Pages/Cultivation/DaoPage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        String button = CultivationAPI.document(palette, BUTTON_PATH);
        for (DaoElement element : DaoElement.values()) {
            commandBuilder.append("#DaoList", button);
            // Buttons are appended in ordinal order into an initially empty list, so list index i
            // is the element whose ordinal is i. Both paint and the bindings depend on that.
            commandBuilder.set("#DaoList[" + element.ordinal() + "].Text", Text.of(element.getTranslationKey()));
            // The action string is the enum name, which act turns back into the element with
            // DaoElement.fromName.
            bind(eventBuilder, "#DaoList[" + element.ordinal() + "]", element.name());
        }
    }

    @Override
    protected void paint(@Nonnull UICommandBuilder commandBuilder, @Nonnull Store<EntityStore> store,
                         @Nonnull Ref<EntityStore> ref) {
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        // With no cultivation component there is no Dao, so the "none" text shows and every button
        // stays enabled.
        DaoElement dao = cult == null ? null : cult.getDao();
        commandBuilder.set("#DaoStatusLabel.TextSpans", dao == null
                ? Text.of("server.customUI.cultivation.dao.none")
                : Text.of("server.customUI.cultivation.dao.current").param("dao", Text.of(dao.getTranslationKey())));
        for (DaoElement element : DaoElement.values()) {
            // Only the current element's button is disabled; act also refuses choosing the current
            // element again.
            commandBuilder.set("#DaoList[" + element.ordinal() + "].Disabled", element == dao);
        }
    }

    @Override
    protected boolean act(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nonnull PlayerRef viewer, @Nonnull String action) {
        DaoElement element = DaoElement.fromName(action);
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        // An unknown action, a player without cultivation data, or the already-held Dao changes
        // nothing, sends no message and skips the repaint.
        if (element == null || cult == null || element == cult.getDao()) return false;
        cult.setDao(element);
        viewer.sendMessage(Text.of("server.cultivation.dao.playerMsg.chosen").param("dao", Text.of(element.getTranslationKey())));
        return true;
    }
}
