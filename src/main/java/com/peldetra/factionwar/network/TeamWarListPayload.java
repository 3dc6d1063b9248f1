/*
 * Describes the team war list sent to a client and how it is written to and read from the network
 * buffer. The top-level codec writes the team name, leader name and status key as UTF-8 strings,
 * then the war entries as a counted collection. Each entry nests its own codec, which in turn
 * nests the opponent and schedule codecs. The field order in every composite is therefore the wire
 * order, and both sides must share it.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamWarListPayload(
        String currentTeamName,
        String leaderName,
        String statusKey,
        List<Entry> wars
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TeamWarListPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "team_war_list")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamWarListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TeamWarListPayload::currentTeamName,
            ByteBufCodecs.STRING_UTF8, TeamWarListPayload::leaderName,
            ByteBufCodecs.STRING_UTF8, TeamWarListPayload::statusKey,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), TeamWarListPayload::wars,
            TeamWarListPayload::new
    );

    @Override
    public CustomPacketPayload.Type<TeamWarListPayload> type() {
        return TYPE;
    }

    public record Entry(
            int gridX,
            int gridZ,
            boolean attacker,
            boolean scheduled,
            boolean cancellable,
            OpponentInfo opponentInfo,
            ScheduleInfo scheduleInfo
    ) {
        /**
         * Bit masks for the packed flags byte: bit 0 holds scheduled and bit 1 holds cancellable.
         */
        private static final int FLAG_SCHEDULED = 1;
        private static final int FLAG_CANCELLABLE = 1 << 1;

        /**
         * The two flag booleans travel as one byte: flags() packs them and decode unpacks them. So
         * the wire carries six fields while the record has seven components.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Entry::gridX,
                ByteBufCodecs.INT, Entry::gridZ,
                ByteBufCodecs.BOOL, Entry::attacker,
                ByteBufCodecs.BYTE, Entry::flags,
                OpponentInfo.STREAM_CODEC, Entry::opponentInfo,
                ScheduleInfo.STREAM_CODEC, Entry::scheduleInfo,
                Entry::decode
        );

        /**
         * Packs the flags: scheduled and cancellable gives 1 | 2 = 3, scheduled alone gives 1, and
         * neither gives 0.
         */
        private byte flags() {
            int flags = 0;
            if (this.scheduled) {
                flags |= FLAG_SCHEDULED;
            }
            if (this.cancellable) {
                flags |= FLAG_CANCELLABLE;
            }
            return (byte) flags;
        }

        /**
         * Unpacks the flags byte by masking, so a byte of 2 yields scheduled false and cancellable
         * true; bits above the two masks are ignored.
         */
        private static Entry decode(int gridX, int gridZ, boolean attacker, byte flags, OpponentInfo opponentInfo, ScheduleInfo scheduleInfo) {
            return new Entry(
                    gridX,
                    gridZ,
                    attacker,
                    (flags & FLAG_SCHEDULED) != 0,
                    (flags & FLAG_CANCELLABLE) != 0,
                    opponentInfo,
                    scheduleInfo
            );
        }
    }

    public record OpponentInfo(
            String factionKey,
            String teamName
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpponentInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, OpponentInfo::factionKey,
                ByteBufCodecs.STRING_UTF8, OpponentInfo::teamName,
                OpponentInfo::new
        );
    }

    public record ScheduleInfo(
            int defenseHour,
            int warCost
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ScheduleInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, ScheduleInfo::defenseHour,
                ByteBufCodecs.INT, ScheduleInfo::warCost,
                ScheduleInfo::new
        );
    }
}
