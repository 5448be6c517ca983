// Stand-in for Minecraft's class_2561 (Text): literal and translatable texts with a style and appended siblings.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {

    /** Translatable text; the translation is looked up in class_2477 when read. */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** Translatable text with arguments for %s / %d / %1$s in the translation. */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, null);
    }

    static class_5250 method_43473() {
        return new class_5250("", null, null);
    }

    /** The whole text (own content, then siblings), translated. */
    @Override
    String getString();

    /** Each code point of the whole text with its style (parent style merged into each sibling's). */
    class_5481 method_30937();
}
