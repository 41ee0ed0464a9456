/*
 * Holds a player's race and how many race changes remain, as an ECS component saved with the
 * entity through CODEC. The race is stored as its lowercase id and rebuilt from it on load. The
 * static component type is filled in by setComponentType and stays null until that call.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import plugin.siren.ECS.Races.PlayerRace;

/** A player's race and the race changes left; a new player may choose once. */
public class RaceComponent implements Component<EntityStore> {

    /**
     * Loading goes through PlayerRace.get, so a saved id that names no race loads as HUMAN instead
     * of failing; e.g. "demon" gives DEMON, while an unknown id gives HUMAN.
     */
    public static final BuilderCodec<RaceComponent> CODEC = BuilderCodec.builder(RaceComponent.class, RaceComponent::new)
            .append(new KeyedCodec<>("Race", Codec.STRING), (c, v) -> c.race = PlayerRace.get(v), c -> c.race.getId()).add()
            .append(new KeyedCodec<>("RaceChangesAvailable", Codec.INTEGER),
                    (c, v) -> c.raceChangesAvailable = v, c -> c.raceChangesAvailable).add()
            .build();

    private static ComponentType<EntityStore, RaceComponent> componentType;

    private PlayerRace race = PlayerRace.HUMAN;
    /**
     * Starts at 1, so a freshly created component grants one change.
     */
    private int raceChangesAvailable = 1;

    public static ComponentType<EntityStore, RaceComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, RaceComponent> type) {
        componentType = type;
    }

    public PlayerRace getRace() { return race; }
    public void setRace(PlayerRace race) { this.race = race; }
    public int getRaceChangesAvailable() { return raceChangesAvailable; }
    public void setRaceChangesAvailable(int raceChangesAvailable) { this.raceChangesAvailable = raceChangesAvailable; }
}
