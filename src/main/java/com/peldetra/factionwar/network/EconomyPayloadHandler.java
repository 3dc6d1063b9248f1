/*
 * Runs on the server for each economy GUI packet: it reads or changes the shared
 * FactionWarSavedData, then reports back through chat messages and GuiActionLogger. Except for the
 * money HUD request, every handler ends on each path, success or failure, by calling
 * handleScreenDataRequest, which sends the client a fresh EconomyScreenDataPayload. The auction
 * handlers call expireAuctionListings and then deliverPendingAuctionReturns before any lookup.
 * resolveAvailableMarket picks which market the player may use from where they stand. Money only
 * moves through tryWithdraw, which can refuse, and addBalance.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.AuctionListing;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.economy.AuctionMarket;
import com.peldetra.factionwar.economy.AuctionMarketResolver;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TerritoryMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EconomyPayloadHandler {
    /**
     * Percentage charged to the sender on top of a transfer; calculateTransferTax applies it with
     * a minimum charge of 1.
     */
    private static final int TRANSFER_TAX_PERCENT = 3;

    private EconomyPayloadHandler() {
    }

    /**
     * Sends back only the caller's balance, as a MoneyHudPayload; it touches no auction state and
     * triggers no screen refresh.
     */
    public static void handleMoneyHudRequest(RequestMoneyHudPayload payload, IPayloadContext context) {
        // The cast assumes the packet is handled on the server, where the context's player is a
        // ServerPlayer.
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int balance = data.getBalance(player.getUUID());
        PacketDistributor.sendToPlayer(player, new MoneyHudPayload(balance));
    }

    /**
     * Builds the full economy screen state; every other handler here also calls it as its final
     * refresh step.
     */
    public static void handleScreenDataRequest(RequestEconomyScreenDataPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "economy.open");
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Expiry and pending returns run before the listing list is built, so the client receives
        // the listings as they stand after both calls.
        data.expireAuctionListings(player.server);
        data.deliverPendingAuctionReturns(player);
        AuctionMarket market = resolveAvailableMarket(player, data);
        // With no market here, no payload is sent at all, so the client keeps its previous screen
        // data and only gets a chat message.
        if (market == null) {
            player.sendSystemMessage(Component.translatable("factionwar.auction.error.unavailable_here"));
            return;
        }

        // Names of all online players, sorted ignoring case, for the client's transfer target
        // list.
        List<String> onlinePlayers = player.server.getPlayerList().getPlayers().stream()
                .map(onlinePlayer -> onlinePlayer.getGameProfile().getName())
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();

        // Only listings of the market resolved for this player are sent, compared by reference. A
        // custom name is sent only when the stack has a CUSTOM_NAME component, otherwise an empty
        // string, and ownedByViewer flags the viewer's own listings.
        List<EconomyScreenDataPayload.AuctionEntry> auctionEntries = data.getAuctionListings().stream()
                .filter(listing -> listing.market() == market)
                .map(listing -> new EconomyScreenDataPayload.AuctionEntry(
                        listing.id(),
                        listing.sellerName(),
                        listing.itemStack().has(DataComponents.CUSTOM_NAME)
                                ? listing.itemStack().getHoverName().getString()
                                : "",
                        listing.itemStack().getDescriptionId(),
                        BuiltInRegistries.ITEM.getKey(listing.itemStack().getItem()).toString(),
                        listing.itemStack().getCount(),
                        listing.price(),
                        listing.sellerId().equals(player.getUUID()),
                        listing.expiresAtMillis()
                ))
                .toList();

        PacketDistributor.sendToPlayer(player, new EconomyScreenDataPayload(
                data.getBalance(player.getUUID()),
                market.name(),
                market.listingTaxPercent(),
                onlinePlayers,
                auctionEntries
        ));
    }

    /**
     * Moves money to an online player by name: the sender pays amount plus tax and the target
     * receives only the amount.
     */
    public static void handleTransferMoney(TransferMoneyPayload payload, IPayloadContext context) {
        ServerPlayer sender = (ServerPlayer) context.player();
        GuiActionLogger.info(sender, "economy.transfer", payload.targetName() + " / " + payload.amount());
        // Zero or negative amounts are rejected before any lookup; this path sends no chat
        // message, only the screen refresh.
        if (payload.amount() <= 0) {
            GuiActionLogger.warn(sender, "economy.transfer.failed", payload.targetName() + " / " + payload.amount() + " / invalid_amount");
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }
        // Looks the name up on the online player list, so offline players can't be paid.
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(payload.targetName());
        if (target == null) {
            GuiActionLogger.warn(sender, "economy.transfer.failed", payload.targetName() + " / player_not_found");
            sender.sendSystemMessage(Component.translatable("factionwar.money.gui.error.player_not_found", payload.targetName()));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(sender.server);
        if (sender.getUUID().equals(target.getUUID())) {
            GuiActionLogger.warn(sender, "economy.transfer.failed", payload.targetName() + " / self_pay");
            sender.sendSystemMessage(Component.translatable("factionwar.money.error.self_pay"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // Worked example: amount 100 gives tax ceil(3.0) = 3 and total cost 103; amount 10 gives
        // ceil(0.3) = 1; amount 1 gives 0.03, raised to the minimum 1, so it costs 2.
        int tax = calculateTransferTax(payload.amount());
        // The sum is taken as a long so it can't wrap. For amount 2147483647 the tax is 64424510,
        // the sum exceeds the int range, and the transfer is refused as insufficient funds.
        long requiredFunds = (long) payload.amount() + tax;
        int totalCost = (int) Math.min(requiredFunds, Integer.MAX_VALUE);
        // The range check short-circuits, so tryWithdraw is never called with a clamped cost. The
        // error message then shows totalCost clamped to Integer.MAX_VALUE.
        if (requiredFunds > Integer.MAX_VALUE || !data.tryWithdraw(sender.getUUID(), totalCost)) {
            GuiActionLogger.warn(sender, "economy.transfer.failed", payload.targetName() + " / " + payload.amount() + " / tax=" + tax + " / insufficient_funds");
            sender.sendSystemMessage(Component.translatable("factionwar.money.error.insufficient_funds", totalCost, data.getBalance(sender.getUUID())));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // Only the amount is credited to the target. The tax part of the withdrawal is credited to
        // no account in this method.
        data.addBalance(target.getUUID(), payload.amount());
        GuiActionLogger.info(sender, "economy.transfer.result", target.getGameProfile().getName() + " / " + payload.amount() + " / tax=" + tax + " / success");
        sender.sendSystemMessage(Component.translatable(
                "factionwar.money.pay.sent_taxed",
                payload.amount(),
                target.getName(),
                tax,
                data.getBalance(sender.getUUID())
        ));
        target.sendSystemMessage(Component.translatable(
                "factionwar.money.pay.received",
                payload.amount(),
                sender.getName(),
                data.getBalance(target.getUUID())
        ));
        handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
    }

    /**
     * Lists the whole main-hand stack at the given price in the market available at the player's
     * position, and charges the listing tax up front.
     */
    public static void handleCreateAuctionListing(CreateAuctionListingPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "auction.create", String.valueOf(payload.price()));
        // The price is checked before the hand or the saved data is touched.
        if (payload.price() <= 0) {
            GuiActionLogger.warn(player, "auction.create.failed", "invalid_price");
            player.sendSystemMessage(Component.translatable("factionwar.auction.error.invalid_price"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        ItemStack heldItem = player.getMainHandItem();
        if (heldItem.isEmpty()) {
            GuiActionLogger.warn(player, "auction.create.failed", "empty_hand");
            player.sendSystemMessage(Component.translatable("factionwar.auction.error.empty_hand"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        data.expireAuctionListings(player.server);
        data.deliverPendingAuctionReturns(player);
        AuctionMarket market = resolveAvailableMarket(player, data);
        if (market == null) {
            GuiActionLogger.warn(player, "auction.create.failed", "market_unavailable");
            player.sendSystemMessage(Component.translatable("factionwar.auction.error.unavailable_here"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // Example: price 250 at 5% gives ceil(12.5) = 13; price 10 at 5% gives ceil(0.5) = 1; a 0%
        // market still charges the minimum of 1.
        int tax = Math.max(1, (int) Math.ceil(payload.price() * (market.listingTaxPercent() / 100.0)));
        // The tax is withdrawn before the item is taken, so a refusal leaves the player's hand
        // untouched.
        if (!data.tryWithdraw(player.getUUID(), tax)) {
            GuiActionLogger.warn(player, "auction.create.failed", payload.price() + " / tax_insufficient");
            player.sendSystemMessage(Component.translatable("factionwar.auction.error.insufficient_tax", tax, data.getBalance(player.getUUID())));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // The listing stores a copy and the hand is cleared, so the listed stack no longer shares
        // the inventory's stack object.
        ItemStack listedStack = heldItem.copy();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        data.createAuctionListing(player.getUUID(), player.getGameProfile().getName(), listedStack, payload.price(), market);
        GuiActionLogger.info(player, "auction.create.result", listedStack.getHoverName().getString() + " x" + listedStack.getCount() + " / " + payload.price() + " / " + market.name());
        player.sendSystemMessage(Component.translatable(
                "factionwar.auction.created",
                listedStack.getHoverName(),
                listedStack.getCount(),
                payload.price(),
                tax,
                market.getDisplayName()
        ));
        handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
    }

    /**
     * Buys a listing by id after five checks in order: it exists, a market is available, it is the
     * same market, it is not the buyer's own, and the buyer can pay. Then the seller is paid and
     * the buyer gets the item.
     */
    public static void handleBuyAuctionListing(BuyAuctionListingPayload payload, IPayloadContext context) {
        ServerPlayer buyer = (ServerPlayer) context.player();
        GuiActionLogger.info(buyer, "auction.buy", String.valueOf(payload.listingId()));
        FactionWarSavedData data = FactionWarSavedData.get(buyer.server);
        data.expireAuctionListings(buyer.server);
        data.deliverPendingAuctionReturns(buyer);
        // The lookup follows expireAuctionListings, so it sees the listings as that call leaves
        // them.
        AuctionListing listing = data.getAuctionListing(payload.listingId()).orElse(null);
        if (listing == null) {
            GuiActionLogger.warn(buyer, "auction.buy.failed", payload.listingId() + " / not_found");
            buyer.sendSystemMessage(Component.translatable("factionwar.auction.error.not_found"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        AuctionMarket market = resolveAvailableMarket(buyer, data);
        if (market == null) {
            GuiActionLogger.warn(buyer, "auction.buy.failed", payload.listingId() + " / market_unavailable");
            buyer.sendSystemMessage(Component.translatable("factionwar.auction.error.unavailable_here"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }
        // A listing can only be bought from the market it was created in; the error names that
        // market.
        if (listing.market() != market) {
            GuiActionLogger.warn(buyer, "auction.buy.failed", payload.listingId() + " / market_mismatch");
            buyer.sendSystemMessage(Component.translatable(
                    "factionwar.auction.error.market_mismatch",
                    listing.market().getDisplayName()
            ));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }
        if (listing.sellerId().equals(buyer.getUUID())) {
            GuiActionLogger.warn(buyer, "auction.buy.failed", payload.listingId() + " / own_listing");
            buyer.sendSystemMessage(Component.translatable("factionwar.auction.error.own_listing"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }
        // The buyer pays exactly the listing price; buying adds no tax.
        if (!data.tryWithdraw(buyer.getUUID(), listing.price())) {
            GuiActionLogger.warn(buyer, "auction.buy.failed", payload.listingId() + " / insufficient_funds");
            buyer.sendSystemMessage(Component.translatable("factionwar.claim.error.insufficient_funds", listing.price(), data.getBalance(buyer.getUUID())));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // The seller is credited even when offline. The listing is removed before the item is
        // handed over, using the record fetched above.
        data.addBalance(listing.sellerId(), listing.price());
        data.removeAuctionListing(listing.id());
        GuiActionLogger.info(buyer, "auction.buy.result", listing.id() + " / seller=" + listing.sellerName() + " / price=" + listing.price() + " / success");

        ItemStack purchasedStack = listing.itemStack().copy();
        // Inventory.add shrinks the stack by what it inserts, so whatever is left over is dropped
        // at the buyer's position.
        boolean added = buyer.getInventory().add(purchasedStack);
        if (!added) {
            buyer.drop(purchasedStack, false);
        }

        buyer.sendSystemMessage(Component.translatable(
                "factionwar.auction.purchased",
                listing.itemStack().getHoverName(),
                listing.price(),
                data.getBalance(buyer.getUUID()),
                market.getDisplayName()
        ));
        // Only an online seller gets a chat notice; the credit above is applied either way.
        ServerPlayer seller = buyer.server.getPlayerList().getPlayer(listing.sellerId());
        if (seller != null) {
            seller.sendSystemMessage(Component.translatable(
                    "factionwar.auction.sold",
                    listing.itemStack().getHoverName(),
                    listing.price(),
                    data.getBalance(seller.getUUID()),
                    listing.market().getDisplayName()
            ));
        }
        handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
    }

    /**
     * Lets only the listing's seller cancel it; the stored item goes back to their inventory, with
     * any overflow dropped.
     */
    public static void handleCancelAuctionListing(CancelAuctionListingPayload payload, IPayloadContext context) {
        ServerPlayer seller = (ServerPlayer) context.player();
        GuiActionLogger.info(seller, "auction.cancel", String.valueOf(payload.listingId()));
        FactionWarSavedData data = FactionWarSavedData.get(seller.server);
        data.expireAuctionListings(seller.server);
        data.deliverPendingAuctionReturns(seller);
        AuctionListing listing = data.getAuctionListing(payload.listingId()).orElse(null);
        if (listing == null) {
            GuiActionLogger.warn(seller, "auction.cancel.failed", payload.listingId() + " / not_found");
            seller.sendSystemMessage(Component.translatable("factionwar.auction.error.not_found"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }
        if (!listing.sellerId().equals(seller.getUUID())) {
            GuiActionLogger.warn(seller, "auction.cancel.failed", payload.listingId() + " / not_seller");
            seller.sendSystemMessage(Component.translatable("factionwar.auction.error.not_seller"));
            handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
            return;
        }

        // The item is taken from the listing record read before cancelling, copied so the returned
        // stack is separate from it.
        data.cancelAuctionListing(seller.getUUID(), payload.listingId());
        ItemStack returnedStack = listing.itemStack().copy();
        boolean added = seller.getInventory().add(returnedStack);
        // Drops only a remaining, non-empty part that didn't fit.
        if (!added && !returnedStack.isEmpty()) {
            seller.drop(returnedStack, false);
        }

        GuiActionLogger.info(seller, "auction.cancel.result", listing.id() + " / " + listing.itemStack().getHoverName().getString() + " x" + listing.itemStack().getCount());
        seller.sendSystemMessage(Component.translatable("factionwar.auction.cancelled", listing.itemStack().getHoverName()));
        handleScreenDataRequest(RequestEconomyScreenDataPayload.INSTANCE, context);
    }

    /**
     * Players without a faction resolve a market from the player alone. Faction members resolve
     * from the territory of the chunk they stand in together with their faction. An empty result
     * becomes null, which every caller treats as "unavailable here".
     */
    private static AuctionMarket resolveAvailableMarket(ServerPlayer player, FactionWarSavedData data) {
        Faction playerFaction = data.getFaction(player.getUUID()).orElse(null);
        if (playerFaction == null) {
            return AuctionMarketResolver.resolve(player).orElse(null);
        }
        var territory = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        return AuctionMarketResolver.resolve(territory, Optional.of(playerFaction)).orElse(null);
    }

    /**
     * The product is computed as a double and rounded up, so fractional tax always costs at least
     * one unit.
     */
    private static int calculateTransferTax(int amount) {
        return Math.max(1, (int) Math.ceil(amount * (TRANSFER_TAX_PERCENT / 100.0)));
    }
}
