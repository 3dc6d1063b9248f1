// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf, not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * A view of the source buffer: every read, write and index goes to the source. netty's public
 * SwappedByteBuf delegates everything; wrapping the source's little-endian view swaps the byte
 * order back to the source's big-endian one.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(ByteOrder.LITTLE_ENDIAN));
    }

    public FriendlyByteBuf writeUtf(String value) {
        ByteBufCodecs.STRING_UTF8.encode(this, value);
        return this;
    }

    public String readUtf() {
        return ByteBufCodecs.STRING_UTF8.decode(this);
    }
}
