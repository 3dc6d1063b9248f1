/*
 * Draws a client-side, non-pausing map panel of the faction war territory grid. It shows safe-zone
 * columns at both edges, the neutral hub, faction claims, blinking war cells and the local
 * player's position. On init it sends a request to the server and shows a loading status; the
 * reply is handed to applyServerState, which rebuilds the claim cache keyed by packed grid
 * coordinates and sets the status to ready. Each frame, render recomputes the layout from the
 * window size and paints the panel, then the map in layers, the legend and the status. Screen
 * draws the buttons last so they stay on top.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.RequestWorldMapPayload;
import com.peldetra.factionwar.network.WorldMapPayload;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class WorldMapScreen extends Screen implements WorldMapPayloadConsumer {
    private static final int PANEL_WIDTH = 364;
    private static final int PANEL_HEIGHT = 332;
    private static final int MAP_MARGIN_X = 18;
    private static final int MAP_TOP = 30;
    private static final int MAP_BOTTOM_RESERVED = 74;
    private static final int GRID_COLUMNS = 20;
    private static final int GRID_ROWS = 20;
    private static final int SAFE_ZONE_COLUMNS = 4;
    /**
     * Cache of the latest server claims, keyed by territoryKey over claim grid coordinates, which
     * do not include the safe-zone column offset. resolveCellVisual reads it for every cell each
     * frame, and applyServerState replaces it wholesale.
     */
    private final Map<Long, WorldMapPayload.ClaimEntry> claimsByTerritory = new HashMap<>();

    /**
     * Translation key drawn under the legend; requestLatestData sets it to loading and
     * applyServerState sets it to ready.
     */
    private String statusKey = "factionwar.map.status.loading";

    public WorldMapScreen() {
        super(Component.translatable("factionwar.map.title"));
    }

    @Override
    protected void init() {
        super.init();
        // Centers the fixed 364x332 panel; render repeats the same arithmetic so the buttons and
        // the drawing line up.
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;

        this.addRenderableWidget(
                Button.builder(
                                Component.translatable("factionwar.gui.territory.refresh_button"),
                                button -> requestLatestData()
                        )
                        .bounds(panelX + MAP_MARGIN_X, panelY + PANEL_HEIGHT - 24, 90, 18)
                        .build()
        );

        this.addRenderableWidget(
                Button.builder(
                                Component.translatable("factionwar.gui.cancel"),
                                button -> this.onClose()
                        )
                        .bounds(panelX + PANEL_WIDTH - 108, panelY + PANEL_HEIGHT - 24, 90, 18)
                        .build()
        );

        // Screen calls init again when the window is resized, so each resize also resets the
        // status to loading and sends a fresh request.
        requestLatestData();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.width - PANEL_WIDTH) / 2;
        int panelY = (this.height - PANEL_HEIGHT) / 2;
        // The layout is rebuilt every frame from the current size rather than stored, so it cannot
        // go stale after a resize.
        MapLayout layout = buildMapLayout(panelX, panelY);

        // The translucent panel body comes first, and the four one-pixel borders are drawn over
        // its edges.
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xD012151B);
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF7CA5D6);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, 0xFF7CA5D6);
        guiGraphics.fill(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF7CA5D6);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF7CA5D6);

        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFFFFFF);

        renderMap(guiGraphics, layout);
        renderLegend(guiGraphics, panelX + MAP_MARGIN_X, panelY + PANEL_HEIGHT - 54);

        guiGraphics.drawCenteredString(
                this.font,
                Component.translatable(this.statusKey).withStyle(ChatFormatting.GOLD),
                this.width / 2,
                panelY + PANEL_HEIGHT - 36,
                0xFFD966
        );

        // Called last so the refresh and close buttons paint over the panel.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Keep world visible behind this screen.
    }

    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        // Keep world visible behind this screen.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the map.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // M closes the screen directly; every other key, Escape included, goes to Screen's default
        // handling.
        if (keyCode == GLFW.GLFW_KEY_M) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void applyServerState(WorldMapPayload payload) {
        // Clearing first means a territory missing from the new payload shows as unclaimed instead
        // of keeping its old owner. A later entry with the same coordinates overwrites an earlier
        // one.
        this.claimsByTerritory.clear();
        for (WorldMapPayload.ClaimEntry claim : payload.claims()) {
            this.claimsByTerritory.put(territoryKey(claim.gridX(), claim.gridZ()), claim);
        }
        this.statusKey = "factionwar.map.status.ready";
    }

    private void renderMap(GuiGraphics guiGraphics, MapLayout layout) {
        guiGraphics.fill(
                layout.mapX(),
                layout.mapY(),
                layout.mapX() + layout.mapSize(),
                layout.mapY() + layout.mapSize(),
                0xFF11161D
        );

        // The call order sets the layering: cell fills first, grid lines over them, and the player
        // marker on top.
        drawGridMap(guiGraphics, layout);
        drawGridLines(guiGraphics, layout);
        drawPlayerMarker(guiGraphics, layout);
    }

    private void drawGridMap(GuiGraphics guiGraphics, MapLayout layout) {
        // Computed once per frame so every war cell blinks in step, switching colour every 320 ms:
        // 0-319 ms on, 320-639 ms off, and so on.
        boolean blinkOn = (System.currentTimeMillis() / 320L) % 2L == 0L;

        for (int column = 0; column < GRID_COLUMNS; column++) {
            for (int row = 0; row < GRID_ROWS; row++) {
                int x1 = layout.mapX() + column * layout.cellSize();
                int y1 = layout.mapY() + row * layout.cellSize();
                int x2 = x1 + layout.cellSize();
                int y2 = y1 + layout.cellSize();

                CellVisual cellVisual = resolveCellVisual(column, row, blinkOn);
                guiGraphics.fill(x1, y1, x2, y2, cellVisual.baseColor());
                // An overlay colour of 0 means no overlay, so ordinary cells skip the second fill.
                if (cellVisual.overlayColor() != 0) {
                    guiGraphics.fill(x1, y1, x2, y2, cellVisual.overlayColor());
                }
            }
        }
    }

    /**
     * Picks a cell's colours by precedence: the SAFE_ZONE_COLUMNS columns at each edge, then the
     * neutral hub, then claim ownership. Only claimed cells get a war overlay, and only the middle
     * 12 columns map to claimable territory.
     */
    private CellVisual resolveCellVisual(int column, int row, boolean blinkOn) {
        if (column < SAFE_ZONE_COLUMNS) {
            return new CellVisual(0xCCB35B4F, 0);
        }
        if (column >= GRID_COLUMNS - SAFE_ZONE_COLUMNS) {
            return new CellVisual(0xCC4F78C6, 0);
        }

        // Shifts a screen column to claim grid X, so column 4 becomes 0 and column 15 becomes 11.
        int claimGridX = column - SAFE_ZONE_COLUMNS;
        TerritoryId territoryId = new TerritoryId(claimGridX, row);
        if (TerritoryMap.territoryIntersectsNeutralHub(territoryId)) {
            return new CellVisual(0xCCB89D58, 0);
        }

        WorldMapPayload.ClaimEntry claim = this.claimsByTerritory.get(territoryKey(claimGridX, row));
        // A missing claim becomes an empty key, so the blank check below covers both the no-claim
        // case and a blank key.
        String factionKey = claim == null ? "" : claim.factionKey();

        // A key ending in ".a.name" gets the first faction's claim colour, and any other non-blank
        // key gets the second. These colours match the claim_a and claim_b legend swatches.
        int baseColor = factionKey.isBlank()
                ? 0xAA31404A
                : factionKey.endsWith(".a.name")
                ? 0xCCFF8170
                : 0xCC5FA1FF;

        int overlayColor = 0;
        // atWar only adds an overlay; the owner's base colour is still painted underneath.
        if (claim != null && claim.atWar()) {
            overlayColor = blinkOn ? 0xD0FFEB3B : 0xA0FF5A36;
        }

        return new CellVisual(baseColor, overlayColor);
    }

    private void drawGridLines(GuiGraphics guiGraphics, MapLayout layout) {
        int gridColor = 0x66FFFFFF;
        // Loops to <= so GRID_COLUMNS + 1 lines are drawn, closing the right edge. With 11 px
        // cells the lines fall at mapX, mapX+11, and so on up to mapX+220.
        for (int column = 0; column <= GRID_COLUMNS; column++) {
            int x = layout.mapX() + column * layout.cellSize();
            guiGraphics.fill(x, layout.mapY(), x + 1, layout.mapY() + layout.mapSize(), gridColor);
        }

        // Horizontal lines span mapSize, which is derived from GRID_COLUMNS, so the grid stays
        // square only while GRID_ROWS equals GRID_COLUMNS.
        for (int row = 0; row <= GRID_ROWS; row++) {
            int y = layout.mapY() + row * layout.cellSize();
            guiGraphics.fill(layout.mapX(), y, layout.mapX() + layout.mapSize(), y + 1, gridColor);
        }
    }

    private void drawPlayerMarker(GuiGraphics guiGraphics, MapLayout layout) {
        // The player can be absent, for example before a world is joined, and then no marker is
        // drawn.
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        // Dividing block coordinates by 16 gives fractional chunk coordinates, so the marker moves
        // smoothly within a chunk instead of jumping a chunk at a time.
        double playerChunkX = this.minecraft.player.getX() / 16.0;
        double playerChunkZ = this.minecraft.player.getZ() / 16.0;
        int markerX = chunkToMapX(playerChunkX, layout);
        int markerY = chunkToMapY(playerChunkZ, layout);

        // A 5x5 white square with a 3x3 dark centre, both centred on the marker point.
        guiGraphics.fill(markerX - 2, markerY - 2, markerX + 3, markerY + 3, 0xFFFFFFFF);
        guiGraphics.fill(markerX - 1, markerY - 1, markerX + 2, markerY + 2, 0xFF101820);
    }

    /**
     * The swatches reuse the colours from resolveCellVisual and the player marker, laid out in two
     * rows 12 px apart with columns 78 px apart.
     */
    private void renderLegend(GuiGraphics guiGraphics, int x, int y) {
        drawLegendItem(guiGraphics, x, y, 0xCCB35B4F, Component.translatable("factionwar.map.legend.safe_a"));
        drawLegendItem(guiGraphics, x + 78, y, 0xCC4F78C6, Component.translatable("factionwar.map.legend.safe_b"));
        drawLegendItem(guiGraphics, x + 156, y, 0xCCB89D58, Component.translatable("factionwar.map.legend.neutral"));
        drawLegendItem(guiGraphics, x + 234, y, 0xAA31404A, Component.translatable("factionwar.map.legend.unclaimed"));

        drawLegendItem(guiGraphics, x, y + 12, 0xCCFF8170, Component.translatable("factionwar.map.legend.claim_a"));
        drawLegendItem(guiGraphics, x + 78, y + 12, 0xCC5FA1FF, Component.translatable("factionwar.map.legend.claim_b"));
        drawLegendItem(guiGraphics, x + 156, y + 12, 0xFFFFFFFF, Component.translatable("factionwar.map.legend.player"));
    }

    private void drawLegendItem(GuiGraphics guiGraphics, int x, int y, int color, Component label) {
        guiGraphics.fill(x, y + 2, x + 8, y + 10, color);
        guiGraphics.drawString(this.font, label, x + 12, y, 0xDDE7F2);
    }

    private void requestLatestData() {
        this.statusKey = "factionwar.map.status.loading";
        // The status changes to loading before the send, so it stays on loading until
        // applyServerState handles the reply.
        PacketDistributor.sendToServer(RequestWorldMapPayload.INSTANCE);
    }

    private static long territoryKey(int gridX, int gridZ) {
        // Packs gridX into the high 32 bits and gridZ into the low 32; masking gridZ stops a
        // negative value from sign-extending over gridX. For example, (1, 2) gives
        // 0x0000000100000002, and (0, -1) gives 0x00000000FFFFFFFF rather than -1.
        return (((long) gridX) << 32) | (gridZ & 0xFFFFFFFFL);
    }

    private MapLayout buildMapLayout(int panelX, int panelY) {
        int availableWidth = PANEL_WIDTH - (MAP_MARGIN_X * 2);
        int availableHeight = PANEL_HEIGHT - MAP_TOP - MAP_BOTTOM_RESERVED;
        // Takes the largest whole cell size that fits both ways, but at least 1. The width allows
        // 328 / 20 = 16 and the height 228 / 20 = 11, so cells are 11 px and the map is 220 px.
        int cellSize = Math.max(1, Math.min(availableWidth / GRID_COLUMNS, availableHeight / GRID_ROWS));
        int mapSize = cellSize * GRID_COLUMNS;

        // Centers the map horizontally: a 220 px map leaves (364 - 220) / 2 = 72 px on each side,
        // while the top stays fixed at MAP_TOP.
        int mapX = panelX + ((PANEL_WIDTH - mapSize) / 2);
        int mapY = panelY + MAP_TOP;
        return new MapLayout(mapX, mapY, mapSize, cellSize);
    }

    private static int chunkToMapX(double chunkX, MapLayout layout) {
        // Scales the chunk position linearly over TerritoryMap.WORLD_SIZE_CHUNKS, with chunk 0 at
        // the left edge. Half the world size therefore lands at mapX + 110 on a 220 px map, and
        // the Z version works the same way against the top edge.
        double normalized = chunkX / TerritoryMap.WORLD_SIZE_CHUNKS;
        return layout.mapX() + (int) Math.round(normalized * layout.mapSize());
    }

    private static int chunkToMapY(double chunkZ, MapLayout layout) {
        double normalized = chunkZ / TerritoryMap.WORLD_SIZE_CHUNKS;
        return layout.mapY() + (int) Math.round(normalized * layout.mapSize());
    }

    /**
     * Pixel geometry for one frame: the top-left corner, the side length of the square map, and
     * the cell size.
     */
    private record MapLayout(int mapX, int mapY, int mapSize, int cellSize) {
    }

    /**
     * ARGB colours for one cell; an overlayColor of 0 means no overlay.
     */
    private record CellVisual(int baseColor, int overlayColor) {
    }
}
