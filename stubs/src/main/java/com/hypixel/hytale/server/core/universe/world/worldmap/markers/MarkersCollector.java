// Engine stand-in: collects the markers of one player's map, within 512 blocks of them.
package com.hypixel.hytale.server.core.universe.world.worldmap.markers;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.packets.worldmap.MapMarker;

import java.util.*;

import org.joml.Vector3d;

public class MarkersCollector {
    private static final double VIEW_DISTANCE = 512;

    private final Vector3d viewer;
    private final List<MapMarker> markers = new ArrayList<>();

    public MarkersCollector(Vector3d viewer) { this.viewer = viewer; }

    public boolean isInViewDistance(Transform position) {
        return Math.abs(position.x - viewer.x) <= VIEW_DISTANCE && Math.abs(position.z - viewer.z) <= VIEW_DISTANCE;
    }

    public void add(MapMarker marker) { markers.add(marker); }

    public List<MapMarker> getMarkers() { return markers; }
}
