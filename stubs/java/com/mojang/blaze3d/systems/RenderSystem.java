// Stand-in for Mojang's RenderSystem: render state kept in plain static fields, plus a log of what was drawn in the world.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final class_2960[] SHADER_TEXTURES = new class_2960[12];
    private static Supplier<class_5944> shader;

    /**
     * Everything drawn in the world, in order: "quad" ops from class_286.method_43433 and "text" ops from
     * class_327.method_27521 once their class_4598 buffer was drawn (method_22993). class_761.renderEntities
     * clears it at the start of each frame, so it holds the last frame.
     */
    public static final List<WorldOp> WORLD_LOG = new ArrayList<>();

    private RenderSystem() {
    }

    /** One quad or text drawn in the world. */
    public static final class WorldOp {
        /** "quad" or "text". */
        public final String kind;
        /** text: the string drawn; quad: null. */
        public final String text;
        /** ARGB: text colour, or the first vertex colour of a quad (0xFFFFFFFF if the quad has none). */
        public final int color;
        /** quad: the shader texture of unit 0 when drawn; text: null. */
        public final class_2960 texture;
        /** quad: name of the shader program when drawn ("position_tex", "position_color"); text: null. */
        public final String shader;
        /** Four corners after the pose matrix, each {x, y, z, u, v, r, g, b, a} (colour 0..255). For text: its box (width x 9). */
        public final float[][] vertices;

        public WorldOp(String kind, String text, int color, class_2960 texture, String shader, float[][] vertices) {
            this.kind = kind;
            this.text = text;
            this.color = color;
            this.texture = texture;
            this.shader = shader;
            this.vertices = vertices;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(kind);
            if (text != null) {
                sb.append(" \"").append(text).append('"');
            }
            if (texture != null) {
                sb.append(' ').append(texture);
            }
            if (shader != null) {
                sb.append(" shader=").append(shader);
            }
            sb.append(String.format(" color=%08X", color));
            for (float[] v : vertices) {
                sb.append(String.format(" (%.3f, %.3f, %.3f)", v[0], v[1], v[2]));
            }
            return sb.toString();
        }
    }

    /** The logged ops of one kind ("quad" or "text"). */
    public static List<WorldOp> worldOps(String kind) {
        List<WorldOp> result = new ArrayList<>();
        for (WorldOp op : WORLD_LOG) {
            if (op.kind.equals(kind)) {
                result.add(op);
            }
        }
        return result;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    /** The live shader colour array {r, g, b, a}. */
    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static class_2960 getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static void setShader(Supplier<class_5944> program) {
        shader = program;
    }

    /** The current shader program, or null if none was set. */
    public static class_5944 getShader() {
        return shader == null ? null : shader.get();
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }
}
