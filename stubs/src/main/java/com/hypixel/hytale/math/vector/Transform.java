// Engine stand-in: a position in the world.
package com.hypixel.hytale.math.vector;

public class Transform {
    public final double x;
    public final double y;
    public final double z;

    public Transform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
