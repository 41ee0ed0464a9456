// Engine stand-in: the tint of a map marker's icon.
package com.hypixel.hytale.protocol.packets.worldmap;

import com.hypixel.hytale.protocol.Color;

public class TintComponent {
    private final Color color;

    public TintComponent(Color color) { this.color = color; }
    public Color getColor() { return color; }
}
