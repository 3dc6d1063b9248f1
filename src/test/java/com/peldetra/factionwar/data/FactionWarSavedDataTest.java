/*
 * Checks that one set of saved state comes back unchanged by three routes: the live data, an NBT
 * save and load, and a fresh world seeded only with the mod's JSON folder. That state is a
 * balance, a guild and its member list, a territory claim and an auction listing. A last step
 * seeds another world with the same JSON but a truncated territory file. It then checks that
 * loading leaves every file exactly as written.
 */
package com.peldetra.factionwar.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.peldetra.factionwar.economy.AuctionMarket;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import host.Host;
import host.TestHost;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

class FactionWarSavedDataTest {
    private static final TeamId ALPHA = new TeamId(Faction.A, "Alpha");
    /**
     * Cell 0, 0 holds x 720, z 40, where alice claims below: x 640-799, z 0-159.
     */
    private static final TerritoryId CELL = new TerritoryId(0, 0);

    @Test
    void balanceTeamClaimAndAuctionItemComeBackFromNbtAndFromTheJsonFilesAlone() throws IOException {
        Host host = TestHost.fresh();
        // The claim cost is set to 400 before the claim, so alice's 1000 becomes the 600 asserted
        // in assertState.
        TestHost.run("join alice op", "alice /faction join a", "alice /guild create Alpha",
                "alice /war admin set_claim_cost 400", "alice tp 720 64 40", "alice /claim");
        UUID alice = host.player("alice").getUUID();
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        // The listing is created straight on the data, not through a command, so only its
        // persistence is under test.
        int listingId = data.createAuctionListing(alice, "alice", new ItemStack(Items.DIAMOND, 3), 50, AuctionMarket.NEUTRAL_ZONE).id();
        assertState(data, alice, listingId);

        // Item stacks need the registries to be written and read, so the same provider serves both
        // save and load.
        HolderLookup.Provider registries = host.server().registryAccess();
        // Saving into an empty tag and loading it back builds a second, separate data object to
        // check.
        assertState(FactionWarSavedData.load(data.save(new CompoundTag(), registries), registries), alice, listingId);

        // A new world holding only the mod's JSON folder, so nothing can come from the NBT file.
        Path jsonFolder = host.server().getWorldPath(LevelResource.ROOT).resolve("factionwar");
        Path world = Files.createTempDirectory("factionwar-json");
        Files.createDirectories(world.resolve("factionwar"));
        // try-with-resources closes the directory stream; toList reads it fully before any copy
        // starts.
        try (var files = Files.list(jsonFolder)) {
            for (Path file : files.toList()) {
                Files.copy(file, world.resolve("factionwar").resolve(file.getFileName()));
            }
        }
        host.newWorld(world);
        assertState(FactionWarSavedData.get(host.server()), alice, listingId);

        // A state file that does not parse is kept, and so are the others: nothing is written over them.
        Path broken = Files.createTempDirectory("factionwar-broken");
        Files.createDirectories(broken.resolve("factionwar"));
        // The map is keyed and sorted by file name and filled with each file's current JSON text,
        // so the expected content is known before the broken world starts.
        Map<String, String> files = new TreeMap<>();
        try (var list = Files.list(jsonFolder)) {
            for (Path file : list.toList()) {
                files.put(file.getFileName().toString(), Files.readString(file));
            }
        }
        // An unterminated array means territory.json cannot parse, while the other files stay
        // valid.
        files.put("territory.json", "{\"territoryClaims\": [");
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.writeString(broken.resolve("factionwar").resolve(file.getKey()), file.getValue());
        }
        host.newWorld(broken);
        // Any read forces the data to load from the broken folder. A random UUID matches no stored
        // account.
        FactionWarSavedData.get(host.server()).getBalance(UUID.randomUUID());
        for (Map.Entry<String, String> file : files.entrySet()) {
            // The file name is the failure message, so a failure names the file that was changed.
            assertEquals(file.getValue(), Files.readString(broken.resolve("factionwar").resolve(file.getKey())), file.getKey());
        }
    }

    private static void assertState(FactionWarSavedData data, UUID alice, int listingId) {
        // This is the 1000 start minus the 400 claim cost.
        assertEquals(600, data.getBalance(alice));
        assertEquals(Optional.of(ALPHA), data.getTeam(alice));
        // Members are stored as UUID strings.
        assertEquals(List.of(alice.toString()), data.getStoredTeam(ALPHA).orElseThrow().members());
        assertEquals(Optional.of(new TerritoryClaim(CELL, Faction.A, ALPHA)), data.getTerritoryClaim(CELL));
        AuctionListing listing = data.getAuctionListing(listingId).orElseThrow();
        assertSame(Items.DIAMOND, listing.itemStack().getItem());
        assertEquals(3, listing.itemStack().getCount());
        assertEquals(alice, listing.sellerId());
        assertEquals(50, listing.price());
    }
}
