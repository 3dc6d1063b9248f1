/*
 * Client screen that lists the current team's territories, five per page, under the team name and
 * leader, and opens a detail screen for the selected row. init builds the buttons and asks the
 * server for the list. applyTerritoryList stores each payload, clamps the selection and page, and
 * rebuilds. The rows are not widgets: renderTerritories draws them, and mouseClicked hit-tests the
 * same rectangles after the buttons decline the click. selectedIndex indexes the whole list rather
 * than the page, and currentPage is moved to follow it when a new list arrives.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamTerritoryListPayload;
import com.peldetra.factionwar.network.TeamTerritoryListPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 领地列表页：展示当前队伍可管理的领地，并支持分页与打开详情。
 */
// 领地列表页，展示当前队伍已占领的领地并支持进入详情页。
public class TeamTerritoryManagementScreen extends Screen implements TeamTerritoryListConsumer {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 252;
    /**
     * Rows start at y+82 and are 18 pixels apart, so the fifth row's box ends at y+82+4*18+14 =
     * y+168, just above the page buttons at y+172.
     */
    private static final int PAGE_SIZE = 5;

    private final Screen parent;

    private String teamName = "";
    private String leaderName = "";
    private String statusKey = "factionwar.team.gui.territory_status.pending";
    private List<TeamTerritoryListPayload.Entry> territories = List.of();
    /**
     * -1 means no selection. Any other value is an index into the full territories list, not a row
     * number on the page.
     */
    private int selectedIndex = -1;
    /**
     * currentPage is zero-based. It is shown to the user as currentPage + 1.
     */
    private int currentPage;

    private Button openButton;
    private Button previousPageButton;
    private Button nextPageButton;

