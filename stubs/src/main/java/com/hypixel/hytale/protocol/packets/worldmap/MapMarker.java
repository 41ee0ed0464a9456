// Engine stand-in: a marker on a player's world map.
package com.hypixel.hytale.protocol.packets.worldmap;

import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.Message;

public record MapMarker(String id, String image, Transform position, Message name,
                        TintComponent tint) {
}
