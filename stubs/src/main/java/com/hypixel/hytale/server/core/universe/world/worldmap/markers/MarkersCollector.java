// Engine stand-in: the markers of a player's map, within 512 blocks.
package com.hypixel.hytale.server.core.universe.world.worldmap.markers;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.packets.worldmap.MapMarker;
import java.util.*;
import org.joml.Vector3d;

public class MarkersCollector {
    private final Vector3d viewer;
    private final List<MapMarker> markers = new ArrayList<>();

    public MarkersCollector(Vector3d viewer) { this.viewer = viewer; }

    public boolean isInViewDistance(Transform position) {
        return Math.abs(position.x - viewer.x) <= 512 && Math.abs(position.z - viewer.z) <= 512;
    }

    public void add(MapMarker marker) { markers.add(marker); }
    public List<MapMarker> getMarkers() { return markers; }
}
