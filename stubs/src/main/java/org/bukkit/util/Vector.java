// Stands in for the Paper API: a vector whose operations change it and return it.
package org.bukkit.util;

import java.util.Locale;

public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector normalize() {
        return multiply(1 / Math.sqrt(lengthSquared()));
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    @Override
    public String toString() {
        // Paper prints the full coordinates separated by commas, and this stub rounds them to two
        // decimals.
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }
}
