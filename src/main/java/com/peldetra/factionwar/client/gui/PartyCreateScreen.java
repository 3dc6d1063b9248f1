/*
 * Shows a centered panel where the player types a name and asks the server to create a party,
 * keeping its display in step with PartyScreenDataPayload replies. Opening the screen builds the
 * widgets and then sends RequestPartyScreenDataPayload. The create and refresh buttons only set a
 * status key and send a packet. The reply passed to applyServerState updates the faction, party
 * name and status. When a reply reports a party name, the screen replaces itself with
 * PartyInviteScreen under the same parent. rebuildScreen can run many times, so it carries the
 * typed name over from the old text box.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.PartyActionPayload;
import com.peldetra.factionwar.network.PartyScreenDataPayload;
import com.peldetra.factionwar.network.RequestPartyScreenDataPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class PartyCreateScreen extends Screen implements PartyPayloadConsumer {
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 168;

    private final Screen parent;

    private EditBox createNameBox;
    private Button createButton;

    /**
     * Empty until the first server reply, which keeps the create button disabled until then.
     */
    private String factionKey = "";
    private String currentPartyName = "";
    /**
     * Translation key for the status line. Local actions overwrite it with loading, processing or
     * invalid-name keys until a server reply supplies its own key.
     */
    private String statusKey = "factionwar.party.gui.status.loading";

    public PartyCreateScreen(Screen parent) {
        super(Component.translatable("factionwar.party.gui.create_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Widgets are built first, with an empty faction so create starts disabled, and only then
        // is the data request sent; the reply rebuilds them.
        super.init();
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The ' key is handled before the text box sees it, so that key closes the screen even
        // while the name box has focus and is never typed into it.
        if (keyCode == GLFW.GLFW_KEY_APOSTROPHE) {
            onClose();
            return true;
        }
        // Any other key is offered to the name box before the screen's default handling.
        if (createNameBox != null && createNameBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (createNameBox != null && createNameBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Integer centering: a window 854 wide gives panelX = (854 - 320) / 2 = 267.
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);

        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 12, 0xFFFFFF);
        guiGraphics.drawString(font, Component.translatable("factionwar.party.gui.faction", TeamGuiSupport.factionLabel(factionKey)), panelX + 20, panelY + 36, 0xE0E0E0);
        guiGraphics.drawString(font, Component.translatable("factionwar.party.gui.create_help"), panelX + 20, panelY + 52, 0x90A6B5);
        guiGraphics.drawCenteredString(font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), width / 2, panelY + 146, 0xFFD966);

        // Called last so the buttons and text box are drawn on top of the panel and its labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so no dimmed backdrop is drawn, and the world stays visible around the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void applyServerState(PartyScreenDataPayload payload) {
        factionKey = payload.playerInfo().factionKey();
        currentPartyName = payload.currentPartyInfo().partyName();
        statusKey = payload.statusKey();

        // A non-blank party name means the player already has a party, so this screen hands over
        // to the invite screen, keeping the same parent. The null check skips the switch if the
        // screen has no Minecraft instance yet.
        if (!currentPartyName.isBlank() && minecraft != null) {
            minecraft.setScreen(new PartyInviteScreen(parent));
            return;
        }
        rebuildScreen();
    }

    private void rebuildScreen() {
        // Read before clearWidgets so the typed name survives rebuilds after server replies and
        // window resizes. On the first build there is no box yet, so the name starts empty.
        String createValue = createNameBox != null ? createNameBox.getValue() : "";

        clearWidgets();

        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        createNameBox = addRenderableWidget(new EditBox(
                font,
                panelX + 20,
                panelY + 78,
                180,
                18,
                Component.translatable("factionwar.party.gui.create_name")
        ));
        createNameBox.setValue(createValue);
        createNameBox.setHint(Component.translatable("factionwar.party.gui.create_name"));

        createButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.create_button"), button -> createParty())
                .bounds(panelX + 208, panelY + 78, 92, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 20, panelY + 110, 54, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 82, panelY + 110, 50, 18).build());

        // Must come after the widgets are created, because it dereferences createButton.
        updateButtons();
    }

    private void createParty() {
        // Only surrounding whitespace is removed, and an empty result is the only case rejected
        // here; any other name is sent as typed.
        String rawName = createNameBox.getValue().trim();
        if (rawName.isEmpty()) {
            statusKey = "factionwar.party.gui.status.invalid_name";
            return;
        }
        sendAction("CREATE", "", rawName);
    }

    private void sendAction(String action, String targetPlayerId, String inputValue) {
        // The processing key stays on screen until a server reply replaces statusKey.
        statusKey = "factionwar.party.gui.status.processing";
        PacketDistributor.sendToServer(new PartyActionPayload(action, targetPlayerId, inputValue));
    }

    private void requestLatestData() {
        statusKey = "factionwar.party.gui.status.loading";
        PacketDistributor.sendToServer(RequestPartyScreenDataPayload.INSTANCE);
    }

    private void updateButtons() {
        createButton.active = !factionKey.isBlank();
    }
}
