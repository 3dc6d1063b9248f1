/*
 * Carries a snapshot of party member health from server to client as a custom payload. The outer
 * codec wraps the per-member codec in an ArrayList collection codec, so the list goes on the wire
 * as a count followed by each member in turn. Each member is written field by field in a fixed
 * order, and decode reads the fields back in that same order.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyHudPayload(List<MemberStatus> members) implements CustomPacketPayload {
    public static final Type<PartyHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "party_hud")
    );

    /**
     * Decoding builds a new ArrayList, so the receiver gets a mutable list even when the sender
     * passed an immutable one such as List.of().
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyHudPayload> STREAM_CODEC = StreamCodec.composite(
            MemberStatus.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
            PartyHudPayload::members,
            PartyHudPayload::new
    );

    @Override
    public Type<PartyHudPayload> type() {
        return TYPE;
    }

    public record MemberStatus(
            String playerId,
            String playerName,
            float health,
            float maxHealth,
            float absorption,
            boolean owner,
            boolean online,
            boolean dead
    ) {
        /**
         * The fields carry no tags, so decode must read them in exactly the order encode writes
         * them: two strings, three floats, three booleans. Reordering either side would shift
         * every later field and corrupt the record.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MemberStatus> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public MemberStatus decode(RegistryFriendlyByteBuf buffer) {
                // Java evaluates constructor arguments left to right, which makes this sequence of
                // reads line up with the record components in declaration order.
                return new MemberStatus(
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.FLOAT.decode(buffer),
                        ByteBufCodecs.FLOAT.decode(buffer),
                        ByteBufCodecs.FLOAT.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer)
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, MemberStatus value) {
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.playerId());
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.playerName());
                ByteBufCodecs.FLOAT.encode(buffer, value.health());
                ByteBufCodecs.FLOAT.encode(buffer, value.maxHealth());
                ByteBufCodecs.FLOAT.encode(buffer, value.absorption());
                ByteBufCodecs.BOOL.encode(buffer, value.owner());
                ByteBufCodecs.BOOL.encode(buffer, value.online());
                ByteBufCodecs.BOOL.encode(buffer, value.dead());
            }
        };
    }
}
