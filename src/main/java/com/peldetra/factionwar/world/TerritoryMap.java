/*
 * Divides a 200-by-200 chunk area into a safe strip on each side in X, a wilderness band between
 * them cut into a grid of 10-by-10-chunk claimable territories, and a hub rectangle taken out of
 * the band's bottom edge. getTerritoryInfo classifies a chunk by testing world bounds, then each
 * safe zone, then the hub, and passes what is left to getTerritoryIdForChunk and getBounds, which
 * convert between chunk coordinates and grid cells. All state is static constants.
 * getAllClaimableTerritories walks the grid and drops any cell that overlaps the hub.
 */
package com.peldetra.factionwar.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Defines fixed rectangular safe zones and a reserved neutral hub located at
 * the bottom of the map.
 *
 * The Faction A safe zone starts at the left edge of the map. The neutral hub
 * does not include normal territory claims.
 */
public final class TerritoryMap {

    public static final int WORLD_SIZE_CHUNKS = 200;
    public static final int HALF_WORLD_SIZE_CHUNKS = 100;
    public static final int WORLD_MIN_CHUNK = 0;
    public static final int WORLD_MAX_CHUNK = WORLD_SIZE_CHUNKS - 1;
    public static final int WORLD_CENTER_CHUNK = HALF_WORLD_SIZE_CHUNKS;
    public static final int SAFE_ZONE_WIDTH_CHUNKS = 40;
    public static final int CLAIM_SIZE_CHUNKS = 10;

    public static final int NEUTRAL_HUB_WIDTH_CHUNKS = CLAIM_SIZE_CHUNKS * 6;
    public static final int NEUTRAL_HUB_HEIGHT_CHUNKS = CLAIM_SIZE_CHUNKS * 4;
    public static final int WILDERNESS_MIN_CHUNK_X = SAFE_ZONE_WIDTH_CHUNKS;
    /**
     * Wilderness X runs 40..159 inclusive, leaving 160..199 as the second safe zone, so both safe
     * strips are 40 chunks wide.
     */
    public static final int WILDERNESS_MAX_CHUNK_X = WORLD_MAX_CHUNK - SAFE_ZONE_WIDTH_CHUNKS;

    /**
     * Centred on chunk 100: 100 - 30 = 70, so the hub spans X 70..129, which is grid columns 3..8
     * exactly.
     */
    public static final int NEUTRAL_HUB_MIN_CHUNK_X = WORLD_CENTER_CHUNK - (NEUTRAL_HUB_WIDTH_CHUNKS / 2);
    public static final int NEUTRAL_HUB_MAX_CHUNK_X = NEUTRAL_HUB_MIN_CHUNK_X + NEUTRAL_HUB_WIDTH_CHUNKS - 1;
    public static final int NEUTRAL_HUB_MAX_CHUNK_Z = WORLD_MAX_CHUNK;
    /**
     * The +1 keeps the range inclusive: 199 - 40 + 1 = 160, giving Z 160..199, exactly 40 rows
     * along the bottom edge.
     */
    public static final int NEUTRAL_HUB_MIN_CHUNK_Z = NEUTRAL_HUB_MAX_CHUNK_Z - NEUTRAL_HUB_HEIGHT_CHUNKS + 1;

    /**
     * 120 wilderness chunks / 10 = 12 grid columns; with 200 / 10 = 20 rows, the grid has 240
     * cells.
     */
    public static final int CLAIMABLE_GRID_WIDTH = (WILDERNESS_MAX_CHUNK_X - WILDERNESS_MIN_CHUNK_X + 1) / CLAIM_SIZE_CHUNKS;
    public static final int CLAIMABLE_GRID_HEIGHT = WORLD_SIZE_CHUNKS / CLAIM_SIZE_CHUNKS;
    /**
     * Computed by running the full grid scan during class initialization. The hub covers columns
     * 3..8 and rows 16..19, exactly 24 cells, because its edges fall on cell boundaries, leaving
     * 216.
     */
    public static final int TOTAL_CLAIMABLE_TERRITORIES = getAllClaimableTerritories().size();

