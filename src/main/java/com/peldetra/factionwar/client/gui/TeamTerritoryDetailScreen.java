/*
 * Client screen that shows one territory, identified by its grid coordinates, and edits its
 * display name, faction build and use access, defense hours and deposit, or transfers it to a team
 * picked from a server-supplied list. init builds the widgets and then asks the server for
 * details. Each TeamTerritoryDetailPayload is handled by applyTerritoryDetail, which copies the
 * values into fields and rebuilds every widget from them. The toggle and hour buttons change only
 * local fields. Nothing reaches the server until Save sends one UpdateTeamTerritorySettingsPayload
 * or Transfer sends a TransferTeamTerritoryPayload. While the war flag is set, every control
 * except Back is inactive.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestTeamTerritoryDetailPayload;
import com.peldetra.factionwar.network.TeamTerritoryDetailPayload;
import com.peldetra.factionwar.network.TransferTeamTerritoryPayload;
import com.peldetra.factionwar.network.UpdateTeamTerritorySettingsPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 领地详情页：展示领地基础信息，并编辑访问与防守设置。
 */
// 领地详情页，同时编辑展示信息、访问权限、防守时段和转让操作。
public class TeamTerritoryDetailScreen extends Screen implements TeamTerritoryDetailConsumer {
    /**
     * Panel size in pixels. render and rebuildScreen centre the panel with the same formula, so
     * the drawn text and the widgets line up at the same offsets.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 352;

    private final Screen parent;
    /**
     * gridX and gridZ are fixed for the screen's life. They go into every request, save and
     * transfer payload, and they form the fallback "territory_x_z" id shown in render.
     */
    private final int gridX;
    private final int gridZ;

    /**
     * The fields below start empty, false or zero, and are overwritten by applyTerritoryDetail.
     * Toggle and hour edits live only in them until saveSettings sends them.
     */
    private String territoryDisplayName = "";
    private String owningTeamName = "";
    private boolean warActive;
    private int upkeepCost;
    private boolean allowFactionBuild;
    private boolean allowFactionUse;
    private int defenseStartHour;
    private int defenseEndHour;
    private int defenseDeposit;
    /**
     * The transfer candidates from the last payload. selectedTransferIndex points into this list
     * and is pulled back to 0 whenever it falls out of range, so a non-empty list can always be
     * indexed with it.
     */
    private List<String> transferTeams = List.of();
    private int selectedTransferIndex;
    /**
     * A translation key, not display text; render resolves it each frame. It keeps the pending key
     * until the first payload or a button action replaces it.
     */
    private String statusKey = "factionwar.team.gui.territory_status.pending";

    /**
     * Widget references are replaced on every rebuildScreen. They are kept only so
     * updateWarLockState and updateTransferButtons can switch the current instances on or off.
     */
    private Button buildToggleButton;
    private Button useToggleButton;
    private Button startHourButton;
    private Button endHourButton;
    private Button transferButton;
    private Button previousTransferButton;
    private Button nextTransferButton;
    private Button saveButton;
    private Button backButton;
    private EditBox depositBox;
    private EditBox displayNameBox;

    /**
     * Only stores the arguments. Widgets need the screen size and are not created until init.
     */
    public TeamTerritoryDetailScreen(Screen parent, int gridX, int gridZ) {
        super(Component.translatable("factionwar.team.gui.territory_detail_title"));
        this.parent = parent;
        this.gridX = gridX;
        this.gridZ = gridZ;
    }

    @Override
    protected void init() {
        // The widgets are built before the request goes out because applyTerritoryDetail writes
        // straight into displayNameBox. If the boxes were built after the request, an early reply
        // would find the box null.
        super.init();
        rebuildScreen();
        requestLatestData();
    }

