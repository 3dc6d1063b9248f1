/*
 * Shows the players the party can invite, filters them with a search box, pages them seven at a
 * time and sends an INVITE action for the selected player. init builds the widgets and asks the
 * server for data. The reply arrives through applyServerState, which stores the lists, reapplies
 * the filter, clamps the selection and rebuilds the widgets, or switches to PartyCreateScreen when
 * the party name is blank. Widget layout, click hit-testing and row drawing each recompute the
 * panel origin from the screen size and use the same row offsets, so those numbers must change
 * together.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.PartyActionPayload;
import com.peldetra.factionwar.network.PartyScreenDataPayload;
import com.peldetra.factionwar.network.RequestPartyScreenDataPayload;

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

public class PartyInviteScreen extends Screen implements PartyPayloadConsumer {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 248;
    /**
     * Rows per page, and also the fixed number of rows that are drawn and hit-tested whether or
     * not they hold a candidate.
     */
    private static final int PAGE_SIZE = 7;

    private final Screen parent;

    private EditBox searchBox;
    private Button inviteButton;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * Holds the full list from the last server payload; filteredCandidates is the subset that
     * matches the search, and page and selectedIndex both index into the filtered list.
     */
    private List<PartyScreenDataPayload.InviteCandidateEntry> inviteCandidates = List.of();
    private List<PartyScreenDataPayload.InviteCandidateEntry> filteredCandidates = List.of();
    private String currentPartyName = "";
    private boolean leader;
    private String statusKey = "factionwar.party.gui.status.loading";
    private int page;
    /**
     * Holds an absolute index into filteredCandidates, with -1 meaning no selection. Paging leaves
     * it unchanged, so the selected candidate can sit on a page that is not shown and Invite still
     * acts on it.
     */
    private int selectedIndex = -1;

    public PartyInviteScreen(Screen parent) {
        super(Component.translatable("factionwar.party.gui.invite_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Widgets are built before the request goes out so the buttons exist when the reply calls
        // updateButtons. init also runs again on resize, and rebuildScreen keeps the search text
        // across that.
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The ' key closes the screen before the search box sees it, so that key can never be
        // typed into the search.
        if (keyCode == GLFW.GLFW_KEY_APOSTROPHE) {
            onClose();
            return true;
        }
        // The search box gets the key first, and the Screen handling (such as Escape) runs only if
        // the box did not consume it.
        return searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return searchBox != null && searchBox.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; the row hit-test then runs anyway. Row r spans y-2 to y+14
        // with y = panelY + 110 + 18r, so row 2 covers panelY+144 to panelY+160.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        int start = page * PAGE_SIZE;
        int end = Math.min(filteredCandidates.size(), start + PAGE_SIZE);

        for (int row = 0; row < PAGE_SIZE; row++) {
            int y = panelY + 110 + row * 18;
            if (mouseX >= panelX + 18 && mouseX <= panelX + 282 && mouseY >= y - 2 && mouseY <= y + 14) {
                int candidateIndex = start + row;
                // Clicks on rows past the end of the filtered list select nothing and fall through
                // to the widget result.
                if (candidateIndex < end) {
                    selectedIndex = candidateIndex;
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
        // The panel and text are drawn first, and super.render draws the widgets on top of them.
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.current_party", currentPartyName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(currentPartyName)), panelX + 18, panelY + 28, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.invite_candidates"), panelX + 18, panelY + 58, 0x9FE3D3);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.invite_help"), panelX + 18, panelY + 72, 0x90A6B5);

        renderCandidates(guiGraphics, panelX, panelY);
        // The status key is translated on every frame, so a change to statusKey shows on the next
        // frame.
        guiGraphics.drawCenteredString(this.font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 228, 0xFFD966);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so that super.render, which runs after the panel is drawn, paints no background
     * over the panel.
     */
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
    public void applyServerState(PartyScreenDataPayload payload) {
        currentPartyName = payload.currentPartyInfo().partyName();
        leader = payload.playerInfo().leader();
        // Copies the list so later filtering works on a snapshot that the payload cannot change.
        inviteCandidates = List.copyOf(payload.inviteCandidates());
        statusKey = payload.statusKey();
        // The filter runs before sanitizeSelection because the selection is clamped against the
        // newly filtered list.
        applyFilters();
        sanitizeSelection();
        if (currentPartyName.isBlank() && minecraft != null) {
            // A blank party name means there is no party to invite into, so the create screen
            // replaces this one and the rebuild below is skipped.
            minecraft.setScreen(new PartyCreateScreen(parent));
            return;
        }
        rebuildScreen();
    }

    private void rebuildScreen() {
        // The text is saved before clearWidgets because the search box is recreated below.
        String searchValue = searchBox != null ? searchBox.getValue() : "";
        clearWidgets();
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        searchBox = addRenderableWidget(new EditBox(this.font, panelX + 18, panelY + 84, 264, 18, Component.translatable("factionwar.party.gui.invite_candidates")));
        // The text is restored before the responder is attached, so the restore does not fire the
        // responder and reset the page.
        searchBox.setValue(searchValue);
        searchBox.setHint(Component.translatable("factionwar.party.gui.invite_search_hint"));
        // Every edit returns to page 0 and refilters, so results are shown from the start.
        searchBox.setResponder(value -> {
            page = 0;
            applyFilters();
            sanitizeSelection();
            updateButtons();
        });

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 290, panelY + 84, 112, 18)
                .build());
        // Back returns directly to the parent screen instead of going through onClose.
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 290, panelY + 108, 112, 18)
                .build());
        inviteButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.party.gui.invite_button"), button -> inviteSelected())
                .bounds(panelX + 290, panelY + 132, 112, 18)
                .build());

        prevPageButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (page > 0) {
                page--;
                sanitizeSelection();
                rebuildScreen();
            }
        }).bounds(panelX + 18, panelY + 212, 24, 18).build());

        nextPageButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            // Integer division gives the last page index: 15 candidates give 14/7 = 2, so pages 0
            // to 2. With 0 candidates, -1/7 truncates to 0.
            int maxPage = Math.max(0, (filteredCandidates.size() - 1) / PAGE_SIZE);
            if (page < maxPage) {
                page++;
                sanitizeSelection();
                rebuildScreen();
            }
        }).bounds(panelX + 46, panelY + 212, 24, 18).build());

        updateButtons();
    }

    private void renderCandidates(GuiGraphics guiGraphics, int panelX, int panelY) {
        int start = page * PAGE_SIZE;
        int end = Math.min(filteredCandidates.size(), start + PAGE_SIZE);
        for (int row = 0; row < PAGE_SIZE; row++) {
            int y = panelY + 110 + row * 18;
            int index = start + row;
            boolean selected = index == selectedIndex;
            // Every row's background is filled, including empty rows, and the selected index gets
            // the highlight colour.
            guiGraphics.fill(panelX + 18, y - 2, panelX + 282, y + 14, selected ? 0x665E9AF0 : 0x33202830);
            if (index < end) {
                PartyScreenDataPayload.InviteCandidateEntry entry = filteredCandidates.get(index);
                // The label is "player / team", or just the player name when the team name is
                // blank, and is then trimmed to 28.
                String label = entry.teamName().isBlank()
                        ? entry.playerName()
                        : entry.playerName() + " / " + entry.teamName();
                guiGraphics.drawString(this.font, TeamGuiSupport.trim(label, 28), panelX + 22, y, 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.party.gui.empty_candidates"), panelX + 22, y, 0x87939F);
            }
        }
    }

    private void requestLatestData() {
        // The status shows loading until a later applyServerState replaces statusKey with the
        // server's key.
        statusKey = "factionwar.party.gui.status.loading";
        PacketDistributor.sendToServer(RequestPartyScreenDataPayload.INSTANCE);
    }

    private void inviteSelected() {
        PartyScreenDataPayload.InviteCandidateEntry selectedCandidate = getSelectedCandidate();
        // The button is inactive without a selection, but the click path still checks and reports
        // the missing selection.
        if (selectedCandidate == null) {
            statusKey = "factionwar.party.gui.status.no_candidate_selected";
            return;
        }

        // The target is the candidate's player id, and no input value is sent.
        sendAction("INVITE", selectedCandidate.playerId(), "");
    }

    private void sendAction(String action, String targetPlayerId, String inputValue) {
        // The status shows processing until a later applyServerState or action sets statusKey
        // again.
        statusKey = "factionwar.party.gui.status.processing";
        PacketDistributor.sendToServer(new PartyActionPayload(action, targetPlayerId, inputValue));
    }

    private void applyFilters() {
        // Before the first build there is no search box, so the query is empty and every candidate
        // passes. The match is a case-insensitive substring test on the player name or the team
        // name.
        String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        filteredCandidates = inviteCandidates.stream()
                .filter(entry -> query.isEmpty()
                        || entry.playerName().toLowerCase(Locale.ROOT).contains(query)
                        || entry.teamName().toLowerCase(Locale.ROOT).contains(query))
                .toList();
        // Keeps the page inside the shrunken list; for example, page 2 with 8 results becomes page
        // 1.
        int maxPage = Math.max(0, (filteredCandidates.size() - 1) / PAGE_SIZE);
        if (page > maxPage) {
            page = maxPage;
        }
    }

    private void sanitizeSelection() {
        // Only an index past the end is fixed, and it falls back to the first entry instead of
        // clearing. For example, selection 9 with 4 results becomes 0; an index that is still
        // valid is kept even if it now points at a different player.
        if (selectedIndex >= filteredCandidates.size()) {
            selectedIndex = filteredCandidates.isEmpty() ? -1 : 0;
        }
    }

    private PartyScreenDataPayload.InviteCandidateEntry getSelectedCandidate() {
        if (selectedIndex < 0 || selectedIndex >= filteredCandidates.size()) {
            return null;
        }
        return filteredCandidates.get(selectedIndex);
    }

    private void updateButtons() {
        PartyScreenDataPayload.InviteCandidateEntry selectedCandidate = getSelectedCandidate();
        // Inviting needs both the leader flag from the server and a selected candidate.
        inviteButton.active = leader && selectedCandidate != null;
        int maxPage = Math.max(0, (filteredCandidates.size() - 1) / PAGE_SIZE);
        prevPageButton.active = page > 0;
        nextPageButton.active = page < maxPage;
    }
}