    private TerritoryMap() {
    }

    /**
     * Inclusive on both ends, so chunks 0 and 199 are inside and -1 or 200 are not.
     */
    public static boolean isInsideManagedWorld(int chunkX, int chunkZ) {
        return isWithin(chunkX, WORLD_MIN_CHUNK, WORLD_MAX_CHUNK)
                && isWithin(chunkZ, WORLD_MIN_CHUNK, WORLD_MAX_CHUNK);
    }

    /**
     * The order of checks matters: the safe-zone tests look only at X, so they must follow the
     * bounds check, and the hub test comes after them because the hub lies entirely within
     * wilderness X.
     */
    public static TerritoryInfo getTerritoryInfo(int chunkX, int chunkZ) {
        if (!isInsideManagedWorld(chunkX, chunkZ)) {
            // Out-of-range chunks report the whole world rectangle as bounds rather than an empty
            // value.
            return new TerritoryInfo(
                    TerritoryType.OUT_OF_BOUNDS,
                    new TerritoryBounds(WORLD_MIN_CHUNK, WORLD_MAX_CHUNK, WORLD_MIN_CHUNK, WORLD_MAX_CHUNK),
                    Optional.empty(),
                    Optional.empty()
            );
        }

        if (chunkX < SAFE_ZONE_WIDTH_CHUNKS) {
            return new TerritoryInfo(
                    TerritoryType.SAFE_ZONE,
                    new TerritoryBounds(WORLD_MIN_CHUNK, SAFE_ZONE_WIDTH_CHUNKS - 1, WORLD_MIN_CHUNK, WORLD_MAX_CHUNK),
                    Optional.of(Faction.A),
                    Optional.empty()
            );
        }

        // Any in-bounds X above 159 is the second safe zone; both safe zones span the full Z
        // range.
        if (chunkX > WILDERNESS_MAX_CHUNK_X) {
            return new TerritoryInfo(
                    TerritoryType.SAFE_ZONE,
                    new TerritoryBounds(WILDERNESS_MAX_CHUNK_X + 1, WORLD_MAX_CHUNK, WORLD_MIN_CHUNK, WORLD_MAX_CHUNK),
                    Optional.of(Faction.B),
                    Optional.empty()
            );
        }

        if (isInsideNeutralHub(chunkX, chunkZ)) {
            return new TerritoryInfo(
                    TerritoryType.NEUTRAL_HUB,
                    new TerritoryBounds(NEUTRAL_HUB_MIN_CHUNK_X, NEUTRAL_HUB_MAX_CHUNK_X, NEUTRAL_HUB_MIN_CHUNK_Z, NEUTRAL_HUB_MAX_CHUNK_Z),
                    Optional.empty(),
                    Optional.empty()
            );
        }

        // The earlier checks match those in getTerritoryIdForChunk, so an empty result here would
        // mean the two methods disagree, and it is treated as an internal error.
        TerritoryId territoryId = getTerritoryIdForChunk(chunkX, chunkZ)
                .orElseThrow(() -> new IllegalStateException("Claimable chunk did not resolve to a territory"));
        TerritoryBounds bounds = getBounds(territoryId);

        return new TerritoryInfo(
                TerritoryType.CLAIMABLE,
                bounds,
                Optional.empty(),
                Optional.of(territoryId)
        );
    }

    /**
     * Returns empty for out-of-world, safe-zone and hub chunks, so only claimable chunks produce
     * an id.
     */
    public static Optional<TerritoryId> getTerritoryIdForChunk(int chunkX, int chunkZ) {
        if (!isInsideManagedWorld(chunkX, chunkZ)) {
            return Optional.empty();
        }

        if (chunkX < WILDERNESS_MIN_CHUNK_X || chunkX > WILDERNESS_MAX_CHUNK_X) {
            return Optional.empty();
        }

        if (isInsideNeutralHub(chunkX, chunkZ)) {
            return Optional.empty();
        }

        // Offsets are non-negative after the checks above, so integer division floors; chunk (57,
        // 123) maps to grid (1, 12).
        int gridX = (chunkX - WILDERNESS_MIN_CHUNK_X) / CLAIM_SIZE_CHUNKS;
        int gridZ = (chunkZ - WORLD_MIN_CHUNK) / CLAIM_SIZE_CHUNKS;

        return Optional.of(new TerritoryId(gridX, gridZ));
    }

