/*
 * Lists the public parties reported by the server and lets the player filter them by text and page
 * through them seven at a time. The player can pick one party and send a join request, or cancel
 * an earlier one. applyServerState stores each server reply's full list, re-filters it with the
 * current search text and repairs the selection. It then rebuilds the widgets, or switches to
 * PartyInviteScreen when the player is already in a party. The selection is an index into the
 * filtered list, not into the page, and rendering, clicks and the join button all resolve it
 * through that list. rebuildScreen, renderPublicParties and mouseClicked share the same
 * panel-relative coordinates.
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

public class PartyFinderScreen extends Screen implements PartyPayloadConsumer {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 250;
    private static final int PAGE_SIZE = 7;

    private final Screen parent;

    private EditBox searchBox;
    private Button requestJoinButton;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * Full list from the last server reply. filteredPublicParties is derived from it by
     * applyFilters and is the list that rows, pages and the selection index refer to.
     */
    private List<PartyScreenDataPayload.PublicPartyEntry> publicParties = List.of();
    private List<PartyScreenDataPayload.PublicPartyEntry> filteredPublicParties = List.of();
    private String currentPartyName = "";
    private String factionKey = "";
    private String statusKey = "factionwar.party.gui.status.loading";
    /**
     * Zero-based page number; applyFilters keeps it no higher than the last page of the filtered
     * list.
     */
    private int page;
    /**
     * Index into filteredPublicParties, or -1 for none. It can point at an entry on a page other
     * than the one shown.
     */
    private int selectedPublicPartyIndex = -1;

    public PartyFinderScreen(Screen parent) {
        super(Component.translatable("factionwar.party.gui.finder_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Same close-key handling as the create screen: the apostrophe never reaches the search
        // box.
        if (keyCode == GLFW.GLFW_KEY_APOSTROPHE) {
            onClose();
            return true;
        }
        if (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // super runs first so the buttons and search box get the click, but a hit on a filled row
        // overrides its result.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;
        int start = page * PAGE_SIZE;
        int end = Math.min(filteredPublicParties.size(), start + PAGE_SIZE);

        // Hit boxes match the row backgrounds drawn by renderPublicParties: rows are 18 px apart
        // starting at panelY + 98, and each spans y - 2 to y + 14. On page 1, row 2 selects
        // filtered index 7 + 2 = 9.
        for (int row = 0; row < PAGE_SIZE; row++) {
            int y = panelY + 98 + row * 18;
            if (mouseX >= panelX + 18 && mouseX <= panelX + 282 && mouseY >= y - 2 && mouseY <= y + 14) {
                // Rows past the end of the filtered list are drawn but cannot be selected.
                if (start + row < end) {
                    selectedPublicPartyIndex = start + row;
                    updateButtons();
                    return true;
                }
            }
        }
        return handled;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;
        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);

        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(font, Component.translatable("factionwar.party.gui.faction", TeamGuiSupport.factionLabel(factionKey)), panelX + 18, panelY + 28, 0xE0E0E0);
        guiGraphics.drawString(font, Component.translatable("factionwar.party.gui.public_parties_help"), panelX + 18, panelY + 46, 0x90A6B5);
        renderPublicParties(guiGraphics, panelX, panelY);

        guiGraphics.drawCenteredString(font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD), width / 2, panelY + 230, 0xFFD966);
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
    public void applyServerState(PartyScreenDataPayload payload) {
        currentPartyName = payload.currentPartyInfo().partyName();
        factionKey = payload.playerInfo().factionKey();
        publicParties = List.copyOf(payload.publicParties());
        statusKey = payload.statusKey();
        // Filtering must come before sanitizeSelection, because the valid range of the selection
        // depends on the filtered size. The index itself is kept whenever it still fits.
        applyFilters();
        sanitizeSelection();

        // A non-blank party name sends the player to the invite screen, keeping the same parent,
        // instead of showing public parties.
        if (!currentPartyName.isBlank() && minecraft != null) {
            minecraft.setScreen(new PartyInviteScreen(parent));
            return;
        }
        rebuildScreen();
    }

    private void rebuildScreen() {
        // Read before clearWidgets so the search text survives rebuilds after replies, page
        // changes and resizes.
        String searchValue = searchBox != null ? searchBox.getValue() : "";

        clearWidgets();

        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        searchBox = addRenderableWidget(new EditBox(
                font,
                panelX + 18,
                panelY + 68,
                264,
                18,
                Component.translatable("factionwar.party.gui.public_parties")
        ));
        // The value is restored before the responder is attached, so restoring it on a rebuild
        // does not reset the page to 0.
        searchBox.setValue(searchValue);
        searchBox.setHint(Component.translatable("factionwar.party.gui.finder_search_hint"));
        // Each edit returns to the first page, re-filters and repairs the selection; only button
        // states are refreshed, not the widgets.
        searchBox.setResponder(value -> {
            page = 0;
            applyFilters();
            sanitizeSelection();
            updateButtons();
        });

        requestJoinButton = addRenderableWidget(Button.builder(Component.translatable(getRequestButtonKey()), button -> requestJoinSelected())
                .bounds(panelX + 290, panelY + 68, 112, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 290, panelY + 92, 112, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 290, panelY + 116, 112, 18).build());

        prevPageButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                    if (page > 0) {
                        page--;
                        sanitizeSelection();
                        // The rebuild is what refreshes the button states after a page change.
                        rebuildScreen();
                    }
                })
                .bounds(panelX + 18, panelY + 204, 24, 18).build());
        nextPageButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                    // Last zero-based page: 15 entries give (15 - 1) / 7 = 2. An empty list gives
                    // (0 - 1) / 7 = 0 by truncation, clamped at 0 by max.
                    int maxPage = Math.max(0, (filteredPublicParties.size() - 1) / PAGE_SIZE);
                    if (page < maxPage) {
                        page++;
                        sanitizeSelection();
                        rebuildScreen();
                    }
                })
                .bounds(panelX + 46, panelY + 204, 24, 18).build());

        updateButtons();
    }

    private void renderPublicParties(GuiGraphics guiGraphics, int panelX, int panelY) {
        int start = page * PAGE_SIZE;
        int end = Math.min(filteredPublicParties.size(), start + PAGE_SIZE);

        // All seven row backgrounds are drawn even when the page has fewer entries, so the list
        // keeps a fixed height.
        for (int row = 0; row < PAGE_SIZE; row++) {
            int y = panelY + 98 + row * 18;
            int index = start + row;
            // Compared against the absolute filtered index, so the highlight shows only on the
            // page that holds the selection.
            boolean selected = index == selectedPublicPartyIndex;
            guiGraphics.fill(panelX + 18, y - 2, panelX + 282, y + 14, selected ? 0x66D59C4A : 0x33202830);
            if (index < end) {
                PartyScreenDataPayload.PublicPartyEntry entry = filteredPublicParties.get(index);
                String suffix = entry.requested() ? " *" : "";
                // Builds "name / owner (members/4)"; parties already requested get " *" and a
                // warmer colour. TeamGuiSupport.trim is applied with a limit of 28.
                String label = entry.partyName() + " / " + entry.ownerName() + " (" + entry.memberCount() + "/4)" + suffix;
                guiGraphics.drawString(font, TeamGuiSupport.trim(label, 28), panelX + 22, y, entry.requested() ? 0xFFD58A : 0xD8E8E3);
            } else if (row == 0) {
                guiGraphics.drawString(font, Component.translatable("factionwar.party.gui.empty_public_parties"), panelX + 22, y, 0x87939F);
            }
        }
    }

    private void requestJoinSelected() {
        PartyScreenDataPayload.PublicPartyEntry selectedParty = getSelectedPublicParty();
        if (selectedParty == null) {
            statusKey = "factionwar.party.gui.status.no_public_party_selected";
            return;
        }
        // One button toggles the request: a party already marked as requested gets
        // CANCEL_JOIN_REQUEST, any other party gets REQUEST_JOIN. The party goes by its name, with
        // an empty target player id.
        sendAction(selectedParty.requested() ? "CANCEL_JOIN_REQUEST" : "REQUEST_JOIN", "", selectedParty.partyName());
    }

    private void sendAction(String action, String targetPlayerId, String inputValue) {
        statusKey = "factionwar.party.gui.status.processing";
        PacketDistributor.sendToServer(new PartyActionPayload(action, targetPlayerId, inputValue));
    }

    private void requestLatestData() {
        statusKey = "factionwar.party.gui.status.loading";
        PacketDistributor.sendToServer(RequestPartyScreenDataPayload.INSTANCE);
    }

    private void applyFilters() {
        // Until the search box exists the query is empty and every party passes. Lowercasing with
        // Locale.ROOT keeps matching independent of the user's locale.
        String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        // Case-insensitive substring match on either the party name or the owner name; order from
        // the server list is kept.
        filteredPublicParties = publicParties.stream()
                .filter(entry -> query.isEmpty()
                        || entry.partyName().toLowerCase(Locale.ROOT).contains(query)
                        || entry.ownerName().toLowerCase(Locale.ROOT).contains(query))
                .toList();

        // Clamps the page when filtering shrinks the list: on page 2 of 20 entries, a filter
        // leaving 5 entries moves the page to 0.
        int maxPage = Math.max(0, (filteredPublicParties.size() - 1) / PAGE_SIZE);
        if (page > maxPage) {
            page = maxPage;
        }
    }

    private void sanitizeSelection() {
        // Only an out-of-range index changes. It falls back to the first entry, or to -1 when
        // nothing matches; -1 and in-range values stay as they are.
        if (selectedPublicPartyIndex >= filteredPublicParties.size()) {
            selectedPublicPartyIndex = filteredPublicParties.isEmpty() ? -1 : 0;
        }
    }

    private PartyScreenDataPayload.PublicPartyEntry getSelectedPublicParty() {
        if (selectedPublicPartyIndex < 0 || selectedPublicPartyIndex >= filteredPublicParties.size()) {
            return null;
        }
        return filteredPublicParties.get(selectedPublicPartyIndex);
    }

    private void updateButtons() {
        PartyScreenDataPayload.PublicPartyEntry selectedParty = getSelectedPublicParty();
        // The label follows the selected party's requested flag, and the button works only with a
        // known faction and a selection.
        requestJoinButton.setMessage(Component.translatable(getRequestButtonKey()));
        requestJoinButton.active = !factionKey.isBlank() && selectedParty != null;

        int maxPage = Math.max(0, (filteredPublicParties.size() - 1) / PAGE_SIZE);
        // Page buttons are enabled only when there is a page in that direction, using the same
        // last-page formula as the next button.
        prevPageButton.active = page > 0;
        nextPageButton.active = page < maxPage;
    }

    private String getRequestButtonKey() {
        PartyScreenDataPayload.PublicPartyEntry selectedParty = getSelectedPublicParty();
        return selectedParty != null && selectedParty.requested()
                ? "factionwar.party.gui.join_request_cancel_button"
                : "factionwar.party.gui.join_request_button";
    }
}
