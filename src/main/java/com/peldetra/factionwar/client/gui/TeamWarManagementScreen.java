/*
 * Client screen listing the player's team wars. `init` adds refresh and back buttons and requests
 * the list. `applyWarList` stores the reply, keeps the selected row in range and rebuilds the
 * buttons. Up to six rows are drawn directly in `render`, each showing grid position, attack or
 * defend role, opponent, defense hour and war cost. Clicking a row only moves the highlight.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamWarListPayload;
import com.peldetra.factionwar.network.TeamWarListPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamWarManagementScreen extends Screen implements TeamWarListConsumer {
    private static final int PANEL_WIDTH = 372;
    private static final int PANEL_HEIGHT = 236;

    private final Screen parent;
    private String teamName = "";
    private String leaderName = "";
    private String statusKey = "factionwar.team.gui.status.loading";
    private List<TeamWarListPayload.Entry> wars = List.of();
    /**
     * -1 means no row is selected; the index only drives the row highlight.
     */
    private int selectedIndex = -1;

    public TeamWarManagementScreen(Screen parent) {
        super(Component.translatable("factionwar.team.gui.war_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 12, 0xFFFFFF);

        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.current_team",
                        teamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(teamName)),
                panelX + 24, panelY + 40, 0xE0E0E0);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.leader",
                        leaderName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(leaderName)),
                panelX + 24, panelY + 56, 0xE0E0E0);

        renderWarRows(guiGraphics, panelX, panelY);
        guiGraphics.drawCenteredString(font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD),
                width / 2, panelY + 212, 0xFFD966);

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
        // ']' closes the screen
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyWarList(TeamWarListPayload payload) {
        this.teamName = payload.currentTeamName();
        this.leaderName = payload.leaderName();
        this.statusKey = payload.statusKey();
        this.wars = List.copyOf(payload.wars());
        // The first non-empty list selects row 0, and a shrunk list moves the selection to its
        // last entry; e.g. selected 4 with 3 entries becomes 2, and an empty list gives -1.
        if (!wars.isEmpty() && selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex >= wars.size()) {
            selectedIndex = wars.isEmpty() ? -1 : wars.size() - 1;
        }
        rebuildScreen();
    }

    /**
     * Only the two buttons are widgets; war rows are drawn in `renderWarRows` and hit-tested in
     * `mouseClicked`.
     */
    private void rebuildScreen() {
        clearWidgets();
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 78, panelY + 180, 96, 18)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 198, panelY + 180, 96, 18)
                .build());
    }

    private void renderWarRows(GuiGraphics guiGraphics, int panelX, int panelY) {
        // Six fixed rows are drawn; entries past the sixth are not shown.
        for (int row = 0; row < 6; row++) {
            int y = panelY + 82 + row * 16;
            // The highlight appears only when the selected row actually holds an entry.
            boolean selected = row == selectedIndex && row < wars.size();
            guiGraphics.fill(panelX + 24, y - 2, panelX + 348, y + 12, selected ? 0x66405A78 : 0x33202830);
            if (row >= wars.size()) {
                if (row == 0) {
                    guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.war_empty"), panelX + 28, y, 0x87939F);
                }
                continue;
            }

            TeamWarListPayload.Entry entry = wars.get(row);
            guiGraphics.drawString(font, "T " + entry.gridX() + ", " + entry.gridZ(), panelX + 28, y, 0xDDEBFF);
            // The role text and its color both follow `attacker()`: warm for attacking, teal for
            // defending.
            guiGraphics.drawString(font, Component.translatable(entry.attacker()
                            ? "factionwar.team.gui.war_role_attack"
                            : "factionwar.team.gui.war_role_defend").getString(),
                    panelX + 96, y, entry.attacker() ? 0xFFB36B : 0x98C8BE);
            guiGraphics.drawString(font, TeamGuiSupport.factionLabel(entry.opponentInfo().factionKey())
                    + " / " + entry.opponentInfo().teamName(), panelX + 152, y, 0xE0E0E0);
            // A second text line at y + 10 shows the defense hour, formatted by `formatHour`, and
            // the war cost.
            guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.war_attack_time_value",
                            formatHour(entry.scheduleInfo().defenseHour())).getString(),
                    panelX + 28, y + 10, 0xE4C67A);
            guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.war_cost_value",
                            entry.scheduleInfo().warCost()).getString(),
                    panelX + 204, y + 10, 0xDAB7FF);
        }
    }

    private void requestLatestData() {
        PacketDistributor.sendToServer(RequestTeamWarListPayload.INSTANCE);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;
        // The hit test mirrors the row geometry of `renderWarRows` and only covers rows with
        // entries. The last row ends at panelY + 174, above the buttons at panelY + 180, so row
        // clicks never swallow button clicks.
        for (int row = 0; row < Math.min(6, wars.size()); row++) {
            int y = panelY + 82 + row * 16;
            if (mouseX >= panelX + 24 && mouseX <= panelX + 348 && mouseY >= y - 2 && mouseY <= y + 12) {
                selectedIndex = row;
                return true;
            }
        }
        // Clicks outside any row go to the normal Screen handling, which reaches the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static String formatHour(int hour) {
        // `floorMod` wraps the hour into 0-23, so 25 shows as 01:00 and -1 as 23:00.
        return "%02d:00".formatted(Math.floorMod(hour, 24));
    }
}
