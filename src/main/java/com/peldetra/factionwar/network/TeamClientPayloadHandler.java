/*
 * Client receiver for team screen data: on the client thread it hands the payload to the open
 * screen if that screen implements TeamPayloadConsumer, and drops it otherwise, for instance after
 * the screen was closed.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.gui.TeamPayloadConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamClientPayloadHandler {
    private TeamClientPayloadHandler() {
    }

    public static void handleTeamScreenData(TeamScreenDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof TeamPayloadConsumer consumer) {
                consumer.applyServerState(payload);
            }
        });
    }
}
