// Stand-in for Minecraft's class_5224 (CharacterVisitor): receives each code point of a text with its style.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Returns false to stop the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
