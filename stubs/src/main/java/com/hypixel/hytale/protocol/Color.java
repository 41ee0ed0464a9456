// Engine stand-in: an RGB colour sent to the client.
package com.hypixel.hytale.protocol;

public class Color {
    public final byte r;
    public final byte g;
    public final byte b;

    public Color(byte r, byte g, byte b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public String toString() { return String.format("#%02X%02X%02X", r & 0xFF, g & 0xFF, b & 0xFF); }
}
