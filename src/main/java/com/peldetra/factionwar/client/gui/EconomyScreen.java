/*
 * Client screen for sending money to another player and for browsing and acting on auction
 * listings, split into a transfer tab and an auction tab. Its data (balance, online player names
 * and auction entries) comes from the server: init and the refresh button send a request, and
 * applyServerState stores the reply, clamps the current page and rebuilds the widgets.
 * rebuildScreen discards and recreates the widgets whenever the tab, page or data changes, while
 * render draws the text for the same tab and page from the stored fields each frame. Actions check
 * only the number format locally and send a payload, leaving the status at processing until the
 * next applied state.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.BuyAuctionListingPayload;
import com.peldetra.factionwar.network.CancelAuctionListingPayload;
import com.peldetra.factionwar.network.CreateAuctionListingPayload;
import com.peldetra.factionwar.network.EconomyScreenDataPayload;
import com.peldetra.factionwar.network.RequestEconomyScreenDataPayload;
import com.peldetra.factionwar.network.TransferMoneyPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class EconomyScreen extends Screen {
    /**
     * Each auction page shows this many rows. Rows are AUCTION_ROW_HEIGHT pixels apart from panelY
     * + 116, so the 14-pixel buttons of 4 rows end at the page buttons at panelY + 178.
     */
    private static final int LISTINGS_PER_PAGE = 4;
    /**
     * Vertical step between auction rows; the 14-pixel row buttons leave a 2-pixel gap, and each
     * row's background fill spans y - 2 to y + 13, 15 of the 16 pixels.
     */
    private static final int AUCTION_ROW_HEIGHT = 16;

    /**
     * Row buttons for the page currently shown; cleared alongside clearWidgets on every rebuild so
     * it never holds buttons from another page or tab.
     */
    private final List<Button> buyButtons = new ArrayList<>();
    private List<String> onlinePlayers = List.of();
    private List<EconomyScreenDataPayload.AuctionEntry> auctionEntries = List.of();
    /**
     * The edit boxes are recreated on each rebuild, so typed text is lost whenever the tab, page
     * or server data changes.
     */
    private EditBox targetBox;
    private EditBox transferAmountBox;
    private EditBox auctionPriceBox;
    private Button transferTabButton;
    private Button auctionTabButton;
    private Button prevPageButton;
    private Button nextPageButton;
    private Tab currentTab = Tab.TRANSFER;
    private int balance;
    /**
     * Zero-based page index into auctionEntries; applyServerState clamps it down when the list
     * shrinks, and the page buttons keep it between 0 and the last page.
     */
    private int page;
    /**
     * Translation key for the status line, resolved in render.
     */
    private String localStatus = "factionwar.money.gui.status.loading";

    public EconomyScreen() {
        super(Component.translatable("factionwar.money.gui.title"));
    }

    @Override
    protected void init() {
        // init also runs after a window resize, so each resize rebuilds the widgets and asks the
        // server for fresh data again.
        super.init();
        this.rebuildScreen();
        this.requestLatestData();
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // P closes the screen unless a text box has focus, so a "p" can still be typed into it.
        if (keyCode == GLFW.GLFW_KEY_P && !(this.getFocused() instanceof EditBox)) {
            this.onClose();
            return true;
        }

        // The default handling runs first, then each edit box in turn; a box that is still null
        // because its tab was never built is skipped.
        return super.keyPressed(keyCode, scanCode, modifiers)
                || (this.targetBox != null && this.targetBox.keyPressed(keyCode, scanCode, modifiers))
                || (this.transferAmountBox != null && this.transferAmountBox.keyPressed(keyCode, scanCode, modifiers))
                || (this.auctionPriceBox != null && this.auctionPriceBox.keyPressed(keyCode, scanCode, modifiers));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return super.charTyped(codePoint, modifiers)
                || (this.targetBox != null && this.targetBox.charTyped(codePoint, modifiers))
                || (this.transferAmountBox != null && this.transferAmountBox.charTyped(codePoint, modifiers))
                || (this.auctionPriceBox != null && this.auctionPriceBox.charTyped(codePoint, modifiers));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Panel size and position are repeated in rebuildScreen; the drawn text and the widgets
        // only line up while both use 320x220.
        int panelWidth = 320;
        int panelHeight = 220;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC12141A);
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFFE4B363);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFFE4B363);
        guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFE4B363);
        guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFFE4B363);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFFFFFF);
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.money.gui.balance", this.balance),
                panelX + 16,
                panelY + 34,
                0xE0E0E0
        );

        // This must pick the same tab that rebuildScreen built widgets for; currentTab only
        // changes together with a rebuild, so the two stay in step.
        if (this.currentTab == Tab.TRANSFER) {
            this.renderTransferTab(guiGraphics, panelX, panelY);
        } else {
            this.renderAuctionTab(guiGraphics, panelX, panelY);
        }

        guiGraphics.drawCenteredString(this.font, Component.translatable(this.localStatus).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + 204, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Empty so that the background pass super.render runs before the widgets does not cover the
     * panel drawn earlier in render.
     */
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
     * Replaces all client-side data with the server's copy; List.copyOf rejects null elements, so
     * the payload lists must not contain nulls.
     */
    public void applyServerState(EconomyScreenDataPayload payload) {
        this.balance = payload.balance();
        this.onlinePlayers = List.copyOf(payload.onlinePlayers());
        this.auctionEntries = List.copyOf(payload.auctionEntries());
        // Last valid page index: with 9 entries (9 - 1) / 4 = 2, so pages 0..2; with 0 entries
        // integer division gives -1 / 4 = 0 and Math.max keeps it at 0. A page past the end, such
        // as 3 after listings disappear, drops to the last page instead of showing an empty one.
        int maxPage = Math.max(0, (this.auctionEntries.size() - 1) / LISTINGS_PER_PAGE);
        if (this.page > maxPage) {
            this.page = maxPage;
        }
        // Any earlier processing or loading status is replaced by ready as soon as new data is
        // applied.
        this.localStatus = "factionwar.money.gui.status.ready";
        // The rebuild makes the row buttons match the new entries; the old buttons captured the
        // previous entries.
        this.rebuildScreen();
    }

    private void rebuildScreen() {
        // Every widget is removed and rebuilt from scratch, which is how tab, page and data
        // changes take effect.
        this.clearWidgets();
        this.buyButtons.clear();

        int panelWidth = 320;
        int panelHeight = 220;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;

        // Tab buttons only change currentTab and rebuild; switching tabs requests no new data.
        this.transferTabButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.money.gui.tab.transfer"), button -> {
            this.currentTab = Tab.TRANSFER;
            this.rebuildScreen();
        }).bounds(panelX + 16, panelY + 54, 92, 20).build());
        this.auctionTabButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.money.gui.tab.auction"), button -> {
            this.currentTab = Tab.AUCTION;
            this.rebuildScreen();
        }).bounds(panelX + 112, panelY + 54, 92, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> this.requestLatestData())
                .bounds(panelX + 208, panelY + 54, 96, 20)
                .build());

        // The button of the active tab is disabled so it cannot be pressed again.
        this.transferTabButton.active = this.currentTab != Tab.TRANSFER;
        this.auctionTabButton.active = this.currentTab != Tab.AUCTION;

        if (this.currentTab == Tab.TRANSFER) {
            this.buildTransferWidgets(panelX, panelY);
        } else {
            this.buildAuctionWidgets(panelX, panelY);
        }
    }

    private void buildTransferWidgets(int panelX, int panelY) {
        this.targetBox = this.addRenderableWidget(new EditBox(this.font, panelX + 16, panelY + 92, 140, 18, Component.translatable("factionwar.money.gui.target")));
        this.targetBox.setHint(Component.translatable("factionwar.money.gui.target"));

        this.transferAmountBox = this.addRenderableWidget(new EditBox(this.font, panelX + 164, panelY + 92, 60, 18, Component.translatable("factionwar.money.gui.amount")));
        this.transferAmountBox.setHint(Component.translatable("factionwar.money.gui.amount"));

        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.money.gui.send"), button -> this.sendTransfer())
                .bounds(panelX + 232, panelY + 92, 72, 18)
                .build());
    }

    private void buildAuctionWidgets(int panelX, int panelY) {
        this.auctionPriceBox = this.addRenderableWidget(new EditBox(this.font, panelX + 16, panelY + 92, 96, 18, Component.translatable("factionwar.money.gui.amount")));
        this.auctionPriceBox.setHint(Component.translatable("factionwar.money.gui.amount"));

        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.money.gui.auction.create"), button -> this.createAuctionListing())
                .bounds(panelX + 120, panelY + 92, 184, 18)
                .build());

        // The page checks in both lambdas keep page in range on their own, apart from the active
        // flags set at the end of this method.
        this.prevPageButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (this.page > 0) {
                this.page--;
                this.rebuildScreen();
            }
        }).bounds(panelX + 224, panelY + 178, 36, 18).build());

        this.nextPageButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            int lastPage = Math.max(0, (this.auctionEntries.size() - 1) / LISTINGS_PER_PAGE);
            if (this.page < lastPage) {
                this.page++;
                this.rebuildScreen();
            }
        }).bounds(panelX + 268, panelY + 178, 36, 18).build());

        // Entries start..end-1 belong to the current page; with 9 entries page 2 gives start 8 and
        // end min(9, 12) = 9, so one row.
        int start = this.page * LISTINGS_PER_PAGE;
        int end = Math.min(this.auctionEntries.size(), start + LISTINGS_PER_PAGE);
        for (int index = start; index < end; index++) {
            EconomyScreenDataPayload.AuctionEntry entry = this.auctionEntries.get(index);
            int row = index - start;
            // The viewer's own listings get a cancel label and others a buy label; the lambda
            // captures this entry, so a click acts on its id as of this rebuild.
            Component buttonLabel = entry.ownedByViewer()
                    ? Component.translatable("factionwar.auction.house.cancel_button")
                    : Component.translatable("factionwar.money.gui.auction.buy");
            Button buyButton = this.addRenderableWidget(Button.builder(buttonLabel, button -> this.handleListingAction(entry))
                    .bounds(panelX + 232, panelY + 116 + row * AUCTION_ROW_HEIGHT, 72, 14)
                    .build());
            this.buyButtons.add(buyButton);
        }

        // Same last-page formula as applyServerState and the next button; the three must stay in
        // step.
        int maxPage = Math.max(0, (this.auctionEntries.size() - 1) / LISTINGS_PER_PAGE);
        this.prevPageButton.active = this.page > 0;
        this.nextPageButton.active = this.page < maxPage;
    }

    private void renderTransferTab(GuiGraphics guiGraphics, int panelX, int panelY) {
        guiGraphics.drawString(this.font, Component.translatable("factionwar.money.gui.transfer_help"), panelX + 16, panelY + 80, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.money.gui.online_players"), panelX + 16, panelY + 124, 0xE0E0E0);
        // At most six names are listed, 12 pixels apart from panelY + 138, so the last one sits at
        // panelY + 198, just above the status line at panelY + 204.
        for (int i = 0; i < Math.min(6, this.onlinePlayers.size()); i++) {
            guiGraphics.drawString(this.font, "- " + this.onlinePlayers.get(i), panelX + 24, panelY + 138 + i * 12, 0xBFC7D5);
        }
    }

    private void renderAuctionTab(GuiGraphics guiGraphics, int panelX, int panelY) {
        guiGraphics.drawString(this.font, Component.translatable("factionwar.money.gui.auction_help"), panelX + 16, panelY + 80, 0xE0E0E0);

        // Uses the same start and end as buildAuctionWidgets so each drawn row lines up with its
        // button.
        int start = this.page * LISTINGS_PER_PAGE;
        int end = Math.min(this.auctionEntries.size(), start + LISTINGS_PER_PAGE);
        // Only happens with no entries, since applyServerState's clamp stops a non-empty list from
        // leaving page past its end.
        if (start >= end) {
            guiGraphics.drawString(this.font, Component.translatable("factionwar.money.gui.auction.empty"), panelX + 16, panelY + 134, 0xBFC7D5);
        }

        for (int index = start; index < end; index++) {
            EconomyScreenDataPayload.AuctionEntry entry = this.auctionEntries.get(index);
            int row = index - start;
            int y = panelY + 116 + row * AUCTION_ROW_HEIGHT;
            guiGraphics.fill(panelX + 14, y - 2, panelX + 220, y + 13, 0x44222733);
            guiGraphics.drawString(this.font, "#" + entry.id(), panelX + 16, y, 0xE4B363);
            // Names longer than 13 characters are cut to 10 plus "...", which keeps the text clear
            // of the price at panelX + 176.
            guiGraphics.drawString(this.font, trim(this.displayName(entry), 13) + " x" + entry.itemCount(), panelX + 46, y, 0xE0E0E0);
            guiGraphics.drawString(this.font, entry.price() + "W", panelX + 176, y, 0xA5E17A);
            // The self tag goes on a second line at y + 8, still inside the row background that
            // ends at y + 13.
            guiGraphics.drawString(this.font, entry.ownedByViewer() ? Component.translatable("factionwar.auction.house.self_tag") : Component.empty(), panelX + 46, y + 8, 0xF3D277);
        }

        // Shows a one-based page number and the page count rounded up: 9 entries give (9 + 3) / 4
        // = 3 pages, and no entries would give 0, so Math.max shows 1.
        guiGraphics.drawString(this.font,
                Component.translatable("factionwar.money.gui.page", this.page + 1, Math.max(1, (this.auctionEntries.size() + LISTINGS_PER_PAGE - 1) / LISTINGS_PER_PAGE)),
                panelX + 146,
                panelY + 182,
                0xBFC7D5
        );
    }

    private void requestLatestData() {
        // The status stays at loading until applyServerState sets it to ready.
        this.localStatus = "factionwar.money.gui.status.loading";
        PacketDistributor.sendToServer(RequestEconomyScreenDataPayload.INSTANCE);
    }

    private void sendTransfer() {
        // Only the format is checked here: a blank name or an amount that is not a positive int is
        // rejected locally, and anything else is sent as typed.
        String targetName = this.targetBox.getValue().trim();
        int amount = parsePositiveInt(this.transferAmountBox.getValue());
        if (targetName.isEmpty() || amount <= 0) {
            this.localStatus = "factionwar.money.gui.status.invalid_input";
            return;
        }

        this.localStatus = "factionwar.money.gui.status.processing";
        // The screen is not rebuilt here, so the status reads processing until the next
        // applyServerState.
        PacketDistributor.sendToServer(new TransferMoneyPayload(targetName, amount));
    }

    private void createAuctionListing() {
        // The payload carries only the price, so which item gets listed is not chosen on this
        // screen.
        int price = parsePositiveInt(this.auctionPriceBox.getValue());
        if (price <= 0) {
            this.localStatus = "factionwar.money.gui.status.invalid_input";
            return;
        }

        this.localStatus = "factionwar.money.gui.status.processing";
        PacketDistributor.sendToServer(new CreateAuctionListingPayload(price));
    }

    private void buyListing(int listingId) {
        this.localStatus = "factionwar.money.gui.status.processing";
        PacketDistributor.sendToServer(new BuyAuctionListingPayload(listingId));
    }

    private void cancelListing(int listingId) {
        this.localStatus = "factionwar.money.gui.status.processing";
        PacketDistributor.sendToServer(new CancelAuctionListingPayload(listingId));
    }

    /**
     * Routes a row click by ownership: the viewer's own listings are cancelled, and anyone else's
     * are bought.
     */
    private void handleListingAction(EconomyScreenDataPayload.AuctionEntry entry) {
        if (entry.ownedByViewer()) {
            this.cancelListing(entry.id());
        } else {
            this.buyListing(entry.id());
        }
    }

    /**
     * Returns any parsed int, including zero and negatives, which callers reject with <= 0; blank,
     * non-numeric or out-of-range text becomes -1.
     */
    private static int parsePositiveInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Cuts over-long text to maxLength characters including the "..." suffix, so "Enchanted Golden
     * Apple" with 13 becomes "Enchanted ..."; Math.max avoids a negative index when maxLength is
     * below 3, leaving just "...".
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private String displayName(EconomyScreenDataPayload.AuctionEntry entry) {
        // A blank custom name counts as none, so the item's translation key is resolved on the
        // client instead.
        if (!entry.customItemName().isBlank()) {
            return entry.customItemName();
        }

        return Component.translatable(entry.itemTranslationKey()).getString();
    }

    private enum Tab {
        TRANSFER,
        AUCTION
    }
}
