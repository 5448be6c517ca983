// Stand-in for Minecraft's class_1275 (Nameable): has a display name.
package net.minecraft;

public interface class_1275 {
    class_2561 method_5477();
}
