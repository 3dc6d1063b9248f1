/*
 * Draws a centered capture panel at the top of the screen after each GUI render, but only when a
 * player exists, the GUI is not hidden, and the shared payload is visible with phase ACTIVE. It
 * reads the latest snapshot from WarHudState and picks an accent from the role. It then draws the
 * head counts, an advantage line, the capture seconds and a progress bar. captureStateKey and
 * statusColor run the same three-way count comparison, so a change to one needs a matching change
 * in the other.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.WarHudPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class WarCaptureHudOverlay {
    private WarCaptureHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        var payload = WarHudState.payload();
        if (!payload.visible() || !"ACTIVE".equals(payload.phase())) {
            return;
        }

        GuiGraphics gui = event.getGuiGraphics();
        int width = 220;
        int height = 48;
        // Centers the fixed 220-wide panel horizontally on the scaled GUI width.
        int x = (gui.guiWidth() - width) / 2;
        int y = 8;
        int accent = switch (payload.role()) {
            case "ATTACK" -> 0xFFDB6A5C;
            case "DEFEND" -> 0xFF69C9B6;
            default -> 0xFFE0B85A;
        };
        // The bar scales over the 208-pixel inner width: 30 of 120 seconds gives 0.25 × 208 = 52.
        // A goal of zero or less yields 0, which avoids dividing by zero. Min caps the bar at 208
        // once progress passes the goal, and negative progress rounds below zero, so the check
        // below skips the bar.
        int progressWidth = payload.captureGoalSeconds() <= 0 ? 0 : Math.min(width - 12, Math.round((payload.captureProgressSeconds() / (float) payload.captureGoalSeconds()) * (width - 12)));

        // Background first, then four 1-pixel edges in the accent colour drawn over it.
        gui.fill(x, y, x + width, y + height, 0xD012171D);
        gui.fill(x, y, x + width, y + 1, accent);
        gui.fill(x, y, x + 1, y + height, accent);
        gui.fill(x + width - 1, y, x + width, y + height, accent);
        gui.fill(x, y + height - 1, x + width, y + height, accent);

        gui.drawCenteredString(minecraft.font,
            Component.translatable("factionwar.war.hud.counts", payload.attackerCount(), payload.defenderCount()),
            x + width / 2,
            y + 6,
            0xF4F7FA);

        gui.drawCenteredString(minecraft.font,
            Component.translatable(captureStateKey(payload)),
            x + width / 2,
            y + 17,
            statusColor(payload));

        gui.drawCenteredString(minecraft.font,
            Component.translatable("factionwar.war.hud.capture", payload.captureProgressSeconds(), payload.captureGoalSeconds()),
            x + width / 2,
            y + 28,
            0xEFCB91);

        // The track spans x+6 to x+width-6, the same 208 pixels progressWidth is scaled against,
        // so a full bar fills it exactly.
        gui.fill(x + 6, y + 39, x + width - 6, y + 43, 0x90232C33);
        if (progressWidth > 0) {
            gui.fill(x + 6, y + 39, x + 6 + progressWidth, y + 43, accent);
        }
    }

    private static String captureStateKey(WarHudPayload payload) {
        if (payload.attackerCount() > payload.defenderCount()) {
            return "factionwar.war.hud.state.attackers_advantage";
        }
        if (payload.attackerCount() < payload.defenderCount()) {
            return "factionwar.war.hud.state.defenders_advantage";
        }
        return "factionwar.war.hud.state.contested";
    }

    private static int statusColor(WarHudPayload payload) {
        if (payload.attackerCount() > payload.defenderCount()) {
            return 0xFFFFB199;
        }
        if (payload.attackerCount() < payload.defenderCount()) {
            return 0xFFAEE8D9;
        }
        return 0xFFE4D6A4;
    }
}
