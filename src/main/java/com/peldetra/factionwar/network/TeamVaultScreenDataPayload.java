/*
 * Carries everything the team vault screen shows: faction translation key, team and owner names,
 * whether the viewer owns the team, vault and personal balances, total daily upkeep, a status key
 * and the vault log. Its codec is written by hand and reads and writes the nine components in one
 * fixed order. The log list is handled by a codec built on LogEntry's.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamVaultScreenDataPayload(
        String factionKey,
        String teamName,
        String ownerName,
        boolean owner,
        int vaultBalance,
        int dailyUpkeepTotal,
        int playerBalance,
        String statusKey,
        List<LogEntry> logs
) implements CustomPacketPayload {
    public static final Type<TeamVaultScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "team_vault_screen_data"));

    /**
     * decode must read fields in exactly the order encode writes them, because the buffer carries
     * no field tags. Swapping two INT lines on one side alone would silently mix up the vault,
     * upkeep and personal balances.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeamVaultScreenDataPayload> STREAM_CODEC = new StreamCodec<>() {
        // Built once per codec instance and reused for every payload. It writes a count followed
        // by each LogEntry and decodes into a new ArrayList.
        private final StreamCodec<RegistryFriendlyByteBuf, List<LogEntry>> logsCodec =
                LogEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new));

        @Override
        public TeamVaultScreenDataPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so these sequential decode calls
            // line up with the record's component order.
            return new TeamVaultScreenDataPayload(
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.INT.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    logsCodec.decode(buffer)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TeamVaultScreenDataPayload value) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.factionKey());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.teamName());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.ownerName());
            ByteBufCodecs.BOOL.encode(buffer, value.owner());
            ByteBufCodecs.INT.encode(buffer, value.vaultBalance());
            ByteBufCodecs.INT.encode(buffer, value.dailyUpkeepTotal());
            ByteBufCodecs.INT.encode(buffer, value.playerBalance());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.statusKey());
            logsCodec.encode(buffer, value.logs());
        }
    };

    @Override
    public Type<TeamVaultScreenDataPayload> type() {
        return TYPE;
    }

    /**
     * One vault log line. The timestamp uses VAR_LONG, a variable-length encoding, while amount is
     * a fixed-width int; the field order here must match on client and server.
     */
    public record LogEntry(String type, String actorName, int amount, long timestampMillis, String detail) {
        public static final StreamCodec<RegistryFriendlyByteBuf, LogEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                LogEntry::type,
                ByteBufCodecs.STRING_UTF8,
                LogEntry::actorName,
                ByteBufCodecs.INT,
                LogEntry::amount,
                ByteBufCodecs.VAR_LONG,
                LogEntry::timestampMillis,
                ByteBufCodecs.STRING_UTF8,
                LogEntry::detail,
                LogEntry::new
        );
    }
}
