/*
 * Client receivers for the territory list and territory detail payloads. Each queues work onto the
 * client thread and passes the payload only to an open screen that implements the matching
 * consumer interface, so a payload that arrives after its screen has closed is dropped.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.gui.TeamTerritoryDetailConsumer;
import com.peldetra.factionwar.client.gui.TeamTerritoryListConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamTerritoryClientPayloadHandler {
    private TeamTerritoryClientPayloadHandler() {
    }

    public static void handleListPayload(TeamTerritoryListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof TeamTerritoryListConsumer consumer) {
                consumer.applyTerritoryList(payload);
            }
        });
    }

    public static void handleDetailPayload(TeamTerritoryDetailPayload payload, IPayloadContext context) {
        // The current screen is read inside the queued work, on the client thread, rather than on
        // the thread the packet arrived on.
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof TeamTerritoryDetailConsumer consumer) {
                consumer.applyTerritoryDetail(payload);
            }
        });
    }
}
