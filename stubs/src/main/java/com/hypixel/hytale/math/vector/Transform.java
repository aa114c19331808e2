/*
 * Stand-in for the host (the Hytale server), not the host itself: a position and a rotation.
 */
package com.hypixel.hytale.math.vector;

import org.joml.Vector3d;
import org.joml.Vector3f;

public class Transform {
    private final Vector3d position;
    private final Vector3f rotation;

    public Transform(double x, double y, double z, float pitch, float yaw, float roll) {
        this.position = new Vector3d(x, y, z);
        this.rotation = new Vector3f(pitch, yaw, roll);
    }

    public Vector3d getPosition() {
        return new Vector3d(this.position);
    }
}
