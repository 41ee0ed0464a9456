package plugin.siren.Utils.UI;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;

import javax.annotation.Nonnull;

/** Localized text on page elements. */
public final class UiText {

    /**
     * Static helpers only, so the constructor is private and never called.
     */
    private UiText() {
    }

    /** Sets {@code selector} (an element's text property) to a translated message. */
    public static void setText(@Nonnull UICommandBuilder commandBuilder, @Nonnull String selector, @Nonnull Message text) {
        commandBuilder.set(selector, text);
    }
}
