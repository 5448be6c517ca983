// Stand-in for Minecraft's class_6379 (Selectable): marks widgets a screen can select (used as a type only).
package net.minecraft;

public interface class_6379 {
}
