package plugin.siren.API;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An add-on's theme for the cultivation menu: documents of its own in place of built-in ones, by the
 * built-in document's path. Paths it does not name keep the built-in document.
 */
public final class CultivationPalette {

    private final Map<String, String> documents;

    public CultivationPalette(@Nonnull Map<String, String> documents) {
        // The map is copied, so later changes to the caller's map have no effect. Map.copyOf
        // throws NullPointerException on a null key or value.
        this.documents = Map.copyOf(documents);
    }

    /** The document to append in place of {@code uiPath}. */
    @Nonnull
    public String document(@Nonnull String uiPath) {
        // Paths the palette does not name map to themselves, i.e. the built-in document.
        return documents.getOrDefault(uiPath, uiPath);
    }
}
