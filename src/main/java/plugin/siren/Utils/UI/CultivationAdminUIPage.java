/*
 * Builds the admin page's list once when the page is built: one text row per online player showing
 * username, realm, stage and Qi, plus an online count. There is no paint or act here, so the list
 * only changes when the page is reopened.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationPalette;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.Utils.Text;

/** Admin page: every online player with their realm, stage and Qi. */
public class CultivationAdminUIPage extends CultivationMenuUIPage {

    public CultivationAdminUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.ADMIN, "Pages/Cultivation/CultivationAdminPage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        List<Message> lines = new ArrayList<>();
        for (PlayerRef player : Universe.get().getPlayers()) {
            Ref<EntityStore> playerEntity = player.getReference();
            // Players whose reference is missing or no longer valid are skipped, as are those
            // without a cultivation component, and none of them are counted.
            if (playerEntity == null || !playerEntity.isValid()) continue;
            // The component is read through each player's own reference and its store, not through
            // the store handed to layout.
            CultivationComponent cult = playerEntity.getStore().getComponent(playerEntity, CultivationComponent.getComponentType());
            if (cult == null) continue;
            lines.add(Text.of("server.customUI.cultivation.admin.row")
                    .param("player", player.getUsername())
                    .param("realm", Text.of(cult.getRealm().getTranslationKey()))
                    .param("stage", Text.of(cult.getStage().getTranslationKey()))
                    .param("qi", (int) cult.getQi()));
        }
        // The count is the number of rows, so it counts only players who have cultivation data,
        // not every online player.
        commandBuilder.set("#OnlineLabel.TextSpans", Text.of("server.customUI.cultivation.admin.online").param("count", lines.size()));
        textRows(commandBuilder, "#PlayerList", palette, lines);
    }
}
