/*
 * Puts the balance from a money HUD payload into MoneyHudState on the client.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.MoneyHudState;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class MoneyHudClientPayloadHandler {
    private MoneyHudClientPayloadHandler() {
    }

    public static void handleMoneyHud(MoneyHudPayload payload, IPayloadContext context) {
        // enqueueWork runs the update on the main client thread instead of the thread that
        // received the packet.
        context.enqueueWork(() -> MoneyHudState.setBalance(payload.balance()));
    }
}