    /**
     * ']' closes the screen while no edit box has focus. The boxes are tried before super
     * so typed keys are not taken as screen shortcuts.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ']' closes the screen unless a text box has focus, so a ']' can still be typed into it.
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET && !(this.getFocused() instanceof EditBox)) {
            onClose();
            return true;
        }
        if (this.depositBox != null && this.depositBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.displayNameBox != null && this.displayNameBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Each box is offered the character in turn, deposit first. The first box that consumes it
        // ends the handling, and only then does the screen itself see it.
        if (this.depositBox != null && this.depositBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (this.displayNameBox != null && this.displayNameBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The origin is recomputed each frame from the current screen size, matching the positions
        // rebuildScreen gave the widgets.
        int originX = (this.width - PANEL_WIDTH) / 2;
        int originY = (this.height - PANEL_HEIGHT) / 2;
        TeamGuiSupport.drawPanel(guiGraphics, originX, originY, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, originY + 10, 0xFFFFFF);
        // A blank display name falls back to the coordinate id, for example grid 3, -2 shows
        // "territory_3_-2". The name is cut to 190 pixels so long names stay inside the panel.
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_name",
                this.font.plainSubstrByWidth(this.territoryDisplayName.isBlank() ? "territory_" + this.gridX + "_" + this.gridZ : this.territoryDisplayName, 190)), originX + 20, originY + 34, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_id",
                "territory_" + this.gridX + "_" + this.gridZ), originX + 20, originY + 48, 0xE0E0E0);
        // A blank owner shows the shared "none" text instead of an empty argument.
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_owner_team",
                this.owningTeamName.isBlank() ? Component.translatable("factionwar.common.none") : Component.literal(this.owningTeamName)), originX + 20, originY + 62, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_war",
                this.warActive ? Component.translatable("factionwar.team.gui.territory_war_on") : Component.translatable("factionwar.team.gui.territory_war_off")), originX + 20, originY + 76, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_upkeep",
                this.upkeepCost), originX + 20, originY + 90, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_name_input"),
                originX + 20, originY + 108, 0x9FE3D3);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_access_section"),
                originX + 20, originY + 148, 0x9FE3D3);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_defense_section"),
                originX + 20, originY + 210, 0x9FE3D3);
        // Shows the deposit last received from the server, not the amount typed in the box.
        // saveSettings adds the two together.
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.defense_current_deposit",
                this.defenseDeposit), originX + 236, originY + 210, 0xE4C67A);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.team.gui.territory_transfer_section"),
                originX + 20, originY + 268, 0x9FE3D3);
        renderTransferSelector(guiGraphics, originX, originY);
        // The status line is resolved from its key and cut to 300 pixels, keeping it within the
        // 360-pixel panel.
        guiGraphics.drawCenteredString(this.font,
                this.font.plainSubstrByWidth(Component.translatable(this.statusKey).getString(), 300),
                this.width / 2,
                originY + 330,
                0xFFD966);
        // super.render comes last so the widgets are drawn on top of the panel and the text.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    // 面板自行绘制，跳过原版背景渲染。
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Also left empty, so no overlay is drawn behind the panel.
     */
    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /**
     * Overwrites every edited field with server values, so unsaved toggles and hour changes are
     * lost whenever a new payload arrives; the name box takes the stored name, and only the
     * deposit box keeps its contents through rebuildScreen.
     */
    @Override
    public void applyTerritoryDetail(TeamTerritoryDetailPayload payload) {
        this.warActive = payload.territoryInfo().warActive();
        this.upkeepCost = payload.territoryInfo().upkeepCost();
        this.territoryDisplayName = payload.territoryInfo().displayName();
        // This requires the box that init's first rebuild created. Because it is set before
        // rebuildScreen, that rebuild reads the server name back out of the box, and any unsaved
        // name edit is replaced.
        this.displayNameBox.setValue(this.territoryDisplayName);
        this.owningTeamName = payload.transferInfo().owningTeamName();
        this.allowFactionBuild = payload.accessInfo().allowFactionBuild();
        this.allowFactionUse = payload.accessInfo().allowFactionUseBlock();
        this.defenseStartHour = payload.defenseInfo().defenseStartHour();
        this.defenseEndHour = payload.defenseInfo().defenseEndHour();
        this.defenseDeposit = payload.defenseInfo().defenseDeposit();
        // The payload's list is copied into an unmodifiable list, so later changes to the
        // payload's list cannot move the index out from under the selector.
        this.transferTeams = List.copyOf(payload.transferInfo().sameFactionTeams());
        // The selection is kept across refreshes when it still fits. For example, index 4 with a
        // new list of 3 teams resets to 0, as does any index when the list is empty.
        if (this.transferTeams.isEmpty() || this.selectedTransferIndex >= this.transferTeams.size()) {
            this.selectedTransferIndex = 0;
        }
        // The server decides the status after each refresh, so a processing status set by
        // saveSettings or transferTerritory is replaced here.
        this.statusKey = payload.statusKey();
        rebuildScreen();
    }

