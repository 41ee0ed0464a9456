/*
 * Renders CultivationLeaderboard's ranking in the order that call returns it, one text row per
 * entry with a 1-based rank. The list is built once when the page opens and is not refreshed in
 * place.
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
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Text;

/** Rankings page: every known cultivator, best first by realm, stage and Qi; test copies do not count. */
public class CultivationRankingsUIPage extends CultivationMenuUIPage {

    public CultivationRankingsUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.RANKINGS, "Pages/Cultivation/CultivationRankingsPage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        List<Message> lines = new ArrayList<>();
        for (CultivationLeaderboard.Entry entry : CultivationLeaderboard.getRanking()) {
            lines.add(Text.of("server.customUI.cultivation.rankings.row")
                    .param("rank", lines.size() + 1)
                    .param("player", entry.username())
                    .param("realm", Text.of(entry.realm().getTranslationKey()))
                    .param("stage", Text.of(entry.stage().getTranslationKey()))
                    .param("qi", (int) entry.qi()));
        }
        textRows(commandBuilder, "#RankList", palette, lines);
    }
}
