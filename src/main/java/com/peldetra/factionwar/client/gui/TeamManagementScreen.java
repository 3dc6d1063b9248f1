/*
 * Shows the player's team with a member list of up to five rows and a join-request list of up to
 * four rows, and sends leave, kick, accept and reject actions to the server. Clicking a row in
 * mouseClicked stores its index, and kickMember and processRequest read that index to pick the
 * target player's id. applyServerState replaces the lists and names, pulls selections back into
 * range and calls rebuildScreen. rebuildScreen re-creates the buttons and then runs updateButtons,
 * so their active state follows the leader flag and the current selections.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamScreenDataPayload;
import com.peldetra.factionwar.network.TeamActionPayload;
import com.peldetra.factionwar.network.TeamScreenDataPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamManagementScreen extends Screen implements TeamPayloadConsumer {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 250;

    private final Screen parent;

    /**
     * Start as empty lists so rendering and hit testing work before the first server state
     * arrives.
     */
    private List<TeamScreenDataPayload.MemberEntry> members = List.of();
    private List<TeamScreenDataPayload.MemberEntry> requests = List.of();
    private String currentTeamFactionKey = "";
    private String currentTeamName = "";
    private String leaderName = "";
    /**
     * Whether this player leads the team; updateButtons uses it to gate kick, accept and reject.
     */
    private boolean leader;
    private String statusKey = "factionwar.team.gui.status.loading";
    /**
     * Row indexes into members and requests; -1 means nothing is selected. Clicks only select rows
     * that both exist and are shown.
     */
    private int selectedMemberIndex = -1;
    private int selectedRequestIndex = -1;

    private Button kickButton;
    private Button acceptButton;
    private Button rejectButton;
    private Button leaveButton;

    public TeamManagementScreen(Screen parent) {
        super(Component.translatable("factionwar.team.gui.management_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        this.rebuildScreen();
        this.requestLatestData();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get the click first, but the row checks still run afterwards; in this layout no
        // row overlaps a button.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        for (int row = 0; row < Math.min(5, members.size()); row++) {
            // Same geometry as renderMembers: row 2 has y = panelY + 114, and its hit band runs
            // from panelY + 112 to panelY + 126 with both ends included.
            int y = panelY + 82 + row * 16;
            if (mouseX >= panelX + 18 && mouseX <= panelX + 150 && mouseY >= y - 2 && mouseY <= y + 12) {
                // Selecting a member leaves any request selection in place, and clicks outside the
                // rows keep both selections.
                selectedMemberIndex = row;
                updateButtons();
                return true;
            }
        }

        // Only reached when no member row matched; request rows sit in the right-hand column, x
        // from panelX + 208 to panelX + 340.
        for (int row = 0; row < Math.min(4, requests.size()); row++) {
            int y = panelY + 82 + row * 16;
            if (mouseX >= panelX + 208 && mouseX <= panelX + 340 && mouseY >= y - 2 && mouseY <= y + 12) {
                selectedRequestIndex = row;
                updateButtons();
                return true;
            }
        }

        return handled;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.current_team", currentTeamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(currentTeamName)), panelX + 18, panelY + 28, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.leader", leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(leaderName)), panelX + 18, panelY + 42, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.members"), panelX + 18, panelY + 64, 0x9FE3D3);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.requests"), panelX + 208, panelY + 64, 0x9FE3D3);
        renderMembers(guiGraphics, panelX, panelY);
        renderRequests(guiGraphics, panelX, panelY);
        guiGraphics.drawCenteredString(this.font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 230, 0xFFD966);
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
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyServerState(TeamScreenDataPayload payload) {
        this.currentTeamFactionKey = payload.currentTeamInfo().factionKey();
        this.currentTeamName = payload.currentTeamInfo().teamName();
        this.leaderName = payload.currentTeamInfo().ownerName();
        this.leader = payload.playerInfo().leader();
        // List.copyOf stores unmodifiable copies, so later changes to the payload's lists do not
        // reach this screen.
        this.members = List.copyOf(payload.roster().members());
        this.requests = List.copyOf(payload.roster().pendingRequests());
        this.statusKey = payload.statusKey();

        // Pulls a stale selection back to the last row, e.g. index 3 with two members left becomes
        // 1; an emptied list resets it to -1.
        if (selectedMemberIndex >= members.size()) {
            selectedMemberIndex = members.isEmpty() ? -1 : members.size() - 1;
        }
        if (selectedRequestIndex >= requests.size()) {
            selectedRequestIndex = requests.isEmpty() ? -1 : requests.size() - 1;
        }

        this.rebuildScreen();
    }

    private void rebuildScreen() {
        this.clearWidgets();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        // Bottom row: four 74-wide buttons placed 80 pixels apart, starting at panelX + 18.
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
            .bounds(panelX + 18, panelY + 202, 74, 18)
            .build());
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> this.minecraft.setScreen(this.parent))
            .bounds(panelX + 98, panelY + 202, 74, 18)
            .build());
        this.leaveButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.leave_button"), button -> sendAction("LEAVE", "", ""))
            .bounds(panelX + 178, panelY + 202, 74, 18)
            .build());
        this.kickButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.kick_button"), button -> kickMember())
            .bounds(panelX + 258, panelY + 202, 74, 18)
            .build());
        this.acceptButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.accept_button"), button -> processRequest("ACCEPT_REQUEST"))
            .bounds(panelX + 208, panelY + 152, 64, 18)
            .build());
        this.rejectButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.reject_button"), button -> processRequest("REJECT_REQUEST"))
            .bounds(panelX + 276, panelY + 152, 64, 18)
            .build());
        // Must run after all four buttons are assigned, since updateButtons sets the active flag
        // on each of them.
        updateButtons();
    }

    private void renderMembers(GuiGraphics guiGraphics, int panelX, int panelY) {
        // Always draws five row backgrounds; members past the fifth are neither shown nor
        // selectable.
        for (int row = 0; row < 5; row++) {
            int y = panelY + 82 + row * 16;
            boolean selected = row == selectedMemberIndex;
            guiGraphics.fill(panelX + 18, y - 2, panelX + 150, y + 12, selected ? 0x6664B8A0 : 0x33202830);
            if (row < members.size()) {
                TeamScreenDataPayload.MemberEntry member = members.get(row);
                // The owner gets a " *" marker and a distinct color; the marker is appended before
                // trimming to 16 characters.
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(member.playerName() + (member.owner() ? " *" : ""), 16), panelX + 22, y, member.owner() ? 0xFFD58A : 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.empty_members"), panelX + 22, y, 0x87939F);
            }
        }
    }

    private void renderRequests(GuiGraphics guiGraphics, int panelX, int panelY) {
        // Four rows keep the request list above the accept and reject buttons at panelY + 152.
        for (int row = 0; row < 4; row++) {
            int y = panelY + 82 + row * 16;
            boolean selected = row == selectedRequestIndex;
            guiGraphics.fill(panelX + 208, y - 2, panelX + 340, y + 12, selected ? 0x665E9AF0 : 0x33202830);
            if (row < requests.size()) {
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(requests.get(row).playerName(), 16), panelX + 212, y, 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.empty_requests"), panelX + 212, y, 0x87939F);
            }
        }
    }

    private void requestLatestData() {
        this.statusKey = "factionwar.team.gui.status.loading";
        PacketDistributor.sendToServer(RequestTeamScreenDataPayload.INSTANCE);
    }

    private void kickMember() {
        // Same checks as updateButtons, so a status key explains why nothing was sent.
        if (selectedMemberIndex < 0 || selectedMemberIndex >= members.size()) {
            this.statusKey = "factionwar.team.gui.status.no_member_selected";
            return;
        }
        TeamScreenDataPayload.MemberEntry member = members.get(selectedMemberIndex);
        // The owner entry is refused locally and no packet is sent.
        if (member.owner()) {
            this.statusKey = "factionwar.team.gui.error.cannot_kick_self";
            return;
        }
        sendAction("KICK_MEMBER", member.playerId(), "");
    }

    private void processRequest(String action) {
        if (selectedRequestIndex < 0 || selectedRequestIndex >= requests.size()) {
            this.statusKey = "factionwar.team.gui.status.no_request_selected";
            return;
        }
        // action is ACCEPT_REQUEST or REJECT_REQUEST, and the target is the selected requester's
        // player id.
        sendAction(action, requests.get(selectedRequestIndex).playerId(), "");
    }

    private void sendAction(String action, String targetPlayerId, String inputValue) {
        this.statusKey = "factionwar.team.gui.status.processing";
        // The faction id comes from the team's faction key through factionId, so an unrecognized
        // key sends an empty id.
        PacketDistributor.sendToServer(new TeamActionPayload(action, TeamGuiSupport.factionId(this.currentTeamFactionKey), this.currentTeamName, targetPlayerId, inputValue));
    }

    private void updateButtons() {
        boolean hasTeam = !currentTeamName.isBlank();
        // Leave only needs a team; the other three also need leader and a valid selection, and
        // kick also excludes the owner entry.
        this.leaveButton.active = hasTeam;
        this.kickButton.active = leader && selectedMemberIndex >= 0 && selectedMemberIndex < members.size() && !members.get(selectedMemberIndex).owner();
        this.acceptButton.active = leader && selectedRequestIndex >= 0 && selectedRequestIndex < requests.size();
        this.rejectButton.active = leader && selectedRequestIndex >= 0 && selectedRequestIndex < requests.size();
    }
}
