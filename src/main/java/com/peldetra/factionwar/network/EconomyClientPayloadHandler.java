/*
 * Applies economy screen data on the client, queued onto the main thread. It updates the money HUD
 * balance, then passes the payload to the open screen if that screen is an EconomyScreen or an
 * AuctionHouseScreen. ClientPayloadBridge reaches this class by reflection, so its class name,
 * method name and signature must stay the same.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.MoneyHudState;
import com.peldetra.factionwar.client.gui.AuctionHouseScreen;
import com.peldetra.factionwar.client.gui.EconomyScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EconomyClientPayloadHandler {
    private EconomyClientPayloadHandler() {
    }

    public static void handleEconomyScreenData(EconomyScreenDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The balance is set before any screen check, so the HUD updates even when neither
            // screen is open.
            MoneyHudState.setBalance(payload.balance());
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof EconomyScreen economyScreen) {
                economyScreen.applyServerState(payload);
            }
            Screen screenForAuction = Minecraft.getInstance().screen;
            if (screenForAuction instanceof AuctionHouseScreen auctionHouseScreen) {
                auctionHouseScreen.applyServerState(payload);
            }
        });
    }
}
