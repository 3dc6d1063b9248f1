/*
 * Client panel for one territory: it shows the type, name, id, owner, active war, balance and
 * costs, and offers claim, war-declaration and refresh buttons. Opening it runs init, which builds
 * the action buttons disabled and sends a data request to the server. The reply is passed to
 * applyServerState, which copies the values into the fields and decides which buttons are visible
 * and enabled. render only reads those fields each frame, so nothing on screen changes until a
 * reply is applied. The war button hands control to WarDeclarationScreen with this screen as
 * parent.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.ClaimTerritoryPayload;
import com.peldetra.factionwar.network.RequestTerritoryScreenDataPayload;
import com.peldetra.factionwar.network.TerritoryScreenDataPayload;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Minecraft screen for territory interaction.
 */
public class TerritoryScreen extends Screen {
    private Button claimButton;
    private Button warButton;

    /**
     * Placeholders shown until the first reply is applied; "LOADING" becomes the key
     * factionwar.territory.type.loading through getTerritoryTypeKey.
     */
    private String territoryType = "LOADING";
    private String territoryId = "-";
    private String territoryName = "-";
    private String ownerFactionKey = "";
    private String ownerTeam = "-";
    /**
     * Derived in applyServerState from the owner faction key and team, not sent directly; it
     * decides which of the two action buttons is visible.
     */
    private boolean claimed;
    private boolean warActive;
    private String warAttackerFactionKey = "";
    private String warAttackerTeam = "-";
    private String warDefenderFactionKey = "";
    private String warDefenderTeam = "-";
    /**
     * -1 until the server sends a defense hour; it is passed unchanged into the war summary text.
     */
    private int warDefenseHour = -1;
    private int playerBalance;
    private int claimCost;
    private int warCost;
    /**
     * Translation key for the bottom status line; set locally to loading or claiming, and replaced
     * by the server's key on each applied reply.
     */
    private String statusKey = "factionwar.gui.territory.status.loading";

    public TerritoryScreen() {
        super(Component.translatable("factionwar.gui.territory.title"));
    }

