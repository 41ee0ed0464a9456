package plugin.siren.API;

/** Whether a mod's build is the official release. */
public enum BuildStatus {
    OFFICIAL,
    UNOFFICIAL,
    UNKNOWN
}
