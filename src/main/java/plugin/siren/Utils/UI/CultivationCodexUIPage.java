/*
 * Lists every realm and stage combination, with realms in the outer loop and stages in the inner
 * loop, both in enum order. Each row carries a 1-based level number and the Qi that level needs,
 * taken from CultivationManager. The rows are laid out once when the page is built; there is no
 * action or repaint.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationPalette;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

/** Codex page: every realm and stage in order, with the Qi each level needs to move on. */
public class CultivationCodexUIPage extends CultivationMenuUIPage {

    public CultivationCodexUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.CODEX, "Pages/Cultivation/CultivationCodexPage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        List<Message> lines = new ArrayList<>();
        for (CultivationRealm realm : CultivationRealm.values()) {
            for (CultivationStage stage : CultivationStage.values()) {
                // The Qi requirement is truncated to an int. A value of zero or below means there
                // is nothing further to reach, and the row uses the summit text instead.
                int qi = (int) CultivationManager.getQiRequired(realm, stage);
                lines.add(Text.of(qi <= 0 ? "server.customUI.cultivation.codex.summit" : "server.customUI.cultivation.codex.level")
                        .param("level", lines.size() + 1)
                        .param("realm", Text.of(realm.getTranslationKey()))
                        .param("stage", Text.of(stage.getTranslationKey()))
                        .param("qi", qi));
            }
        }
        textRows(commandBuilder, "#LevelList", palette, lines);
    }
}
