/*
 * Shows a full-screen faction choice that the player cannot dismiss while FactionSelectionState
 * says a choice is required. Each frame and tick it reads the current state payload. render shows
 * member counts, availability and a status line for each half. tick enables only the buttons the
 * payload allows and closes the screen once no choice is required. A button click only sends the
 * chosen faction to the server; the screen reacts when the shared state changes, not to the click
 * itself.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.client.FactionSelectionState;
import com.peldetra.factionwar.network.FactionSelectionStatePayload;
import com.peldetra.factionwar.network.SelectFactionPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class FactionSelectionScreen extends Screen {
    private Button selectAButton;
    private Button selectBButton;

    public FactionSelectionScreen() {
        super(Component.translatable("factionwar.faction.select.title"));
    }

    @Override
    protected void init() {
        super.init();
        int centerY = this.height / 2;
        // Each button is half the screen width less 60 pixels, but at least 120: on a 400-pixel
        // screen it is 140 wide, spanning x 30..170 in the left half and 230..370 in the right.
        int buttonWidth = Math.max(120, (this.width / 2) - 60);

        this.selectAButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("factionwar.faction.select.choose", Component.translatable("factionwar.faction.a.name")),
                        button -> this.choose("A")
                ).bounds(30, centerY + 70, buttonWidth, 24)
                .build());

        this.selectBButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("factionwar.faction.select.choose", Component.translatable("factionwar.faction.b.name")),
                        button -> this.choose("B")
                ).bounds((this.width / 2) + 30, centerY + 70, buttonWidth, 24)
                .build());
        // Applies the payload's availability at once, so a locked faction's button is inactive
        // before the first tick.
        this.updateButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // Polling the shared state each tick is how the screen learns that a choice is no longer
        // required; it closes itself and returns so the buttons are not updated after closing.
        if (!FactionSelectionState.required()) {
            this.onClose();
            return;
        }
        this.updateButtons();
    }

    /**
     * Escape does nothing here; the screen only goes away through onClose once no choice is
     * required.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void onClose() {
        // Ignored while a choice is still required, which keeps any caller of onClose from closing
        // the screen early.
        if (!FactionSelectionState.required()) {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        FactionSelectionStatePayload payload = FactionSelectionState.payload();

        // The left and right halves get separate tints, with a 2-pixel white divider at the
        // centre.
        guiGraphics.fill(0, 0, this.width / 2, this.height, 0xE01A3558);
        guiGraphics.fill(this.width / 2, 0, this.width, this.height, 0xE05C241E);
        guiGraphics.fill(this.width / 2 - 1, 0, this.width / 2 + 1, this.height, 0xFFFFFFFF);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 28, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.translatable("factionwar.faction.select.subtitle"), this.width / 2, 46, 0xE7EEF8);

        this.renderFactionHalf(guiGraphics, 0, this.width / 2, Component.translatable("factionwar.faction.a.name"), payload.factionACount(), payload.canSelectA(), 0xD7ECFF);
        this.renderFactionHalf(guiGraphics, this.width / 2, this.width, Component.translatable("factionwar.faction.b.name"), payload.factionBCount(), payload.canSelectB(), 0xFFE1DA);

        guiGraphics.drawCenteredString(this.font, Component.translatable(payload.statusKey()).withStyle(ChatFormatting.GOLD), this.width / 2, this.height - 28, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Text is centred on the half's midpoint, starting 72 pixels above the screen centre with
     * lines at +0, +28, +48 and +62, which ends above the buttons at centre + 70.
     */
    private void renderFactionHalf(GuiGraphics guiGraphics, int minX, int maxX, Component title, int memberCount, boolean selectable, int textColor) {
        int centerX = (minX + maxX) / 2;
        int top = this.height / 2 - 72;
        guiGraphics.drawCenteredString(this.font, title.copy().withStyle(ChatFormatting.BOLD), centerX, top, textColor);
        guiGraphics.drawCenteredString(this.font, Component.translatable("factionwar.faction.select.count", memberCount), centerX, top + 28, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font,
                Component.translatable(selectable ? "factionwar.faction.select.available" : "factionwar.faction.select.locked"),
                centerX,
                top + 48,
                selectable ? 0xD5FFD1 : 0xFFD2D2);
        if (!selectable) {
            guiGraphics.drawCenteredString(this.font, Component.translatable("factionwar.faction.select.locked_detail"), centerX, top + 62, 0xFFE4E4);
        }
    }

    private void updateButtons() {
        // Guards against calls made before init has created the buttons.
        if (this.selectAButton == null || this.selectBButton == null) {
            return;
        }

        FactionSelectionStatePayload payload = FactionSelectionState.payload();
        this.selectAButton.active = payload.canSelectA();
        this.selectBButton.active = payload.canSelectB();
    }

    /**
     * Sends only the faction letter; nothing changes locally until the state payload is updated.
     */
    private void choose(String factionName) {
        PacketDistributor.sendToServer(new SelectFactionPayload(factionName));
    }
}
