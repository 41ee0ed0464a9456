/*
 * Reads every saved formation from the data folder into an immutable list and finds the ones a
 * player controls by scanning that list. Until load runs, the list is empty and no formations are
 * found. The on/off switch for formations comes from the dwelling config on each call.
 */
package plugin.siren.Utils.Formation;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;

/**
 * The formations of the world, read from {@code Formations.json} in the plugin's data folder.
 */
public final class FormationManager {

    /** The saved file: every formation through {@link Formation#CODEC}. */
    private static final class FormationFile {
        private static final BuilderCodec<FormationFile> CODEC = BuilderCodec.builder(FormationFile.class, FormationFile::new)
                .append(new KeyedCodec<>("Formations", new ArrayCodec<>(Formation.CODEC, Formation[]::new)),
                        (f, v) -> f.formations = v, f -> f.formations).add()
                .build();

        private Formation[] formations = new Formation[0];
    }

    private static final String FILE = "Formations.json";
    /**
     * Replaced as a whole on each load, so a scan in progress keeps iterating the old list
     * undisturbed.
     */
    private static volatile List<Formation> formations = List.of();

    private FormationManager() {}

    public static boolean isEnabled() {
        return Cultivation.getDwellingConfig().get().isFormationsEnabled();
    }

    public static void load(@Nonnull Path dataDirectory) {
        Config<FormationFile> file = new Config<>(dataDirectory.resolve(FILE), FormationFile.CODEC);
        file.load();
        // Publishes the decoded array in a single volatile write.
        formations = List.of(file.get().formations);
    }

    /** The player's own formations and, unless {@code sectName} is blank, those of their sect. */
    @Nonnull
    public static List<Formation> getFormationsControlledBy(@Nonnull UUID player, @Nonnull String sectName) {
        String uuid = player.toString();
        List<Formation> controlled = new ArrayList<>();
        for (Formation formation : formations) {
            // Both comparisons ignore case. The blank check keeps a sectless player, who passes
            // "", from matching every personal formation, since those also store a blank SectName.
            if (uuid.equalsIgnoreCase(formation.getOwnerUuid())
                    || (!sectName.isBlank() && sectName.equalsIgnoreCase(formation.getSectName()))) {
                controlled.add(formation);
            }
        }
        return controlled;
    }
}
