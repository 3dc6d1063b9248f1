// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs, not the real class.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.IntFunction;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    /** A var-int byte count, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, v) -> {
                byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
                writeVarLong(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                // No length limit is checked here; Minecraft's STRING_UTF8 rejects strings longer
                // than 32767 characters.
                byte[] bytes = new byte[(int) readVarLong(buf)];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });

    private ByteBufCodecs() {
    }

    /** A var-int element count, then each element. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> StreamCodec.of(
                (buf, values) -> {
                    writeVarLong(buf, values.size());
                    for (V value : values) {
                        codec.encode(buf, value);
                    }
                },
                buf -> {
                    int size = (int) readVarLong(buf);
                    C values = factory.apply(size);
                    for (int i = 0; i < size; i++) {
                        values.add(codec.decode(buf));
                    }
                    return values;
                });
    }

    /** Seven bits per byte, low bits first; the high bit marks that more bytes follow. */
    private static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buf) {
        long value = 0;
        // No byte limit here; Minecraft's var-long reader throws after 10 bytes.
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
