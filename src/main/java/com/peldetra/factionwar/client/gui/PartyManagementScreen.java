/*
 * Manages the player's current party. It shows up to six members and six join requests side by
 * side and sends LEAVE, DISBAND, KICK_MEMBER, ACCEPT_JOIN_REQUEST and REJECT_JOIN_REQUEST actions
 * to the server. init builds the buttons and requests data, and applyServerState stores the server
 * snapshot, clamps both selections and rebuilds. updateButtons enables each action from the party
 * name, the leader flag and the selections. There are exactly six rows and no paging, so entries
 * past the sixth are neither drawn nor selectable.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.PartyActionPayload;
import com.peldetra.factionwar.network.PartyScreenDataPayload;
import com.peldetra.factionwar.network.RequestPartyScreenDataPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class PartyManagementScreen extends Screen implements PartyPayloadConsumer {
    private static final int PANEL_WIDTH = 372;
    private static final int PANEL_HEIGHT = 236;

    private final Screen parent;

    /**
     * Both lists are replaced from each payload. The two selected indices point into them, with -1
     * meaning no selection.
     */
    private List<PartyScreenDataPayload.MemberEntry> members = List.of();
    private List<PartyScreenDataPayload.JoinRequestEntry> joinRequests = List.of();
    private String currentPartyName = "";
    private String leaderName = "";
    private boolean leader;
    private String statusKey = "factionwar.party.gui.status.loading";
    private int selectedMemberIndex = -1;
    private int selectedJoinRequestIndex = -1;

    private Button kickButton;
    private Button leaveButton;
    private Button disbandButton;
    private Button acceptRequestButton;
    private Button rejectRequestButton;

    public PartyManagementScreen(Screen parent) {
        super(Component.translatable("factionwar.party.gui.management_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        rebuildScreen();
        // The widgets exist before the request so that the reply's updateButtons has buttons to
        // set.
        requestLatestData();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first. Each row then tests the member column (x 18 to 186) and the
        // request column (x 194 to 354), which do not overlap.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        for (int row = 0; row < 6; row++) {
            // Row r spans y-2 to y+12 with y = panelY + 82 + 16r, the same geometry used by
            // renderMembers and renderJoinRequests; row 5, for example, covers panelY+160 to
            // panelY+174.
            int y = panelY + 82 + row * 16;
            if (mouseX >= panelX + 18 && mouseX <= panelX + 186 && mouseY >= y - 2 && mouseY <= y + 12) {
                // Clicking an empty row leaves the current selection unchanged.
                if (row < members.size()) {
                    selectedMemberIndex = row;
                    updateButtons();
                    return true;
                }
            }
            if (mouseX >= panelX + 194 && mouseX <= panelX + 354 && mouseY >= y - 2 && mouseY <= y + 12) {
                if (row < joinRequests.size()) {
                    selectedJoinRequestIndex = row;
                    updateButtons();
                    return true;
                }
            }
        }
        return handled;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        boolean hasJoinRequests = !joinRequests.isEmpty();
        // The blink phase flips every 300 ms: 900 ms gives 3, which is odd, so it is off; 1200 ms
        // gives 4, so it is on.
        boolean blinkOn = (System.currentTimeMillis() / 300L) % 2L == 0L;
        // The header colour blinks only while requests are pending; otherwise it uses the same
        // colour as the members header.
        int requestHeaderColor = hasJoinRequests && blinkOn ? 0xFFF2C14E : 0x9FE3D3;
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.current_party", currentPartyName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(currentPartyName)), panelX + 18, panelY + 28, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.leader", leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(leaderName)), panelX + 18, panelY + 42, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.members"), panelX + 18, panelY + 64, 0x9FE3D3);
        if (hasJoinRequests) {
            // A strip behind the join request header blinks in step with the header text.
            guiGraphics.fill(panelX + 190, panelY + 60, panelX + 354, panelY + 76, blinkOn ? 0x44F2C14E : 0x22202830);
        }
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.join_requests"), panelX + 194, panelY + 64, requestHeaderColor);
        if (hasJoinRequests) {
            // The pending count is drawn beside the header from the current list size.
            guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.join_requests_pending", joinRequests.size()), panelX + 258, panelY + 64, 0xFFF5DD90);
        }

        renderMembers(guiGraphics, panelX, panelY);
        renderJoinRequests(guiGraphics, panelX, panelY);
        guiGraphics.drawCenteredString(this.font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 216, 0xFFD966);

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
        // This mirrors the invite screen's close key; with no text box here, every other key goes
        // straight to Screen handling.
        if (keyCode == GLFW.GLFW_KEY_APOSTROPHE) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyServerState(PartyScreenDataPayload payload) {
        currentPartyName = payload.currentPartyInfo().partyName();
        leaderName = payload.currentPartyInfo().ownerName();
        leader = payload.playerInfo().leader();
        // The lists are copied so the screen keeps its own snapshot of the payload.
        members = List.copyOf(payload.roster().members());
        joinRequests = List.copyOf(payload.joinRequests());
        statusKey = payload.statusKey();
        // An index past the end moves to the last remaining entry. For example, selection 4 with 3
        // members becomes 2, and an empty list gives -1.
        if (selectedMemberIndex >= members.size()) {
            selectedMemberIndex = members.isEmpty() ? -1 : members.size() - 1;
        }
        if (selectedJoinRequestIndex >= joinRequests.size()) {
            selectedJoinRequestIndex = joinRequests.isEmpty() ? -1 : joinRequests.size() - 1;
        }
        // The widgets are rebuilt so button states follow the new leader flag, party name and
        // selections.
        rebuildScreen();
    }

    private void rebuildScreen() {
        // There is no text state to carry over, so the widgets are simply cleared and recreated.
        clearWidgets();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 18, panelY + 188, 62, 18)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 86, panelY + 188, 62, 18)
                .build());
        // Leave and disband act on the player's own party, so both send an empty target and input.
        leaveButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.leave_button"), button -> sendAction("LEAVE", "", ""))
                .bounds(panelX + 154, panelY + 188, 62, 18)
                .build());
        disbandButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.disband_button"), button -> sendAction("DISBAND", "", ""))
                .bounds(panelX + 222, panelY + 188, 52, 18)
                .build());
        kickButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.kick_short_button"), button -> kickMember())
                .bounds(panelX + 280, panelY + 188, 74, 18)
                .build());
        // Accept and reject share one handler, and only the action string differs.
        acceptRequestButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.accept_button"), button -> handleJoinRequest("ACCEPT_JOIN_REQUEST"))
                .bounds(panelX + 194, panelY + 160, 76, 18)
                .build());
        rejectRequestButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.reject_button"), button -> handleJoinRequest("REJECT_JOIN_REQUEST"))
                .bounds(panelX + 278, panelY + 160, 76, 18)
                .build());

        updateButtons();
    }

    private void renderMembers(GuiGraphics guiGraphics, int panelX, int panelY) {
        for (int row = 0; row < 6; row++) {
            int y = panelY + 82 + row * 16;
            boolean selected = row == selectedMemberIndex;
            guiGraphics.fill(panelX + 18, y - 2, panelX + 186, y + 12, selected ? 0x6664B8A0 : 0x33202830);
            if (row < members.size()) {
                PartyScreenDataPayload.MemberEntry member = members.get(row);
                // The owner is marked with " *" and a gold colour, and the name is trimmed to 16.
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(member.playerName() + (member.owner() ? " *" : ""), 16), panelX + 22, y, member.owner() ? 0xFFD58A : 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.empty_members"), panelX + 22, y, 0x87939F);
            }
        }
    }

    private void renderJoinRequests(GuiGraphics guiGraphics, int panelX, int panelY) {
        for (int row = 0; row < 6; row++) {
            int y = panelY + 82 + row * 16;
            boolean selected = row == selectedJoinRequestIndex;
            guiGraphics.fill(panelX + 194, y - 2, panelX + 354, y + 12, selected ? 0x66D59C4A : 0x33202830);
            if (row < joinRequests.size()) {
                PartyScreenDataPayload.JoinRequestEntry entry = joinRequests.get(row);
                // The label is "player / team", or just the player name when the team name is
                // blank.
                String label = entry.teamName().isBlank()
                        ? entry.playerName()
                        : entry.playerName() + " / " + entry.teamName();
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(label, 16), panelX + 198, y, 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.empty_join_requests"), panelX + 198, y, 0x87939F);
            }
        }
    }

    private void requestLatestData() {
        statusKey = "factionwar.party.gui.status.loading";
        PacketDistributor.sendToServer(RequestPartyScreenDataPayload.INSTANCE);
    }

    private void kickMember() {
        // The kick button is already inactive in this case, but the click path still checks and
        // reports the missing selection.
        if (selectedMemberIndex < 0 || selectedMemberIndex >= members.size()) {
            statusKey = "factionwar.party.gui.status.no_member_selected";
            return;
        }

        PartyScreenDataPayload.MemberEntry member = members.get(selectedMemberIndex);
        // The owner entry is refused on the client with the cannot_kick_self status, and nothing
        // is sent.
        if (member.owner()) {
            statusKey = "factionwar.party.gui.error.cannot_kick_self";
            return;
        }

        sendAction("KICK_MEMBER", member.playerId(), "");
    }

    private void handleJoinRequest(String action) {
        if (selectedJoinRequestIndex < 0 || selectedJoinRequestIndex >= joinRequests.size()) {
            statusKey = "factionwar.party.gui.status.no_join_request_selected";
            return;
        }
        // The action goes out with the selected request's player id as the target.
        sendAction(action, joinRequests.get(selectedJoinRequestIndex).playerId(), "");
    }

    private void sendAction(String action, String targetPlayerId, String inputValue) {
        // The status shows processing until a later applyServerState or local check sets statusKey
        // again.
        statusKey = "factionwar.party.gui.status.processing";
        PacketDistributor.sendToServer(new PartyActionPayload(action, targetPlayerId, inputValue));
    }

    private void updateButtons() {
        // A blank party name counts as having no party, and then every action button is inactive.
        boolean hasParty = !currentPartyName.isBlank();
        leaveButton.active = hasParty;
        disbandButton.active = hasParty && leader;
        // Kicking needs a party, the leader flag, a valid member selection and a selected member
        // who is not the owner.
        kickButton.active = hasParty && leader && selectedMemberIndex >= 0 && selectedMemberIndex < members.size() && !members.get(selectedMemberIndex).owner();
        acceptRequestButton.active = hasParty && leader && selectedJoinRequestIndex >= 0 && selectedJoinRequestIndex < joinRequests.size();
        rejectRequestButton.active = hasParty && leader && selectedJoinRequestIndex >= 0 && selectedJoinRequestIndex < joinRequests.size();
    }
}
