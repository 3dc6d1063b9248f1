/*
 * Carries from server to client everything the economy screen shows: the viewer's balance, the
 * market's name and listing tax, the online player names, and one AuctionEntry per listing of that
 * market. The composite codec writes the fields in the order listed and reads them back the same
 * way. The two list fields go through a collection codec and decode into an ArrayList.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * marketId holds the market's name() string as filled in by EconomyPayloadHandler.
 */
public record EconomyScreenDataPayload(
        int balance,
        String marketId,
        int listingTaxPercent,
        List<String> onlinePlayers,
        List<AuctionEntry> auctionEntries
) implements CustomPacketPayload {
    /**
     * Identifies this payload type as factionwar:economy_screen_data when it is sent.
     */
    public static final CustomPacketPayload.Type<EconomyScreenDataPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "economy_screen_data"));

    /**
     * The pairs in this call fix the wire order; reordering them changes the packet layout for
     * both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EconomyScreenDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, EconomyScreenDataPayload::balance,
            ByteBufCodecs.STRING_UTF8, EconomyScreenDataPayload::marketId,
            ByteBufCodecs.INT, EconomyScreenDataPayload::listingTaxPercent,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), EconomyScreenDataPayload::onlinePlayers,
            AuctionEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), EconomyScreenDataPayload::auctionEntries,
            EconomyScreenDataPayload::new
    );

    @Override
    public Type<EconomyScreenDataPayload> type() {
        return TYPE;
    }

    /**
     * The item travels as strings plus a count rather than as an ItemStack; customItemName is
     * empty when the stack has no custom name.
     */
    public record AuctionEntry(
            int id,
            String sellerName,
            String customItemName,
            String itemTranslationKey,
            String itemId,
            int itemCount,
            int price,
            boolean ownedByViewer,
            long expiresAtMillis
    ) {
        /**
         * Hand-written codec: decode must read the nine fields in exactly the order encode writes
         * them, or every field after a mismatch is misread.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AuctionEntry> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public AuctionEntry decode(RegistryFriendlyByteBuf buffer) {
                return new AuctionEntry(
                        ByteBufCodecs.INT.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        ByteBufCodecs.INT.decode(buffer),
                        ByteBufCodecs.INT.decode(buffer),
                        ByteBufCodecs.BOOL.decode(buffer),
                        ByteBufCodecs.VAR_LONG.decode(buffer)
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, AuctionEntry value) {
                ByteBufCodecs.INT.encode(buffer, value.id());
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.sellerName());
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.customItemName());
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.itemTranslationKey());
                ByteBufCodecs.STRING_UTF8.encode(buffer, value.itemId());
                ByteBufCodecs.INT.encode(buffer, value.itemCount());
                ByteBufCodecs.INT.encode(buffer, value.price());
                ByteBufCodecs.BOOL.encode(buffer, value.ownedByViewer());
                // The expiry time uses a variable-length long encoding.
                ByteBufCodecs.VAR_LONG.encode(buffer, value.expiresAtMillis());
            }
        };
    }
}
