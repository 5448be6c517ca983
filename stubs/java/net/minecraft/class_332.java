// Stand-in for Minecraft's class_332 (DrawContext): records every fill, gradient, text, texture blit and pose change as an Op.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    public final List<Op> ops = new ArrayList<>();
    private final class_310 client;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) {
        this.client = client;
        this.matrices.onChange = what -> {
            Vector3f origin = transform(0, 0);
            ops.add(new Op("pose", Math.round(origin.x), Math.round(origin.y), Math.round(origin.x), Math.round(origin.y),
                    0, what, null, 0.0F, 0.0F, 0, 0));
        };
    }

    /**
     * One draw call. Coordinates are after the pose's translation and scale: x, y the top-left corner, x2, y2 the
     * bottom-right one (text: x + width, y + 9), w, h the drawn size. pose ops: text says what changed
     * ("push", "pop", "translate x y z", "scale x y z", "multiply"), x, y is where the origin now lands.
     */
    public static final class Op {
        /** "fill", "gradient", "text", "texture" or "pose". */
        public final String kind;
        public final int x, y, x2, y2;
        /** ARGB colour as passed (gradient: the start colour). */
        public final int color;
        public final String text;
        public final class_2960 texture;
        /** Texture: u, v of the region drawn. */
        public final float u, v;
        public final int w, h;
        /** Copy of RenderSystem's shader colour at the time of the call. */
        public final float[] shaderColor;

        Op(String kind, int x, int y, int x2, int y2, int color, String text, class_2960 texture, float u, float v,
                int w, int h) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
            this.color = color;
            this.text = text;
            this.texture = texture;
            this.u = u;
            this.v = v;
            this.w = w;
            this.h = h;
            this.shaderColor = RenderSystem.getShaderColor().clone();
        }

        @Override
        public String toString() {
            String s = kind + " (" + x + "," + y + ")-(" + x2 + "," + y2 + ")";
            if (text != null) {
                s += " \"" + text + "\"";
            }
            if (texture != null) {
                s += " " + texture + " uv=" + u + "," + v + " size=" + w + "x" + h;
            }
            if (!kind.equals("pose") && !kind.equals("texture")) {
                s += String.format(" color=%08X", color);
            }
            if (shaderColor[0] != 1.0F || shaderColor[1] != 1.0F || shaderColor[2] != 1.0F || shaderColor[3] != 1.0F) {
                s += " shaderColor=" + shaderColor[0] + "," + shaderColor[1] + "," + shaderColor[2] + "," + shaderColor[3];
            }
            return s;
        }
    }

    /** All text ops, in order. */
    public List<Op> texts() {
        List<Op> result = new ArrayList<>();
        for (Op op : ops) {
            if (op.kind.equals("text")) {
                result.add(op);
            }
        }
        return result;
    }

    /** The first text op whose text contains the string, or null. */
    public Op findText(String contains) {
        for (Op op : texts()) {
            if (op.text.contains(contains)) {
                return op;
            }
        }
        return null;
    }

    /** All texture ops whose identifier ("namespace:path") contains the string. */
    public List<Op> textures(String pathContains) {
        List<Op> result = new ArrayList<>();
        for (Op op : ops) {
            if (op.kind.equals("texture") && op.texture.toString().contains(pathContains)) {
                result.add(op);
            }
        }
        return result;
    }

    private Vector3f transform(float x, float y) {
        return matrices.method_23760().method_23761().transformPosition(x, y, 0.0F, new Vector3f());
    }

    /** Records an op covering (x1, y1)-(x2, y2) in the caller's coordinates. */
    private void add(String kind, float x1, float y1, float x2, float y2, int color, String text, class_2960 texture,
            float u, float v) {
        Vector3f a = transform(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = transform(Math.max(x1, x2), Math.max(y1, y2));
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int right = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.max(a.y, b.y));
        ops.add(new Op(kind, left, top, right, bottom, color, text, texture, u, v, right - left, bottom - top));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        add("fill", x1, y1, x2, y2, color, null, null, 0.0F, 0.0F);
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        add("gradient", x1, y1, x2, y2, colorStart, null, null, 0.0F, 0.0F);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        add("texture", x, y, x + width, y + height, 0xFFFFFFFF, null, texture, u, v);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        add("texture", x, y, x + width, y + height, 0xFFFFFFFF, null, texture, u, v);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        int width = font.method_1727(text);
        add("text", x, y, x + width, y + font.field_2000, color, text, null, 0.0F, 0.0F);
        return x + width + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /** Tooltip: its text, white, 12 px right of and 12 px above the mouse. */
    public void method_51438(class_327 font, class_2561 text, int mouseX, int mouseY) {
        method_51439(font, text, mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_51422(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }
}
