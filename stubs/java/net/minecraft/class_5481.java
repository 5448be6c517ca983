// Stand-in for Minecraft's class_5481 (OrderedText): a sequence of styled code points handed to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Visits each code point in order; returns false if the visitor stopped early. */
    boolean accept(class_5224 visitor);
}
