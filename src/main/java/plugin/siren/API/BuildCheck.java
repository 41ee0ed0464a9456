package plugin.siren.API;

import javax.annotation.Nonnull;

/** The build verdict for one mod, registered through {@link CultivationAPI#registerBuildCheck}. */
public final class BuildCheck {

    private final String modId;
    private final BuildStatus status;

    /**
     * Immutable; registering another check with the same mod id replaces this one.
     */
    public BuildCheck(@Nonnull String modId, @Nonnull BuildStatus status) {
        this.modId = modId;
        this.status = status;
    }

    @Nonnull
    public String getModId() { return modId; }

    @Nonnull
    public BuildStatus getStatus() { return status; }
}
