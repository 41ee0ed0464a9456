// Engine stand-in: a world's map marker providers.
package com.hypixel.hytale.server.core.universe.world.worldmap;

import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.worldmap.markers.MarkersCollector;
import java.util.*;

public class WorldMapManager {
    private final Map<String, MarkerProvider> providers = new LinkedHashMap<>();

    public void addMarkerProvider(String key, MarkerProvider provider) { providers.put(key, provider); }
    public Map<String, MarkerProvider> getMarkerProviders() { return providers; }

    public interface MarkerProvider {
        void update(World world, Player player, MarkersCollector collector);
    }
}