    /**
     * Validation checks only the grid range, so hub cells still get bounds, and
     * getAllClaimableTerritories relies on this to test them for overlap. Id (1, 12) yields X
     * 50..59 and Z 120..129.
     */
    public static TerritoryBounds getBounds(TerritoryId territoryId) {
        validateTerritoryId(territoryId);

        int minChunkX = WILDERNESS_MIN_CHUNK_X + territoryId.gridX() * CLAIM_SIZE_CHUNKS;
        int minChunkZ = WORLD_MIN_CHUNK + territoryId.gridZ() * CLAIM_SIZE_CHUNKS;

        return new TerritoryBounds(
                minChunkX,
                minChunkX + CLAIM_SIZE_CHUNKS - 1,
                minChunkZ,
                minChunkZ + CLAIM_SIZE_CHUNKS - 1
        );
    }

    public static List<TerritoryId> getAllClaimableTerritories() {
        // During class initialization this reads the field's default 0, because
        // TOTAL_CLAIMABLE_TERRITORIES is being computed from this very call; the value only sets
        // the list's starting capacity.
        List<TerritoryId> territories = new ArrayList<>(TOTAL_CLAIMABLE_TERRITORIES);

        // Columns are the outer loop and rows the inner one, so the list is ordered by gridX, then
        // gridZ.
        for (int gridX = 0; gridX < CLAIMABLE_GRID_WIDTH; gridX++) {
            for (int gridZ = 0; gridZ < CLAIMABLE_GRID_HEIGHT; gridZ++) {
                TerritoryId territoryId = new TerritoryId(gridX, gridZ);
                TerritoryBounds bounds = getBounds(territoryId);

                if (!intersectsNeutralHub(bounds)) {
                    territories.add(territoryId);
                }
            }
        }

        return territories;
    }

    public static boolean isInsideNeutralHub(int chunkX, int chunkZ) {
        return isWithin(chunkX, NEUTRAL_HUB_MIN_CHUNK_X, NEUTRAL_HUB_MAX_CHUNK_X)
                && isWithin(chunkZ, NEUTRAL_HUB_MIN_CHUNK_Z, NEUTRAL_HUB_MAX_CHUNK_Z);
    }

    /**
     * Throws IllegalArgumentException through getBounds for ids outside the 12-by-20 grid.
     */
    public static boolean territoryIntersectsNeutralHub(TerritoryId territoryId) {
        return intersectsNeutralHub(getBounds(territoryId));
    }

    /**
     * Inclusive rectangle overlap: two ranges overlap when each one's max is at least the other's
     * min, checked on both axes, so sharing a single chunk counts.
     */
    private static boolean intersectsNeutralHub(TerritoryBounds bounds) {
        return bounds.maxChunkX() >= NEUTRAL_HUB_MIN_CHUNK_X
                && bounds.minChunkX() <= NEUTRAL_HUB_MAX_CHUNK_X
                && bounds.maxChunkZ() >= NEUTRAL_HUB_MIN_CHUNK_Z
                && bounds.minChunkZ() <= NEUTRAL_HUB_MAX_CHUNK_Z;
    }

    /**
     * Rejects gridX outside 0..11 and gridZ outside 0..19, and reports the id in its asString
     * form.
     */
    private static void validateTerritoryId(TerritoryId territoryId) {
        if (!isWithin(territoryId.gridX(), 0, CLAIMABLE_GRID_WIDTH - 1)
                || !isWithin(territoryId.gridZ(), 0, CLAIMABLE_GRID_HEIGHT - 1)) {
            throw new IllegalArgumentException("Invalid territory id: " + territoryId.asString());
        }
    }

    private static boolean isWithin(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
