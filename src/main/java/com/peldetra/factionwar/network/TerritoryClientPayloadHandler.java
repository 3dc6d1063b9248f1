/*
 * Applies server payloads on the client. Each handler defers its work with enqueueWork so that it
 * runs on the client's main thread rather than the network thread. Screen-bound payloads go to the
 * open screen only when it is the matching type, so data that arrives after the player has closed
 * or switched screens is dropped. HUD and roster payloads update shared client state instead.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.AllyVisualState;
import com.peldetra.factionwar.client.WarHudState;
import com.peldetra.factionwar.client.gui.TerritoryScreen;
import com.peldetra.factionwar.client.gui.WarDeclarationScreen;
import com.peldetra.factionwar.client.gui.WorldMapPayloadConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TerritoryClientPayloadHandler {
    private TerritoryClientPayloadHandler() {
    }

    public static void handleTerritoryScreenData(TerritoryScreenDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            if (currentScreen instanceof TerritoryScreen territoryScreen) {
                territoryScreen.applyServerState(payload);
            }
        });
    }

    public static void handleWarPreviewData(WarDeclarationPreviewPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            if (currentScreen instanceof WarDeclarationScreen warDeclarationScreen) {
                warDeclarationScreen.applyPreview(payload);
            }
        });
    }

    public static void handleWarHudPayload(WarHudPayload payload, IPayloadContext context) {
        // HUD data goes to WarHudState no matter which screen is open.
        context.enqueueWork(() -> WarHudState.update(payload));
    }

    public static void handleFactionRoster(FactionRosterPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Builds a fresh map keyed by player UUID; a repeated id overwrites the earlier entry,
            // so the last one wins.
            Map<UUID, AllyVisualState.PlayerRelationSnapshot> snapshots = new HashMap<>();
            for (FactionRosterPayload.Entry entry : payload.players()) {
                snapshots.put(
                        UUID.fromString(entry.playerId()),
                        new AllyVisualState.PlayerRelationSnapshot(
                                entry.factionName().isBlank() ? null : entry.factionName(),
                                entry.teamName().isBlank() ? null : entry.teamName()
                        )
                );
            }
            // Hands the complete map to AllyVisualState in one call, after every entry has been
            // converted.
            AllyVisualState.replaceAll(snapshots);
        });
    }

    public static void handleWorldMapPayload(WorldMapPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            // Any screen implementing WorldMapPayloadConsumer accepts the map data, not one
            // specific screen class.
            if (currentScreen instanceof WorldMapPayloadConsumer consumer) {
                consumer.applyServerState(payload);
            }
        });
    }
}
