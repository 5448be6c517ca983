/*
 * Checks that BattleMessageColorizer.colorizeLineByParts returns null for a line it leaves alone.
 * For other battle-log lines it colours parts of the line, and each colour is read back from the
 * first character of a chosen substring.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class BattleMessageColorizerTest {

    /** The colour of the first character of {@code part} in the coloured line. */
    private static Integer colorOf(class_2561 line, String part) {
        // colorOf rebuilds the plain text while recording the style colour of the code point that
        // starts at each char offset. indexOf then maps the substring back to that offset. If part
        // is absent, indexOf gives -1 and the lookup returns null.
        StringBuilder text = new StringBuilder();
        Map<Integer, Integer> colors = new HashMap<>();
        line.method_30937().accept((index, style, codePoint) -> {
            colors.put(text.length(), style.color);
            text.appendCodePoint(codePoint);
            return true;
        });
        return colors.get(text.indexOf(part));
    }

    @Test
    void linesAreColouredByKindAndMoveType() {
        // This line is expected to get no colouring at all, so the result is null rather than an
        // uncoloured copy.
        assertNull(BattleMessageColorizer.colorizeLineByParts("* Pikachu changed form"));
        assertEquals(0x55FFFF, colorOf(BattleMessageColorizer.colorizeLineByParts("It is now turn 3"), "It"));
        assertEquals(0x55FF55, colorOf(BattleMessageColorizer.colorizeLineByParts("It's super effective!"), "super"));
        assertEquals(0xAAAAAA, colorOf(BattleMessageColorizer.colorizeLineByParts("It's not very effective..."), "not"));

        class_2561 used = BattleMessageColorizer.colorizeLineByParts("Pikachu used Thunderbolt!");
        // Colouring must keep the exact wording and change only styles.
        assertEquals("Pikachu used Thunderbolt!", used.getString());
        assertEquals(0xF8D030, colorOf(used, "Thunderbolt"));
        assertEquals(0x6890F0, colorOf(BattleMessageColorizer.colorizeLineByParts("It started to rain!"), "rain"));
    }
}
