// Stand-in for Minecraft's class_1309 (LivingEntity): adds head and body yaw (current and previous).
package net.minecraft;

public class class_1309 extends class_1297 {
    public float field_6241;  // head yaw
    public float field_6259;  // previous head yaw
    public float field_6283;  // body yaw
    public float field_6220;  // previous body yaw
}
