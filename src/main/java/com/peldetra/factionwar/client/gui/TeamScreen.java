/*
 * Client hub screen that shows the player's faction, current team, that team's leader and any
 * pending join request, and opens the team sub-screens. Each sub-screen is built with this screen
 * as its constructor argument. Opening the screen sends a data request; applyServerState only
 * stores fields from the reply. render reads those fields every frame, so no widget has to be
 * rebuilt when data arrives.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamScreenDataPayload;
import com.peldetra.factionwar.network.TeamScreenDataPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamScreen extends Screen implements TeamPayloadConsumer {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 320;

    private String factionKey = "";
    private String teamName = "";
    private String leaderName = "";
    private String pendingTeamName = "";
    /**
     * Translation key for the status line near the bottom of the panel.
     */
    private String statusKey = "factionwar.team.gui.status.loading";

    public TeamScreen() {
        super(Component.translatable("factionwar.team.gui.title"));
    }

    @Override
    protected void init() {
        super.init();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        // Menu buttons are stacked 28 pixels apart, from 88 to 228 below the panel top.
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.recruitment_menu"), button -> this.minecraft.setScreen(new TeamRecruitmentScreen(this)))
                .bounds(panelX + 30, panelY + 88, 240, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.management_menu"), button -> this.minecraft.setScreen(new TeamManagementScreen(this)))
                .bounds(panelX + 30, panelY + 116, 240, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.vault_menu"), button -> this.minecraft.setScreen(new TeamVaultScreen(this)))
                .bounds(panelX + 30, panelY + 144, 240, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.territory_menu"), button -> this.minecraft.setScreen(new TeamTerritoryManagementScreen(this)))
                .bounds(panelX + 30, panelY + 172, 240, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.war_menu"), button -> this.minecraft.setScreen(new TeamWarManagementScreen(this)))
                .bounds(panelX + 30, panelY + 200, 240, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> this.requestLatestData())
                .bounds(panelX + 30, panelY + 228, 240, 20)
                .build());
        // Runs on every init, so resizing the window also fetches fresh data.
        requestLatestData();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);
        // The faction key is turned into display text by TeamGuiSupport.factionLabel.
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.faction", TeamGuiSupport.factionLabel(this.factionKey)), panelX + 20, panelY + 36, 0xE0E0E0);
        // Blank team, leader and pending names are shown as the translated "none".
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.current_team", this.teamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.teamName)), panelX + 20, panelY + 50, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.leader", this.leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.leaderName)), panelX + 20, panelY + 64, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.pending_team", this.pendingTeamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.pendingTeamName)), panelX + 20, panelY + 78, 0xE0E0E0);
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 292, 0xFFD966);
        // Widgets are drawn after the panel so they appear on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ']' closes the screen
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyServerState(TeamScreenDataPayload payload) {
        this.factionKey = payload.playerInfo().factionKey();
        this.teamName = payload.currentTeamInfo().teamName();
        // The leader shown is the owner name of the current team.
        this.leaderName = payload.currentTeamInfo().ownerName();
        this.pendingTeamName = payload.applicationInfo().pendingTeamName();
        this.statusKey = payload.statusKey();
    }

    private void requestLatestData() {
        // The loading text stays until a payload reaches applyServerState.
        this.statusKey = "factionwar.team.gui.status.loading";
        PacketDistributor.sendToServer(RequestTeamScreenDataPayload.INSTANCE);
    }
}
