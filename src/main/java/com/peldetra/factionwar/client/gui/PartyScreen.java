/*
 * Shows a centered party panel with the player's faction, current party, leader and pending
 * invite, and buttons that open the party sub-screens. init lays out buttons from the still-empty
 * state and then asks the server for data. applyServerState overwrites every shown field and calls
 * rebuildScreen, so the button set always matches the latest state. The choice of buttons depends
 * only on whether the party name and the invite name are blank. Actions go out as
 * PartyActionPayload, and the status line shows a translation key until the next server state
 * replaces it.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.PartyActionPayload;
import com.peldetra.factionwar.network.PartyScreenDataPayload;
import com.peldetra.factionwar.network.RequestPartyScreenDataPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class PartyScreen extends Screen implements PartyPayloadConsumer {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 248;

    private final Screen parent;

    private String factionKey = "";
    private String currentPartyName = "";
    private String leaderName = "";
    private String pendingPartyName = "";
    /**
     * Translation key shown in gold at the bottom of the panel; requestLatestData, sendAction and
     * applyServerState each replace it.
     */
    private String statusKey = "factionwar.party.gui.status.loading";

    private Button createButton;
    private Button finderButton;
    private Button inviteButton;
    private Button managementButton;
    private Button acceptInviteButton;

    public PartyScreen(Screen parent) {
        super(Component.translatable("factionwar.party.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Builds widgets before any data arrives, so the no-party pair (create and finder) shows
        // until applyServerState rebuilds with real values.
        rebuildScreen();
        requestLatestData();
    }

    private void rebuildScreen() {
        // Removes every widget, the back button included, so each rebuild re-adds the whole layout
        // instead of stacking duplicates.
        this.clearWidgets();
        // Centers the panel, e.g. a 480-wide screen gives panelX = (480 - 300) / 2 = 90; buttons
        // then sit at fixed 28-pixel steps below panelY: 94, 122, 150, 178.
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        boolean hasParty = !currentPartyName.isBlank();

        if (hasParty) {
            // Sub-screens are built with this screen as their parent.
            this.inviteButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.invite_menu"), button -> this.minecraft.setScreen(new PartyInviteScreen(this)))
                .bounds(panelX + 30, panelY + 94, 240, 20)
                .build());
            this.managementButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.management_menu"), button -> this.minecraft.setScreen(new PartyManagementScreen(this)))
                .bounds(panelX + 30, panelY + 122, 240, 20)
                .build());
        } else {
            this.createButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.create_menu"), button -> this.minecraft.setScreen(new PartyCreateScreen(this)))
                .bounds(panelX + 30, panelY + 94, 240, 20)
                .build());
            this.finderButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.finder_menu"), button -> this.minecraft.setScreen(new PartyFinderScreen(this)))
                .bounds(panelX + 30, panelY + 122, 240, 20)
                .build());
        }

        // An invite can only be accepted while the player has no party and the server reported a
        // pending invite name.
        boolean showAcceptInvite = !hasParty && !pendingPartyName.isBlank();
        if (showAcceptInvite) {
            this.acceptInviteButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.accept_invite_button"), button -> sendAction("ACCEPT_INVITE"))
                .bounds(panelX + 30, panelY + 150, 240, 20)
                .build());
        } else {
            this.acceptInviteButton = null;
        }

        // Back returns to whichever screen opened this one.
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> this.minecraft.setScreen(this.parent))
            .bounds(panelX + 30, panelY + 178, 240, 20)
            .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        // The panel and text are drawn before super.render, so the widgets that super.render draws
        // appear on top of them.
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.faction", TeamGuiSupport.factionLabel(factionKey)), panelX + 20, panelY + 36, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.current_party", currentPartyName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(currentPartyName)), panelX + 20, panelY + 50, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.leader", leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(leaderName)), panelX + 20, panelY + 64, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.pending_invite", pendingPartyName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(pendingPartyName)), panelX + 20, panelY + 78, 0xE0E0E0);
        guiGraphics.drawCenteredString(this.font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 226, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so no default backdrop is drawn; the panel fill is the only background and the
     * game stays visible around it.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this screen is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The apostrophe key closes through onClose, which this class does not override; every
        // other key, Escape included, gets the default handling.
        if (keyCode == GLFW.GLFW_KEY_APOSTROPHE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyServerState(PartyScreenDataPayload payload) {
        this.factionKey = payload.playerInfo().factionKey();
        this.currentPartyName = payload.currentPartyInfo().partyName();
        this.leaderName = payload.currentPartyInfo().ownerName();
        this.pendingPartyName = payload.invitationInfo().partyName();
        this.statusKey = payload.statusKey();
        // Fields are assigned first because rebuildScreen picks its buttons from currentPartyName
        // and pendingPartyName.
        this.rebuildScreen();
    }

    private void requestLatestData() {
        // Stays shown until applyServerState overwrites statusKey with the server's key.
        this.statusKey = "factionwar.party.gui.status.loading";
        PacketDistributor.sendToServer(RequestPartyScreenDataPayload.INSTANCE);
    }

    private void sendAction(String action) {
        this.statusKey = "factionwar.party.gui.status.processing";
        // Party actions carry no target or input value here, so both extra fields are empty
        // strings.
        PacketDistributor.sendToServer(new PartyActionPayload(action, "", ""));
    }
}
