/*
 * Shows the skill tree page. layout appends one row per SkillTreeStat and binds each row's spend
 * button to the stat's name. paint fills in the points left and each stat's allocated points and
 * bonus. act maps a clicked button's action back to a stat and spends one point on it. Rows are
 * addressed by stat ordinal in both layout and paint, so both depend on the order of
 * SkillTreeStat.values().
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
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillTreeStat;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.Text;

/** Skill tree page: the points left to spend and a row per stat with a button spending one on it. */
public class SkillTreeUIPage extends CultivationMenuUIPage {

    private static final String ROW_PATH = "Pages/Cultivation/SkillTreeRow.ui";

    public SkillTreeUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CultivationNav.SKILLTREE, "Pages/Cultivation/SkillTreePage.ui");
    }

    @Override
    protected void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                          @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nullable CultivationPalette palette) {
        // The row document is looked up once and appended once for each stat.
        String row = CultivationAPI.document(palette, ROW_PATH);
        for (SkillTreeStat stat : SkillTreeStat.values()) {
            // Rows are appended in values() order, so each stat's ordinal is its row index; the
            // selectors here and in paint rely on this.
            commandBuilder.append("#StatList", row);
            bind(eventBuilder, "#StatList[" + stat.ordinal() + "] #SpendButton", stat.name());
        }
    }

    @Override
    protected void paint(@Nonnull UICommandBuilder commandBuilder, @Nonnull Store<EntityStore> store,
                         @Nonnull Ref<EntityStore> ref) {
        SkillTreeComponent tree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        // With no skill tree component, the page shows zero points and every stat at zero, and all
        // spend buttons are disabled.
        int points = tree == null ? 0 : tree.getAvailablePoints();
        commandBuilder.set("#PointsLabel.TextSpans",
                Text.of("server.customUI.cultivation.skilltree.points").param("points", points));
        for (SkillTreeStat stat : SkillTreeStat.values()) {
            String row = "#StatList[" + stat.ordinal() + "]";
            int spent = tree == null ? 0 : tree.getAllocated(stat);
            // The bonus is the allocated points times the per-point value, rounded to a whole
            // number. For example, 3 points at 2.5 per point on a percent stat show "+8%", because
            // 7.5 rounds to 8; a flat stat would show "+8".
            commandBuilder.set(row + " #StatLabel.TextSpans", Text.of("server.customUI.cultivation.skilltree.stat")
                    .param("stat", Text.of(stat.getTranslationKey()))
                    .param("points", spent)
                    .param("bonus", "+" + Math.round(spent * stat.getPerPoint()) + (stat.isPercent() ? "%" : "")));
            commandBuilder.set(row + " #SpendButton.Text", Text.of("server.customUI.cultivation.skilltree.spend"));
            commandBuilder.set(row + " #SpendButton.Disabled", points <= 0);
        }
    }

    @Override
    protected boolean act(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nonnull PlayerRef viewer, @Nonnull String action) {
        SkillTreeComponent tree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        CultivationComponent cult = store.getComponent(ref, CultivationComponent.getComponentType());
        for (SkillTreeStat stat : SkillTreeStat.values()) {
            // The null checks run before spendPoint, so a point is spent only when the cultivation
            // component is there to reapply stats. An action that matches no stat name falls
            // through to false.
            if (stat.name().equals(action) && tree != null && cult != null && tree.spendPoint(stat)) {
                // Health points change the player's maximum health at once.
                CultivationManager.applyRealmStats(store, ref, cult);
                return true;
            }
        }
        return false;
    }
}
