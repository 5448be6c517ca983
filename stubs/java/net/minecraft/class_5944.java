// Stand-in for Minecraft's class_5944 (ShaderProgram): a named shader program.
package net.minecraft;

public class class_5944 {
    public final String name;

    public class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
