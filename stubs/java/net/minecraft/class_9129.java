// Stand-in for Minecraft's class_9129 (RegistryByteBuf): the buffer play payloads are written to; here just a class_2540.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {
        super();
    }

    public class_9129(byte[] bytes) {
        super(bytes);
    }
}
