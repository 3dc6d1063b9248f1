/*
 * On the client, it stores the received faction selection state and then forces the selection
 * screen open while a choice is required, closing it once not.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.client.FactionSelectionState;
import com.peldetra.factionwar.client.gui.FactionSelectionScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class FactionSelectionClientPayloadHandler {
    private FactionSelectionClientPayloadHandler() {
    }

    public static void handleSelectionState(FactionSelectionStatePayload payload, IPayloadContext context) {
        // Screen changes are queued onto the client's main thread instead of running on the
        // network thread.
        context.enqueueWork(() -> {
            FactionSelectionState.update(payload);
            Minecraft minecraft = Minecraft.getInstance();
            if (payload.required()) {
                // Opens a new screen only if one isn't already shown, so repeated packets don't
                // reset it.
                if (!(minecraft.screen instanceof FactionSelectionScreen)) {
                    minecraft.setScreen(new FactionSelectionScreen());
                }
                return;
            }

            // Closes only the selection screen and leaves any other open screen alone.
            if (minecraft.screen instanceof FactionSelectionScreen) {
                minecraft.setScreen(null);
            }
        });
    }
}
