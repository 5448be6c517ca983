// Stand-in for Minecraft's class_4264 (PressableWidget): a widget drawn as a framed box with centred text, pressed by a click.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    /**
     * This stub draws flat filled boxes with centred text, while the real PressableWidget draws
     * its button sprite textures.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int border = !field_22763 ? 0xFF202020 : field_22762 ? 0xFFFFFFFF : 0xFF000000;
        int face = !field_22763 ? 0xFF404040 : field_22762 ? 0xFF7080B0 : 0xFF6F6F6F;
        context.method_25294(x, y, x + field_22758, y + field_22759, border);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, face);
        int textColor = field_22763 ? 0xFFFFFF : 0xA0A0A0;
        class_327 font = class_310.method_1551().field_1772;
        context.method_27534(font, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2, textColor);
    }
}
