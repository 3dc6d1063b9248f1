/*
 * Client receiver for team vault screen data: on the client thread it passes the payload to the
 * open screen when that screen implements TeamVaultPayloadConsumer, and drops it otherwise.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.gui.TeamVaultPayloadConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamVaultClientPayloadHandler {
    private TeamVaultClientPayloadHandler() {
    }

    public static void handleVaultScreenData(TeamVaultScreenDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof TeamVaultPayloadConsumer consumer) {
                consumer.applyTeamVaultState(payload);
            }
        });
    }
}
