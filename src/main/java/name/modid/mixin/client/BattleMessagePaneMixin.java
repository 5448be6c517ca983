/*
 * Replaces the Iterable passed to Cobblemon's client battle message queue add method before that
 * method runs. Each incoming formatted line is flattened to plain text and the lines are joined
 * with single spaces. The message is then re-split into lines no wider than 140 font units, and
 * each line is colorized by BattleMessageColorizer. The local player's name is given to the
 * colorizer first. An empty message or any exception returns the original lines untouched.
 */
package name.modid.mixin.client;

import java.util.ArrayList;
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
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/battle/ClientBattleMessageQueue", remap = false)
public class BattleMessagePaneMixin {

    /**
     * Maximum line width measured with the client font's width method, not a character count.
     */
    private static final int MAX_MESSAGE_WIDTH = 140;

    /**
     * argsOnly with ordinal 0 swaps the first Iterable parameter at HEAD, so the queue's own body
     * sees only the rewrapped lines. require = 0 keeps a missing target from failing startup.
     */
    @ModifyVariable(method = "add(Ljava/lang/Iterable;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false, require = 0)
    private Iterable<class_5481> colorizeMessages(Iterable<class_5481> original) {
        try {
            class_310 mc = class_310.method_1551();
            // The name is only updated while a client player exists; otherwise the colorizer is
            // called without refreshing it.
            if (mc.field_1724 != null) {
                BattleMessageColorizer.setPlayerName(mc.field_1724.method_5477().getString());
            }

            StringBuilder fullText = new StringBuilder();
            List<class_5481> originalList = new ArrayList<>();
            for (class_5481 fcs : original) {
                originalList.add(fcs);
                StringBuilder sb = new StringBuilder();
                // The visitor copies only code points and ignores styles, so any colour already on
                // an incoming line is discarded. Returning true keeps the visit going to the end
                // of the line.
                fcs.accept((index, style, codepoint) -> {
                    sb.appendCodePoint(codepoint);
                    return true;
                });
                String lineText = sb.toString().trim();
                // A space is inserted only when both sides have text. For example, "Foe used" and
                // "Tackle!" join as "Foe used Tackle!", while blank lines add nothing.
                if (fullText.length() > 0 && lineText.length() > 0) {
                    fullText.append(" ");
                }
                fullText.append(lineText);
            }

            String text = fullText.toString().trim();
            if (text.isEmpty()) {
                return original;
            }

            class_327 font = mc.field_1772;
            return wrapTextByWords(text, MAX_MESSAGE_WIDTH, font);

        } catch (Throwable t) {
            return original;
        }
    }

    /**
     * Greedy wrapping: each word is added while the trial line still fits. When a word would
     * exceed maxWidth, the current line is emitted and the word starts a new one. A single word
     * wider than maxWidth still gets its own line, because the current line is empty then. Lines
     * that the colorizer returns as null are dropped.
     */
    private List<class_5481> wrapTextByWords(String text, int maxWidth, class_327 font) {
        List<class_5481> result = new ArrayList<>();

        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            int testWidth = font.method_1727(testLine);
            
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

        if (currentLine.length() > 0) {
            class_2561 lineComponent = BattleMessageColorizer.colorizeLineByParts(currentLine.toString());
            if (lineComponent != null) {
                result.add(lineComponent.method_30937());
            }
        }

        return result;
    }
}
