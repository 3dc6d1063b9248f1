/*
 * Renders a party panel at the top-left with one row per member from PartyHudState: the name, a
 * health text and a health bar. Nothing is drawn when the list is empty. Each row takes its
 * colours and text from the member's online, dead and owner flags, and absorption appears as a
 * gold segment after the health fill. The panel's height grows with the member count, and
 * ChatChannelHudOverlay places itself using the same numbers, so changes here must be mirrored
 * there.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.PartyHudPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class PartyHudOverlay {

    private PartyHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        List<PartyHudPayload.MemberStatus> members = PartyHudState.members();
        if (members.isEmpty()) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int x = 8;
        int y = 8;
        int width = 164;
        int headerHeight = 14;
        int memberHeight = 26;
        // Header, padding, rows, then padding again. For example, 3 members give 14 + 6 + 78 + 6 =
        // 104.
        int height = headerHeight + 6 + members.size() * memberHeight + 6;

        graphics.fill(x, y, x + width, y + height, 0xC0131116);
        graphics.fill(x, y, x + width, y + headerHeight, 0xD01E1418);
        graphics.fill(x, y, x + width, y + 1, 0xFFE28C8C);
        graphics.fill(x, y, x + 1, y + height, 0xFF7A3238);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF7A3238);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF7A3238);

        graphics.drawString(
                minecraft.font,
                Component.translatable("factionwar.party.hud.title").withStyle(ChatFormatting.WHITE),
                x + 6,
                y + 4,
                0xFFFFFF
        );

        for (int index = 0; index < members.size(); index++) {
            PartyHudPayload.MemberStatus member = members.get(index);
            // Rows start 4 pixels below the header and are spaced 26 apart. Row index 1 starts at
            // 8 + 14 + 4 + 26 = 52.
            int rowY = y + headerHeight + 4 + index * memberHeight;
            // Names longer than 12 characters are cut to 9 characters plus "...".
            String displayName = trim(member.playerName(), 12);
            int health = Math.round(member.health());
            // Max health is floored at 1, both for the text and as the ratio divisor, so a max of
            // 0 never divides by zero.
            int maxHealth = Math.max(1, Math.round(member.maxHealth()));
            int absorption = Math.round(member.absorption());
            float maxHealthSafe = Math.max(1.0F, member.maxHealth());
            // Both ratios are clamped to the range 0 to 1. For example, 15 health out of 20 gives
            // 0.75.
            float healthRatio = Math.max(0.0F, Math.min(1.0F, member.health() / maxHealthSafe));
            float absorptionRatio = Math.max(0.0F, Math.min(1.0F, member.absorption() / maxHealthSafe));
            int barX = x + 8;
            int barY = rowY + 11;
            int barWidth = width - 16;
            // barWidth is 164 - 16 = 148, so a ratio of 0.75 fills 111 pixels. Absorption is
            // capped to the pixels health leaves free, so together they never overflow the bar.
            int fillWidth = Math.max(0, Math.min(barWidth, Math.round(healthRatio * barWidth)));
            int absorptionWidth = Math.max(0, Math.min(barWidth - fillWidth, Math.round(absorptionRatio * barWidth)));
            // The dead check wins over online. Living offline players are drawn in a dim grey.
            int nameColor = member.dead() ? 0xFFB0A0A4 : member.online() ? 0xF3F0F2 : 0x8E878B;
            // The 25% low-health threshold is the same one that picks the darkest bar colour.
            int hpTextColor = member.dead() ? 0xFFFF8B8B : healthRatio <= 0.25F ? 0xFFFFB3B3 : 0xFFEAC4C4;
            graphics.fill(x + 4, rowY - 2, x + width - 4, rowY + 21, 0x351A171C);
            // A trailing " *" marks the party owner.
            graphics.drawString(minecraft.font, member.owner() ? displayName + " *" : displayName, barX, rowY, nameColor);
            // Dead members show a translated label. Offline members show "--" instead of numbers.
            graphics.drawString(
                    minecraft.font,
                    member.dead()
                            ? Component.translatable("factionwar.party.hud.dead").getString()
                            : member.online() ? health + "/" + maxHealth : "--",
                    x + width - 34,
                    rowY,
                    hpTextColor
            );
            // A 7-pixel outer frame, with the track inset by one pixel on every side.
            graphics.fill(barX, barY, barX + barWidth, barY + 7, 0xCC25161A);
            graphics.fill(barX + 1, barY + 1, barX + barWidth - 1, barY + 6, 0x88331D22);
            if (fillWidth > 0) {
                // The fill stays inside the one-pixel inset and ends at fillWidth - 1, but is at
                // least one pixel wide. Offline members get a grey fill.
                graphics.fill(
                        barX + 1,
                        barY + 1,
                        barX + Math.max(1, fillWidth - 1),
                        barY + 6,
                        member.online() ? healthFillColor(healthRatio) : 0xFF666666
                );
                // A lighter strip covers the top two pixels of the first third of the fill. It is
                // drawn only for online members with more than 8 pixels of health.
                if (fillWidth > 8 && member.online()) {
                    graphics.fill(
                            barX + 1,
                            barY + 1,
                            barX + Math.max(2, fillWidth / 3),
                            barY + 3,
                            0x55FFD6D6
                    );
                }
            }
            if (absorptionWidth > 0 && member.online() && !member.dead()) {
                // Absorption starts right after the health fill. Its end is clamped inside the
                // bar's right inset.
                int absorptionStart = barX + 1 + fillWidth;
                graphics.fill(
                        absorptionStart,
                        barY + 1,
                        Math.min(barX + barWidth - 1, absorptionStart + absorptionWidth),
                        barY + 6,
                        0xFFF1C84C
                );
                // A highlight over the top of the first half of the absorption segment.
                graphics.fill(
                        absorptionStart,
                        barY + 1,
                        Math.min(barX + barWidth - 1, absorptionStart + Math.max(1, absorptionWidth / 2)),
                        barY + 3,
                        0x66FFF6B0
                );
            }
            // The rounded absorption value is drawn near the right end of the bar only when it is
            // above 0.
            if (absorption > 0 && member.online() && !member.dead()) {
                graphics.drawString(
                        minecraft.font,
                        "+" + absorption,
                        barX + barWidth - 16,
                        rowY + 9,
                        0xFFF1D570
                );
            }
        }
    }

    /**
     * A health ratio of 25% or less gives the darkest red, 50% or less a mid red, and anything
     * higher the lightest red.
     */
    private static int healthFillColor(float healthRatio) {
        if (healthRatio <= 0.25F) {
            return 0xFFD43636;
        }
        if (healthRatio <= 0.5F) {
            return 0xFFE05353;
        }
        return 0xFFF06A6A;
    }

    /**
     * For example, "VeryLongPlayerName" (18 characters) with a limit of 12 becomes "VeryLongP...".
     * Math.max keeps substring valid when the limit is below 3.
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }

        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }
}
