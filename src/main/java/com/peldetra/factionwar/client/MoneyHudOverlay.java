/*
 * Draws the balance from MoneyHudState in a gold-bordered box at the top-right of the screen.
 * Nothing is drawn when there is no player or the GUI is hidden.
 */
package com.peldetra.factionwar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class MoneyHudOverlay {

    private MoneyHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        Component label = Component.translatable("factionwar.money.hud.balance", MoneyHudState.balance());
        GuiGraphics graphics = event.getGuiGraphics();
        // The box is at least 112 pixels wide and grows with the label plus 14 pixels of padding.
        // For example, a 120-pixel label gives a width of 134.
        int width = Math.max(112, minecraft.font.width(label) + 14);
        int height = 18;
        // Right-aligned with an 8-pixel margin from the screen edge.
        int x = graphics.guiWidth() - width - 8;
        int y = 8;

        // A background fill, then four one-pixel lines form the border.
        graphics.fill(x, y, x + width, y + height, 0xC012171D);
        graphics.fill(x, y, x + width, y + 1, 0xFFE0B85A);
        graphics.fill(x, y, x + 1, y + height, 0xFFE0B85A);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFFE0B85A);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFFE0B85A);
        graphics.drawString(minecraft.font, label, x + 7, y + 5, 0xFFF7F0D8);
    }
}
