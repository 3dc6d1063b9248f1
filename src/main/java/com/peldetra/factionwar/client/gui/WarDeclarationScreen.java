/*
 * Confirmation panel that asks the server for a war preview, shows the target territory, defender,
 * defense window and cost, and sends the declaration. init builds the buttons and sends the
 * preview request. The reply reaches applyPreview, which stores the values and enables the confirm
 * button only when the server allows it. Confirm and cancel both switch back to the parent screen,
 * so the outcome is seen there.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.DeclareWarPayload;
import com.peldetra.factionwar.network.RequestWarDeclarationPreviewPayload;
import com.peldetra.factionwar.network.WarDeclarationPreviewPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Confirmation panel used before declaring war on a territory.
 */
public class WarDeclarationScreen extends Screen {
    /**
     * Screen restored on cancel and straight after confirming.
     */
    private final Screen parent;

    private Button confirmButton;

    private String territoryId = "-";
    private String defenderTeamName = "-";
    /**
     * -1 marks an hour not yet received; formatHourRange shows "-" for it.
     */
    private int defenseWindowStartHour = -1;
    private int defenseWindowEndHour = -1;
    private int warCost;
    /**
     * Only applyPreview sets this, from the server's answer.
     */
    private boolean canConfirm;
    private String statusKey = "factionwar.gui.war_confirm.status.loading";

    public WarDeclarationScreen(Screen parent) {
        super(Component.translatable("factionwar.gui.war_confirm.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        int panelWidth = 260;
        int panelHeight = 172;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;

        // The confirm button starts from canConfirm, so it stays disabled until a preview allows it.
        this.confirmButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.war_confirm.confirm"), button -> this.confirmDeclare())
                .bounds(panelX + 20, panelY + 118, 100, 20)
                .build());
        this.confirmButton.active = this.canConfirm;

        // Cancel restores the parent screen and sends nothing to the server.
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.cancel"), button -> this.minecraft.setScreen(this.parent))
                .bounds(panelX + 140, panelY + 118, 100, 20)
                .build());

        // Requested after the confirm button exists, so a normal reply can enable it directly.
        this.requestPreview();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = 260;
        int panelHeight = 172;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD0181A20);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFFFFB36B);
        guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFFFFB36B);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFFFFB36B);
        guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFFFB36B);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.war_confirm.territory", this.territoryId), panelX + 18, panelY + 42, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.war_confirm.defender", this.defenderTeamName), panelX + 18, panelY + 58, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.war_confirm.defense_window", this.formatHourRange()), panelX + 18, panelY + 74, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.war_confirm.cost", this.warCost), panelX + 18, panelY + 90, 0xE0E0E0);
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 148, 0xFFD966);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Keep the world visible behind the panel.
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        // Keep the world visible behind the panel.
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the panel is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // O closes through the inherited onClose, not by returning to the parent as cancel does.
        if (keyCode == GLFW.GLFW_KEY_O) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Overwrites every displayed field from the reply; the status key is taken as the server sends
     * it.
     */
    public void applyPreview(WarDeclarationPreviewPayload payload) {
        this.territoryId = payload.territoryId();
        this.defenderTeamName = payload.defenderTeamName();
        this.defenseWindowStartHour = payload.timingInfo().defenseWindowStartHour();
        this.defenseWindowEndHour = payload.timingInfo().defenseWindowEndHour();
        this.warCost = payload.warCost();
        this.canConfirm = payload.canConfirm();
        this.statusKey = payload.statusKey();
        // A preview can arrive before init has built the button, so it is null-checked; init then
        // takes canConfirm from here.
        if (this.confirmButton != null) {
            this.confirmButton.active = this.canConfirm;
        }
    }

    private void requestPreview() {
        this.statusKey = "factionwar.gui.war_confirm.status.loading";
        PacketDistributor.sendToServer(RequestWarDeclarationPreviewPayload.INSTANCE);
    }

    /**
     * Goes back to the parent straight after sending, so the server's territory refresh lands
     * there.
     */
    private void confirmDeclare() {
        this.statusKey = "factionwar.gui.war_confirm.status.confirming";
        PacketDistributor.sendToServer(DeclareWarPayload.INSTANCE);
        this.minecraft.setScreen(this.parent);
    }

    private String formatHourRange() {
        // Either hour being negative, including the -1 default before a preview, gives "-" instead
        // of a half-filled range.
        if (this.defenseWindowStartHour < 0 || this.defenseWindowEndHour < 0) {
            return "-";
        }
        // Start 20 and end 2 render as "20:00 ~ 02:00"; the hours are shown as given, with no
        // check that the end comes after the start.
        return formatHour(this.defenseWindowStartHour) + " ~ " + formatHour(this.defenseWindowEndHour);
    }

    private static String formatHour(int hour) {
        // floorMod wraps the hour into 0 to 23, so 24 prints "00:00" and 26 prints "02:00"; %02d
        // pads single digits, giving "07:00" for 7.
        return "%02d:00".formatted(Math.floorMod(hour, 24));
    }
}
