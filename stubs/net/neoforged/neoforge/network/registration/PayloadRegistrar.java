// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar, not the real class.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Records, per payload type, its codec and its handler on the server and on the client. */
public class PayloadRegistrar {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        TO_SERVER.put(type, new Channel<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        TO_CLIENT.put(type, new Channel<>(codec, handler));
        return this;
    }

    /**
     * Encodes the payload with its registered codec, decodes it again and hands the copy to the
     * handler of the receiving side, whose context player is receiver. Bytes left unread after the
     * decode are an error, as in the game. False if no handler is registered for the payload's
     * type on that side.
     */
    @SuppressWarnings("unchecked")
    public static boolean deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Channel<CustomPacketPayload> channel = (Channel<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (channel == null) {
            return false;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buffer, payload);
        CustomPacketPayload copy = channel.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than its codec read: " + buffer.readableBytes() + " bytes left");
        }
        channel.handler().accept(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread; NeoForge queues it for the main
                // game thread.
                task.run();
            }
        });
        return true;
    }
}
