/*
 * Client receiver for the team war list: on the client thread it gives the payload to the open
 * screen if that screen implements TeamWarListConsumer; with any other screen, or none, the list
 * is dropped.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.gui.TeamWarListConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamWarClientPayloadHandler {
    private TeamWarClientPayloadHandler() {
    }

    public static void handleWarListPayload(TeamWarListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof TeamWarListConsumer consumer) {
                consumer.applyWarList(payload);
            }
        });
    }
}
