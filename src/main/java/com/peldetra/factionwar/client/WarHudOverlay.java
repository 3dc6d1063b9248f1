/*
 * Draws a territory panel in the top-left corner on every GUI render while the payload is visible,
 * pushing it down when the party HUD shows members. A non-blank phase switches it to war mode,
 * with lines for role, a countdown and zone size. Otherwise it shows territory type, owner and
 * territory id. Lines that can overflow go through trim, which cuts them to the panel's inner
 * width.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.WarHudPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class WarHudOverlay {
    private WarHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        var payload = WarHudState.payload();
        if (!payload.visible()) {
            return;
        }

        GuiGraphics gui = event.getGuiGraphics();
        int x = 8;
        // Place the panel below the party HUD when party members are shown
        int y = PartyHudState.members().isEmpty() ? 8 : 28 + (PartyHudState.members().size() * 26) + 12;
        int width = 206;
        // Any non-blank phase counts, SCHEDULED included, so war lines also show before the battle
        // begins.
        boolean warActive = !payload.phase().isBlank();
        int height = 52;
        boolean attacker = "ATTACK".equals(payload.role());
        boolean defender = "DEFEND".equals(payload.role());
        // Role decides the accent first; only a viewer falls back to the owner- or type-based
        // colour.
        int accent = attacker ? 0xFFDB6A5C : (defender ? 0xFF69C9B6 : ownerAccent(payload));

        gui.fill(x, y, x + width, y + height, 0xC012171D);
        gui.fill(x, y, x + width, y + 1, accent);
        gui.fill(x, y, x + 1, y + height, accent);
        gui.fill(x + width - 1, y, x + width, y + height, accent);
        gui.fill(x, y + height - 1, x + width, y + height, accent);

        // An unnamed territory shows its id in the title instead.
        String territoryLabel = payload.territoryName().isBlank()
            ? payload.territoryId()
            : payload.territoryName();
        gui.drawString(minecraft.font,
            trim(minecraft, Component.translatable("factionwar.war.hud.title", territoryLabel).getString(), width - 12),
            x + 6,
            y + 5,
            0xFFFFFF);

        if (warActive) {
            gui.drawString(minecraft.font,
                Component.translatable(roleKey(payload.role())),
                x + 6,
                y + 19,
                accent);

            // The same seconds field serves as time until start when SCHEDULED and as time left in
            // any other phase.
            gui.drawString(minecraft.font,
                Component.translatable("SCHEDULED".equals(payload.phase()) ? "factionwar.war.hud.starts_in" : "factionwar.war.hud.remaining",
                    formatDuration(payload.battleRemainingSeconds())),
                x + 6,
                y + 31,
                0xDCE5EA);

            gui.drawString(minecraft.font,
                Component.translatable("factionwar.war.hud.zone", payload.captureRadiusBlocks(), payload.captureRadiusBlocks()),
                x + 6,
                y + 43,
                0x9CB4C0);
            // Returning here keeps the peacetime lines, which reuse the same y offsets 19, 31 and
            // 43, from being drawn over the war lines.
            return;
        }

        gui.drawString(minecraft.font,
            Component.translatable(territoryTypeKey(payload.territoryType())),
            x + 6,
            y + 19,
            accent);

        gui.drawString(minecraft.font,
            trim(minecraft, ownerLine(payload).getString(), width - 12),
            x + 6,
            y + 31,
            0xDCE5EA);

        gui.drawString(minecraft.font,
            trim(minecraft, Component.translatable("factionwar.war.hud.territory_id", payload.territoryId()).getString(), width - 12),
            x + 6,
            y + 43,
            0x9CB4C0);
    }

    private static String roleKey(String role) {
        return switch (role) {
            case "ATTACK" -> "factionwar.war.hud.role.attack_faction";
            case "DEFEND" -> "factionwar.war.hud.role.defend_faction";
            default -> "factionwar.war.hud.role.view";
        };
    }

    /**
     * Text that fits is returned as is. Otherwise it is cut to the width left after reserving room
     * for "...", then the ellipsis is appended. Math.max keeps that width from going negative when
     * maxWidth is smaller than the ellipsis.
     */
    private static String trim(Minecraft minecraft, String value, int maxWidth) {
        if (minecraft.font.width(value) <= maxWidth) {
            return value;
        }
        return minecraft.font.plainSubstrByWidth(value, Math.max(0, maxWidth - minecraft.font.width("..."))) + "...";
    }

    /**
     * Unowned land is coloured by type, and unknown types share the NEUTRAL_HUB colour. Any owned
     * territory gets one colour whatever its faction.
     */
    private static int ownerAccent(WarHudPayload payload) {
        if (payload.ownerFactionKey().isBlank()) {
            return switch (payload.territoryType()) {
                case "SAFE_ZONE" -> 0xFF4CB3D4;
                case "NEUTRAL_HUB" -> 0xFFBBAA6A;
                case "WILDERNESS" -> 0xFF8F9AA8;
                default -> 0xFFBBAA6A;
            };
        }
        return 0xFF9ECA6B;
    }

    private static String territoryTypeKey(String territoryType) {
        // Locale.ROOT keeps the key stable under any system locale, so SAFE_ZONE always becomes
        // …territory_type.safe_zone.
        return "factionwar.war.hud.territory_type." + territoryType.toLowerCase(Locale.ROOT);
    }

    private static Component ownerLine(WarHudPayload payload) {
        // Both parts are required; the faction key is itself passed as a translation key, nested
        // inside the owner text.
        if (payload.ownerFactionKey().isBlank() || payload.ownerTeamName().isBlank()) {
            return Component.translatable("factionwar.war.hud.owner_none");
        }
        return Component.translatable("factionwar.war.hud.owner", Component.translatable(payload.ownerFactionKey()), payload.ownerTeamName());
    }

    /**
     * Negative input is clamped to zero. 3725 seconds splits into 1 h, 2 min, 5 s and prints
     * "01:02:05"; 125 seconds has no hours and prints "02:05".
     */
    private static String formatDuration(int totalSeconds) {
        int safeSeconds = Math.max(0, totalSeconds);
        int hours = safeSeconds / 3600;
        int minutes = (safeSeconds % 3600) / 60;
        int seconds = safeSeconds % 60;
        if (hours > 0) {
            return "%02d:%02d:%02d".formatted(hours, minutes, seconds);
        }
        return "%02d:%02d".formatted(minutes, seconds);
    }
}
