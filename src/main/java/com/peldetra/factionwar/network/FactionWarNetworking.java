/*
 * Registers every custom payload of the mod on protocol version "1", in two groups. The first
 * group is client-bound data; each entry names a handler on ClientPayloadBridge, except chat
 * channel state, which goes straight to ChatChannelPayloadHandler. The second group is
 * server-bound requests and actions, routed to per-feature server handlers: territory and war,
 * faction selection, economy and auctions, party, team, team vault, team wars and team territory.
 * Many server-bound Request… payloads share a feature name with a client-bound …Payload listed
 * above, such as the territory screen, world map, war preview, war HUD, money HUD, party, team and
 * vault screens.
 */
package com.peldetra.factionwar.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's custom payload channels.
 */
public final class FactionWarNetworking {
    private FactionWarNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is compared with the other side during channel negotiation, so both
        // ends must register with the same value.
        PayloadRegistrar registrar = event.registrar("1");

        // Each playToClient call gives a payload's type id, the codec that turns bytes into the
        // record, and the client method to run on receipt.
        registrar.playToClient(
            TerritoryScreenDataPayload.TYPE,
            TerritoryScreenDataPayload.STREAM_CODEC,
            ClientPayloadBridge::handleTerritoryScreenData);
        // This handler receives the state that FactionSelectionPayloadHandler.sendSelectionState
        // sends to one player.
        registrar.playToClient(
            FactionSelectionStatePayload.TYPE,
            FactionSelectionStatePayload.STREAM_CODEC,
            ClientPayloadBridge::handleSelectionState);
        registrar.playToClient(
            WorldMapPayload.TYPE,
            WorldMapPayload.STREAM_CODEC,
            ClientPayloadBridge::handleWorldMapPayload);
        registrar.playToClient(
            WarDeclarationPreviewPayload.TYPE,
            WarDeclarationPreviewPayload.STREAM_CODEC,
            ClientPayloadBridge::handleWarPreviewData);
        registrar.playToClient(
            WarHudPayload.TYPE,
            WarHudPayload.STREAM_CODEC,
            ClientPayloadBridge::handleWarHudPayload);
        registrar.playToClient(
            FactionRosterPayload.TYPE,
            FactionRosterPayload.STREAM_CODEC,
            ClientPayloadBridge::handleFactionRoster);
        registrar.playToClient(
            EconomyScreenDataPayload.TYPE,
            EconomyScreenDataPayload.STREAM_CODEC,
            ClientPayloadBridge::handleEconomyScreenData);
        // MoneyHudPayload's codec is declared over plain FriendlyByteBuf. It is accepted here
        // because RegistryFriendlyByteBuf extends FriendlyByteBuf.
        registrar.playToClient(
            MoneyHudPayload.TYPE,
            MoneyHudPayload.STREAM_CODEC,
            ClientPayloadBridge::handleMoneyHud);
        registrar.playToClient(
            PartyScreenDataPayload.TYPE,
            PartyScreenDataPayload.STREAM_CODEC,
            ClientPayloadBridge::handlePartyScreenData);
        registrar.playToClient(
            PartyHudPayload.TYPE,
            PartyHudPayload.STREAM_CODEC,
            ClientPayloadBridge::handlePartyHudPayload);
        // This is the only client-bound entry that does not go through ClientPayloadBridge.
        registrar.playToClient(
            ChatChannelStatePayload.TYPE,
            ChatChannelStatePayload.STREAM_CODEC,
            ChatChannelPayloadHandler::handleState);
        registrar.playToClient(
            TeamScreenDataPayload.TYPE,
            TeamScreenDataPayload.STREAM_CODEC,
            ClientPayloadBridge::handleTeamScreenData);
        registrar.playToClient(
            TeamVaultScreenDataPayload.TYPE,
            TeamVaultScreenDataPayload.STREAM_CODEC,
            ClientPayloadBridge::handleVaultScreenData);
        registrar.playToClient(
            TeamWarListPayload.TYPE,
            TeamWarListPayload.STREAM_CODEC,
            ClientPayloadBridge::handleWarListPayload);
        registrar.playToClient(
            TeamTerritoryListPayload.TYPE,
            TeamTerritoryListPayload.STREAM_CODEC,
            ClientPayloadBridge::handleTerritoryListPayload);
        registrar.playToClient(
            TeamTerritoryDetailPayload.TYPE,
            TeamTerritoryDetailPayload.STREAM_CODEC,
            ClientPayloadBridge::handleTerritoryDetailPayload);