    private void rebuildScreen() {
        // The typed deposit amount is read before clearWidgets drops the old box, so toggle and
        // hour clicks, which rebuild the screen, do not wipe it.
        String depositValue = this.depositBox != null ? this.depositBox.getValue() : "";
        // On the first build there is no box yet, so the name box starts from the stored display
        // name; later builds keep the box's text, which applyTerritoryDetail sets to the stored
        // name when a payload arrives.
        String displayNameValue = this.displayNameBox != null ? this.displayNameBox.getValue() : this.territoryDisplayName;
        // Every widget is rebuilt from scratch. Labels such as the toggle and hour texts are fixed
        // when a button is built, so rebuilding is how they show new field values.
        clearWidgets();
        int originX = (this.width - PANEL_WIDTH) / 2;
        int originY = (this.height - PANEL_HEIGHT) / 2;

        // The width PANEL_WIDTH - 44 gives 316, so the box runs from x+20 to x+336, the same right
        // edge as the other right-hand controls.
        this.displayNameBox = addRenderableWidget(new EditBox(this.font, originX + 20, originY + 120, PANEL_WIDTH - 44, 18, Component.translatable("factionwar.team.gui.territory_name_input")));
        this.displayNameBox.setValue(displayNameValue);

        this.buildToggleButton = addRenderableWidget(Button.builder(toggleLabel("factionwar.team.gui.allow_faction_build", this.allowFactionBuild), button -> {
            // The toggle only flips the local field. The server learns of it only when Save is
            // pressed.
            this.allowFactionBuild = !this.allowFactionBuild;
            rebuildScreen();
        }).bounds(originX + 20, originY + 164, 150, 18).build());

        this.useToggleButton = addRenderableWidget(Button.builder(toggleLabel("factionwar.team.gui.allow_faction_use", this.allowFactionUse), button -> {
            this.allowFactionUse = !this.allowFactionUse;
            rebuildScreen();
        }).bounds(originX + 186, originY + 164, 150, 18).build());

        this.startHourButton = addRenderableWidget(Button.builder(hourLabel("factionwar.team.gui.defense_start", this.defenseStartHour), button -> {
            // Each click moves forward one hour and wraps after 23. There is no way to step
            // backwards.
            this.defenseStartHour = cycleHour(this.defenseStartHour);
            rebuildScreen();
        }).bounds(originX + 20, originY + 226, 102, 18).build());

        this.endHourButton = addRenderableWidget(Button.builder(hourLabel("factionwar.team.gui.defense_end", this.defenseEndHour), button -> {
            this.defenseEndHour = cycleHour(this.defenseEndHour);
            rebuildScreen();
        }).bounds(originX + 128, originY + 226, 102, 18).build());

        // The deposit box holds an amount to add, not the total. Its previous text is restored
        // from depositValue.
        this.depositBox = addRenderableWidget(new EditBox(this.font, originX + 236, originY + 226, 100, 18, Component.translatable("factionwar.team.gui.defense_deposit_add")));
        this.depositBox.setValue(depositValue);

        // The arrows at x+20 and x+200 sit on either side of the 144-pixel selector box that
        // renderTransferSelector draws from x+50 to x+194.
        this.previousTransferButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (!this.transferTeams.isEmpty()) {
                // floorMod wraps backwards. With 3 teams at index 0, the result is floorMod(-1, 3)
                // = 2, the last team.
                this.selectedTransferIndex = Math.floorMod(this.selectedTransferIndex - 1, this.transferTeams.size());
            }
            // Moving the selection needs no rebuild, because renderTransferSelector reads the
            // index every frame.
            updateTransferButtons();
        }).bounds(originX + 20, originY + 286, 24, 20).build());

        this.transferButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.transfer_button"), button -> transferTerritory())
                .bounds(originX + 236, originY + 286, 100, 20).build());

        this.nextTransferButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            if (!this.transferTeams.isEmpty()) {
                this.selectedTransferIndex = Math.floorMod(this.selectedTransferIndex + 1, this.transferTeams.size());
            }
            updateTransferButtons();
        }).bounds(originX + 200, originY + 286, 24, 20).build());

        this.saveButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.save_button"), button -> saveSettings())
                .bounds(originX + 20, originY + 308, 204, 20).build());

        // Back returns to the stored parent screen directly rather than going through onClose.
        this.backButton = addRenderableWidget(Button.builder(Component.translatable("factionwar.team.gui.back_button"), button -> this.minecraft.setScreen(this.parent))
                .bounds(originX + 236, originY + 308, 100, 20).build());

        // Both updates run last because they set state on the widgets just created. Run earlier,
        // they would change the old, cleared instances.
        updateWarLockState();
        updateTransferButtons();
    }

    private void requestLatestData() {
        // The reply comes back asynchronously. Until it arrives, the screen shows the default
        // field values and the pending status.
        PacketDistributor.sendToServer(new RequestTeamTerritoryDetailPayload(this.gridX, this.gridZ));
    }

    /**
     * The deposit box holds an amount to add: negative or non-numeric input counts as 0, and the
     * value sent is the current deposit plus that amount, e.g. 50 + 20 sends 70. The box is
     * emptied once sent, so a later save does not add the amount again.
     */
    private void saveSettings() {
        int depositDelta = Math.max(0, parseInt(this.depositBox.getValue(), 0));
        // The status stays at processing until applyTerritoryDetail or another action replaces
        // statusKey.
        this.statusKey = "factionwar.team.gui.status.processing";
        // All settings travel in one payload, including unchanged ones. The display name rides
        // inside DefenseRules next to the hours and the new deposit total.
        PacketDistributor.sendToServer(new UpdateTeamTerritorySettingsPayload(
                this.gridX,
                this.gridZ,
                new UpdateTeamTerritorySettingsPayload.AccessRules(this.allowFactionBuild, this.allowFactionUse),
                new UpdateTeamTerritorySettingsPayload.DefenseRules(this.defenseStartHour, this.defenseEndHour, this.defenseDeposit + depositDelta, this.displayNameBox.getValue())
        ));
        this.depositBox.setValue("");
    }

    private void transferTerritory() {
        // The index check guards the list access below. Otherwise the status becomes the no-target
        // key and nothing is sent.
        if (this.transferTeams.isEmpty() || this.selectedTransferIndex >= this.transferTeams.size()) {
            this.statusKey = "factionwar.team.gui.territory_status.transfer_no_target";
            return;
        }
        this.statusKey = "factionwar.team.gui.status.processing";
        // The target team is sent by name, taken from the list entry at the current index.
        PacketDistributor.sendToServer(new TransferTeamTerritoryPayload(this.gridX, this.gridZ, this.transferTeams.get(this.selectedTransferIndex)));
    }

    private void updateTransferButtons() {
        boolean hasTargets = !this.transferTeams.isEmpty();
        // The index is clamped again here because this method runs after every rebuild and every
        // arrow click.
        if (hasTargets && this.selectedTransferIndex >= this.transferTeams.size()) {
            this.selectedTransferIndex = 0;
        }
        // The transfer button needs a target, no active war, and an index within bounds. The
        // arrows need only a target and no active war.
        this.transferButton.active = hasTargets && !this.warActive && this.selectedTransferIndex >= 0 && this.selectedTransferIndex < this.transferTeams.size();
        this.previousTransferButton.active = hasTargets && !this.warActive;
        this.nextTransferButton.active = hasTargets && !this.warActive;
    }

    private void updateWarLockState() {
        // While war is active, the toggles, hour buttons, Save and both text boxes are disabled.
        // Together with updateTransferButtons, this leaves Back as the only active control.
        boolean enabled = !this.warActive;
        this.buildToggleButton.active = enabled;
        this.useToggleButton.active = enabled;
        this.startHourButton.active = enabled;
        this.endHourButton.active = enabled;
        this.saveButton.active = enabled;
        this.depositBox.setEditable(enabled);
        // A read-only box also gets a different text color, so its locked state shows.
        this.depositBox.setTextColor(enabled ? 0xE0E0E0 : 0x7A7A7A);
        this.displayNameBox.setEditable(enabled);
        this.displayNameBox.setTextColor(enabled ? 0xE0E0E0 : 0x7A7A7A);
    }

    private void renderTransferSelector(GuiGraphics guiGraphics, int originX, int originY) {
        int boxX = originX + 50;
        int boxY = originY + 286;
        int boxWidth = 144;
        guiGraphics.fill(boxX, boxY, boxX + boxWidth, boxY + 20, 0x33202830);
        guiGraphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, 0x66506A99);
        // An empty list shows a translated placeholder. Otherwise the index is used directly,
        // relying on the clamping in applyTerritoryDetail and updateTransferButtons to keep it in
        // range.
        String targetName = this.transferTeams.isEmpty()
                ? Component.translatable("factionwar.team.gui.transfer_target_empty").getString()
                : this.transferTeams.get(this.selectedTransferIndex);
        // The name is cut to the box width minus 10 pixels, leaving a margin on each side of the
        // 6-pixel text offset.
        guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(targetName, boxWidth - 10), boxX + 6, boxY + 6,
                this.transferTeams.isEmpty() ? 0x87939F : 0xDDEBFF);
    }

    private static Component toggleLabel(String baseKey, boolean value) {
        // The on or off word is itself a translated component, passed as the argument of the base
        // key.
        return Component.translatable(baseKey, Component.translatable(value ? "factionwar.team.gui.toggle_on" : "factionwar.team.gui.toggle_off"));
    }

    private static Component hourLabel(String baseKey, int hour) {
        return Component.translatable(baseKey, Component.literal(formatHour(hour)));
    }

    private static String formatHour(int hour) {
        // floorMod keeps out-of-range hours inside 0 to 23. For example, 25 shows as "01:00" and
        // -1 shows as "23:00".
        int normalizedHour = Math.floorMod(hour, 24);
        return "%02d:00".formatted(normalizedHour);
    }

    private static int cycleHour(int currentHour) {
        // The value is normalised before adding one. For example, 23 becomes 0, 5 becomes 6, and a
        // stored -1 becomes floorMod(-1, 24) + 1 = 24, which % 24 turns into 0.
        return (Math.floorMod(currentHour, 24) + 1) % 24;
    }

    /**
     * Leading and trailing spaces are ignored. Text that is not a number, or is too large for an
     * int such as "99999999999", returns the fallback instead of throwing.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
