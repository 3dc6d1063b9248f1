/*
 * Client screen for browsing joinable teams, asking to join one, cancelling a pending request and
 * creating a new team. Server data arrives through applyServerState, which replaces the team list,
 * re-filters it by the search text, keeps the selection in range and rebuilds the widgets. Actions
 * send a TeamActionPayload and set a status key that stays on screen until something replaces it.
 * Paging and selectedIndex both index into filteredTeams, so any change to the filter must be
 * followed by sanitizeSelection and updateButtons.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamScreenDataPayload;
import com.peldetra.factionwar.network.TeamActionPayload;
import com.peldetra.factionwar.network.TeamScreenDataPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamRecruitmentScreen extends Screen implements TeamPayloadConsumer {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 260;
    /**
     * Rows per page; the drawing, the click hit test and every maxPage calculation use it.
     */
    private static final int PAGE_SIZE = 6;

    /**
     * Screen restored by the back button.
     */
    private final Screen parent;
    private EditBox searchBox;
    private EditBox createBox;
    private Button requestButton;
    private Button createButton;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * teams is the last list from the server; filteredTeams is the subset matching the search, and
     * rows, paging and selection all refer to it. Both start empty, so frames drawn before the
     * first payload show empty rows.
     */
    private List<TeamScreenDataPayload.TeamEntry> teams = List.of();
    private List<TeamScreenDataPayload.TeamEntry> filteredTeams = List.of();
    /**
     * Blank strings mean "none": updateButtons treats a blank faction, team or pending name as
     * absent.
     */
    private String playerFactionKey = "";
    private String currentTeamName = "";
    private String pendingTeamName = "";
    /**
     * Translation key drawn under the panel.
     */
    private String statusKey = "factionwar.team.gui.status.loading";
    /**
     * Zero-based page; selectedIndex is an absolute index into filteredTeams, not a row on the
     * page, and -1 means nothing is selected.
     */
    private int page;
    private int selectedIndex = -1;

    public TeamRecruitmentScreen(Screen parent) {
        super(Component.translatable("factionwar.team.gui.recruitment_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Widgets are built before the request so the buttons exist when the reply arrives. init
        // also runs again on resize, and rebuildScreen carries the typed text across.
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ']' closes the screen unless a text box has focus, so a ']' can still be typed into it.
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET && !(this.getFocused() instanceof EditBox)) {
            onClose();
            return true;
        }
        // The key goes to the search box, then the create box, then default handling; the first
        // handler that returns true ends the chain.
        return (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers))
                || (createBox != null && createBox.keyPressed(keyCode, scanCode, modifiers))
                || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return (searchBox != null && searchBox.charTyped(codePoint, modifiers))
                || (createBox != null && createBox.charTyped(codePoint, modifiers))
                || super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; a list row takes only a click that no widget handled.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        // Example: on page 1 with 8 filtered teams, start is 6 and end is min(8, 12) = 8.
        int start = this.page * PAGE_SIZE;
        int end = Math.min(this.filteredTeams.size(), start + PAGE_SIZE);
        for (int row = 0; row < PAGE_SIZE; row++) {
            // Row geometry must match renderTeams: rows start 80 below the panel top, 18 apart,
            // 252 wide, with a hit band from y-2 to y+14.
            int y = panelY + 80 + row * 18;
            if (!handled && mouseX >= panelX + 18 && mouseX <= panelX + 270 && mouseY >= y - 2 && mouseY <= y + 14) {
                // Only filled rows can be selected: in that example only rows 0 and 1 (indexes 6
                // and 7) respond.
                if (start + row < end) {
                    this.selectedIndex = start + row;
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
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.search"), panelX + 18, panelY + 28, 0x9FE3D3);
        // A blank pending name is shown as the translated "none".
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.pending_team", this.pendingTeamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.pendingTeamName)), panelX + 18, panelY + 52, 0xE0E0E0);
        renderTeams(guiGraphics, panelX, panelY);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.create"), panelX + 18, panelY + 202, 0x9FE3D3);
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 240, 0xFFD966);
        // Widgets are drawn last so they sit on top of the panel.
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
    public void applyServerState(TeamScreenDataPayload payload) {
        this.playerFactionKey = payload.playerInfo().factionKey();
        this.currentTeamName = payload.currentTeamInfo().teamName();
        this.pendingTeamName = payload.applicationInfo().pendingTeamName();
        // Stores an unmodifiable snapshot of the payload's list.
        this.teams = List.copyOf(payload.availableTeams());
        this.statusKey = payload.statusKey();
        // Filtering comes first so the page is clamped and sanitizeSelection checks the new size.
        // The rebuild comes last so the request button's label matches the new pending state.
        applyFilters();
        sanitizeSelection();
        rebuildScreen();
    }

    private void rebuildScreen() {
        // The old boxes are read before clearWidgets discards them; on the first call they are
        // null, so the text is empty.
        String searchValue = this.searchBox == null ? "" : this.searchBox.getValue();
        String createValue = this.createBox == null ? "" : this.createBox.getValue();

        this.clearWidgets();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        this.searchBox = addRenderableWidget(new EditBox(this.font, panelX + 66, panelY + 24, 210, 18, Component.translatable("factionwar.team.gui.search")));
        this.searchBox.setValue(searchValue);
        this.searchBox.setHint(Component.translatable("factionwar.team.gui.search_hint"));
        // The responder is attached after setValue, so restoring the text does not reset the page.
        this.searchBox.setResponder(value -> {
            // A new query returns to the first page. Only updateButtons runs, not rebuildScreen,
            // so the search box keeps its focus and cursor while typing.
            this.page = 0;
            applyFilters();
            sanitizeSelection();
            updateButtons();
        });

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> this.requestLatestData())
                .bounds(panelX + 284, panelY + 24, 118, 18)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> this.minecraft.setScreen(this.parent))
                .bounds(panelX + 284, panelY + 48, 118, 18)
                .build());

        // The label is fixed at build time, so a change in pending state needs a rebuild;
        // applyServerState does one.
        this.requestButton = addRenderableWidget(Button.builder(Component.translatable(this.pendingTeamName.isBlank() ? "factionwar.team.gui.request_button" : "factionwar.team.gui.request_cancel_button"), button -> {
            if (this.pendingTeamName.isBlank()) {
                requestJoin();
            } else {
                cancelJoinRequest();
            }
        }).bounds(panelX + 284, panelY + 178, 118, 18).build());

        this.prevPageButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (this.page > 0) {
                this.page--;
                sanitizeSelection();
                rebuildScreen();
            }
        }).bounds(panelX + 18, panelY + 178, 24, 18).build());
        this.nextPageButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            // Example: 13 teams give 12 / 6 = 2, so pages 0 to 2; 0 teams give -1 / 6 = 0 under
            // Java's truncating division.
            int maxPage = Math.max(0, (this.filteredTeams.size() - 1) / PAGE_SIZE);
            if (this.page < maxPage) {
                this.page++;
                sanitizeSelection();
                rebuildScreen();
            }
        }).bounds(panelX + 46, panelY + 178, 24, 18).build());

        this.createBox = addRenderableWidget(new EditBox(this.font, panelX + 18, panelY + 216, 256, 18, Component.translatable("factionwar.team.gui.create_name")));
        this.createBox.setValue(createValue);
        this.createBox.setHint(Component.translatable("factionwar.team.gui.create_name"));
        this.createButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.create_button"), button -> createTeam())
                .bounds(panelX + 284, panelY + 216, 118, 18)
                .build());

        // Runs last because it uses the button references created above.
        updateButtons();
    }

    private void renderTeams(GuiGraphics guiGraphics, int panelX, int panelY) {
        int start = this.page * PAGE_SIZE;
        int end = Math.min(this.filteredTeams.size(), start + PAGE_SIZE);
        for (int row = 0; row < PAGE_SIZE; row++) {
            int y = panelY + 80 + row * 18;
            int index = start + row;
            boolean selected = index == this.selectedIndex;
            // Every slot gets a background, even an empty one, so six slots always show; the
            // selected index gets the highlight colour.
            guiGraphics.fill(panelX + 18, y - 2, panelX + 270, y + 14, selected ? 0x66506A99 : 0x33202830);
            // Team and owner names pass through TeamGuiSupport.trim with limits 14 and 12 so they
            // fit the columns.
            if (index < end) {
                TeamScreenDataPayload.TeamEntry team = this.filteredTeams.get(index);
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(team.teamName(), 14), panelX + 22, y, 0xDDEBFF);
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(team.ownerName(), 12), panelX + 120, y, 0x98C8BE);
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.member_count_value", team.memberCount()), panelX + 212, y, 0xE4C67A);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.empty_search"), panelX + 22, y, 0x87939F);
            }
        }
    }

    private void requestLatestData() {
        // The loading text stays until a payload reaches applyServerState.
        this.statusKey = "factionwar.team.gui.status.loading";
        PacketDistributor.sendToServer(RequestTeamScreenDataPayload.INSTANCE);
    }

    private void requestJoin() {
        TeamScreenDataPayload.TeamEntry selectedTeam = getSelectedTeam();
        // With no valid selection, nothing is sent.
        if (selectedTeam == null) {
            this.statusKey = "factionwar.team.gui.status.team_not_found";
            return;
        }
        this.statusKey = "factionwar.team.gui.status.processing";
        // Sends the team's faction key converted by TeamGuiSupport.factionId, plus its name; the
        // last two fields stay empty for this action.
        PacketDistributor.sendToServer(new TeamActionPayload("REQUEST_JOIN", TeamGuiSupport.factionId(selectedTeam.factionKey()), selectedTeam.teamName(), "", ""));
    }

    private void createTeam() {
        // Trimmed, so a name of only spaces counts as empty; any further checks on the name are
        // not made here.
        String rawName = this.createBox.getValue().trim();
        if (rawName.isEmpty()) {
            this.statusKey = "factionwar.team.gui.status.invalid_name";
            return;
        }
        this.statusKey = "factionwar.team.gui.status.processing";
        PacketDistributor.sendToServer(new TeamActionPayload("CREATE", "", "", "", rawName));
    }

    private void cancelJoinRequest() {
        this.statusKey = "factionwar.team.gui.status.processing";
        // The payload carries only the action name, with no team.
        PacketDistributor.sendToServer(new TeamActionPayload("CANCEL_REQUEST", "", "", "", ""));
    }

    private void applyFilters() {
        // Matching is case-insensitive substring search over team name, owner name and faction
        // label; Locale.ROOT keeps lowercasing the same in every locale. An empty query keeps
        // every team.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        this.filteredTeams = this.teams.stream()
                .filter(team -> query.isEmpty()
                        || team.teamName().toLowerCase(Locale.ROOT).contains(query)
                        || team.ownerName().toLowerCase(Locale.ROOT).contains(query)
                        || TeamGuiSupport.factionLabel(team.factionKey()).toLowerCase(Locale.ROOT).contains(query))
                .toList();
        // Clamps the page when the list shrinks. Example: on page 2, a query leaving 4 teams gives
        // maxPage 0, so page becomes 0.
        int maxPage = Math.max(0, (this.filteredTeams.size() - 1) / PAGE_SIZE);
        if (this.page > maxPage) {
            this.page = maxPage;
        }
    }

    private void sanitizeSelection() {
        // Only an out-of-range index is reset, to the first match or to -1 when nothing matches;
        // an index still in range keeps pointing at whatever entry now holds that position.
        if (this.selectedIndex >= this.filteredTeams.size()) {
            this.selectedIndex = this.filteredTeams.isEmpty() ? -1 : 0;
        }
    }

    private TeamScreenDataPayload.TeamEntry getSelectedTeam() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.filteredTeams.size()) {
            return null;
        }
        return this.filteredTeams.get(this.selectedIndex);
    }

    private void updateButtons() {
        TeamScreenDataPayload.TeamEntry selectedTeam = getSelectedTeam();
        boolean hasFaction = !this.playerFactionKey.isBlank();
        boolean hasTeam = !this.currentTeamName.isBlank();
        boolean hasPending = !this.pendingTeamName.isBlank();
        // Joining needs a selected team from the player's own faction that is not already
        // requested, while the player has a faction, no team and no pending request.
        boolean canRequest = selectedTeam != null
                && !hasTeam
                && !hasPending
                && hasFaction
                && this.playerFactionKey.equals(selectedTeam.factionKey())
                && !selectedTeam.requested();
        // With a request pending, the button works as cancel and stays active whatever is
        // selected.
        this.requestButton.active = hasPending || canRequest;
        // Creating a team needs a faction and no current team.
        this.createButton.active = hasFaction && !hasTeam;
        int maxPage = Math.max(0, (this.filteredTeams.size() - 1) / PAGE_SIZE);
        this.prevPageButton.active = this.page > 0;
        this.nextPageButton.active = this.page < maxPage;
    }
}
