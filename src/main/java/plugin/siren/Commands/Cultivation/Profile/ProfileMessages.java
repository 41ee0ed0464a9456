package plugin.siren.Commands.Cultivation.Profile;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

/** Text for the profile and test-copy messages. */
public final class ProfileMessages {

    /**
     * Milliseconds per day, hour, minute and second, largest first; each index matches the letter
     * at the same index in UNITS.
     */
    private static final long[] UNIT_MILLIS = {86_400_000L, 3_600_000L, 60_000L, 1_000L};
    private static final String UNITS = "dhms";

    private ProfileMessages() {}

    /** The duration's non-zero units, largest first, e.g. {@code 1d 6h} or {@code 1m 30s}. */
    public static String describeDuration(long millis) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNIT_MILLIS.length; i++) {
            long count = millis / UNIT_MILLIS[i];
            millis %= UNIT_MILLIS[i];
            // Only non-zero units are written, and a space goes between units but not before the
            // first.
            if (count > 0) text.append(text.length() == 0 ? "" : " ").append(count).append(UNITS.charAt(i));
        }
        return text.toString();
    }

    /** The names a name argument accepts, lower-case and comma-separated. */
    public static String names(Enum<?>[] values) {
        return Arrays.stream(values).map(v -> v.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining(", "));
    }
}
