/*
 * Describes one war's state for a HUD in fourteen fields. These are a visibility flag, seven
 * strings naming the territory, owner, phase and role, and six ints. The ints give side counts,
 * capture progress and goal, remaining battle time in seconds, and a capture radius. A
 * hand-written codec writes the fields in component order and rebuilds the record by reading them
 * in that same order.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WarHudPayload(
        boolean visible,
        String territoryId,
        String territoryName,
        String territoryType,
        String ownerFactionKey,
        String ownerTeamName,
        String phase,
        String role,
        int attackerCount,
        int defenderCount,
        int captureProgressSeconds,
        int captureGoalSeconds,
        int battleRemainingSeconds,
        int captureRadiusBlocks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WarHudPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "war_hud")
    );

    /**
     * Because this codec is hand-written, a new component must be added at the matching position
     * in both decode and encode. The layout is one bool byte, then seven length-prefixed strings,
     * then six 4-byte ints totalling 24 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarHudPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public WarHudPayload decode(RegistryFriendlyByteBuf buffer) {
            // Arguments are evaluated left to right, so reads follow component order. The seven
            // string reads are purely positional, and swapping phase and role would still compile
            // because both are String.
            return new WarHudPayload(
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, WarHudPayload value) {
            ByteBufCodecs.BOOL.encode(buffer, value.visible());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryId());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryName());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryType());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.ownerFactionKey());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.ownerTeamName());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.phase());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.role());
            // Ints are fixed-width, so 30 seconds of progress toward a 60-second goal costs the
            // same 8 bytes as 0 of 0. The codec never checks that progress stays within the goal.
            ByteBufCodecs.INT.encode(buffer, value.attackerCount());
            ByteBufCodecs.INT.encode(buffer, value.defenderCount());
            ByteBufCodecs.INT.encode(buffer, value.captureProgressSeconds());
            ByteBufCodecs.INT.encode(buffer, value.captureGoalSeconds());
            ByteBufCodecs.INT.encode(buffer, value.battleRemainingSeconds());
            ByteBufCodecs.INT.encode(buffer, value.captureRadiusBlocks());
        }
    };

    @Override
    public CustomPacketPayload.Type<WarHudPayload> type() {
        return TYPE;
    }
}
