// Stand-in for Minecraft's class_238 (Box): an axis-aligned box with its side lengths.
package net.minecraft;

public class class_238 {
    public final double minX, minY, maxX, maxY;

    public class_238(double minX, double minY, double maxX, double maxY) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
    }

    public double method_17939() {
        return maxX - minX;
    }

    public double method_17940() {
        return maxY - minY;
    }
}
