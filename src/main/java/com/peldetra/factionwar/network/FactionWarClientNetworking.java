/*
 * Registers server-to-client payloads on protocol version "1". Each call pairs a payload's type id
 * and codec with a method on one of the client-side handler classes, which runs when that payload
 * arrives. Territory, war preview, war HUD and roster payloads share
 * TerritoryClientPayloadHandler. Economy, party, chat, team, vault, war list and team territory
 * payloads each go to their own handler class.
 */
package com.peldetra.factionwar.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers client-bound payload handlers.
 */
public final class FactionWarClientNetworking {
    private FactionWarClientNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar's version string is compared between client and server when the connection
        // negotiates its payload channels.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(TerritoryScreenDataPayload.TYPE, TerritoryScreenDataPayload.STREAM_CODEC, TerritoryClientPayloadHandler::handleTerritoryScreenData);
        // Selection state goes to FactionSelectionClientPayloadHandler, which receives what
        // FactionSelectionPayloadHandler.sendSelectionState sends.
        registrar.playToClient(FactionSelectionStatePayload.TYPE, FactionSelectionStatePayload.STREAM_CODEC, FactionSelectionClientPayloadHandler::handleSelectionState);
        registrar.playToClient(WorldMapPayload.TYPE, WorldMapPayload.STREAM_CODEC, TerritoryClientPayloadHandler::handleWorldMapPayload);
        registrar.playToClient(WarDeclarationPreviewPayload.TYPE, WarDeclarationPreviewPayload.STREAM_CODEC, TerritoryClientPayloadHandler::handleWarPreviewData);
        registrar.playToClient(WarHudPayload.TYPE, WarHudPayload.STREAM_CODEC, TerritoryClientPayloadHandler::handleWarHudPayload);
        registrar.playToClient(FactionRosterPayload.TYPE, FactionRosterPayload.STREAM_CODEC, TerritoryClientPayloadHandler::handleFactionRoster);
        // Economy, party and chat channel data each use a handler class specific to that feature.
        registrar.playToClient(EconomyScreenDataPayload.TYPE, EconomyScreenDataPayload.STREAM_CODEC, EconomyClientPayloadHandler::handleEconomyScreenData);
        registrar.playToClient(PartyScreenDataPayload.TYPE, PartyScreenDataPayload.STREAM_CODEC, PartyClientPayloadHandler::handlePartyScreenData);
        registrar.playToClient(PartyHudPayload.TYPE, PartyHudPayload.STREAM_CODEC, PartyClientPayloadHandler::handlePartyHudPayload);
        registrar.playToClient(ChatChannelStatePayload.TYPE, ChatChannelStatePayload.STREAM_CODEC, ChatChannelPayloadHandler::handleState);
        // The team screen, vault, war list and team territory list and detail payloads go to
        // separate team handler classes.
        registrar.playToClient(TeamScreenDataPayload.TYPE, TeamScreenDataPayload.STREAM_CODEC, TeamClientPayloadHandler::handleTeamScreenData);
        registrar.playToClient(TeamVaultScreenDataPayload.TYPE, TeamVaultScreenDataPayload.STREAM_CODEC, TeamVaultClientPayloadHandler::handleVaultScreenData);
        registrar.playToClient(TeamWarListPayload.TYPE, TeamWarListPayload.STREAM_CODEC, TeamWarClientPayloadHandler::handleWarListPayload);
        registrar.playToClient(TeamTerritoryListPayload.TYPE, TeamTerritoryListPayload.STREAM_CODEC, TeamTerritoryClientPayloadHandler::handleListPayload);
        registrar.playToClient(TeamTerritoryDetailPayload.TYPE, TeamTerritoryDetailPayload.STREAM_CODEC, TeamTerritoryClientPayloadHandler::handleDetailPayload);
    }
}
