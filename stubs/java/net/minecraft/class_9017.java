// Stand-in for Minecraft's class_9017 (ContainerWidget): a widget that holds child elements and a focused one.
package net.minecraft;

public abstract class class_9017 extends class_339 implements class_4069 {
    private class_364 focused;
    private boolean dragging;

    public class_9017(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(class_364 focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }
}
