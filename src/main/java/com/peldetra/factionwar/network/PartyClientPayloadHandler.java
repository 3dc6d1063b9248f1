/*
 * Client handlers for party payloads; both defer their work to the main client thread through
 * enqueueWork. Screen data is applied only when the open screen implements PartyPayloadConsumer
 * and is dropped otherwise. HUD data replaces PartyHudState's member list.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.PartyHudState;
import com.peldetra.factionwar.client.gui.PartyPayloadConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PartyClientPayloadHandler {
    private PartyClientPayloadHandler() {
    }

    public static void handlePartyScreenData(PartyScreenDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The screen is read inside the queued task, so the check uses whatever screen is open
            // when the task runs.
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof PartyPayloadConsumer consumer) {
                consumer.applyServerState(payload);
            }
        });
    }

    public static void handlePartyHudPayload(PartyHudPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PartyHudState.replace(payload.members()));
    }
}
