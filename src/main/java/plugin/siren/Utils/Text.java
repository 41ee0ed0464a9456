package plugin.siren.Utils;

import com.hypixel.hytale.server.core.Message;

import javax.annotation.Nonnull;

/** Player-facing text: every message the plugin sends is a translation key of the lang file. */
public final class Text {

    private Text() {
    }

    /** The translation message of a {@code server.*} lang key; parameters are added with {@code param}. */
    @Nonnull
    public static Message of(@Nonnull String key) {
        // Parameters chain onto the returned message with param, as the callers do.
        return Message.translation(key);
    }
}
