// Stand-in for Minecraft's class_327 (TextRenderer): the default font's character advances, 9 px lines, word wrap keeping styles, in-world text draws.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.codePoints().map(class_327::advance).sum();
    }

    /** A character's advance in pixels, as in Minecraft's default font. */
    private static int advance(int cp) {
        return "!',.:;i|".indexOf(cp) >= 0 ? 2 : "`l".indexOf(cp) >= 0 ? 3 : " I[]t".indexOf(cp) >= 0 ? 4
                : "\"()*<>fk{}".indexOf(cp) >= 0 ? 5 : "@~".indexOf(cp) >= 0 ? 7 : 6;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /**
     * Wraps the text into lines no wider than maxWidth, breaking after whole words where it can (the space at a
     * break is dropped; a word longer than a line is cut), and at line feeds. Each line keeps its styles.
     */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        if (text instanceof class_2561 styled) {
            styled.method_30937().accept((index, style, cp) -> {
                cps.add(cp);
                styles.add(style);
                return true;
            });
        } else {
            text.getString().codePoints().forEach(cp -> {
                cps.add(cp);
                styles.add(class_2583.field_24360);
            });
        }
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        int width = 0;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            if (cp == '\n') {
                lines.add(line(cps, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                width = 0;
                continue;
            }
            if (width + advance(cp) > maxWidth && i > start) {
                if (cp == ' ') {
                    lines.add(line(cps, styles, start, i));
                    start = i + 1;
                    lastSpace = -1;
                    width = 0;
                    continue;
                }
                if (lastSpace >= start) {
                    lines.add(line(cps, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.add(line(cps, styles, start, i));
                    start = i;
                }
                lastSpace = -1;
                width = cps.subList(start, i).stream().mapToInt(class_327::advance).sum();
            }
            if (cp == ' ') {
                lastSpace = i;
            }
            width += advance(cp);
        }
        if (start < cps.size() || lines.isEmpty()) {
            lines.add(line(cps, styles, start, cps.size()));
        }
        return lines;
    }

    private static class_5481 line(List<Integer> cps, List<class_2583> styles, int from, int to) {
        List<Integer> lineCps = new ArrayList<>(cps.subList(from, to));
        List<class_2583> lineStyles = new ArrayList<>(styles.subList(from, to));
        return visitor -> {
            for (int i = 0; i < lineCps.size(); i++) {
                if (!visitor.accept(i, lineStyles.get(i), lineCps.get(i))) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Draws a text in the world: adds a "text" op (its box of width x 9 at (x, y), after the matrix) to the
     * consumers; it reaches RenderSystem.WORLD_LOG when that buffer is drawn. Returns the x after the text.
     */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 consumers, class_6415 layer, int backgroundColor, int light) {
        float width = method_1727(text);
        float[][] box = {
            corner(matrix, x, y), corner(matrix, x, y + field_2000),
            corner(matrix, x + width, y + field_2000), corner(matrix, x + width, y)
        };
        consumers.add(new RenderSystem.WorldOp("text", text, color, null, null, box));
        return (int) (x + width);
    }

    private static float[] corner(Matrix4f matrix, float x, float y) {
        Vector3f p = matrix.transformPosition(x, y, 0.0F, new Vector3f());
        return new float[] {p.x, p.y, p.z, 0.0F, 0.0F, 255, 255, 255, 255};
    }

    public enum class_6415 {
        field_33994  // SEE_THROUGH
    }
}
