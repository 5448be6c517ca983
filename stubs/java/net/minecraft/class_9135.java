// Stand-in for Minecraft's class_9135 (PacketCodecs): the STRING, VAR_INT and BOOL codecs and toList, writing
// to a class_2540 (the real ones write to a netty ByteBuf) in Minecraft's wire format.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    private class_9135() {
    }

    /** STRING: VarInt byte length + UTF-8 bytes. */
    public static final class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override
        public String decode(class_2540 buf) {
            return buf.readString();
        }

        @Override
        public void encode(class_2540 buf, String value) {
            buf.writeString(value);
        }
    };

    /** VAR_INT. */
    public static final class_9139<class_2540, Integer> field_48550 = new class_9139<>() {
        @Override
        public Integer decode(class_2540 buf) {
            return buf.readVarInt();
        }

        @Override
        public void encode(class_2540 buf, Integer value) {
            buf.writeVarInt(value);
        }
    };

    /** BOOL: one byte, 0 or 1. */
    public static final class_9139<class_2540, Boolean> field_48547 = new class_9139<>() {
        @Override
        public Boolean decode(class_2540 buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(class_2540 buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    /** toList: VarInt element count, then each element with the element codec. */
    public static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return elementCodec -> new class_9139<B, List<V>>() {
            @Override
            public List<V> decode(B buf) {
                int count = buf.readVarInt();
                List<V> list = new ArrayList<>(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    list.add(elementCodec.decode(buf));
                }
                return list;
            }

            @Override
            public void encode(B buf, List<V> list) {
                buf.writeVarInt(list.size());
                for (V element : list) {
                    elementCodec.encode(buf, element);
                }
            }
        };
    }
}
