// Stand-in for Minecraft's class_8710 (CustomPayload): a payload names its id; class_9154 is the id (CustomPayload.Id)
// and class_9155 pairs an id with its codec (CustomPayload.Type).
package net.minecraft;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    // Stand-in for Minecraft's class_8710.class_9154 (CustomPayload.Id): the payload's channel identifier.
    record class_9154<T extends class_8710>(class_2960 id) {
    }

    // Stand-in for Minecraft's class_8710.class_9155 (CustomPayload.Type): an id with the codec of its payload.
    record class_9155<B, T extends class_8710>(class_8710.class_9154<T> id, class_9139<B, T> codec) {
    }
}
