// Stand-in for Brigadier's Message: the supertype of Minecraft's class_2561 that declares getString().
package com.mojang.brigadier;

public interface Message {
    String getString();
}
