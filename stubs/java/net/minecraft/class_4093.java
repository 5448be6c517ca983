// Stand-in for Minecraft's class_4093 (ReentrantThreadExecutor): the client's task executor (all work is in class_1255).
package net.minecraft;

public abstract class class_4093 extends class_1255 {
}
