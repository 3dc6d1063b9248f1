/*
 * Client screen for a team's shared vault. It shows the vault, upkeep and personal balances,
 * deposit and withdraw forms, and a paged transaction log. `init` builds the widgets from the
 * current fields and asks the server for data. The reply arrives through `applyTeamVaultState`,
 * which replaces every displayed field, clamps the page and rebuilds the widgets. `render` redraws
 * all text from those fields each frame, and `submit` sends an action whose status text stays
 * until the next state replaces it.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamVaultScreenDataPayload;
import com.peldetra.factionwar.network.TeamVaultActionPayload;
import com.peldetra.factionwar.network.TeamVaultScreenDataPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamVaultScreen extends Screen implements TeamVaultPayloadConsumer {
    private static final int PANEL_WIDTH = 398;
    private static final int PANEL_HEIGHT = 332;
    private static final int LOGS_PER_PAGE = 5;
    /**
     * Log timestamps are shown in the client machine's own time zone, as month-day and
     * hour:minute.
     */
    private static final DateTimeFormatter LOG_TIME_FORMAT = DateTimeFormatter.ofPattern("MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    private final Screen parent;

    private EditBox depositBox;
    private EditBox withdrawBox;
    private Button depositButton;
    private Button withdrawButton;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * These fields mirror the last server payload. Until one arrives they keep these defaults, so
     * the team name is blank, deposit stays disabled and the loading status shows.
     */
    private String factionKey = "";
    private String teamName = "";
    private String ownerName = "";
    private boolean owner;
    private int vaultBalance;
    private int dailyUpkeepTotal;
    private int playerBalance;
    private String statusKey = "factionwar.team.gui.vault_status.loading";
    private List<TeamVaultScreenDataPayload.LogEntry> logs = List.of();
    /**
     * Zero-based page of the log, holding `LOGS_PER_PAGE` entries each; the code keeps it within
     * 0..`getMaxPage()`.
     */
    private int page;

    public TeamVaultScreen(Screen parent) {
        super(Component.translatable("factionwar.team.gui.vault_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Widgets are built from the current fields first, so the screen works before the reply
        // arrives; the reply then rebuilds them through `applyTeamVaultState`.
        rebuildScreen();
        requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ']' closes the screen
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            onClose();
            return true;
        }

        // Keys go to both amount boxes, and the first one that consumes the key ends handling;
        // otherwise the normal Screen key handling runs.
        if ((depositBox != null && depositBox.keyPressed(keyCode, scanCode, modifiers))
                || (withdrawBox != null && withdrawBox.keyPressed(keyCode, scanCode, modifiers))) {
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if ((depositBox != null && depositBox.charTyped(codePoint, modifiers))
                || (withdrawBox != null && withdrawBox.charTyped(codePoint, modifiers))) {
            return true;
        }

        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Centers the panel; on a 854-wide screen the panel starts at x = (854 - 398) / 2 = 228.
        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        TeamGuiSupport.drawPanel(guiGraphics, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 10, 0xFFFFFF);

        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.faction", TeamGuiSupport.factionLabel(factionKey)),
                panelX + 18, panelY + 30, 0xE0E0E0);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.current_team",
                        teamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(teamName)),
                panelX + 18, panelY + 44, 0xE0E0E0);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_balance", vaultBalance),
                panelX + 18, panelY + 58, 0xFFE39A);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_daily_upkeep", dailyUpkeepTotal),
                panelX + 220, panelY + 58, 0xFFD966);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_personal_balance", playerBalance),
                panelX + 18, panelY + 72, 0xA6D5FF);

        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_deposit"), panelX + 18, panelY + 96, 0x9FE3D3);
        // The withdraw label is greyed for non-owners, matching the disabled withdraw box and
        // button set in `rebuildScreen`.
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_withdraw"), panelX + 206, panelY + 96,
                owner ? 0x9FE3D3 : 0x7A858F);
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_logs"), panelX + 18, panelY + 144, 0x9FE3D3);
        // The page label is one-based; with no logs `getMaxPage()` is 0, so it reads 1 of 1.
        guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_page", page + 1, Math.max(1, getMaxPage() + 1)),
                panelX + 292, panelY + 144, 0x90A6B5);

        renderLogs(guiGraphics, panelX, panelY);
        guiGraphics.drawCenteredString(font, Component.translatable(statusKey).withStyle(ChatFormatting.GOLD),
                width / 2, panelY + 308, 0xFFD966);

        // Called last so the boxes and buttons are drawn over the panel and text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderLogs(GuiGraphics guiGraphics, int panelX, int panelY) {
        // Example: page 2 with 12 logs gives start 10 and end min(12, 15) = 12, so rows 0-1 hold
        // entries and rows 2-4 show only their backgrounds.
        int start = page * LOGS_PER_PAGE;
        int end = Math.min(logs.size(), start + LOGS_PER_PAGE);
        // All five row backgrounds are drawn whatever the log count, so the panel layout never
        // shifts.
        for (int row = 0; row < LOGS_PER_PAGE; row++) {
            int y = panelY + 162 + row * 16;
            guiGraphics.fill(panelX + 18, y - 2, panelX + 380, y + 12, 0x33202830);
            int index = start + row;
            if (index >= end) {
                // Row 0 can only be past `end` when the page has no entries, which the page
                // clamping limits to an empty log; the empty message then appears once.
                if (row == 0) {
                    guiGraphics.drawString(font, Component.translatable("factionwar.team.gui.vault_logs_empty"), panelX + 22, y, 0x87939F);
                }
                continue;
            }

            TeamVaultScreenDataPayload.LogEntry log = logs.get(index);
            // Each row joins time, actor, type label, amount and detail, then is cut by
            // `TeamGuiSupport.trim` with a limit of 48 before drawing.
            String line = LOG_TIME_FORMAT.format(Instant.ofEpochMilli(log.timestampMillis()))
                    + " / " + log.actorName()
                    + " / " + formatType(log.type())
                    + " / " + log.amount() + "원 / " + log.detail();
            guiGraphics.drawString(font, TeamGuiSupport.trim(line, 48), panelX + 22, y, colorForType(log.type()));
        }
    }

    /**
     * Both background overrides are empty, so no default background is drawn behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the screen is open.
        return false;
    }

    @Override
    public void applyTeamVaultState(TeamVaultScreenDataPayload payload) {
        this.factionKey = payload.factionKey();
        this.teamName = payload.teamName();
        this.ownerName = payload.ownerName();
        this.owner = payload.owner();
        this.vaultBalance = payload.vaultBalance();
        this.dailyUpkeepTotal = payload.dailyUpkeepTotal();
        this.playerBalance = payload.playerBalance();
        this.statusKey = payload.statusKey();
        this.logs = List.copyOf(payload.logs());
        // Clamps the page if the log shrank; e.g. page 2 with 7 logs now has max page 1, so page
        // becomes 1.
        if (page > getMaxPage()) {
            page = getMaxPage();
        }
        // Rebuilding reapplies the owner, team and page rules to the buttons.
        rebuildScreen();
    }

    private void rebuildScreen() {
        // `clearWidgets` discards the old boxes, so their typed text is read first and restored
        // into the new ones.
        String currentDeposit = depositBox != null ? depositBox.getValue() : "";
        String currentWithdraw = withdrawBox != null ? withdrawBox.getValue() : "";
        clearWidgets();

        int panelX = (width - PANEL_WIDTH) / 2;
        int panelY = (height - PANEL_HEIGHT) / 2;

        depositBox = addRenderableWidget(new EditBox(font, panelX + 18, panelY + 112, 124, 18,
                Component.translatable("factionwar.money.gui.amount")));
        depositBox.setValue(currentDeposit);

        withdrawBox = addRenderableWidget(new EditBox(font, panelX + 206, panelY + 112, 124, 18,
                Component.translatable("factionwar.money.gui.amount")));
        withdrawBox.setValue(currentWithdraw);

        // The lambdas read the `depositBox` and `withdrawBox` fields at click time, so they use
        // whichever boxes the latest rebuild created.
        depositButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.vault_deposit_button"),
                        button -> submit("DEPOSIT", depositBox))
                .bounds(panelX + 146, panelY + 112, 44, 18)
                .build());

        withdrawButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.vault_withdraw_button"),
                        button -> submit("WITHDRAW", withdrawBox))
                .bounds(panelX + 334, panelY + 112, 44, 18)
                .build());

        // Page buttons recheck their bounds and rebuild so the arrows' enabled states follow the
        // new page.
        prevPageButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                    if (page > 0) {
                        page--;
                        rebuildScreen();
                    }
                })
                .bounds(panelX + 18, panelY + 250, 24, 18)
                .build());

        nextPageButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                    if (page < getMaxPage()) {
                        page++;
                        rebuildScreen();
                    }
                })
                .bounds(panelX + 46, panelY + 250, 24, 18)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> requestLatestData())
                .bounds(panelX + 18, panelY + 280, 74, 18)
                .build());

        // Back returns to the parent screen, whereas `]` in `keyPressed` goes through `onClose`.
        addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> minecraft.setScreen(parent))
                .bounds(panelX + 98, panelY + 280, 74, 18)
                .build());

        // Depositing needs a team, withdrawing needs both a team and ownership, and only an owner
        // can edit the withdraw box.
        depositButton.active = !teamName.isBlank();
        withdrawButton.active = owner && !teamName.isBlank();
        withdrawBox.active = owner;
        prevPageButton.active = page > 0;
        nextPageButton.active = page < getMaxPage();
    }

    /**
     * Parses the trimmed box text. Text that is empty, not an integer or out of int range sets the
     * invalid-amount status and sends nothing. Otherwise the action is sent with the processing
     * status shown.
     */
    private void submit(String action, EditBox source) {
        int amount;
        try {
            amount = Integer.parseInt(source.getValue().trim());
        } catch (NumberFormatException exception) {
            statusKey = "factionwar.team.gui.vault_status.invalid_amount";
            return;
        }
        statusKey = "factionwar.team.gui.vault_status.processing";
        PacketDistributor.sendToServer(new TeamVaultActionPayload(action, amount));
    }

    private void requestLatestData() {
        // The loading status stays until `applyTeamVaultState` sets the payload's status.
        statusKey = "factionwar.team.gui.vault_status.loading";
        PacketDistributor.sendToServer(RequestTeamVaultScreenDataPayload.INSTANCE);
    }

    /**
     * Maps the three known log type codes to fixed display labels; any other code is shown as
     * received.
     */
    private static String formatType(String type) {
        return switch (type) {
            case "DEPOSIT" -> "입금";
            case "WITHDRAW" -> "출금";
            case "UPKEEP" -> "유지비";
            default -> type;
        };
    }

    /**
     * Colors carry a full alpha byte (0xFF) so the text is opaque; unknown types get a neutral
     * color.
     */
    private static int colorForType(String type) {
        return switch (type) {
            case "DEPOSIT" -> 0xFF9FE3A2;
            case "WITHDRAW" -> 0xFFFFB07A;
            case "UPKEEP" -> 0xFFFFD966;
            default -> 0xFFD8E8E3;
        };
    }

    /**
     * Integer division does the paging: 0 logs gives (-1)/5 = 0, 5 logs gives 0, 6 logs gives 1.
     */
    private int getMaxPage() {
        return Math.max(0, (logs.size() - 1) / LOGS_PER_PAGE);
    }
}
