/*
 * Client screen that lists auction entries sent by the server and lets the player filter, sort,
 * page through them, and buy or cancel them. Opening the screen builds its widgets and sends a
 * data request. The reply comes in through applyServerState, which stores the entries, recomputes
 * filteredEntries and rebuilds every widget. Each view, search, category or sort change resets the
 * page, refilters and rebuilds, because the per-row buttons come from the current page of
 * filteredEntries. render reads the same list and page, so the drawn rows line up with those
 * buttons.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.economy.AuctionMarket;
import com.peldetra.factionwar.network.BuyAuctionListingPayload;
import com.peldetra.factionwar.network.CancelAuctionListingPayload;
import com.peldetra.factionwar.network.EconomyScreenDataPayload;
import com.peldetra.factionwar.network.RequestEconomyScreenDataPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class AuctionHouseScreen extends Screen {
    /**
     * Used by rebuildScreen to place row buttons and by renderListings to draw row text, so both
     * show the same slice of filteredEntries.
     */
    private static final int LISTINGS_PER_PAGE = 5;
    /**
     * The panel is centred with (screen size - panel size) / 2, and every widget and drawing
     * offset is relative to that corner.
     */
    private static final int PANEL_WIDTH = 560;
    private static final int PANEL_HEIGHT = 344;
    private static final int LISTING_ROW_HEIGHT = 34;

    /**
     * Holds only the per-row buy/cancel buttons; it is cleared on each rebuild together with
     * clearWidgets so no stale row buttons remain.
     */
    private final List<Button> actionButtons = new ArrayList<>();
    /**
     * The unfiltered copy of the last server payload; filteredEntries is always derived from it by
     * applyFilters and is what every page calculation uses.
     */
    private List<EconomyScreenDataPayload.AuctionEntry> allEntries = List.of();
    private List<EconomyScreenDataPayload.AuctionEntry> filteredEntries = List.of();

    private EditBox searchBox;
    private Button allListingsButton;
    private Button myListingsButton;
    private Button categoryButton;
    private Button sortButton;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * balance and market keep their defaults until the first server reply arrives.
     */
    private int balance;
    /**
     * Zero-based page index; applyFilters clamps it to the last page that exists.
     */
    private int page;
    private AuctionMarket market = AuctionMarket.NEUTRAL_ZONE;
    private ViewMode viewMode = ViewMode.ALL;
    private Category category = Category.ALL;
    private SortMode sortMode = SortMode.PRICE_ASC;
    /**
     * Holds a translation key rather than display text; render resolves it each frame.
     */
    private String localStatus = "factionwar.auction.house.status.loading";

    public AuctionHouseScreen() {
        super(Component.translatable("factionwar.auction.house.title"));
    }

    @Override
    protected void init() {
        super.init();
        this.rebuildScreen();
        if (this.searchBox != null) {
            this.setInitialFocus(this.searchBox);
            this.searchBox.setFocused(true);
        }
        this.requestLatestData();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Checked before the search box, so the left bracket closes the screen even while the box
        // has focus.
        if (keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) {
            this.onClose();
            return true;
        }

        // The search box sees keys before the default handling, so any key the box consumes never
        // reaches the screen's own navigation.
        if (this.searchBox != null && this.searchBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.searchBox != null && this.searchBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; afterwards focus follows the pointer, so clicking anywhere
        // outside the box takes focus away from it.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (this.searchBox != null) {
            boolean focused = this.searchBox.isMouseOver(mouseX, mouseY);
            this.searchBox.setFocused(focused);
            if (focused) {
                this.setFocused(this.searchBox);
            }
        }
        return handled;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        // A translucent body is drawn first, then four 1-pixel gold edges on top of it.
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xD012141A);
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFFF2C66D);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, 0xFFF2C66D);
        guiGraphics.fill(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFFF2C66D);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFFF2C66D);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.money.gui.balance", this.balance), panelX + 16, panelY + 28, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.market", this.market.getDisplayName()), panelX + 16, panelY + 52, 0xE0E0E0);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.tax", this.market.listingTaxPercent()), panelX + 16, panelY + 66, 0xE4B363);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.search"), panelX + 16, panelY + 100, 0xE0E0E0);
        guiGraphics.drawString(this.font, this.viewMode.resultsLabel(this.filteredEntries.size()), panelX + 16, panelY + 130, 0xBFC7D5);
        guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.own_listing_hint"), panelX + 236, panelY + 130, 0xD8C98B);
        // Thin divider 58 pixels above the panel's bottom edge.
        guiGraphics.fill(panelX + 12, panelY + PANEL_HEIGHT - 58, panelX + PANEL_WIDTH - 12, panelY + PANEL_HEIGHT - 57, 0x55F2C66D);

        // Listings are drawn before super.render so that the widgets, including the row buttons,
        // paint over the row fills.
        this.renderListings(guiGraphics, panelX, panelY);
        guiGraphics.drawCenteredString(this.font, Component.translatable(this.localStatus).withStyle(ChatFormatting.GOLD), this.width / 2, panelY + PANEL_HEIGHT - 24, 0xFFD966);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public void applyServerState(EconomyScreenDataPayload payload) {
        this.balance = payload.balance();
        // valueOf throws IllegalArgumentException if the id does not match an AuctionMarket
        // constant name exactly.
        this.market = AuctionMarket.valueOf(payload.marketId());
        this.allEntries = List.copyOf(payload.auctionEntries());
        this.localStatus = "factionwar.auction.house.status.ready";
        // Filtering must run before the rebuild, because rebuildScreen creates row buttons from
        // filteredEntries.
        this.applyFilters(false);
        this.rebuildScreen();
    }

    private void rebuildScreen() {
        // The old EditBox is thrown away by clearWidgets, so its text is read first and copied
        // into the new box.
        String currentSearch = this.searchBox != null ? this.searchBox.getValue() : "";
        this.clearWidgets();
        this.actionButtons.clear();

        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.auction.house.register_button"), button -> this.openListingScreen())
            .bounds(panelX + 432, panelY + 48, 112, 20)
            .build());

        this.addRenderableWidget(Button.builder(Component.translatable("factionwar.gui.territory.refresh_button"), button -> this.requestLatestData())
            .bounds(panelX + 432, panelY + 18, 112, 20)
            .build());

        this.allListingsButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.auction.house.view_all"), button -> {
            this.viewMode = ViewMode.ALL;
            this.page = 0;
            this.applyFilters(true);
            this.rebuildScreen();
        }).bounds(panelX + 16, panelY + 76, 94, 20).build());

        this.myListingsButton = this.addRenderableWidget(Button.builder(Component.translatable("factionwar.auction.house.view_mine"), button -> {
            this.viewMode = ViewMode.MINE;
            this.page = 0;
            this.applyFilters(true);
            this.rebuildScreen();
        }).bounds(panelX + 116, panelY + 76, 94, 20).build());
        // The button for the mode already shown is disabled, which marks it as the current
        // selection.
        this.allListingsButton.active = this.viewMode != ViewMode.ALL;
        this.myListingsButton.active = this.viewMode != ViewMode.MINE;

        this.searchBox = this.addRenderableWidget(new EditBox(this.font, panelX + 64, panelY + 96, 220, 20, Component.translatable("factionwar.auction.house.search")));
        this.searchBox.setHint(Component.translatable("factionwar.auction.house.search_hint"));
        // The value is set before the responder is attached, because setting it afterwards would
        // run the responder, which rebuilds the screen again and again.
        this.searchBox.setValue(currentSearch);
        this.searchBox.setResponder(value -> {
            this.page = 0;
            this.applyFilters(true);
            this.rebuildScreen();
        });
        this.setInitialFocus(this.searchBox);

        this.categoryButton = this.addRenderableWidget(Button.builder(this.category.label(), button -> {
            this.category = this.category.next();
            this.page = 0;
            this.applyFilters(true);
            this.rebuildScreen();
        }).bounds(panelX + 292, panelY + 96, 110, 20).build());

        this.sortButton = this.addRenderableWidget(Button.builder(this.sortMode.label(), button -> {
            this.sortMode = this.sortMode.next();
            this.page = 0;
            this.applyFilters(true);
            this.rebuildScreen();
        }).bounds(panelX + 408, panelY + 96, 136, 20).build());

        this.prevPageButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (this.page > 0) {
                this.page--;
                this.rebuildScreen();
            }
        }).bounds(panelX + 364, panelY + 296, 44, 20).build());

        this.nextPageButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            // Highest page index: 11 entries give (11 - 1) / 5 = 2. With 0 entries, (-1) / 5
            // truncates to 0 in Java, and Math.max keeps it at 0.
            int maxPage = Math.max(0, (this.filteredEntries.size() - 1) / LISTINGS_PER_PAGE);
            if (this.page < maxPage) {
                this.page++;
                this.rebuildScreen();
            }
        }).bounds(panelX + 414, panelY + 296, 44, 20).build());

        // Only the current page gets buttons; page 2 of 11 entries gives start 10 and end min(11,
        // 15) = 11, so one row.
        int start = this.page * LISTINGS_PER_PAGE;
        int end = Math.min(this.filteredEntries.size(), start + LISTINGS_PER_PAGE);
        for (int index = start; index < end; index++) {
            EconomyScreenDataPayload.AuctionEntry entry = this.filteredEntries.get(index);
            int row = index - start;
            Component buttonLabel = entry.ownedByViewer()
                ? Component.translatable("factionwar.auction.house.cancel_button")
                : Component.translatable("factionwar.money.gui.auction.buy");
            // The lambda captures the entry object rather than its index, so a click acts on the
            // listing shown when the buttons were built.
            Button actionButton = this.addRenderableWidget(Button.builder(buttonLabel, button -> this.handleListingAction(entry))
                .bounds(panelX + 468, panelY + 146 + row * LISTING_ROW_HEIGHT, 76, 20)
                .build());
            this.actionButtons.add(actionButton);
        }

        this.updatePageButtons();
    }

    private void renderListings(GuiGraphics guiGraphics, int panelX, int panelY) {
        int start = this.page * LISTINGS_PER_PAGE;
        int end = Math.min(this.filteredEntries.size(), start + LISTINGS_PER_PAGE);

        // start >= end only when the filtered list is empty, because applyFilters clamps the page.
        if (start >= end) {
            guiGraphics.drawString(this.font, this.viewMode.emptyLabel(), panelX + 20, panelY + 168, 0xBFC7D5);
        }

        for (int index = start; index < end; index++) {
            EconomyScreenDataPayload.AuctionEntry entry = this.filteredEntries.get(index);
            int row = index - start;
            int y = panelY + 160 + row * LISTING_ROW_HEIGHT;

            guiGraphics.fill(panelX + 14, y - 8, panelX + PANEL_WIDTH - 14, y + 22, 0x55222733);
            guiGraphics.drawString(this.font, '#' + String.valueOf(entry.id()), panelX + 22, y - 1, 0xF2C66D);
            // Names longer than 28 characters are shortened by trim so the text stays left of the
            // price column.
            guiGraphics.drawString(this.font, trim(this.displayName(entry), 28) + " x" + entry.itemCount(), panelX + 74, y - 1, 0xE0E0E0);
            Component sellerLine = entry.ownedByViewer()
                ? Component.translatable("factionwar.auction.house.seller_self", entry.sellerName())
                : Component.translatable("factionwar.auction.house.seller", entry.sellerName());
            guiGraphics.drawString(this.font, sellerLine, panelX + 74, y + 11, entry.ownedByViewer() ? 0xF3D277 : 0x8FB9FF);

            guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.price", entry.price()), panelX + 328, y - 1, 0xA5E17A);
            guiGraphics.drawString(this.font, Component.translatable("factionwar.auction.house.time_left", formatRemainingTime(entry.expiresAtMillis())), panelX + 328, y + 11, 0xBFC7D5);
        }

        // Total page count, rounded up with at least 1: 11 entries give (11 + 4) / 5 = 3, and 0
        // entries give 1, so an empty list reads as page 1 of 1.
        int maxPage = Math.max(1, (this.filteredEntries.size() + LISTINGS_PER_PAGE - 1) / LISTINGS_PER_PAGE);
        guiGraphics.drawCenteredString(this.font, Component.translatable("factionwar.money.gui.page", this.page + 1, maxPage), panelX + PANEL_WIDTH / 2, panelY + 300, 0xBFC7D5);
    }

    private void requestLatestData() {
        // The status stays at this key until applyServerState sets it to ready.
        this.localStatus = "factionwar.auction.house.status.loading";
        PacketDistributor.sendToServer(RequestEconomyScreenDataPayload.INSTANCE);
    }

    private void buyListing(int listingId) {
        // Buying and cancelling share the processing status; only a later applyServerState resets
        // it.
        this.localStatus = "factionwar.auction.house.status.processing";
        PacketDistributor.sendToServer(new BuyAuctionListingPayload(listingId));
    }

    private void cancelListing(int listingId) {
        this.localStatus = "factionwar.auction.house.status.processing";
        PacketDistributor.sendToServer(new CancelAuctionListingPayload(listingId));
    }

    private void handleListingAction(EconomyScreenDataPayload.AuctionEntry entry) {
        // Uses the same ownedByViewer test that chose the button label, so a Cancel button always
        // cancels and a Buy button always buys.
        if (entry.ownedByViewer()) {
            this.cancelListing(entry.id());
            return;
        }

        this.buyListing(entry.id());
    }

    private void applyFilters(boolean preserveSearchBoxValue) {
        String searchValue = "";
        if (preserveSearchBoxValue && this.searchBox != null) {
            // The query is trimmed and lowercased with Locale.ROOT, and every searched field is
            // lowercased the same way, so matching ignores case and surrounding spaces.
            searchValue = this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        } else if (this.searchBox != null) {
            searchValue = this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        }
        String query = searchValue;

        Comparator<EconomyScreenDataPayload.AuctionEntry> comparator = this.sortMode.comparator();
        // Steps run in this order: keep only the viewer's own listings in MINE mode, match the
        // query as a substring of the display name, translation key, item id or seller, apply the
        // category, then sort. An empty query matches every entry.
        this.filteredEntries = this.allEntries.stream()
            .filter(entry -> this.viewMode == ViewMode.ALL || entry.ownedByViewer())
            .filter(entry -> query.isEmpty()
                || this.displayName(entry).toLowerCase(Locale.ROOT).contains(query)
                || entry.itemTranslationKey().toLowerCase(Locale.ROOT).contains(query)
                || entry.itemId().toLowerCase(Locale.ROOT).contains(query)
                || entry.sellerName().toLowerCase(Locale.ROOT).contains(query))
            .filter(entry -> this.category == Category.ALL || categoryOf(entry) == this.category)
            .sorted(comparator)
            .toList();

        // If a new filter shrinks the list, the page is pulled back; going from page 2 to 3
        // results gives maxPage 0, so the page becomes 0.
        int maxPage = Math.max(0, (this.filteredEntries.size() - 1) / LISTINGS_PER_PAGE);
        if (this.page > maxPage) {
            this.page = maxPage;
        }
    }

    private void updatePageButtons() {
        if (this.prevPageButton == null || this.nextPageButton == null) {
            return;
        }

        int maxPage = Math.max(0, (this.filteredEntries.size() - 1) / LISTINGS_PER_PAGE);
        // The buttons are only disabled here; their handlers check the bounds again on their own.
        this.prevPageButton.active = this.page > 0;
        this.nextPageButton.active = this.page < maxPage;
    }

    /**
     * Classifies by substrings of the lowercased item id, and the first group that matches wins in
     * the order weapon, armor, consumable, material. For example, "minecraft:diamond_sword" is
     * WEAPON before "diamond" is ever tested, and "minecraft:pickaxe" is also WEAPON because it
     * contains "axe".
     */
    private static Category categoryOf(EconomyScreenDataPayload.AuctionEntry entry) {
        String itemId = entry.itemId().toLowerCase(Locale.ROOT);
        if (itemId.contains("sword") || itemId.contains("axe") || itemId.contains("bow") || itemId.contains("crossbow") || itemId.contains("trident") || itemId.contains("mace")) {
            return Category.WEAPON;
        }
        if (itemId.contains("helmet") || itemId.contains("chestplate") || itemId.contains("leggings") || itemId.contains("boots") || itemId.contains("shield")) {
            return Category.ARMOR;
        }
        if (itemId.contains("potion") || itemId.contains("food") || itemId.contains("bread") || itemId.contains("beef") || itemId.contains("carrot") || itemId.contains("apple")) {
            return Category.CONSUMABLE;
        }
        if (itemId.contains("ore") || itemId.contains("ingot") || itemId.contains("gem") || itemId.contains("diamond") || itemId.contains("emerald") || itemId.contains("scrap")) {
            return Category.MATERIAL;
        }
        return Category.MISC;
    }

    /**
     * Assumes maxLength is at least 3, otherwise substring throws; with 28, a 30-character name
     * becomes its first 25 characters plus "...", which is 28 characters.
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength - 3) + "...";
    }

    private String displayName(EconomyScreenDataPayload.AuctionEntry entry) {
        // A non-blank custom name wins; otherwise the translation key is resolved on the client,
        // so searches match the localized name the player sees.
        if (!entry.customItemName().isBlank()) {
            return entry.customItemName();
        }
        return Component.translatable(entry.itemTranslationKey()).getString();
    }

    private static String formatRemainingTime(long expiresAtMillis) {
        // Compares the server's expiry timestamp with the local clock; a past expiry is clamped to
        // 0 and shows "0h 0m".
        long remainingMillis = Math.max(0L, expiresAtMillis - System.currentTimeMillis());
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) % 60L;
        // From one day up, minutes are dropped: 26 h 5 min remaining gives hours = 26, so the
        // result is "1d 2h".
        if (hours >= 24L) {
            long days = hours / 24L;
            long remainHours = hours % 24L;
            return days + "d " + remainHours + "h";
        }
        return hours + "h " + minutes + "m";
    }

    public void requestRefresh() {
        // Public entry point for other code to reload the data; it shows the loading status just
        // as init does.
        this.requestLatestData();
    }

    private void openListingScreen() {
        // Passes this screen as the parent, along with the last market and balance received from
        // the server.
        this.minecraft.setScreen(new AuctionListingScreen(this, this.market, this.balance));
    }

    /**
     * Each mode carries two translation keys: one for the result-count line, which takes the size
     * as an argument, and one for the empty-list message.
     */
    private enum ViewMode {
        ALL("factionwar.auction.house.results", "factionwar.auction.house.empty"),
        MINE("factionwar.auction.house.results_mine", "factionwar.auction.house.empty_mine");

        private final String resultsKey;
        private final String emptyKey;

        ViewMode(String resultsKey, String emptyKey) {
            this.resultsKey = resultsKey;
            this.emptyKey = emptyKey;
        }

        public Component resultsLabel(int size) {
            return Component.translatable(this.resultsKey, size);
        }

        public Component emptyLabel() {
            return Component.translatable(this.emptyKey);
        }
    }

    /**
     * ALL sits at ordinal 0 and means no category filter; categoryOf never returns it.
     */
    private enum Category {
        ALL("factionwar.auction.house.filter.all", "ALL"),
        WEAPON("factionwar.auction.house.filter.weapon", "WPN"),
        ARMOR("factionwar.auction.house.filter.armor", "ARM"),
        CONSUMABLE("factionwar.auction.house.filter.consumable", "CON"),
        MATERIAL("factionwar.auction.house.filter.material", "MAT"),
        MISC("factionwar.auction.house.filter.misc", "ETC");

        private final String translationKey;
        private final String shortLabel;

        Category(String translationKey, String shortLabel) {
            this.translationKey = translationKey;
            this.shortLabel = shortLabel;
        }

        public Component label() {
            return Component.translatable(this.translationKey);
        }

        public String shortLabel() {
            return shortLabel;
        }

        public Category next() {
            Category[] values = Category.values();
            // Wraps around at the end: MISC has ordinal 5, so (5 + 1) % 6 = 0 gives ALL.
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    private enum SortMode {
        /**
         * Ties on price are broken by the translation key, ignoring case, which keeps the order
         * the same across rebuilds.
         */
        PRICE_ASC("factionwar.auction.house.sort.price_asc", Comparator.comparingInt(EconomyScreenDataPayload.AuctionEntry::price)
            .thenComparing(EconomyScreenDataPayload.AuctionEntry::itemTranslationKey, String.CASE_INSENSITIVE_ORDER)),
        /**
         * reversed() applies only to the price comparator because it comes before thenComparing,
         * so equal prices are still ordered A to Z by key.
         */
        PRICE_DESC("factionwar.auction.house.sort.price_desc", Comparator.comparingInt(EconomyScreenDataPayload.AuctionEntry::price).reversed()
            .thenComparing(EconomyScreenDataPayload.AuctionEntry::itemTranslationKey, String.CASE_INSENSITIVE_ORDER)),
        NAME_ASC("factionwar.auction.house.sort.name_asc", Comparator.comparing(EconomyScreenDataPayload.AuctionEntry::itemTranslationKey, String.CASE_INSENSITIVE_ORDER)
            .thenComparingInt(EconomyScreenDataPayload.AuctionEntry::price)),
        /**
         * Orders by descending listing id, so a higher id comes first.
         */
        NEWEST("factionwar.auction.house.sort.newest", Comparator.comparingInt(EconomyScreenDataPayload.AuctionEntry::id).reversed());

        private final String translationKey;
        private final Comparator<EconomyScreenDataPayload.AuctionEntry> comparator;

        SortMode(String translationKey, Comparator<EconomyScreenDataPayload.AuctionEntry> comparator) {
            this.translationKey = translationKey;
            this.comparator = comparator;
        }

        public Component label() {
            return Component.translatable(this.translationKey);
        }

        public Comparator<EconomyScreenDataPayload.AuctionEntry> comparator() {
            return comparator;
        }

        public SortMode next() {
            SortMode[] values = SortMode.values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }
}