    public TeamTerritoryManagementScreen(Screen parent) {
        super(Component.translatable("factionwar.team.gui.territory_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so clicking a button never also selects the row beneath it.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (handled) {
            return true;
        }
        int originX = (this.width - PANEL_WIDTH) / 2;
        int originY = (this.height - PANEL_HEIGHT) / 2;
        int startIndex = this.currentPage * PAGE_SIZE;
        // This counts only the rows that hold data. For example, 12 territories on page 2 start at
        // 10, giving min(5, 2) = 2 rows, and max(0, ...) gives 0 if the page lies past the end.
        int rowCount = Math.min(PAGE_SIZE, Math.max(0, this.territories.size() - startIndex));
        for (int row = 0; row < rowCount; row++) {
            int rowY = originY + 82 + row * 18;
            // The hit box matches the row background filled in renderTerritories: x from +24 to
            // +336, and y from rowY-2 to rowY+14.
            if (mouseX >= originX + 24 && mouseX <= originX + PANEL_WIDTH - 24 && mouseY >= rowY - 2 && mouseY <= rowY + 14) {
                this.selectedIndex = startIndex + row;
                updateButtons();
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int originX = (this.width - PANEL_WIDTH) / 2;
        int originY = (this.height - PANEL_HEIGHT) / 2;
        TeamGuiSupport.drawPanel(guiGraphics, originX, originY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, originY + 12, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.current_team",
                this.teamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.teamName)), originX + 24, originY + 40, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.leader",
                this.leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.leaderName)), originX + 24, originY + 56, 0xE0E0E0);
        renderTerritories(guiGraphics, originX, originY);
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.statusKey).withStyle(ChatFormatting.GOLD),
                this.width / 2, originY + PANEL_HEIGHT - 24, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    // 面板自行绘制，跳过原版背景渲染。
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

    /**
     * ']' closes the screen, the same as in the detail screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Unlike the detail screen, there is no focus check, since this screen has no text boxes.
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyTerritoryList(TeamTerritoryListPayload payload) {
        this.teamName = payload.currentTeamName();
        this.leaderName = payload.leaderName();
        this.statusKey = payload.statusKey();
        this.territories = List.copyOf(payload.territories());
        // A first list selects row 0. A selection that no longer fits, for example 7 with a new
        // list of 4, resets to 0, or to -1 when the list is empty.
        if (!this.territories.isEmpty() && this.selectedIndex < 0) {
            this.selectedIndex = 0;
        } else if (this.selectedIndex >= this.territories.size()) {
            this.selectedIndex = this.territories.isEmpty() ? -1 : 0;
        }
        // The page follows the selection, so index 7 gives page 7 / 5 = 1. With no selection, the
        // old page is only clamped to the new page count.
        if (this.selectedIndex >= 0) {
            this.currentPage = this.selectedIndex / PAGE_SIZE;
        } else if (this.currentPage >= getTotalPages()) {
            this.currentPage = Math.max(0, getTotalPages() - 1);
        }
        rebuildScreen();
    }

    private void rebuildScreen() {
        // Buttons are recreated on each rebuild. The fields keep the new instances so
        // updateButtons can change them.
        clearWidgets();
        int originX = (this.width - PANEL_WIDTH) / 2;
        int originY = (this.height - PANEL_HEIGHT) / 2;
        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(originX + 24, originY + 196, 90, 18).build());
        this.openButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.territory_open"), button -> openSelected())
                .bounds(originX + 135, originY + 196, 90, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> this.minecraft.setScreen(this.parent))
                .bounds(originX + 246, originY + 196, 90, 18).build());
        this.previousPageButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.page_prev"), button -> {
            this.currentPage = Math.max(0, this.currentPage - 1);
            rebuildScreen();
        }).bounds(originX + 24, originY + 172, 70, 18).build());
        this.nextPageButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.page_next"), button -> {
            // getTotalPages is never below 1, so this clamp cannot go negative even for an empty
            // list.
            this.currentPage = Math.min(getTotalPages() - 1, this.currentPage + 1);
            rebuildScreen();
        }).bounds(originX + 266, originY + 172, 70, 18).build());
        updateButtons();
    }

    private void renderTerritories(GuiGraphics guiGraphics, int originX, int originY) {
        guiGraphics.drawCenteredString(this.font, Component.translatable("factionwar.team.gui.page", this.currentPage + 1, Math.max(1, getTotalPages())), this.width / 2, originY + 178, 0xB8C8D8);
        int firstIndex = this.currentPage * PAGE_SIZE;
        // All five row backgrounds are drawn even when the rows are empty. The empty-list message
        // goes only in the first row, and only when that row has no entry.
        for (int row = 0; row < PAGE_SIZE; row++) {
            int rowY = originY + 82 + row * 18;
            int index = firstIndex + row;
            boolean selected = index == this.selectedIndex;
            guiGraphics.fill(originX + 24, rowY - 2, originX + 336, rowY + 14, selected ? 0x66506A99 : 0x33202830);
            if (index < this.territories.size()) {
                TeamTerritoryListPayload.Entry entry = this.territories.get(index);
                // A blank display name falls back to the same "T x, z" coordinate text that the
                // second column shows.
                String name = entry.displayName().isBlank() ? "T " + entry.gridX() + ", " + entry.gridZ() : entry.displayName();
                guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(name, 92), originX + 28, rowY, 0xDDEBFF);
                guiGraphics.drawString(this.font, "T " + entry.gridX() + ", " + entry.gridZ(), originX + 126, rowY, 0x8FA4B8);
                guiGraphics.drawString(this.font, entry.warActive() ? Component.translatable("factionwar.team.gui.territory_war_on").getString() : Component.translatable("factionwar.team.gui.territory_war_off").getString(), originX + 198, rowY, entry.warActive() ? 0xFFB36B : 0x98C8BE);
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_upkeep_value", entry.upkeepCost()).getString(), originX + 252, rowY, 0xE4C67A);
            } else if (row == 0) {
                guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_empty"), originX + 28, rowY, 0x87939F);
            }
        }
    }

    private void openSelected() {
        // Without a valid selection, only the status key changes and the screen stays open.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.territories.size()) {
            this.statusKey = "factionwar.team.gui.territory_status.no_selection";
            return;
        }
        TeamTerritoryListPayload.Entry entry = this.territories.get(this.selectedIndex);
        // This screen is passed as the parent, so Back in the detail screen returns here.
        // setScreen then runs init again, which rebuilds this screen and requests a fresh list.
        this.minecraft.setScreen(new TeamTerritoryDetailScreen(this, entry.gridX(), entry.gridZ()));
    }

    private void updateButtons() {
        // Open is active only for a selection inside the list. The page buttons grey out at the
        // first and last pages.
        this.openButton.active = this.selectedIndex >= 0 && this.selectedIndex < this.territories.size();
        int totalPages = getTotalPages();
        this.previousPageButton.active = this.currentPage > 0;
        this.nextPageButton.active = this.currentPage + 1 < totalPages;
    }

    private void requestLatestData() {
        PacketDistributor.sendToServer(RequestTeamTerritoryListPayload.INSTANCE);
    }

    private int getTotalPages() {
        // This is ceiling division with a floor of one page. For example, 0 or 5 entries give 1
        // page, and 6 entries give (6 + 4) / 5 = 2 pages.
        return Math.max(1, (this.territories.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }
}