        // Server-bound handlers run on the server and get the sending player from the payload
        // context.
        registrar.playToServer(
            RequestTerritoryScreenDataPayload.TYPE,
            RequestTerritoryScreenDataPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleScreenDataRequest);
        // handleSelectFaction validates the request itself, so a repeated or invalid selection
        // only produces a status reply.
        registrar.playToServer(
            SelectFactionPayload.TYPE,
            SelectFactionPayload.STREAM_CODEC,
            FactionSelectionPayloadHandler::handleSelectFaction);
        registrar.playToServer(
            RequestWorldMapPayload.TYPE,
            RequestWorldMapPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleWorldMapRequest);
        registrar.playToServer(
            RequestWarDeclarationPreviewPayload.TYPE,
            RequestWarDeclarationPreviewPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleWarPreviewRequest);
        registrar.playToServer(
            RequestWarHudPayload.TYPE,
            RequestWarHudPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleWarHudRequest);
        // The claim and war declaration actions sit beside the territory data requests and go to
        // the same handler class.
        registrar.playToServer(
            ClaimTerritoryPayload.TYPE,
            ClaimTerritoryPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleClaimRequest);
        registrar.playToServer(
            DeclareWarPayload.TYPE,
            DeclareWarPayload.STREAM_CODEC,
            TerritoryPayloadHandler::handleDeclareWarRequest);
        registrar.playToServer(
            RequestEconomyScreenDataPayload.TYPE,
            RequestEconomyScreenDataPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleScreenDataRequest);
        registrar.playToServer(
            RequestMoneyHudPayload.TYPE,
            RequestMoneyHudPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleMoneyHudRequest);
        registrar.playToServer(
            RequestPartyScreenDataPayload.TYPE,
            RequestPartyScreenDataPayload.STREAM_CODEC,
            PartyPayloadHandler::handleScreenDataRequest);
        registrar.playToServer(
            RequestPartyHudPayload.TYPE,
            RequestPartyHudPayload.STREAM_CODEC,
            PartyPayloadHandler::handlePartyHudRequest);
        // Party, team and team vault actions each have a single action payload per feature,
        // handled separately from that feature's screen data request.
        registrar.playToServer(
            PartyActionPayload.TYPE,
            PartyActionPayload.STREAM_CODEC,
            PartyPayloadHandler::handlePartyAction);
        registrar.playToServer(
            RequestTeamScreenDataPayload.TYPE,
            RequestTeamScreenDataPayload.STREAM_CODEC,
            TeamPayloadHandler::handleScreenDataRequest);
        registrar.playToServer(
            TeamActionPayload.TYPE,
            TeamActionPayload.STREAM_CODEC,
            TeamPayloadHandler::handleTeamAction);
        registrar.playToServer(
            RequestTeamVaultScreenDataPayload.TYPE,
            RequestTeamVaultScreenDataPayload.STREAM_CODEC,
            TeamVaultPayloadHandler::handleScreenDataRequest);
        registrar.playToServer(
            TeamVaultActionPayload.TYPE,
            TeamVaultActionPayload.STREAM_CODEC,
            TeamVaultPayloadHandler::handleVaultAction);
        registrar.playToServer(
            RequestTeamWarListPayload.TYPE,
            RequestTeamWarListPayload.STREAM_CODEC,
            TeamWarPayloadHandler::handleListRequest);
        registrar.playToServer(
            RequestTeamTerritoryListPayload.TYPE,
            RequestTeamTerritoryListPayload.STREAM_CODEC,
            TeamTerritoryPayloadHandler::handleListRequest);
        // Team territory has both a list request and a detail request, plus settings updates and
        // territory transfers, all in TeamTerritoryPayloadHandler.
        registrar.playToServer(
            RequestTeamTerritoryDetailPayload.TYPE,
            RequestTeamTerritoryDetailPayload.STREAM_CODEC,
            TeamTerritoryPayloadHandler::handleDetailRequest);
        registrar.playToServer(
            UpdateTeamTerritorySettingsPayload.TYPE,
            UpdateTeamTerritorySettingsPayload.STREAM_CODEC,
            TeamTerritoryPayloadHandler::handleUpdateSettings);
        registrar.playToServer(
            TransferTeamTerritoryPayload.TYPE,
            TransferTeamTerritoryPayload.STREAM_CODEC,
            TeamTerritoryPayloadHandler::handleTransferTerritory);
        // Money transfers and the three auction operations (create, buy, cancel) all go to
        // EconomyPayloadHandler.
        registrar.playToServer(
            TransferMoneyPayload.TYPE,
            TransferMoneyPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleTransferMoney);
        registrar.playToServer(
            CreateAuctionListingPayload.TYPE,
            CreateAuctionListingPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleCreateAuctionListing);
        registrar.playToServer(
            BuyAuctionListingPayload.TYPE,
            BuyAuctionListingPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleBuyAuctionListing);
        registrar.playToServer(
            CancelAuctionListingPayload.TYPE,
            CancelAuctionListingPayload.STREAM_CODEC,
            EconomyPayloadHandler::handleCancelAuctionListing);
    }
}
