/*
 * Changes the collection that Cobblemon's message queue add method hands to List.addAll, so the
 * queue stores rewrapped, colorized lines instead of the incoming ones. Incoming formatted lines
 * are flattened to plain text and joined back into one string. The whole string is colorized once
 * after the player name is set, and the plain result is split greedily into lines no wider than
 * 140 font units. Each line is then colorized again on its own. Null, empty or failing input is
 * returned as given.
 */
package name.modid.mixin.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import name.modid.client.BattleMessageColorizer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Mixin for ClientBattleMessageQueue.
 * Intercepts messages before they're added to the queue and colorizes them.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/battle/ClientBattleMessageQueue", remap = false)
public class BattleMessageQueueMixin {

    /**
     * Modifies the collection passed to List.addAll inside add(Iterable).
     * Joins the already wrapped lines back into one message, colorizes it
     * and wraps it again by whole words.
     */
    @ModifyArg(
        method = "add(Ljava/lang/Iterable;)V",
        at = @At(value = "INVOKE", target = "Ljava/util/List;addAll(Ljava/util/Collection;)Z", remap = false),
        index = 0,
        require = 0,
        remap = false
    )
    private Collection<?> fixWordWrapping(Collection<?> messages) {
        try {
            // A null or empty collection is passed through unchanged so addAll behaves as it would
            // without this mixin.
            if (messages == null || messages.isEmpty()) {
                return messages;
            }

            StringBuilder fullText = new StringBuilder();
            for (Object obj : messages) {
                // Elements that are not formatted character sequences are skipped here, so they
                // are absent from the rebuilt list.
                if (obj instanceof class_5481) {
                    class_5481 fcs = (class_5481) obj;
                    StringBuilder sb = new StringBuilder();
                    fcs.accept((index, style, codepoint) -> {
                        sb.appendCodePoint(codepoint);
                        return true;
                    });
                    String lineText = sb.toString();
                    
                    if (fullText.length() > 0 && !Character.isWhitespace(fullText.charAt(fullText.length() - 1)) &&
                        lineText.length() > 0 && !Character.isWhitespace(lineText.charAt(0))) {
                        // No whitespace at the join point: the lines were wrapped at a space, so put it back
                        fullText.append(" ").append(lineText);
                    } else {
                        // Otherwise separate the lines with a single space
                        if (fullText.length() > 0 && !fullText.toString().endsWith(" ")) {
                            // Example: "used " followed by " Tackle" ends with a space already, so
                            // nothing is added and the trimmed "Tackle" is appended, giving "used
                            // Tackle".
                            fullText.append(" ");
                        }
                        fullText.append(lineText.trim());
                    }
                }
            }

            String text = fullText.toString().trim();
            if (text.isEmpty()) {
                return messages;
            }

            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                // The player name is set before the first colorizing call so that call can use it.
                BattleMessageColorizer.setPlayerName(mc.field_1724.method_5477().getString());
            }

            class_2561 colorized = BattleMessageColorizer.colorizeLineByParts(text);
            if (colorized == null) {
                // A null result from the colorizer yields an empty list, so addAll adds no lines
                // for this message.
                return new ArrayList<>();
            }

            // Only the colorized component's plain text is reused; wrapTextByWords colorizes each
            // output line again from its own string.
            return wrapTextByWords(colorized, 140, mc.field_1772);

        } catch (Throwable t) {
            return messages;
        }
    }

    private List<class_5481> wrapTextByWords(class_2561 text, int maxWidth, class_327 font) {
        List<class_5481> result = new ArrayList<>();
        String plainText = text.getString();
        
        // Splitting on a single space keeps empty strings for repeated spaces. For example, "a  b"
        // gives "a", "", "b", and the join below restores the double space.
        String[] words = plainText.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            int testWidth = font.method_1727(testLine);

            // Example with maxWidth 140: if "Foe used Tackle" measures 130 and "Foe used Tackle
            // on" measures 150, the first line ends after "Tackle" and "on" starts the next line.
            if (testWidth > maxWidth && currentLine.length() > 0) {
                class_2561 lineComponent = BattleMessageColorizer.colorizeLineByParts(currentLine.toString());
                if (lineComponent != null) {
                    result.add(lineComponent.method_30937());
                }
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            }
        }

        // The last partial line is flushed after the loop; if it were skipped, the final words of
        // every message would be lost.
        if (currentLine.length() > 0) {
            class_2561 lineComponent = BattleMessageColorizer.colorizeLineByParts(currentLine.toString());
            if (lineComponent != null) {
                result.add(lineComponent.method_30937());
            }
        }

        return result;
    }
}
