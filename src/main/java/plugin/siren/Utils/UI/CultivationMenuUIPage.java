package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationAPI;
import plugin.siren.API.CultivationPalette;

/**
 * Frame shared by the smaller menu pages: the page document, the nav bar and the event data, which
 * carries either the clicked nav page or the page's own action. A page lays out its rows and
 * bindings once, then paints its values; an action that changes them repaints in place.
 */
abstract class CultivationMenuUIPage extends InteractiveCustomUIPage<CultivationMenuUIPage.MenuEventData> {

    /** Plain text row, appended into a page's list once per line. */
    static final String TEXT_ROW_PATH = "Pages/Cultivation/TextRow.ui";

    /**
     * This page's key in the nav bar, passed to CultivationNav.build.
     */
    private final String navKey;
    private final String documentPath;

    CultivationMenuUIPage(@Nonnull PlayerRef playerRef, @Nonnull String navKey, @Nonnull String documentPath) {
        // Every menu page shares one event codec, so nav clicks and page actions arrive in the
        // same MenuEventData.
        super(playerRef, CustomPageLifetime.CanDismiss, MenuEventData.CODEC);
        this.navKey = navKey;
        this.documentPath = documentPath;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        CultivationPalette palette = CultivationAPI.getPalette(store, ref);
        // The document is appended before the viewer check, so a page without a valid viewer still
        // shows its frame, without nav or content.
        commandBuilder.append(CultivationAPI.document(palette, documentPath));
        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        if (viewer == null || !viewer.isValid()) return;
        CultivationNav.build(commandBuilder, eventBuilder, viewer, navKey, palette);
        // layout must run before paint, because paint sets values on the rows and buttons that
        // layout appends.
        layout(commandBuilder, eventBuilder, store, ref, palette);
        paint(commandBuilder, store, ref);
    }

    /** Appends the page's rows and binds its buttons. */
    protected abstract void layout(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                                   @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                                   @Nullable CultivationPalette palette);

    /** Sets the values an action can change. */
    protected void paint(@Nonnull UICommandBuilder commandBuilder, @Nonnull Store<EntityStore> store,
                         @Nonnull Ref<EntityStore> ref) {
    }

    /** Carries out a clicked action; true when the page must be repainted. */
    protected boolean act(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                          @Nonnull PlayerRef viewer, @Nonnull String action) {
        // By default a page has no actions, ignores every click and never repaints.
        return false;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull MenuEventData data) {
        PlayerRef viewer = store.getComponent(ref, PlayerRef.getComponentType());
        if (viewer == null || !viewer.isValid()) return;
        // A nav click takes precedence over an action when both are set.
        if (data.nav != null) {
            CultivationNav.open(store, ref, viewer, data.nav);
        } else if (data.action != null && act(store, ref, viewer, data.action)) {
            // A repaint sends only paint's commands. paint may set values but must never append
            // rows, because layout runs only in build.
            UICommandBuilder commandBuilder = new UICommandBuilder();
            paint(commandBuilder, store, ref);
            sendUpdate(commandBuilder, null, false);
        }
    }

    /** Binds a button to an action of this page. */
    static void bind(@Nonnull UIEventBuilder eventBuilder, @Nonnull String selector, @Nonnull String action) {
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, selector,
                EventData.of(MenuEventData.KEY_ACTION, action));
    }

    /** Appends a text row per line into {@code list}. */
    static void textRows(@Nonnull UICommandBuilder commandBuilder, @Nonnull String list,
                         @Nullable CultivationPalette palette, @Nonnull List<Message> lines) {
        String row = CultivationAPI.document(palette, TEXT_ROW_PATH);
        // Rows are addressed by append index, so the list must be empty before this call; row i is
        // list[i].
        for (int i = 0; i < lines.size(); i++) {
            commandBuilder.append(list, row);
            commandBuilder.set(list + "[" + i + "].TextSpans", lines.get(i));
        }
    }

    /** Event data of a menu page: the clicked nav page id or the page's action. */
    public static class MenuEventData {

        static final String KEY_ACTION = "Action";

        public static final BuilderCodec<MenuEventData> CODEC = BuilderCodec.builder(MenuEventData.class, MenuEventData::new)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING), (e, s) -> e.action = s, e -> e.action)
                .addField(new KeyedCodec<>(CultivationNav.KEY_NAV, Codec.STRING), (e, s) -> e.nav = s, e -> e.nav)
                .build();

        /**
         * Each field stays null when the event did not carry its key.
         */
        private String action;
        private String nav;
    }
}
