package plugin.siren.API;

/**
 * An add-on that supplies cultivation progression of its own, installed through
 * {@link CultivationAPI#setProgressionProvider}.
 */
public interface ProgressionProvider {
}
