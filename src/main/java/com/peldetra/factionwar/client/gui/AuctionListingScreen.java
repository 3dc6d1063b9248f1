/*
 * Shows a small centred panel where the player enters a price for a new auction listing in the
 * given market. Above the price box it shows the market name, the market's listing tax and the
 * balance passed in by the caller. A price that parses to a positive integer is sent to the server
 * as a listing request, and the screen then returns to the parent auction house screen. The cancel
 * button and the left-bracket key also return to the parent, and every return first calls the
 * parent's requestRefresh.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.economy.AuctionMarket;
import com.peldetra.factionwar.network.CreateAuctionListingPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class AuctionListingScreen extends Screen {
    private final AuctionHouseScreen parent;
    private final AuctionMarket market;
    /**
     * Snapshot of the balance supplied by the parent; nothing on this screen updates it, so it
     * shows the value from when the screen was opened.
     */
    private final int balance;
    private EditBox priceBox;
    /**
     * Holds a translation key, not display text; render resolves it each frame.
     */
    private String localStatus = "factionwar.auction.listing.status.ready";

    public AuctionListingScreen(AuctionHouseScreen parent, AuctionMarket market, int balance) {
        super(Component.translatable("factionwar.auction.listing.title"));
        this.parent = parent;
        this.market = market;
        this.balance = balance;
    }

    @Override
    protected void init() {
        super.init();
        // The 280x164 panel size and centring are repeated in render, so the widgets and the drawn
        // panel only line up while both copies match.
        int panelWidth = 280;
        int panelHeight = 164;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        this.priceBox = this.addRenderableWidget(new EditBox(this.font, panelX + 92, panelY + 90, 120, 18, Component.translatable("factionwar.auction.house.price_input")));
        this.priceBox.setHint(Component.translatable("factionwar.auction.house.price_input"));
        // Focusing the price box at start lets the player type a price without clicking it first.
        this.setInitialFocus(this.priceBox);
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.auction.house.register_button"), button -> this.submitListing())
                .bounds(panelX + 28, panelY + 120, 104, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.cancel"), button -> this.onClose())
                .bounds(panelX + 148, panelY + 120, 104, 20)
                .build());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The left-bracket key closes through onClose, so it returns to the parent screen like the
        // cancel button.
        if (keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) {
            this.onClose();
            return true;
        }

        // Keys go to the price box first and fall back to the default screen handling only when
        // the box does not consume them.
        return (this.priceBox != null && this.priceBox.keyPressed(keyCode, scanCode, modifiers))
                || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return (this.priceBox != null && this.priceBox.charTyped(codePoint, modifiers))
                || super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = 280;
        int panelHeight = 164;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        // The panel is drawn before super.render so that the button and edit box widgets land on
        // top of it; the four 1-pixel fills that follow trace the top, left, right and bottom
        // edges.
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xDD12141A);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFFF2C66D);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFFF2C66D);
        guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFF2C66D);
        guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFFF2C66D);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);

        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.auction.listing.market", this.market.getDisplayName()),
                panelX + 20,
                panelY + 40,
                0xE0E0E0
        );
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.auction.listing.tax", this.market.listingTaxPercent()),
                panelX + 20,
                panelY + 54,
                0xE4B363
        );
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.money.gui.balance", this.balance),
                panelX + 20,
                panelY + 68,
                0xBFC7D5
        );
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.auction.listing.duration"),
                panelX + 20,
                panelY + 80,
                0xBFC7D5
        );
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.auction.house.price_input"),
                panelX + 20,
                panelY + 94,
                0xE0E0E0
        );
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.localStatus).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 146, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Empty so that the background pass super.render runs before the widgets does not cover the
     * panel drawn earlier in render.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    /**
     * Returning false keeps the game running behind this screen in single player.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Cancel and the left-bracket key come here: the parent is asked to refresh and is then shown
     * again, so this screen is replaced rather than closed to the game.
     */
    @Override
    public void onClose() {
        this.parent.requestRefresh();
        Minecraft.getInstance().setScreen(this.parent);
    }

    private void submitListing() {
        // A missing box is treated like empty input, which fails to parse and yields -1.
        int price = parsePositiveInt(this.priceBox != null ? this.priceBox.getValue() : "");
        // Rejects the -1 from unparsable text as well as typed zero or negative numbers; "0" or
        // "-5" parse fine but still fail here.
        if (price <= 0) {
            this.localStatus = "factionwar.money.gui.status.invalid_input";
            return;
        }

        this.localStatus = "factionwar.auction.house.status.processing";
        // The request carries only the price, and the screen returns to the parent right away
        // without waiting for the server's answer.
        PacketDistributor.sendToServer(new CreateAuctionListingPayload(price));
        this.parent.requestRefresh();
        Minecraft.getInstance().setScreen(this.parent);
    }

    /**
     * Returns any parsed int, including zero and negatives, and trims surrounding spaces, so " 250
     * " gives 250; blank text, non-digits and values beyond the int range such as "3000000000"
     * throw NumberFormatException and become -1.
     */
    private static int parsePositiveInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
