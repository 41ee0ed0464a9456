package plugin.siren.API;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A version check for one mod, registered through {@link CultivationAPI#registerUpdateCheck}. The
 * latest version stays unknown until the mod reports its result with {@link #complete}.
 */
public final class UpdateCheck {

    private final String modId;
    private final String currentVersion;
    @Nullable
    private volatile String latestVersion;
    @Nullable
    private volatile String downloadUrl;

    public UpdateCheck(@Nonnull String modId, @Nonnull String currentVersion) {
        this.modId = modId;
        this.currentVersion = currentVersion;
    }

    /** Records the check's result: the latest published version and where to get it. */
    public void complete(@Nonnull String latestVersion, @Nullable String downloadUrl) {
        // downloadUrl is written before the volatile latestVersion. A reader who sees a non-null
        // latest version therefore also sees the URL written with it.
        this.downloadUrl = downloadUrl;
        this.latestVersion = latestVersion;
    }

    @Nonnull
    public String getModId() { return modId; }

    @Nonnull
    public String getCurrentVersion() { return currentVersion; }

    /** Null until the check has run. */
    @Nullable
    public String getLatestVersion() { return latestVersion; }

    @Nullable
    public String getDownloadUrl() { return downloadUrl; }

    public boolean isUpdateAvailable() {
        // Read the volatile once so the null check and the compare use the same value.
        String latest = latestVersion;
        // Any difference counts as an update, including an older or differently formatted version
        // string. Example: current "1.2.0", latest "1.2" reports an update.
        return latest != null && !latest.equals(currentVersion);
    }
}