    @Override
    protected void init() {
        super.init();
        // Panel geometry must match the numbers repeated in render; for a 480-wide screen, panelX
        // = (480 - 260) / 2 = 110, which centers the panel.
        int panelWidth = 260;
        int panelHeight = 306;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;

        this.claimButton = Button.builder(Component.translatable("factionwar.gui.territory.claim_button"), button -> {
            // Disabling on click stops repeated claim packets; only a later applyServerState or a
            // rebuilt init changes active again.
            button.active = false;
            this.statusKey = "factionwar.gui.territory.status.claiming";
            PacketDistributor.sendToServer(ClaimTerritoryPayload.INSTANCE);
        }).bounds(panelX + 20, panelY + 190, panelWidth - 40, 20).build();
        // Both action buttons start disabled so nothing can be sent before the server has said
        // what is allowed.
        this.claimButton.active = false;
        this.addRenderableWidget(this.claimButton);

        this.warButton = Button.builder(Component.translatable("factionwar.gui.territory.war_button"), button -> {
            button.active = false;
            // This screen is passed as parent so cancel and confirm come back to the same
            // instance, whose fields still hold the last reply.
            this.minecraft.setScreen(new WarDeclarationScreen(this));
        }).bounds(panelX + 20, panelY + 218, panelWidth - 40, 20).build();
        this.warButton.active = false;
        this.addRenderableWidget(this.warButton);

        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> this.requestLatestData())
                .bounds(panelX + 20, panelY + 246, panelWidth - 40, 20)
                .build());

        // Sent last, after both buttons exist, because applyServerState writes to them without a
        // null check.
        this.requestLatestData();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = 260;
        int panelHeight = 306;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        // Background fill followed by four one-pixel border strips: top, bottom, left, right.
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xB8181A20);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF9F8A58);
        guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF9F8A58);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF9F8A58);
        guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF9F8A58);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.type", Component.translatable(this.getTerritoryTypeKey())), panelX + 16, panelY + 38, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.name", this.font.plainSubstrByWidth(this.territoryName, 160)), panelX + 16, panelY + 54, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.id", this.territoryId), panelX + 16, panelY + 70, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.owner_faction", this.getOwnerFactionComponent()), panelX + 16, panelY + 86, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.owner_team", this.ownerTeam), panelX + 16, panelY + 102, 0xE0E0E0);
        // The translated summary is flattened to a plain string so it can be cut to 220 pixels;
        // its color then comes from warActive, not from the component's style.
        guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(this.getWarSummaryComponent().getString(), 220), panelX + 16, panelY + 118, this.warActive ? 0xFFB36B : 0xBFC7D5);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.balance", this.playerBalance), panelX + 16, panelY + 142, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.claim_cost", this.claimCost), panelX + 16, panelY + 158, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.gui.territory.war_cost", this.warCost), panelX + 16, panelY + 174, 0xE0E0E0);
        guiGraphics.fill(panelX + 16, panelY + 278, panelX + panelWidth - 16, panelY + 279, 0x5F9F8A58);
        guiGraphics.drawCenteredString(this.font, this.font.plainSubstrByWidth(Component.translatable(this.statusKey).getString(), 220), this.width / 2, panelY + 286, 0xFFD966);

        // Called last so the widgets draw on top of the panel.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Keep the world visible behind the panel.
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        // Keep the world visible behind the panel.
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // O closes the screen through the inherited onClose; every other key goes to the default
        // handling.
        if (keyCode == GLFW.GLFW_KEY_O) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Must run after init, since it writes to claimButton and warButton directly.
     */
    public void applyServerState(TerritoryScreenDataPayload payload) {
        this.territoryType = payload.territoryType();
        this.territoryId = payload.territoryId();
        this.territoryName = payload.territoryName();
        this.ownerFactionKey = payload.ownerInfo().factionKey();
        this.ownerTeam = payload.ownerInfo().teamName();
        // Claimed needs both a non-blank faction key and a team other than "-"; a key of "" or a
        // team of "-" each count as unclaimed.
        this.claimed = this.ownerFactionKey != null && !this.ownerFactionKey.isBlank() && this.ownerTeam != null && !this.ownerTeam.equals("-");
        this.warActive = payload.warInfo().active();
        this.warAttackerFactionKey = payload.warInfo().attackerFactionKey();
        this.warAttackerTeam = payload.warInfo().attackerTeamName();
        this.warDefenderFactionKey = payload.warInfo().defenderFactionKey();
        this.warDefenderTeam = payload.warInfo().defenderTeamName();
        this.warDefenseHour = payload.warInfo().defenseHour();
        this.playerBalance = payload.economyInfo().playerBalance();
        this.claimCost = payload.economyInfo().claimCost();
        this.warCost = payload.economyInfo().warCost();
        this.statusKey = payload.actionInfo().statusKey();
        boolean canClaim = payload.actionInfo().canClaim();
        boolean canDeclareWar = payload.actionInfo().canDeclareWar();
        // The friendly-team case is recognized only by comparing the server's status key string.
        boolean ownedByFriendlyTeam = "factionwar.gui.territory.status.owned_by_friendly_team".equals(this.statusKey);
        // Outcomes: unclaimed shows claim, enabled per canClaim, and hides war; friendly-owned
        // shows claim but forces it disabled; owned by others hides claim and shows war, enabled
        // per canDeclareWar.
        this.claimButton.visible = !this.claimed || ownedByFriendlyTeam;
        this.warButton.visible = this.claimed && !ownedByFriendlyTeam;
        this.claimButton.active = canClaim;
        if (ownedByFriendlyTeam) {
            this.claimButton.active = false;
        }
        this.warButton.active = canDeclareWar;
    }

    private void requestLatestData() {
        // The status resets to loading to show the request is pending; the other fields keep their
        // old values until the reply is applied.
        this.statusKey = "factionwar.gui.territory.status.loading";
        PacketDistributor.sendToServer(RequestTerritoryScreenDataPayload.INSTANCE);
    }

    private String getTerritoryTypeKey() {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so keys still match
        // under rules such as Turkish casing.
        return "factionwar.territory.type." + this.territoryType.toLowerCase(Locale.ROOT);
    }

    private MutableComponent getOwnerFactionComponent() {
        if (this.ownerFactionKey == null || this.ownerFactionKey.isBlank()) {
            return Component.translatable("factionwar.common.none");
        }
        // The faction key itself is used as the translation key.
        return Component.translatable(this.ownerFactionKey);
    }

    private MutableComponent getWarSummaryComponent() {
        if (!this.warActive) {
            return Component.translatable("factionwar.gui.territory.war.none");
        }
        // The arguments are attacker team, defender team and defense hour, in that order, and the
        // translation places them by position.
        return Component.translatable(
                "factionwar.gui.territory.war.active",
                this.warAttackerTeam,
                this.warDefenderTeam,
                this.warDefenseHour
        );
    }
}
