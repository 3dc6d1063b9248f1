package com.peldetra.factionwar.data;

import com.peldetra.factionwar.Config;
import com.peldetra.factionwar.FactionWar;
import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.economy.AuctionMarket;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.PartyId;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.peldetra.factionwar.world.TerritoryWar;
import com.peldetra.factionwar.world.TerritoryWarPhase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public class FactionWarSavedData extends SavedData {
	/**
	 * Key under which the overworld's data storage files this object; get passes it to
	 * computeIfAbsent together with the factory.
	 */
	private static final String DATA_NAME = "factionwar_state";
	/**
	 * One Gson shared by all four JSON files. Pretty printing keeps the files readable, and with
	 * HTML escaping off, characters such as <, >, =, & and apostrophes are written as they are,
	 * including inside the item NBT strings of the auction file.
	 */
	private static final Gson GSON =
			new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * Upper bound on party size, checked before an invite, before a join request, and again when
	 * either is accepted.
	 */
	public static final int MAX_PARTY_MEMBERS = 4;
	/**
	 * Number of vault log entries kept per team, newest first; appendVaultLog cuts off anything
	 * beyond it.
	 */
	private static final int MAX_TEAM_VAULT_LOGS = 40;
	/**
	 * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000. Used for new listings and
	 * as the fallback expiry when a JSON listing has none.
	 */
	public static final long AUCTION_LISTING_DURATION_MILLIS = 2L * 24L * 60L * 60L * 1000L;
	/**
	 * One minute, 60,000 ms, between bed respawns for each player.
	 */
	public static final long BED_RESPAWN_COOLDOWN_MILLIS = 60L * 1000L;
	/**
	 * Price of an unowned safe-zone chunk until changed; load and the JSON restore fall back to it
	 * when no value is stored.
	 */
	public static final int DEFAULT_SAFE_ZONE_CHUNK_PRICE = 100;
	/**
	 * Same role as the safe-zone default, for neutral-hub chunks.
	 */
	public static final int DEFAULT_NEUTRAL_HUB_CHUNK_PRICE = 150;

	/**
	 * Player to chosen faction. Having an entry here counts as a completed selection in
	 * hasCompletedFactionSelection, and both loaders add every key to completedFactionSelections
	 * as well.
	 */
	private final Map<UUID, Faction> playerFactions = new HashMap<>();
	/**
	 * At most one spawn position per faction; EnumMap keeps the faction order fixed when saving.
	 */
	private final Map<Faction, BlockPos> factionSpawns = new EnumMap<>(Faction.class);
	/**
	 * Players who have picked a faction at some point. leaveFaction does not remove them, so the
	 * fact of a past choice outlives the membership itself.
	 */
	private final Set<UUID> completedFactionSelections = new HashSet<>();
	/**
	 * Index from player to team. It must agree with the member lists of the records in teams; both
	 * loaders rebuild it from those lists instead of storing it.
	 */
	private final Map<UUID, TeamId> playerTeams = new HashMap<>();
	/**
	 * Index from player to party, rebuilt from party member lists on load in the same way.
	 */
	private final Map<UUID, PartyId> playerParties = new HashMap<>();
	/**
	 * At most one pending invite per player; a new invite from any party replaces the previous
	 * one.
	 */
	private final Map<UUID, PartyId> playerPartyInvites = new HashMap<>();
	/**
	 * Teams keyed by teamKey, the faction name plus the lower-cased team name, so a name is unique
	 * within a faction regardless of letter case.
	 */
	private final Map<String, StoredTeam> teams = new HashMap<>();
	/**
	 * Parties keyed by lower-cased name only, so party names are unique across both factions.
	 */
	private final Map<String, StoredParty> parties = new HashMap<>();
	/**
	 * Current owner of each claimed territory; an absent key means the territory is unclaimed.
	 */
	private final Map<TerritoryId, TerritoryClaim> territoryClaims = new HashMap<>();
	/**
	 * At most one war per territory; declareWar replaces an existing entry.
	 */
	private final Map<TerritoryId, TerritoryWar> territoryWars = new HashMap<>();
	private final Map<TerritoryId, TerritorySettings> territorySettings = new HashMap<>();
	/**
	 * Locked block positions per territory, each packed with BlockPos.asLong. Territories without
	 * locks have no entry, since toggleLockedTerritoryBlock and the JSON loader never keep an
	 * empty set.
	 */
	private final Map<TerritoryId, Set<Long>> territoryLockedBlocks = new HashMap<>();
	/**
	 * Player balances, created lazily with the configured starting balance on the first getBalance
	 * for a player.
	 */
	private final Map<UUID, Integer> playerBalances = new HashMap<>();
	/**
	 * Epoch-millisecond time from which each player's next bed respawn is allowed.
	 */
	private final Map<UUID, Long> playerBedRespawnCooldowns = new HashMap<>();
	/**
	 * Owned chunks keyed by chunkKey, which packs both chunk coordinates into one long.
	 */
	private final Map<Long, RealEstateChunk> realEstateChunks = new HashMap<>();
	/**
	 * Listings by id, including expired ones until expireAuctionListings removes them.
	 */
	private final Map<Integer, AuctionListing> auctionListings = new HashMap<>();
	/**
	 * Items owed back to sellers from expired listings, held until deliverPendingAuctionReturns
	 * hands them over.
	 */
	private final Map<UUID, List<ItemStack>> pendingAuctionReturns = new HashMap<>();
	/**
	 * Next listing id. createAuctionListing takes it with post-increment, and it is saved, so ids
	 * keep rising across restarts.
	 */
	private int nextAuctionId = 1;
	private int safeZoneChunkPrice = DEFAULT_SAFE_ZONE_CHUNK_PRICE;
	private int neutralHubChunkPrice = DEFAULT_NEUTRAL_HUB_CHUNK_PRICE;
	/**
	 * ISO form of the last day whose territory upkeep was processed, as produced by
	 * LocalDate.toString.
	 */
	private String lastTerritoryUpkeepDate = "";
	/**
	 * The runtime-only fields below are set by initializeJsonStorage and are written neither to
	 * NBT nor to JSON.
	 */
	private transient boolean jsonInitialized;
	/**
	 * Registries captured from the server; the auction JSON needs them to encode and decode item
	 * stacks.
	 */
	private transient HolderLookup.Provider cachedRegistries;
	/**
	 * While this path is null, loadFromJson and flushJson return at once; initializeJsonStorage
	 * clears it after a failed read.
	 */
	private transient Path stateJsonFilePath;
	private transient Path teamJsonFilePath;
	private transient Path territoryJsonFilePath;
	private transient Path auctionJsonFilePath;

	/**
	 * Returns the overworld's single instance, built empty or decoded by load on first access, and
	 * then runs the one-time JSON setup on it. Because the setup runs before returning, callers
	 * see the JSON-restored state when JSON files exist and were read. Throws NullPointerException
	 * with a message if the overworld is missing.
	 */
	public static FactionWarSavedData get(MinecraftServer server) {
		ServerLevel overworld = Objects.requireNonNull(server.getLevel(ServerLevel.OVERWORLD), "Overworld must exist");
		FactionWarSavedData data = overworld.getDataStorage().computeIfAbsent(
				new Factory<>(
						FactionWarSavedData::new,
						FactionWarSavedData::load
				),
				DATA_NAME
		);
		data.initializeJsonStorage(server);
		return data;
	}

	/**
	 * Rebuilds state from the compound written by save. Each list is read with its element type,
	 * so an absent key gives an empty list. Keys that older saves may lack fall back to defaults,
	 * while an unknown faction or phase name makes valueOf throw IllegalArgumentException and
	 * aborts the load.
	 */
	public static FactionWarSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		FactionWarSavedData data = new FactionWarSavedData();

		ListTag factionEntries = tag.getList("player_factions", Tag.TAG_COMPOUND);
		// Each faction entry also counts as a completed selection, so the two sets start
		// consistent.
		for (Tag rawEntry : factionEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			UUID playerId = entry.getUUID("player");
			Faction faction = Faction.valueOf(entry.getString("faction"));
			data.playerFactions.put(playerId, faction);
			data.completedFactionSelections.add(playerId);
		}

		// UUIDs here are int-array tags, the form NbtUtils.createUUID produces in save.
		ListTag completedFactionSelectionEntries = tag.getList("completed_faction_selections", Tag.TAG_INT_ARRAY);
		for (Tag rawEntry : completedFactionSelectionEntries) {
			UUID playerId = NbtUtils.loadUUID(rawEntry);
			data.completedFactionSelections.add(playerId);
		}

		ListTag factionSpawnEntries = tag.getList("faction_spawns", Tag.TAG_COMPOUND);
		for (Tag rawEntry : factionSpawnEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			Faction faction = Faction.valueOf(entry.getString("faction"));
			data.factionSpawns.put(faction, new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
		}

		ListTag teamEntries = tag.getList("teams", Tag.TAG_COMPOUND);
		for (Tag rawEntry : teamEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			Faction faction = Faction.valueOf(entry.getString("faction"));
			String name = entry.getString("name");
			UUID owner = entry.getUUID("owner");

			List<String> members = entry.getList("members", Tag.TAG_STRING).stream()
					.map(Tag::getAsString)
					.toList();
			List<String> pendingRequests = entry.getList("pending_requests", Tag.TAG_STRING).stream()
					.map(Tag::getAsString)
					.toList();
			// A missing vault balance reads as 0; the StoredTeam constructor also clamps negatives
			// to 0.
			int vaultBalance = entry.contains("vault_balance") ? entry.getInt("vault_balance") : 0;
			List<TeamVaultLog> vaultLogs = entry.getList("vault_logs", Tag.TAG_COMPOUND).stream()
					.map(rawLog -> TeamVaultLog.fromTag((CompoundTag) rawLog))
					.toList();

			StoredTeam storedTeam = new StoredTeam(faction, name, owner, members, pendingRequests, vaultBalance, vaultLogs);
			data.teams.put(storedTeam.key(), storedTeam);
			// The player-to-team index is derived from the member list; a malformed member string
			// makes UUID.fromString throw.
			for (String memberId : members) {
				UUID playerId = UUID.fromString(memberId);
				data.playerTeams.put(playerId, storedTeam.teamId());
			}
		}

		ListTag claimEntries = tag.getList("territory_claims", Tag.TAG_COMPOUND);
		for (Tag rawEntry : claimEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			TerritoryId territoryId = new TerritoryId(entry.getInt("grid_x"), entry.getInt("grid_z"));
			Faction faction = Faction.valueOf(entry.getString("faction"));
			TeamId teamId = new TeamId(faction, entry.getString("team"));
			data.territoryClaims.put(territoryId, new TerritoryClaim(territoryId, faction, teamId));
		}

		ListTag warEntries = tag.getList("territory_wars", Tag.TAG_COMPOUND);
		for (Tag rawEntry : warEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			TerritoryId territoryId = new TerritoryId(entry.getInt("grid_x"), entry.getInt("grid_z"));
			TeamId attacker = new TeamId(Faction.valueOf(entry.getString("attacker_faction")), entry.getString("attacker_team"));
			TeamId defender = new TeamId(Faction.valueOf(entry.getString("defender_faction")), entry.getString("defender_team"));
			// Wars without the later keys fall back as follows: the battle start equals the
			// declaration time, the defense hour is 20, the cost is the default claim cost from
			// the war rules, and the phase is SCHEDULED.
			data.territoryWars.put(territoryId, new TerritoryWar(
					territoryId,
					attacker,
					defender,
					entry.getLong("declared_at"),
					entry.contains("battle_start_at") ? entry.getLong("battle_start_at") : entry.getLong("declared_at"),
					entry.contains("defense_hour") ? entry.getInt("defense_hour") : 20,
					entry.contains("war_cost") ? entry.getInt("war_cost") : WarRuleJsonConfig.Rules.defaults().territoryClaimCost(),
					entry.contains("phase") ? TerritoryWarPhase.valueOf(entry.getString("phase")) : TerritoryWarPhase.SCHEDULED
			));
		}

		ListTag territorySettingEntries = tag.getList("territory_settings", Tag.TAG_COMPOUND);
		for (Tag rawEntry : territorySettingEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			TerritoryId territoryId = new TerritoryId(entry.getInt("grid_x"), entry.getInt("grid_z"));
			// Missing flag coordinates become Integer.MIN_VALUE, the marker hasDefenseFlag reads
			// as no flag; a missing capture radius becomes 6 and a missing claim-cost override
			// becomes -1, meaning the rule-file cost applies.
			data.territorySettings.put(territoryId, new TerritorySettings(
					entry.getBoolean("allow_faction_build"),
					entry.getBoolean("allow_faction_use"),
					entry.getInt("defense_start_hour"),
					entry.getInt("defense_end_hour"),
					entry.getInt("defense_deposit"),
					entry.contains("defense_flag_x") ? entry.getInt("defense_flag_x") : Integer.MIN_VALUE,
					entry.contains("defense_flag_z") ? entry.getInt("defense_flag_z") : Integer.MIN_VALUE,
					entry.contains("capture_radius") ? entry.getInt("capture_radius") : TerritorySettings.DEFAULT_CAPTURE_RADIUS,
					entry.getString("display_name"),
					entry.contains("claim_cost_override") ? entry.getInt("claim_cost_override") : TerritorySettings.DEFAULT_CLAIM_COST_OVERRIDE
			));
			// Locks are stored inside the territory's settings entry; an empty or absent array
			// adds no map entry, keeping the no-empty-set rule.
			long[] lockedBlocks = entry.getLongArray("locked_blocks");
			if (lockedBlocks.length > 0) {
				Set<Long> lockedPositions = new HashSet<>();
				for (long lockedBlock : lockedBlocks) {
					lockedPositions.add(lockedBlock);
				}
				data.territoryLockedBlocks.put(territoryId, lockedPositions);
			}
		}

		ListTag partyEntries = tag.getList("parties", Tag.TAG_COMPOUND);
		for (Tag rawEntry : partyEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			String name = entry.getString("name");
			UUID owner = entry.getUUID("owner");
			List<String> members = entry.getList("members", Tag.TAG_STRING).stream()
					.map(Tag::getAsString)
					.toList();
			List<String> pendingRequests = entry.getList("pending_requests", Tag.TAG_STRING).stream()
					.map(Tag::getAsString)
					.toList();
			StoredParty storedParty = new StoredParty(name, owner, members, pendingRequests);
			data.parties.put(storedParty.key(), storedParty);
			// As for teams, the player-to-party index comes from the member lists.
			for (String memberId : members) {
				data.playerParties.put(UUID.fromString(memberId), storedParty.partyId());
			}
		}

		ListTag partyInviteEntries = tag.getList("pending_party_invites", Tag.TAG_COMPOUND);
		for (Tag rawEntry : partyInviteEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			data.playerPartyInvites.put(entry.getUUID("player"), new PartyId(entry.getString("party")));
		}

		ListTag balanceEntries = tag.getList("player_balances", Tag.TAG_COMPOUND);
		for (Tag rawEntry : balanceEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			data.playerBalances.put(entry.getUUID("player"), entry.getInt("balance"));
		}

		ListTag bedRespawnCooldownEntries = tag.getList("bed_respawn_cooldowns", Tag.TAG_COMPOUND);
		for (Tag rawEntry : bedRespawnCooldownEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			data.playerBedRespawnCooldowns.put(entry.getUUID("player"), entry.getLong("next_available_at"));
		}

		// Negative stored prices are raised to 0; an absent key gives the default.
		data.safeZoneChunkPrice = tag.contains("safe_zone_chunk_price")
				? Math.max(0, tag.getInt("safe_zone_chunk_price"))
				: DEFAULT_SAFE_ZONE_CHUNK_PRICE;
		data.neutralHubChunkPrice = tag.contains("neutral_hub_chunk_price")
				? Math.max(0, tag.getInt("neutral_hub_chunk_price"))
				: DEFAULT_NEUTRAL_HUB_CHUNK_PRICE;

		ListTag realEstateEntries = tag.getList("real_estate_chunks", Tag.TAG_COMPOUND);
		for (Tag rawEntry : realEstateEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			int chunkX = entry.getInt("chunk_x");
			int chunkZ = entry.getInt("chunk_z");
			// A listed price below 1 is raised to 1, and an absent key means the chunk is not for
			// sale, kept as null.
			Integer listedPrice = entry.contains("listed_price")
					? Math.max(1, entry.getInt("listed_price"))
					: null;
			// Access flags default to off when the keys are absent.
			boolean teamBuildAccess = entry.contains("team_build_access") && entry.getBoolean("team_build_access");
			boolean teamUseAccess = entry.contains("team_use_access") && entry.getBoolean("team_use_access");
			data.realEstateChunks.put(
					chunkKey(chunkX, chunkZ),
					new RealEstateChunk(chunkX, chunkZ, entry.getUUID("owner"), listedPrice, teamBuildAccess, teamUseAccess)
			);
		}

		// getInt yields 0 for a missing key, so Math.max makes an absent or non-positive counter
		// start at 1.
		data.nextAuctionId = Math.max(1, tag.getInt("next_auction_id"));
		data.lastTerritoryUpkeepDate = tag.getString("last_territory_upkeep_date");
		ListTag auctionEntries = tag.getList("auction_listings", Tag.TAG_COMPOUND);
		for (Tag rawEntry : auctionEntries) {
			// AuctionListing.load decodes each entry with the registries; ids become map keys, so
			// with duplicate ids the later entry wins.
			AuctionListing listing = AuctionListing.load((CompoundTag) rawEntry, registries);
			data.auctionListings.put(listing.id(), listing);
		}

		ListTag pendingAuctionReturnEntries = tag.getList("pending_auction_returns", Tag.TAG_COMPOUND);
		for (Tag rawEntry : pendingAuctionReturnEntries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			UUID playerId = entry.getUUID("player");
			// Stacks that decode as empty are skipped instead of being queued for return.
			ItemStack itemStack = ItemStack.parseOptional(registries, entry.getCompound("item"));
			if (itemStack.isEmpty()) {
				continue;
			}
			data.pendingAuctionReturns.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(itemStack);
		}

		return data;
	}

	/**
	 * Writes every map as a list of compounds under the keys load reads. The player-to-team and
	 * player-to-party indexes are not written, because load rebuilds them from member lists. Lists
	 * follow map iteration order, so their order in the file carries no meaning.
	 */
	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag factionEntries = new ListTag();
		for (Map.Entry<UUID, Faction> entry : playerFactions.entrySet()) {
			CompoundTag factionTag = new CompoundTag();
			factionTag.putUUID("player", entry.getKey());
			factionTag.putString("faction", entry.getValue().name());
			factionEntries.add(factionTag);
		}
		tag.put("player_factions", factionEntries);

		ListTag completedFactionSelectionEntries = new ListTag();
		// Written as int-array tags, the element type load asks for.
		for (UUID playerId : completedFactionSelections) {
			completedFactionSelectionEntries.add(NbtUtils.createUUID(playerId));
		}
		tag.put("completed_faction_selections", completedFactionSelectionEntries);

		ListTag factionSpawnEntries = new ListTag();
		for (Map.Entry<Faction, BlockPos> entry : factionSpawns.entrySet()) {
			CompoundTag factionSpawnTag = new CompoundTag();
			factionSpawnTag.putString("faction", entry.getKey().name());
			factionSpawnTag.putInt("x", entry.getValue().getX());
			factionSpawnTag.putInt("y", entry.getValue().getY());
			factionSpawnTag.putInt("z", entry.getValue().getZ());
			factionSpawnEntries.add(factionSpawnTag);
		}
		tag.put("faction_spawns", factionSpawnEntries);

		ListTag teamEntries = new ListTag();
		for (StoredTeam team : teams.values()) {
			CompoundTag teamTag = new CompoundTag();
			teamTag.putString("faction", team.faction().name());
			teamTag.putString("name", team.name());
			teamTag.putUUID("owner", team.owner());

			ListTag memberTags = new ListTag();
			for (String memberId : team.members()) {
				memberTags.add(StringTag.valueOf(memberId));
			}
			teamTag.put("members", memberTags);

			ListTag pendingRequestTags = new ListTag();
			for (String playerId : team.pendingRequests()) {
				pendingRequestTags.add(StringTag.valueOf(playerId));
			}
			teamTag.put("pending_requests", pendingRequestTags);
			teamTag.putInt("vault_balance", team.vaultBalance());
			ListTag vaultLogTags = new ListTag();
			for (TeamVaultLog log : team.vaultLogs()) {
				vaultLogTags.add(log.toTag());
			}
			teamTag.put("vault_logs", vaultLogTags);

			teamEntries.add(teamTag);
		}
		tag.put("teams", teamEntries);

		ListTag claimEntries = new ListTag();
		for (TerritoryClaim claim : territoryClaims.values()) {
			CompoundTag claimTag = new CompoundTag();
			claimTag.putInt("grid_x", claim.territoryId().gridX());
			claimTag.putInt("grid_z", claim.territoryId().gridZ());
			claimTag.putString("faction", claim.owningFaction().name());
			// Only the team name is written; load rebuilds the team id from the claim's faction,
			// and every claim created in this class uses the owning team's own faction.
			claimTag.putString("team", claim.owningTeam().name());
			claimEntries.add(claimTag);
		}
		tag.put("territory_claims", claimEntries);

		ListTag warEntries = new ListTag();
		for (TerritoryWar war : territoryWars.values()) {
			CompoundTag warTag = new CompoundTag();
			warTag.putInt("grid_x", war.territoryId().gridX());
			warTag.putInt("grid_z", war.territoryId().gridZ());
			warTag.putString("attacker_faction", war.attackingTeam().faction().name());
			warTag.putString("attacker_team", war.attackingTeam().name());
			warTag.putString("defender_faction", war.defendingTeam().faction().name());
			warTag.putString("defender_team", war.defendingTeam().name());
			warTag.putLong("declared_at", war.declaredAtMillis());
			warTag.putLong("battle_start_at", war.battleStartMillis());
			warTag.putInt("defense_hour", war.defenseHour());
			warTag.putInt("war_cost", war.warCost());
			warTag.putString("phase", war.phase().name());
			warEntries.add(warTag);
		}
		tag.put("territory_wars", warEntries);

		ListTag territorySettingEntries = new ListTag();
		for (Map.Entry<TerritoryId, TerritorySettings> entry : territorySettings.entrySet()) {
			CompoundTag settingsTag = new CompoundTag();
			settingsTag.putInt("grid_x", entry.getKey().gridX());
			settingsTag.putInt("grid_z", entry.getKey().gridZ());
			settingsTag.putBoolean("allow_faction_build", entry.getValue().allowFactionBuild());
			settingsTag.putBoolean("allow_faction_use", entry.getValue().allowFactionUseBlock());
			settingsTag.putInt("defense_start_hour", entry.getValue().defenseStartHour());
			settingsTag.putInt("defense_end_hour", entry.getValue().defenseEndHour());
			settingsTag.putInt("defense_deposit", entry.getValue().defenseDeposit());
			settingsTag.putInt("defense_flag_x", entry.getValue().defenseFlagX());
			settingsTag.putInt("defense_flag_z", entry.getValue().defenseFlagZ());
			settingsTag.putInt("capture_radius", entry.getValue().captureRadius());
			settingsTag.putString("display_name", entry.getValue().displayName());
			settingsTag.putInt("claim_cost_override", entry.getValue().claimCostOverride());
			// Locked blocks travel inside the settings entry of the same territory, as one long
			// array.
			Set<Long> lockedBlocks = territoryLockedBlocks.get(entry.getKey());
			if (lockedBlocks != null && !lockedBlocks.isEmpty()) {
				settingsTag.putLongArray("locked_blocks", lockedBlocks.stream().mapToLong(Long::longValue).toArray());
			}
			territorySettingEntries.add(settingsTag);
		}
		tag.put("territory_settings", territorySettingEntries);

		ListTag partyEntries = new ListTag();
		for (StoredParty party : parties.values()) {
			CompoundTag partyTag = new CompoundTag();
			partyTag.putString("name", party.name());
			partyTag.putUUID("owner", party.owner());

			ListTag memberTags = new ListTag();
			for (String memberId : party.members()) {
				memberTags.add(StringTag.valueOf(memberId));
			}
			partyTag.put("members", memberTags);

			ListTag pendingRequestTags = new ListTag();
			for (String playerId : party.pendingRequests()) {
				pendingRequestTags.add(StringTag.valueOf(playerId));
			}
			partyTag.put("pending_requests", pendingRequestTags);
			partyEntries.add(partyTag);
		}
		tag.put("parties", partyEntries);

		ListTag partyInviteEntries = new ListTag();
		for (Map.Entry<UUID, PartyId> entry : playerPartyInvites.entrySet()) {
			CompoundTag inviteTag = new CompoundTag();
			inviteTag.putUUID("player", entry.getKey());
			inviteTag.putString("party", entry.getValue().name());
			partyInviteEntries.add(inviteTag);
		}
		tag.put("pending_party_invites", partyInviteEntries);

		ListTag balanceEntries = new ListTag();
		for (Map.Entry<UUID, Integer> entry : playerBalances.entrySet()) {
			CompoundTag balanceTag = new CompoundTag();
			balanceTag.putUUID("player", entry.getKey());
			balanceTag.putInt("balance", entry.getValue());
			balanceEntries.add(balanceTag);
		}
		tag.put("player_balances", balanceEntries);

		ListTag bedRespawnCooldownEntries = new ListTag();
		for (Map.Entry<UUID, Long> entry : playerBedRespawnCooldowns.entrySet()) {
			CompoundTag cooldownTag = new CompoundTag();
			cooldownTag.putUUID("player", entry.getKey());
			cooldownTag.putLong("next_available_at", entry.getValue());
			bedRespawnCooldownEntries.add(cooldownTag);
		}
		tag.put("bed_respawn_cooldowns", bedRespawnCooldownEntries);

		tag.putInt("safe_zone_chunk_price", safeZoneChunkPrice);
		tag.putInt("neutral_hub_chunk_price", neutralHubChunkPrice);

		ListTag realEstateEntries = new ListTag();
		for (RealEstateChunk realEstateChunk : realEstateChunks.values()) {
			CompoundTag realEstateTag = new CompoundTag();
			realEstateTag.putInt("chunk_x", realEstateChunk.chunkX());
			realEstateTag.putInt("chunk_z", realEstateChunk.chunkZ());
			realEstateTag.putUUID("owner", realEstateChunk.ownerId());
			// An unlisted chunk omits listed_price, which load reads back as null.
			if (realEstateChunk.listedPrice() != null) {
				realEstateTag.putInt("listed_price", realEstateChunk.listedPrice());
			}
			realEstateTag.putBoolean("team_build_access", realEstateChunk.teamBuildAccess());
			realEstateTag.putBoolean("team_use_access", realEstateChunk.teamUseAccess());
			realEstateEntries.add(realEstateTag);
		}
		tag.put("real_estate_chunks", realEstateEntries);
		tag.putInt("next_auction_id", nextAuctionId);
		tag.putString("last_territory_upkeep_date", lastTerritoryUpkeepDate);

		ListTag auctionEntries = new ListTag();
		for (AuctionListing listing : auctionListings.values()) {
			auctionEntries.add(listing.save(registries));
		}
		tag.put("auction_listings", auctionEntries);

		ListTag pendingAuctionReturnEntries = new ListTag();
		// Each returned stack becomes its own entry repeating the player id; load groups them per
		// player again.
		for (Map.Entry<UUID, List<ItemStack>> entry : pendingAuctionReturns.entrySet()) {
			for (ItemStack itemStack : entry.getValue()) {
				CompoundTag returnTag = new CompoundTag();
				returnTag.putUUID("player", entry.getKey());
				returnTag.put("item", itemStack.save(registries));
				pendingAuctionReturnEntries.add(returnTag);
			}
		}
		tag.put("pending_auction_returns", pendingAuctionReturnEntries);
		return tag;
	}

	/**
	 * Runs once per instance. When any JSON file exists, the JSON state replaces what the NBT load
	 * produced, and all four files are then rewritten from the result. If reading the JSON throws,
	 * the error is logged and no JSON file is written while this instance lives, so the state in
	 * the files is kept for the next start. loadFromJson clears the maps first, so the running
	 * state may be a partial JSON load rather than the NBT data.
	 */
	private void initializeJsonStorage(MinecraftServer server) {
		if (jsonInitialized) {
			return;
		}

		// Captured first because loadFromJson and flushJson both do nothing without registries.
		this.cachedRegistries = server.registryAccess();
		Path jsonDirectory = server.getWorldPath(LevelResource.ROOT).resolve("factionwar");
		this.stateJsonFilePath = jsonDirectory.resolve("state.json");
		this.teamJsonFilePath = jsonDirectory.resolve("team.json");
		this.territoryJsonFilePath = jsonDirectory.resolve("territory.json");
		this.auctionJsonFilePath = jsonDirectory.resolve("auction.json");
		// Set before any file work, so a failed read is not retried on the next call to get.
		this.jsonInitialized = true;

		boolean hasAnyJsonFile = Files.exists(stateJsonFilePath)
				|| Files.exists(teamJsonFilePath)
				|| Files.exists(territoryJsonFilePath)
				|| Files.exists(auctionJsonFilePath);
		if (hasAnyJsonFile) {
			try {
				loadFromJson();
				flushJson();
				return;
			} catch (Exception exception) {
				FactionWar.LOGGER.error("Failed to load factionwar JSON state files", exception);
				// With this path unset, flushJson writes nothing, so the files stay as they are.
				this.stateJsonFilePath = null;
				return;
			}
		}

		// With no JSON files yet, the state from NBT, or an empty new instance, seeds all four
		// files.
		flushJson();
	}

	/**
	 * Reads whichever of the four files exist and replaces the in-memory state with their content.
	 * When state.json exists but one of the other three does not, state.json is parsed a second
	 * time as LegacyJsonState, and its team, territory or auction lists stand in for each missing
	 * file. An IOException or a Gson or parsing exception propagates to initializeJsonStorage.
	 */
	private void loadFromJson() throws IOException {
		if (stateJsonFilePath == null
				|| teamJsonFilePath == null
				|| territoryJsonFilePath == null
				|| auctionJsonFilePath == null
				|| cachedRegistries == null) {
			return;
		}

		// Maps and counters are reset first so only the files decide them; lastTerritoryUpkeepDate
		// is not reset here and keeps its NBT value unless state.json supplies one.
		playerFactions.clear();
		completedFactionSelections.clear();
		factionSpawns.clear();
		playerTeams.clear();
		playerParties.clear();
		teams.clear();
		parties.clear();
		playerPartyInvites.clear();
		territoryClaims.clear();
		territoryWars.clear();
		territorySettings.clear();
		territoryLockedBlocks.clear();
		playerBalances.clear();
		playerBedRespawnCooldowns.clear();
		realEstateChunks.clear();
		auctionListings.clear();
		pendingAuctionReturns.clear();
		nextAuctionId = 1;
		safeZoneChunkPrice = DEFAULT_SAFE_ZONE_CHUNK_PRICE;
		neutralHubChunkPrice = DEFAULT_NEUTRAL_HUB_CHUNK_PRICE;

		LegacyJsonState legacyState = null;
		if (Files.exists(stateJsonFilePath)) {
			String rawJson = Files.readString(stateJsonFilePath, StandardCharsets.UTF_8);
			GeneralJsonState generalState = GSON.fromJson(rawJson, GeneralJsonState.class);
			if (generalState != null) {
				applyGeneralJsonState(generalState);
			}
			// The legacy parse is only needed when at least one split file is absent; with all
			// three present it is skipped.
			if (!Files.exists(teamJsonFilePath)
					|| !Files.exists(territoryJsonFilePath)
					|| !Files.exists(auctionJsonFilePath)) {
				legacyState = GSON.fromJson(rawJson, LegacyJsonState.class);
			}
		}

		// Each section prefers its own file; the legacy fallback applies only when that file is
		// absent, not when it exists but parses to null, as Gson does for an empty file.
		if (Files.exists(teamJsonFilePath)) {
			TeamJsonState teamState = GSON.fromJson(Files.readString(teamJsonFilePath, StandardCharsets.UTF_8), TeamJsonState.class);
			if (teamState != null) {
				applyTeamJsonState(teamState);
			}
		} else if (legacyState != null) {
			applyTeamJsonState(TeamJsonState.fromLegacy(legacyState));
		}

		if (Files.exists(territoryJsonFilePath)) {
			TerritoryJsonState territoryState = GSON.fromJson(Files.readString(territoryJsonFilePath, StandardCharsets.UTF_8), TerritoryJsonState.class);
			if (territoryState != null) {
				applyTerritoryJsonState(territoryState);
			}
		} else if (legacyState != null) {
			applyTerritoryJsonState(TerritoryJsonState.fromLegacy(legacyState));
		}

		if (Files.exists(auctionJsonFilePath)) {
			AuctionJsonState auctionState = GSON.fromJson(Files.readString(auctionJsonFilePath, StandardCharsets.UTF_8), AuctionJsonState.class);
			if (auctionState != null) {
				applyAuctionJsonState(auctionState);
			}
		} else if (legacyState != null) {
			applyAuctionJsonState(AuctionJsonState.fromLegacy(legacyState));
		}
	}

	/**
	 * Rewrites all four files from the whole current state on every call, whichever part changed.
	 * An IOException stops the remaining writes and is only logged; files already written keep
	 * their new content and the in-memory state is unchanged.
	 */
	private void flushJson() {
		if (stateJsonFilePath == null
				|| teamJsonFilePath == null
				|| territoryJsonFilePath == null
				|| auctionJsonFilePath == null
				|| cachedRegistries == null) {
			return;
		}

		try {
			// Creates the factionwar folder on the first write; all four paths share this parent.
			Files.createDirectories(stateJsonFilePath.getParent());
			Files.writeString(stateJsonFilePath, GSON.toJson(GeneralJsonState.from(this)), StandardCharsets.UTF_8);
			Files.writeString(teamJsonFilePath, GSON.toJson(TeamJsonState.from(this)), StandardCharsets.UTF_8);
			Files.writeString(territoryJsonFilePath, GSON.toJson(TerritoryJsonState.from(this)), StandardCharsets.UTF_8);
			// Only the auction file needs the registries, to turn item stacks into NBT strings.
			Files.writeString(auctionJsonFilePath, GSON.toJson(AuctionJsonState.from(this, cachedRegistries)), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			FactionWar.LOGGER.error("Failed to write factionwar JSON state files", exception);
		}
	}

	/**
	 * Applies state.json. Lists that Gson leaves null for absent keys are skipped, and prices
	 * follow the same defaults and zero floor as load. A malformed UUID or faction name throws and
	 * aborts the whole JSON load.
	 */
	private void applyGeneralJsonState(GeneralJsonState state) {
		if (state.playerFactions != null) {
			for (PlayerFactionEntry entry : state.playerFactions) {
				UUID playerId = UUID.fromString(entry.playerId);
				playerFactions.put(playerId, Faction.valueOf(entry.faction));
				completedFactionSelections.add(playerId);
			}
		}

		if (state.completedFactionSelections != null) {
			for (String playerId : state.completedFactionSelections) {
				completedFactionSelections.add(UUID.fromString(playerId));
			}
		}

		if (state.factionSpawns != null) {
			for (FactionSpawnEntry entry : state.factionSpawns) {
				factionSpawns.put(Faction.valueOf(entry.faction), new BlockPos(entry.x, entry.y, entry.z));
			}
		}

		if (state.parties != null) {
			for (PartyEntry entry : state.parties) {
				// Missing member or request lists become empty; StoredParty copies them into
				// immutable lists either way.
				List<String> members = entry.members == null ? List.of() : entry.members;
				List<String> pendingRequests = entry.pendingRequests == null ? List.of() : entry.pendingRequests;
				StoredParty storedParty = new StoredParty(entry.name, UUID.fromString(entry.owner), members, pendingRequests);
				parties.put(storedParty.key(), storedParty);
				for (String memberId : members) {
					playerParties.put(UUID.fromString(memberId), storedParty.partyId());
				}
			}
		}

		if (state.pendingPartyInvites != null) {
			for (PartyInviteEntry entry : state.pendingPartyInvites) {
				playerPartyInvites.put(UUID.fromString(entry.playerId), new PartyId(entry.partyName));
			}
		}

		if (state.playerBalances != null) {
			for (BalanceEntry entry : state.playerBalances) {
				playerBalances.put(UUID.fromString(entry.playerId), entry.balance);
			}
		}

		if (state.playerBedRespawnCooldowns != null) {
			for (BedRespawnCooldownEntry entry : state.playerBedRespawnCooldowns) {
				playerBedRespawnCooldowns.put(UUID.fromString(entry.playerId), entry.nextAvailableAtMillis);
			}
		}

		// The boxed Integer fields let an absent key, read as null, fall back to the default
		// instead of 0.
		safeZoneChunkPrice = state.safeZoneChunkPrice == null
				? DEFAULT_SAFE_ZONE_CHUNK_PRICE
				: Math.max(0, state.safeZoneChunkPrice);
		neutralHubChunkPrice = state.neutralHubChunkPrice == null
				? DEFAULT_NEUTRAL_HUB_CHUNK_PRICE
				: Math.max(0, state.neutralHubChunkPrice);

		if (state.realEstateChunks != null) {
			for (RealEstateChunkEntry entry : state.realEstateChunks) {
				// Boxed fields again separate an absent value from a stored false or zero; a
				// listed price below 1 is raised to 1 as in load.
				Integer listedPrice = entry.listedPrice == null ? null : Math.max(1, entry.listedPrice);
				boolean teamBuildAccess = entry.teamBuildAccess != null && entry.teamBuildAccess;
				boolean teamUseAccess = entry.teamUseAccess != null && entry.teamUseAccess;
				realEstateChunks.put(
						chunkKey(entry.chunkX, entry.chunkZ),
						new RealEstateChunk(entry.chunkX, entry.chunkZ, UUID.fromString(entry.ownerId), listedPrice, teamBuildAccess, teamUseAccess)
				);
			}
		}

		lastTerritoryUpkeepDate = state.lastTerritoryUpkeepDate == null ? "" : state.lastTerritoryUpkeepDate;
	}

	/**
	 * Applies team.json or the legacy team list. A missing vaultBalance reads as 0 because that
	 * record component is a primitive int, and a negative one is clamped to 0.
	 */
	private void applyTeamJsonState(TeamJsonState state) {
		if (state.teams == null) {
			return;
		}

		for (TeamEntry entry : state.teams) {
			List<String> members = entry.members == null ? List.of() : entry.members;
			List<String> pendingRequests = entry.pendingRequests == null ? List.of() : entry.pendingRequests;
			List<TeamVaultLog> vaultLogs = entry.vaultLogs == null
					? List.of()
					: entry.vaultLogs.stream().map(TeamVaultLogEntry::toStoredLog).toList();
			StoredTeam storedTeam = new StoredTeam(
					Faction.valueOf(entry.faction),
					entry.name,
					UUID.fromString(entry.owner),
					members,
					pendingRequests,
					Math.max(0, entry.vaultBalance),
					vaultLogs
			);
			teams.put(storedTeam.key(), storedTeam);
			// As in load, the team index is rebuilt from each member list.
			for (String memberId : members) {
				playerTeams.put(UUID.fromString(memberId), storedTeam.teamId());
			}
		}
	}

	/**
	 * Applies the territory section. Wars here need every value present: missing times, hour and
	 * cost read as 0, Gson's default for primitives, and only a missing phase falls back to
	 * SCHEDULED.
	 */
	private void applyTerritoryJsonState(TerritoryJsonState state) {
		if (state.territoryClaims != null) {
			for (TerritoryClaimEntry entry : state.territoryClaims) {
				TerritoryId territoryId = new TerritoryId(entry.gridX, entry.gridZ);
				TeamId teamId = new TeamId(Faction.valueOf(entry.faction), entry.team);
				territoryClaims.put(territoryId, new TerritoryClaim(territoryId, teamId.faction(), teamId));
			}
		}

		if (state.territoryWars != null) {
			for (TerritoryWarEntry entry : state.territoryWars) {
				TerritoryId territoryId = new TerritoryId(entry.gridX, entry.gridZ);
				TeamId attacker = new TeamId(Faction.valueOf(entry.attackerFaction), entry.attackerTeam);
				TeamId defender = new TeamId(Faction.valueOf(entry.defenderFaction), entry.defenderTeam);
				// The entry's declaredAtGameTime and battleStartGameTime hold the values
				// TerritoryJsonState.from takes from declaredAtMillis and battleStartMillis.
				territoryWars.put(territoryId, new TerritoryWar(
						territoryId,
						attacker,
						defender,
						entry.declaredAtGameTime,
						entry.battleStartGameTime,
						entry.defenseHour,
						entry.warCost,
						entry.phase == null ? TerritoryWarPhase.SCHEDULED : TerritoryWarPhase.valueOf(entry.phase)
				));
			}
		}

		if (state.territorySettings != null) {
			for (TerritorySettingsEntry entry : state.territorySettings) {
				TerritoryId territoryId = new TerritoryId(entry.gridX, entry.gridZ);
				// A capture radius of 0, which includes an absent one, becomes the default 6; a
				// null display name becomes blank and a null cost override becomes -1.
				territorySettings.put(territoryId, new TerritorySettings(
						entry.allowFactionBuild,
						entry.allowFactionUse,
						entry.defenseStartHour,
						entry.defenseEndHour,
						entry.defenseDeposit,
						entry.defenseFlagX,
						entry.defenseFlagZ,
						entry.captureRadius == 0 ? TerritorySettings.DEFAULT_CAPTURE_RADIUS : entry.captureRadius,
						entry.displayName == null ? "" : entry.displayName,
						entry.claimCostOverride == null ? TerritorySettings.DEFAULT_CLAIM_COST_OVERRIDE : entry.claimCostOverride
				));
			}
		}

		if (state.territoryLockedBlocks != null) {
			for (TerritoryLockedBlocksEntry entry : state.territoryLockedBlocks) {
				// Empty lock lists are skipped so no territory maps to an empty set.
				if (entry.lockedPositions == null || entry.lockedPositions.isEmpty()) {
					continue;
				}
				territoryLockedBlocks.put(new TerritoryId(entry.gridX, entry.gridZ), new HashSet<>(entry.lockedPositions));
			}
		}
	}

	/**
	 * Applies the auction section. A listing whose item string fails to parse is logged and
	 * skipped while the others load; the flush that follows the JSON load then writes the files
	 * without it.
	 */
	private void applyAuctionJsonState(AuctionJsonState state) {
		// Gson leaves an absent counter at 0, so Math.max starts it at 1.
		nextAuctionId = Math.max(1, state.nextAuctionId);
		if (state.auctionListings != null) {
			for (AuctionListingEntry entry : state.auctionListings) {
				ItemStack itemStack;
				try {
					itemStack = ItemStack.parseOptional(cachedRegistries, TagParser.parseTag(entry.itemNbt));
				} catch (CommandSyntaxException exception) {
					FactionWar.LOGGER.warn("Skipping auction listing {} due to invalid item NBT in {}", entry.id, auctionJsonFilePath, exception);
					continue;
				}
				// An expiry of 0, which is what an absent field reads as, gives the listing the
				// standard two-day life counted from its creation time.
				AuctionListing listing = new AuctionListing(
						entry.id,
						UUID.fromString(entry.sellerId),
						entry.sellerName,
						itemStack,
						entry.price,
						AuctionMarket.valueOf(entry.market),
						entry.createdAtMillis,
						entry.expiresAtMillis != 0L
								? entry.expiresAtMillis
								: entry.createdAtMillis + AUCTION_LISTING_DURATION_MILLIS
				);
				auctionListings.put(listing.id(), listing);
			}
		}

		if (state.pendingAuctionReturns != null) {
			for (AuctionReturnEntry entry : state.pendingAuctionReturns) {
				try {
					ItemStack itemStack = ItemStack.parseOptional(cachedRegistries, TagParser.parseTag(entry.itemNbt));
					// Returns that decode to an empty stack are dropped without a warning.
					if (!itemStack.isEmpty()) {
						pendingAuctionReturns.computeIfAbsent(UUID.fromString(entry.playerId), ignored -> new ArrayList<>()).add(itemStack);
					}
				} catch (CommandSyntaxException exception) {
					FactionWar.LOGGER.warn("Skipping pending auction return for {} due to invalid item NBT in {}", entry.playerId, auctionJsonFilePath, exception);
				}
			}
		}
	}

	/**
	 * Common commit step: setDirty makes the world write the NBT at its next save, and flushJson
	 * rewrites the JSON files immediately, so each call costs four file writes.
	 */
	private void markDirtyAndFlush() {
		super.setDirty();
		flushJson();
	}

	/**
	 * Reading an unknown player's balance creates it: the configured starting balance is stored
	 * and flushed, so even this read can write files.
	 */
	public int getBalance(UUID playerId) {
		Integer existingBalance = playerBalances.get(playerId);
		if (existingBalance != null) {
			return existingBalance;
		}
		int startingBalance = Config.STARTING_BALANCE.getAsInt();
		playerBalances.put(playerId, startingBalance);
		markDirtyAndFlush();
		return startingBalance;
	}

	/**
	 * Clamps to 0 and returns what was stored, e.g. setBalance(id, -50) stores and returns 0.
	 */
	public int setBalance(UUID playerId, int amount) {
		int sanitizedAmount = Math.max(0, amount);
		playerBalances.put(playerId, sanitizedAmount);
		markDirtyAndFlush();
		return sanitizedAmount;
	}

	/**
	 * Goes through getBalance and setBalance, so a debit larger than the balance floors at 0
	 * instead of failing: with 30 held, addBalance(id, -50) leaves 0.
	 */
	public int addBalance(UUID playerId, int amount) {
		return setBalance(playerId, getBalance(playerId) + amount);
	}

	/**
	 * Returns false without any change when funds are short; the real-estate and vault callers
	 * turn that into an exception. Negative amounts throw, so a withdrawal cannot add money. For
	 * an unknown player, getBalance first stores the starting balance.
	 */
	public boolean tryWithdraw(UUID playerId, int amount) {
		if (amount < 0) {
			throw new IllegalArgumentException("Amount must be non-negative");
		}
		int currentBalance = getBalance(playerId);
		if (currentBalance < amount) {
			return false;
		}
		playerBalances.put(playerId, currentBalance - amount);
		markDirtyAndFlush();
		return true;
	}

	/**
	 * Available once the remaining time is zero, which includes players with no recorded cooldown.
	 */
	public boolean isBedRespawnAvailable(UUID playerId, long nowMillis) {
		return getBedRespawnRemainingMillis(playerId, nowMillis) <= 0L;
	}

	/**
	 * Zero when no cooldown is recorded or it has passed; otherwise the time left, e.g. next
	 * allowed at 10,000 and now 4,000 gives 6,000.
	 */
	public long getBedRespawnRemainingMillis(UUID playerId, long nowMillis) {
		long nextAvailableAt = playerBedRespawnCooldowns.getOrDefault(playerId, 0L);
		if (nextAvailableAt <= nowMillis) {
			return 0L;
		}
		return nextAvailableAt - nowMillis;
	}

	/**
	 * Starts the cooldown from nowMillis; 60,000 ms later isBedRespawnAvailable becomes true.
	 */
	public void markBedRespawnUsed(UUID playerId, long nowMillis) {
		playerBedRespawnCooldowns.put(playerId, nowMillis + BED_RESPAWN_COOLDOWN_MILLIS);
		markDirtyAndFlush();
	}

	/**
	 * Removes a cooldown that has run out and returns true only in that case, so a caller can
	 * react once to the expiry; an unexpired or absent cooldown returns false and writes nothing.
	 */
	public boolean consumeExpiredBedRespawnCooldown(UUID playerId, long nowMillis) {
		Long nextAvailableAt = playerBedRespawnCooldowns.get(playerId);
		if (nextAvailableAt != null && nextAvailableAt <= nowMillis) {
			playerBedRespawnCooldowns.remove(playerId);
			markDirtyAndFlush();
			return true;
		}
		return false;
	}

	public Optional<RealEstateChunk> getRealEstateChunk(int chunkX, int chunkZ) {
		return Optional.ofNullable(realEstateChunks.get(chunkKey(chunkX, chunkZ)));
	}

	public Optional<UUID> getRealEstateChunkOwner(int chunkX, int chunkZ) {
		return getRealEstateChunk(chunkX, chunkZ).map(RealEstateChunk::ownerId);
	}

	/**
	 * True only when the chunk has an owner and that owner is this player.
	 */
	public boolean isRealEstateChunkOwner(UUID playerId, int chunkX, int chunkZ) {
		return getRealEstateChunkOwner(chunkX, chunkZ).filter(playerId::equals).isPresent();
	}

	/**
	 * Unowned chunks report false for both sharing flags.
	 */
	public boolean canRealEstateOwnerShareBuildWithTeam(int chunkX, int chunkZ) {
		return getRealEstateChunk(chunkX, chunkZ).map(RealEstateChunk::teamBuildAccess).orElse(false);
	}

	public boolean canRealEstateOwnerShareUseWithTeam(int chunkX, int chunkZ) {
		return getRealEstateChunk(chunkX, chunkZ).map(RealEstateChunk::teamUseAccess).orElse(false);
	}

	/**
	 * Two players without a team do not count as teammates, because the first team must be
	 * present.
	 */
	public boolean arePlayersInSameTeam(UUID firstPlayerId, UUID secondPlayerId) {
		Optional<TeamId> firstTeam = getTeam(firstPlayerId);
		Optional<TeamId> secondTeam = getTeam(secondPlayerId);
		return firstTeam.isPresent() && firstTeam.equals(secondTeam);
	}

	/**
	 * Empty both for unowned chunks and for owned chunks that are not listed, since mapping to a
	 * null price yields an empty Optional.
	 */
	public Optional<Integer> getRealEstateChunkListingPrice(int chunkX, int chunkZ) {
		return getRealEstateChunk(chunkX, chunkZ).map(RealEstateChunk::listedPrice);
	}

	/**
	 * Only safe zones and neutral hubs have a price; any other territory type throws.
	 */
	public int getRealEstateZonePrice(TerritoryType territoryType) {
		return switch (territoryType) {
			case SAFE_ZONE -> safeZoneChunkPrice;
			case NEUTRAL_HUB -> neutralHubChunkPrice;
			default -> throw new IllegalStateException("Chunk is not eligible for real estate");
		};
	}

	/**
	 * The zone type comes from TerritoryMap for the given chunk coordinates, so a non-eligible
	 * chunk throws here.
	 */
	public int getRealEstateChunkPrice(int chunkX, int chunkZ) {
		TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
		return getRealEstateZonePrice(territoryInfo.territoryType());
	}

	/**
	 * Negative prices become 0, making chunks free; other territory types throw before anything is
	 * stored or written.
	 */
	public void setRealEstateZonePrice(TerritoryType territoryType, int price) {
		int sanitizedPrice = Math.max(0, price);
		switch (territoryType) {
			case SAFE_ZONE -> safeZoneChunkPrice = sanitizedPrice;
			case NEUTRAL_HUB -> neutralHubChunkPrice = sanitizedPrice;
			default -> throw new IllegalArgumentException("Chunk is not eligible for real estate");
		}
		markDirtyAndFlush();
	}

	public boolean isRealEstateEligibleChunk(int chunkX, int chunkZ) {
		TerritoryType territoryType = TerritoryMap.getTerritoryInfo(chunkX, chunkZ).territoryType();
		return territoryType == TerritoryType.SAFE_ZONE || territoryType == TerritoryType.NEUTRAL_HUB;
	}

	/**
	 * All checks run before tryWithdraw, and ownership is recorded only after the money is taken,
	 * so a refused purchase costs nothing. Returns the price paid; the new owner starts unlisted
	 * with team access off.
	 */
	public int buyUnownedRealEstateChunk(UUID playerId, int chunkX, int chunkZ) {
		TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
		validateRealEstatePurchase(playerId, chunkX, chunkZ, territoryInfo);

		int price = getRealEstateChunkPrice(chunkX, chunkZ);
		if (!tryWithdraw(playerId, price)) {
			throw new IllegalStateException("Insufficient funds");
		}

		realEstateChunks.put(chunkKey(chunkX, chunkZ), new RealEstateChunk(chunkX, chunkZ, playerId, null, false, false));
		markDirtyAndFlush();
		return price;
	}

	/**
	 * Only the owner may list, and the price must be at least 1. Listing again replaces the
	 * earlier price while keeping the access flags.
	 */
	public int listRealEstateChunkForSale(UUID playerId, int chunkX, int chunkZ, int price) {
		if (price <= 0) {
			throw new IllegalStateException("Listing price must be positive");
		}
		RealEstateChunk chunk = requireOwnedRealEstateChunk(playerId, chunkX, chunkZ);
		realEstateChunks.put(chunkKey(chunkX, chunkZ), chunk.withListedPrice(price));
		markDirtyAndFlush();
		return price;
	}

	/**
	 * Throws when the caller does not own the chunk or it is not listed; otherwise only the price
	 * is removed.
	 */
	public void cancelRealEstateChunkListing(UUID playerId, int chunkX, int chunkZ) {
		RealEstateChunk chunk = requireOwnedRealEstateChunk(playerId, chunkX, chunkZ);
		if (chunk.listedPrice() == null) {
			throw new IllegalStateException("Chunk is not listed");
		}
		realEstateChunks.put(chunkKey(chunkX, chunkZ), chunk.withListedPrice(null));
		markDirtyAndFlush();
	}

	/**
	 * Unlike the first purchase, this path checks the buyer's faction but not zone eligibility.
	 * The buyer is charged, then the seller gets the full price; the new owner starts unlisted
	 * with team access off, so the seller's sharing settings do not carry over.
	 */
	public int buyListedRealEstateChunk(UUID buyerId, int chunkX, int chunkZ) {
		TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
		validateRealEstateBuyerFaction(buyerId, territoryInfo);

		RealEstateChunk chunk = realEstateChunks.get(chunkKey(chunkX, chunkZ));
		if (chunk == null) {
			throw new IllegalStateException("Chunk is not owned");
		}
		if (chunk.ownerId().equals(buyerId)) {
			throw new IllegalStateException("Player already owns the chunk");
		}
		Integer listedPrice = chunk.listedPrice();
		if (listedPrice == null) {
			throw new IllegalStateException("Chunk is not listed");
		}
		if (!tryWithdraw(buyerId, listedPrice)) {
			throw new IllegalStateException("Insufficient funds");
		}

		addBalance(chunk.ownerId(), listedPrice);
		realEstateChunks.put(chunkKey(chunkX, chunkZ), new RealEstateChunk(chunkX, chunkZ, buyerId, null, false, false));
		markDirtyAndFlush();
		return listedPrice;
	}

	/**
	 * Owner-only; both flags are replaced together and the listing price is kept.
	 */
	public void setRealEstateChunkTeamAccess(UUID playerId, int chunkX, int chunkZ, boolean allowBuild, boolean allowUse) {
		RealEstateChunk chunk = requireOwnedRealEstateChunk(playerId, chunkX, chunkZ);
		realEstateChunks.put(chunkKey(chunkX, chunkZ), chunk.withTeamAccess(allowBuild, allowUse));
		markDirtyAndFlush();
	}

	/**
	 * Order of checks: eligible zone, not yet owned, then the buyer's faction.
	 */
	private void validateRealEstatePurchase(UUID playerId, int chunkX, int chunkZ, TerritoryInfo territoryInfo) {
		if (!isRealEstateEligibleChunk(chunkX, chunkZ)) {
			throw new IllegalStateException("Chunk is not eligible for real estate");
		}
		if (realEstateChunks.containsKey(chunkKey(chunkX, chunkZ))) {
			throw new IllegalStateException("Chunk is already owned");
		}
		validateRealEstateBuyerFaction(playerId, territoryInfo);
	}

	/**
	 * A safe zone belongs to one faction and only its members may buy there; neutral hubs accept
	 * any player, including one without a faction. orElseThrow relies on TerritoryMap giving every
	 * safe zone a faction.
	 */
	private void validateRealEstateBuyerFaction(UUID playerId, TerritoryInfo territoryInfo) {
		if (territoryInfo.territoryType() == TerritoryType.SAFE_ZONE) {
			Faction owningFaction = territoryInfo.safeZoneFaction().orElseThrow();
			if (getFaction(playerId).filter(owningFaction::equals).isEmpty()) {
				throw new IllegalStateException("Player is not in the matching faction");
			}
		}
	}

	/**
	 * Throws distinct messages for an unowned chunk and for another player's chunk.
	 */
	private RealEstateChunk requireOwnedRealEstateChunk(UUID playerId, int chunkX, int chunkZ) {
		RealEstateChunk chunk = realEstateChunks.get(chunkKey(chunkX, chunkZ));
		if (chunk == null) {
			throw new IllegalStateException("Chunk is not owned");
		}
		if (!chunk.ownerId().equals(playerId)) {
			throw new IllegalStateException("Player does not own the chunk");
		}
		return chunk;
	}

	/**
	 * Takes the next id and stamps the creation time and a two-day expiry from the wall clock. The
	 * stack and price are stored as passed.
	 */
	public AuctionListing createAuctionListing(UUID sellerId, String sellerName, ItemStack itemStack, int price, AuctionMarket market) {
		long now = System.currentTimeMillis();
		AuctionListing listing = new AuctionListing(nextAuctionId++, sellerId, sellerName, itemStack, price, market, now, now + AUCTION_LISTING_DURATION_MILLIS);
		auctionListings.put(listing.id(), listing);
		markDirtyAndFlush();
		return listing;
	}

	public Optional<AuctionListing> getAuctionListing(int listingId) {
		return Optional.ofNullable(auctionListings.get(listingId));
	}

	/**
	 * Hides listings past their expiry even before expireAuctionListings removes them, ordered by
	 * ascending id, which is creation order.
	 */
	public List<AuctionListing> getAuctionListings() {
		long now = System.currentTimeMillis();
		return auctionListings.values().stream()
				.filter(listing -> !listing.isExpired(now))
				.sorted(Comparator.comparingInt(AuctionListing::id))
				.toList();
	}

	/**
	 * Collects expired listings into a separate list first, so the map is not changed while being
	 * streamed. Each item is queued for its seller; an online seller gets a message and receives
	 * every pending return at once, while an offline seller's items wait in the queue. One flush
	 * covers all removals.
	 */
	public void expireAuctionListings(MinecraftServer server) {
		long now = System.currentTimeMillis();
		List<AuctionListing> expiredListings = auctionListings.values().stream()
				.filter(listing -> listing.isExpired(now))
				.toList();
		if (expiredListings.isEmpty()) {
			return;
		}

		for (AuctionListing listing : expiredListings) {
			auctionListings.remove(listing.id());
			queueAuctionReturn(listing.sellerId(), listing.itemStack());
			ServerPlayer seller = server.getPlayerList().getPlayer(listing.sellerId());
			if (seller != null) {
				seller.sendSystemMessage(Component.translatable("factionwar.auction.expired", listing.itemStack().getHoverName()));
				deliverPendingAuctionReturns(seller);
			}
		}
		markDirtyAndFlush();
	}

	/**
	 * Takes the player's whole queue out of the map first, then gives each stack; whatever does
	 * not fit in the inventory is dropped at the player. The count reported is the sum of the
	 * queued stack sizes, e.g. 64 arrows and a sword give 65, whether or not some were dropped.
	 * With nothing queued it returns 0 and writes nothing.
	 */
	public int deliverPendingAuctionReturns(ServerPlayer player) {
		List<ItemStack> returns = pendingAuctionReturns.remove(player.getUUID());
		if (returns == null || returns.isEmpty()) {
			return 0;
		}

		int deliveredCount = 0;
		for (ItemStack itemStack : returns) {
			// Inventory.add may shrink the stack it is given, so a copy is passed and the queued
			// stack keeps its count for the total.
			ItemStack stackToGive = itemStack.copy();
			boolean added = player.getInventory().add(stackToGive);
			if (!added && !stackToGive.isEmpty()) {
				player.drop(stackToGive, false);
			}
			deliveredCount += itemStack.getCount();
		}
		markDirtyAndFlush();
		player.sendSystemMessage(Component.translatable("factionwar.auction.returned", deliveredCount));
		return deliveredCount;
	}

	/**
	 * Returns the removed listing so the caller can handle the item; nothing is queued for return
	 * here. An unknown id or another seller's id gives an empty result and no change.
	 */
	public Optional<AuctionListing> cancelAuctionListing(UUID sellerId, int listingId) {
		AuctionListing listing = auctionListings.get(listingId);
		if (listing == null || !listing.sellerId().equals(sellerId)) {
			return Optional.empty();
		}
		auctionListings.remove(listingId);
		markDirtyAndFlush();
		return Optional.of(listing);
	}

	/**
	 * Adds a fixed set of listings across the three markets, one per seller key; keys that already
	 * have a listing are skipped, so repeated calls add nothing new.
	 */
	public void seedTestAuctionListings() {
		seedTestListingIfMissing("auction:npc:blacksmith", "대장장이 브론", new ItemStack(Items.DIAMOND_SWORD), 1800, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:armorer", "갑옷상 라일", new ItemStack(Items.IRON_CHESTPLATE), 1450, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:quartermaster", "병참관 에단", new ItemStack(Items.IRON_SWORD), 980, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:fletcher", "궁시공 마린", new ItemStack(Items.ARROW, 64), 220, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:farrier", "마구상 드웨인", new ItemStack(Items.IRON_HORSE_ARMOR), 890, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:mason", "석공 헬렌", new ItemStack(Items.STONE_BRICKS, 64), 260, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:lumber", "목수 헤일", new ItemStack(Items.OAK_LOG, 64), 180, AuctionMarket.A_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:hunter", "사냥꾼 렌", new ItemStack(Items.CROSSBOW), 1200, AuctionMarket.B_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:alchemist", "연금술사 미라", new ItemStack(Items.SPLASH_POTION, 4), 760, AuctionMarket.B_SAFE_ZONE);
		seedTestListingIfMissing("auction:npc:miner", "광부 토르", new ItemStack(Items.IRON_INGOT, 32), 640, AuctionMarket.NEUTRAL_ZONE);
		seedTestListingIfMissing("auction:npc:jeweler", "보석상 세린", new ItemStack(Items.DIAMOND, 12), 2100, AuctionMarket.NEUTRAL_ZONE);
		seedTestListingIfMissing("auction:npc:cook", "요리사 벨", new ItemStack(Items.COOKED_BEEF, 24), 320, AuctionMarket.NEUTRAL_ZONE);
	}

	/**
	 * Makes five territories around grid position 10,30 belong to a faction B team and sets the
	 * first one's settings to fixed values. It writes only when a claim or those settings
	 * differed, so repeated calls change nothing.
	 */
	public void seedTestEnemyClaim() {
		TeamId defenderTeam = new TeamId(Faction.B, "test_b_vanguard");
		TerritoryId primaryTestTerritory = new TerritoryId(10, 30);
		List<TerritoryId> testTerritories = List.of(
				primaryTestTerritory,
				new TerritoryId(11, 30),
				new TerritoryId(10, 31),
				new TerritoryId(11, 31),
				new TerritoryId(12, 30)
		);

		boolean changed = false;
		for (TerritoryId territoryId : testTerritories) {
			TerritoryClaim existingClaim = territoryClaims.get(territoryId);
			// Territories already held by this team are left as they are; any other owner is
			// replaced.
			if (existingClaim != null && existingClaim.owningTeam().equals(defenderTeam)) {
				continue;
			}
			territoryClaims.put(territoryId, new TerritoryClaim(territoryId, Faction.B, defenderTeam));
			changed = true;
		}

		TerritorySettings primarySettings = new TerritorySettings(
				false,
				true,
				20,
				22,
				2000,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE,
				TerritorySettings.DEFAULT_CAPTURE_RADIUS,
				"",
				TerritorySettings.DEFAULT_CLAIM_COST_OVERRIDE
		);
		TerritorySettings existingPrimarySettings = territorySettings.get(primaryTestTerritory);
		// Records compare by value, so identical settings skip the write; a missing entry compares
		// unequal and is added.
		if (!primarySettings.equals(existingPrimarySettings)) {
			territorySettings.put(primaryTestTerritory, primarySettings);
			changed = true;
		}

		if (changed) {
			markDirtyAndFlush();
		}
	}

	/**
	 * The seller id is a name-based UUID built from the key, so the same key always gives the same
	 * seller; any listing by that seller still in the map, expired or not, counts as already
	 * present.
	 */
	private void seedTestListingIfMissing(String sellerKey, String sellerName, ItemStack itemStack, int price, AuctionMarket market) {
		UUID sellerId = UUID.nameUUIDFromBytes(sellerKey.getBytes());
		boolean alreadySeeded = auctionListings.values().stream().anyMatch(listing -> listing.sellerId().equals(sellerId));
		if (!alreadySeeded) {
			createAuctionListing(sellerId, sellerName, itemStack, price, market);
		}
	}

	/**
	 * Removes without queuing a return for the seller, and writes only if the id existed.
	 */
	public void removeAuctionListing(int listingId) {
		if (auctionListings.remove(listingId) != null) {
			markDirtyAndFlush();
		}
	}

	/**
	 * Stores a copy so the queued stack is independent of the listing's stack.
	 */
	private void queueAuctionReturn(UUID playerId, ItemStack itemStack) {
		pendingAuctionReturns.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(itemStack.copy());
	}

	public Optional<Faction> getFaction(UUID playerId) {
		return Optional.ofNullable(playerFactions.get(playerId));
	}

	/**
	 * Counts by scanning every player's faction on each call.
	 */
	public int getFactionMemberCount(Faction faction) {
		return (int) playerFactions.values().stream()
				.filter(existingFaction -> existingFaction == faction)
				.count();
	}

	/**
	 * A faction may be joined while it leads the opposite one by fewer than 10 players: at 15
	 * against 6 the lead of 9 allows a join, at 16 against 6 the lead of 10 refuses it. The
	 * smaller or an equal faction can always be joined.
	 */
	public boolean canJoinFaction(Faction faction) {
		int selectedFactionCount = getFactionMemberCount(faction);
		int oppositeFactionCount = getFactionMemberCount(faction.getOpposite());
		return (selectedFactionCount - oppositeFactionCount) < 10;
	}

	/**
	 * Either record counts, so a player who left a faction still counts as having chosen.
	 */
	public boolean hasCompletedFactionSelection(UUID playerId) {
		return completedFactionSelections.contains(playerId) || playerFactions.containsKey(playerId);
	}

	/**
	 * Returns the stored position through immutable so callers cannot alter the saved spawn.
	 */
	public Optional<BlockPos> getFactionSpawn(Faction faction) {
		return Optional.ofNullable(factionSpawns.get(faction)).map(BlockPos::immutable);
	}

	/**
	 * Stores an immutable copy, so later changes to a mutable position passed in do not move the
	 * spawn.
	 */
	public void setFactionSpawn(Faction faction, BlockPos spawnPos) {
		factionSpawns.put(faction, spawnPos.immutable());
		markDirtyAndFlush();
	}

	public void clearFactionSpawn(Faction faction) {
		if (factionSpawns.remove(faction) != null) {
			markDirtyAndFlush();
		}
	}

	/**
	 * Assigns the faction and cleans up links tied to the old one: all team join requests and any
	 * party invite are dropped, the team is left only when it belongs to a different faction, and
	 * any party is left even within the same faction. Choosing the same faction again therefore
	 * keeps the team but not the party.
	 */
	public void setFaction(UUID playerId, Faction faction) {
		playerFactions.put(playerId, faction);
		completedFactionSelections.add(playerId);
		clearTeamJoinRequests(playerId);
		clearPartyInvite(playerId);
		TeamId teamId = playerTeams.get(playerId);
		if (teamId != null && teamId.faction() != faction) {
			leaveTeam(playerId);
		}
		if (playerParties.containsKey(playerId)) {
			leaveParty(playerId);
		}
		markDirtyAndFlush();
	}

	/**
	 * Requests and invites are cleared before leaving the party and the team; leaving the team may
	 * delete it and its territories if the player was its last member. completedFactionSelections
	 * keeps the player.
	 */
	public void leaveFaction(UUID playerId) {
		clearTeamJoinRequests(playerId);
		clearPartyInvite(playerId);
		leaveParty(playerId);
		leaveTeam(playerId);
		playerFactions.remove(playerId);
		markDirtyAndFlush();
	}

	public Optional<TeamId> getTeam(UUID playerId) {
		return Optional.ofNullable(playerTeams.get(playerId));
	}

	public boolean teamExists(TeamId teamId) {
		return teams.containsKey(teamKey(teamId));
	}

	/**
	 * Fails if the name already exists in that faction in any letter case. The owner's pending
	 * requests to other teams are withdrawn, and the team starts with the owner as its only
	 * member, no requests and an empty vault.
	 */
	public StoredTeam createTeam(UUID ownerId, TeamId teamId) {
		if (teamExists(teamId)) {
			throw new IllegalStateException("Team already exists: " + teamId.name());
		}

		clearTeamJoinRequests(ownerId);
		StoredTeam team = new StoredTeam(teamId.faction(), teamId.name(), ownerId, List.of(ownerId.toString()), List.of(), 0, List.of());
		teams.put(team.key(), team);
		playerTeams.put(ownerId, teamId);
		markDirtyAndFlush();
		return team;
	}

	public Optional<StoredTeam> getStoredTeam(TeamId teamId) {
		return Optional.ofNullable(teams.get(teamKey(teamId)));
	}

	/**
	 * Sorted by faction name, then by team name ignoring case.
	 */
	public List<StoredTeam> getTeams() {
		return teams.values().stream()
				.sorted(Comparator.comparing((StoredTeam team) -> team.faction().name()).thenComparing(StoredTeam::name, String.CASE_INSENSITIVE_ORDER))
				.toList();
	}

	/**
	 * Unknown teams report 0 and an empty log instead of throwing.
	 */
	public int getTeamVaultBalance(TeamId teamId) {
		StoredTeam team = teams.get(teamKey(teamId));
		return team == null ? 0 : team.vaultBalance();
	}

	public List<TeamVaultLog> getTeamVaultLogs(TeamId teamId) {
		StoredTeam team = teams.get(teamKey(teamId));
		return team == null ? List.of() : team.vaultLogs();
	}

	public List<StoredTeam> getTeamsForFaction(Faction faction) {
		return teams.values().stream()
				.filter(team -> team.faction() == faction)
				.sorted(Comparator.comparing(StoredTeam::name, String.CASE_INSENSITIVE_ORDER))
				.toList();
	}

	/**
	 * requestJoinTeam withdraws older requests before adding a new one, so findFirst returns the
	 * player's single pending request.
	 */
	public Optional<TeamId> getRequestedTeam(UUID playerId) {
		return teams.values().stream()
				.filter(team -> team.pendingRequests().contains(playerId.toString()))
				.map(StoredTeam::teamId)
				.findFirst();
	}

	public boolean hasPendingRequest(UUID playerId, TeamId teamId) {
		return getStoredTeam(teamId)
				.map(team -> team.pendingRequests().contains(playerId.toString()))
				.orElse(false);
	}

	/**
	 * The player must be teamless and in the team's faction. A repeated request to the same team
	 * is ignored, and a request to a new team withdraws all earlier ones, so each player waits on
	 * one team at a time.
	 */
	public void requestJoinTeam(UUID playerId, TeamId teamId) {
		if (playerTeams.containsKey(playerId)) {
			throw new IllegalStateException("Player already belongs to a team");
		}
		StoredTeam existingTeam = teams.get(teamKey(teamId));
		if (existingTeam == null) {
			throw new IllegalStateException("Team does not exist: " + teamId.name());
		}
		Faction playerFaction = playerFactions.get(playerId);
		if (playerFaction == null || playerFaction != existingTeam.faction()) {
			throw new IllegalStateException("Player faction does not match team faction");
		}

		String playerIdString = playerId.toString();
		if (existingTeam.pendingRequests().contains(playerIdString)) {
			return;
		}

		// Runs after existingTeam was fetched but cannot change that team, since the player is not
		// in its request list, so the record above is still current when the new list is built
		// from it.
		clearTeamJoinRequests(playerId);
		List<String> updatedPendingRequests = new ArrayList<>(existingTeam.pendingRequests());
		updatedPendingRequests.add(playerIdString);
		teams.put(existingTeam.key(), existingTeam.withPendingRequests(updatedPendingRequests));
		markDirtyAndFlush();
	}

	/**
	 * Does nothing when the player has no pending request; otherwise removes it from the single
	 * team that holds it.
	 */
	public void cancelJoinTeamRequest(UUID playerId) {
		TeamId requestedTeamId = getRequestedTeam(playerId).orElse(null);
		if (requestedTeamId == null) {
			return;
		}

		StoredTeam existingTeam = teams.get(teamKey(requestedTeamId));
		if (existingTeam == null) {
			return;
		}

		teams.put(existingTeam.key(), existingTeam.withoutPendingRequest(playerId));
		markDirtyAndFlush();
	}

	/**
	 * Owner-only. On success the applicant joins the member list in last place, leaves this team's
	 * request list and every other team's, and gains the index entry.
	 */
	public void acceptJoinRequest(UUID actingPlayerId, TeamId teamId, UUID applicantId) {
		StoredTeam existingTeam = requireTeamOwner(actingPlayerId, teamId);
		// The applicant is already in a team, or their faction no longer matches. The stale
		// request is purged and refused without adding the member.
		if (playerTeams.containsKey(applicantId)) {
			teams.put(existingTeam.key(), existingTeam.withoutPendingRequest(applicantId));
			markDirtyAndFlush();
			throw new IllegalStateException("Join request not found");
		}

		Faction applicantFaction = playerFactions.get(applicantId);
		if (applicantFaction != existingTeam.faction()) {
			teams.put(existingTeam.key(), existingTeam.withoutPendingRequest(applicantId));
			markDirtyAndFlush();
			throw new IllegalStateException("Join request not found");
		}
		// A duplicate or vanished request is refused as well.
		if (!existingTeam.pendingRequests().contains(applicantId.toString())) {
			throw new IllegalStateException("Join request not found");
		}

		List<String> updatedMembers = new ArrayList<>(existingTeam.members());
		updatedMembers.add(applicantId.toString());
		teams.put(existingTeam.key(), new StoredTeam(
				existingTeam.faction(),
				existingTeam.name(),
				existingTeam.owner(),
				updatedMembers,
				existingTeam.pendingRequests().stream()
						.filter(requestId -> !requestId.equals(applicantId.toString()))
						.toList(),
				existingTeam.vaultBalance(),
				existingTeam.vaultLogs()
		));
		playerTeams.put(applicantId, existingTeam.teamId());
		// This team is excluded because its new record already lacks the request; the other teams
		// lose theirs.
		clearTeamJoinRequests(applicantId, existingTeam.teamId());
		markDirtyAndFlush();
	}

	/**
	 * An unknown request is ignored silently, unlike acceptance, which throws.
	 */
	public void rejectJoinRequest(UUID actingPlayerId, TeamId teamId, UUID applicantId) {
		StoredTeam existingTeam = requireTeamOwner(actingPlayerId, teamId);
		if (!existingTeam.pendingRequests().contains(applicantId.toString())) {
			return;
		}

		teams.put(existingTeam.key(), existingTeam.withoutPendingRequest(applicantId));
		markDirtyAndFlush();
	}

	/**
	 * Both players must share a team, the actor must own it and may not kick themselves; the
	 * target then goes through leaveTeam, which cannot delete the team here because the owner
	 * remains.
	 */
	public void kickTeamMember(UUID actingPlayerId, UUID targetPlayerId) {
		TeamId actingTeamId = playerTeams.get(actingPlayerId);
		TeamId targetTeamId = playerTeams.get(targetPlayerId);
		if (actingTeamId == null || targetTeamId == null || !actingTeamId.equals(targetTeamId)) {
			throw new IllegalStateException("Players are not in the same team");
		}

		StoredTeam existingTeam = requireTeamOwner(actingPlayerId, actingTeamId);
		if (actingPlayerId.equals(targetPlayerId)) {
			throw new IllegalStateException("Owner cannot kick themselves");
		}
		if (!existingTeam.members().contains(targetPlayerId.toString())) {
			return;
		}

		leaveTeam(targetPlayerId);
	}

	/**
	 * Can be called for a player with no team: their requests are still cleared and nothing else
	 * changes. When members remain and the leaver owned the team, ownership passes to the first
	 * remaining member in list order, which is the earliest to join among those left.
	 */
	public void leaveTeam(UUID playerId) {
		clearTeamJoinRequests(playerId);
		TeamId teamId = playerTeams.remove(playerId);
		if (teamId == null) {
			return;
		}

		StoredTeam existingTeam = teams.get(teamKey(teamId));
		if (existingTeam == null) {
			markDirtyAndFlush();
			return;
		}

		List<String> updatedMembers = existingTeam.members().stream()
				.filter(memberId -> !memberId.equals(playerId.toString()))
				.toList();
		// Once the last member leaves, the team is deleted along with every war it declared and
		// every territory it claimed: the claim, the war, the settings and the locks. If a war was
		// being fought against the team for that land and the attacking team still exists, the
		// attacker receives the territory.
		if (updatedMembers.isEmpty()) {
			teams.remove(existingTeam.key());
			// removeIf on the values view deletes from the map itself.
			territoryWars.values().removeIf(war -> war.attackingTeam().equals(teamId));
			List<TerritoryId> removedTerritories = territoryClaims.entrySet().stream()
					.filter(entry -> entry.getValue().owningTeam().equals(teamId))
					.map(Map.Entry::getKey)
					.toList();
			// The war is taken out before the claim is removed so the defender check can still see
			// it; claimTerritory then gives the land to the attacker with fresh default settings,
			// since the old settings were already removed.
			removedTerritories.forEach(territoryId -> {
				TerritoryWar activeWar = territoryWars.remove(territoryId);
				territoryClaims.remove(territoryId);
				territorySettings.remove(territoryId);
				territoryLockedBlocks.remove(territoryId);
				if (activeWar != null && activeWar.defendingTeam().equals(teamId) && teamExists(activeWar.attackingTeam())) {
					claimTerritory(territoryId, activeWar.attackingTeam());
				}
			});
			markDirtyAndFlush();
			return;
		}

		// Example: members [owner, x, y] with the owner leaving gives [x, y] and x as the new
		// owner; a non-owner leaving keeps the owner.
		UUID nextOwner = existingTeam.owner().equals(playerId)
				? UUID.fromString(updatedMembers.get(0))
				: existingTeam.owner();
		teams.put(existingTeam.key(), new StoredTeam(existingTeam.faction(), existingTeam.name(), nextOwner, updatedMembers, existingTeam.pendingRequests(), existingTeam.vaultBalance(), existingTeam.vaultLogs()));
		markDirtyAndFlush();
	}

	/**
	 * Money leaves the player's balance first; if the team record is then missing, the amount is
	 * credited back before throwing, so the player ends where they started. Any team member may
	 * deposit.
	 */
	public void depositToTeamVault(UUID actingPlayerId, int amount, String actorName) {
		if (amount <= 0) {
			throw new IllegalStateException("Vault amount must be positive");
		}
		TeamId teamId = playerTeams.get(actingPlayerId);
		if (teamId == null) {
			throw new IllegalStateException("Player is not in a team");
		}
		if (!tryWithdraw(actingPlayerId, amount)) {
			throw new IllegalStateException("Insufficient personal funds");
		}

		StoredTeam team = teams.get(teamKey(teamId));
		if (team == null) {
			addBalance(actingPlayerId, amount);
			throw new IllegalStateException("Team does not exist: " + teamId.name());
		}

		// The type and actor name are plain strings, the time comes from the clock, and the detail
		// text is fixed for each kind of operation.
		TeamVaultLog log = TeamVaultLog.create("DEPOSIT", actorName, amount, "길드원 입금");
		teams.put(team.key(), team.withVault(team.vaultBalance() + amount, appendVaultLog(team.vaultLogs(), log)));
		markDirtyAndFlush();
	}

	/**
	 * Owner-only. The vault is checked before crediting the player, so it cannot go negative; the
	 * player is paid through addBalance, then the lower total and the new log entry are stored in
	 * one record.
	 */
	public void withdrawFromTeamVault(UUID actingPlayerId, int amount, String actorName) {
		if (amount <= 0) {
			throw new IllegalStateException("Vault amount must be positive");
		}
		TeamId teamId = playerTeams.get(actingPlayerId);
		if (teamId == null) {
			throw new IllegalStateException("Player is not in a team");
		}
		StoredTeam team = requireTeamOwner(actingPlayerId, teamId);
		if (team.vaultBalance() < amount) {
			throw new IllegalStateException("Insufficient team vault funds");
		}
		addBalance(actingPlayerId, amount);
		TeamVaultLog log = TeamVaultLog.create("WITHDRAW", actorName, amount, "길드장 출금");
		teams.put(team.key(), team.withVault(team.vaultBalance() - amount, appendVaultLog(team.vaultLogs(), log)));
		markDirtyAndFlush();
	}

	/**
	 * A cost of 0 or less counts as paid without a log entry. If the team is gone or the vault
	 * holds less than the amount, nothing is deducted and false is returned, so upkeep is paid in
	 * full or not at all.
	 */
	public boolean payTeamTerritoryUpkeep(TeamId teamId, TerritoryId territoryId, int amount) {
		if (amount <= 0) {
			return true;
		}
		StoredTeam team = teams.get(teamKey(teamId));
		if (team == null || team.vaultBalance() < amount) {
			return false;
		}
		TeamVaultLog log = TeamVaultLog.create(
				"UPKEEP",
				"SYSTEM",
				amount,
				"영토 유지비 납부: " + getTerritoryDisplayName(territoryId)
		);
		teams.put(team.key(), team.withVault(team.vaultBalance() - amount, appendVaultLog(team.vaultLogs(), log)));
		markDirtyAndFlush();
		return true;
	}

	/**
	 * With a war on the territory, its attacker wins the land through resolveWarVictory, whether
	 * or not that team still exists, and the settings are kept. Otherwise the claim, settings and
	 * locks are removed, leaving the land unclaimed, and the result tells whether anything was
	 * there.
	 */
	public UpkeepFailureResult resolveTerritoryUpkeepFailure(TerritoryId territoryId) {
		TerritoryWar war = territoryWars.get(territoryId);
		if (war != null) {
			resolveWarVictory(territoryId, war.attackingTeam());
			return UpkeepFailureResult.AWARDED_TO_ATTACKER;
		}

		boolean removedClaim = territoryClaims.remove(territoryId) != null;
		boolean removedWar = territoryWars.remove(territoryId) != null;
		boolean removedSettings = territorySettings.remove(territoryId) != null;
		boolean removedLocks = territoryLockedBlocks.remove(territoryId) != null;
		if (!removedClaim && !removedWar && !removedSettings && !removedLocks) {
			return UpkeepFailureResult.NO_CHANGE;
		}
		markDirtyAndFlush();
		return UpkeepFailureResult.NEUTRALIZED;
	}

	/**
	 * Upkeep follows the defense deposit, see calculateTerritoryUpkeepCost; reading the settings
	 * may first create default ones.
	 */
	public int getTerritoryUpkeepCost(TerritoryId territoryId) {
		return calculateTerritoryUpkeepCost(getTerritorySettings(territoryId));
	}

	/**
	 * Sums the upkeep of every territory the team owns; a team without claims owes 0.
	 */
	public int getTotalTeamTerritoryUpkeepCost(TeamId teamId) {
		return getClaimsForTeam(teamId).stream()
				.mapToInt(claim -> getTerritoryUpkeepCost(claim.territoryId()))
				.sum();
	}

	/**
	 * A non-negative override, including 0 for a free claim, replaces the cost from the war rule
	 * file; -1 means no override.
	 */
	public int getTerritoryClaimCost(MinecraftServer server, TerritoryId territoryId) {
		TerritorySettings settings = getTerritorySettings(territoryId);
		if (settings.claimCostOverride() >= 0) {
			return settings.claimCostOverride();
		}
		return WarRuleJsonConfig.get(server).territoryClaimCost();
	}

	/**
	 * A blank date means upkeep has never been marked processed.
	 */
	public boolean shouldInitializeTerritoryUpkeepDate() {
		return lastTerritoryUpkeepDate == null || lastTerritoryUpkeepDate.isBlank();
	}

	/**
	 * Compares against the ISO form written by markTerritoryUpkeepProcessed; null never matches.
	 */
	public boolean hasProcessedTerritoryUpkeepFor(LocalDate date) {
		return date != null && date.toString().equals(lastTerritoryUpkeepDate);
	}

	/**
	 * Null or the same date again writes nothing.
	 */
	public void markTerritoryUpkeepProcessed(LocalDate date) {
		if (date == null) {
			return;
		}
		String dateValue = date.toString();
		if (dateValue.equals(lastTerritoryUpkeepDate)) {
			return;
		}
		lastTerritoryUpkeepDate = dateValue;
		markDirtyAndFlush();
	}

	public Optional<PartyId> getParty(UUID playerId) {
		return Optional.ofNullable(playerParties.get(playerId));
	}

	public Optional<PartyId> getPendingPartyInvite(UUID playerId) {
		return Optional.ofNullable(playerPartyInvites.get(playerId));
	}

	public boolean partyExists(PartyId partyId) {
		return parties.containsKey(partyKey(partyId));
	}

	public Optional<StoredParty> getStoredParty(PartyId partyId) {
		return Optional.ofNullable(parties.get(partyKey(partyId)));
	}

	public List<StoredParty> getParties() {
		return parties.values().stream()
				.sorted(Comparator.comparing(StoredParty::name, String.CASE_INSENSITIVE_ORDER))
				.toList();
	}

	/**
	 * Requires a faction and a name not yet used in any letter case. The owner's pending invite is
	 * dropped, and the party starts with the owner as its only member.
	 */
	public StoredParty createParty(UUID ownerId, PartyId partyId) {
		if (partyExists(partyId)) {
			throw new IllegalStateException("Party already exists: " + partyId.name());
		}
		if (!playerFactions.containsKey(ownerId)) {
			throw new IllegalStateException("Player faction is required");
		}

		clearPartyInvite(ownerId);
		StoredParty party = new StoredParty(partyId.name(), ownerId, List.of(ownerId.toString()), List.of());
		parties.put(party.key(), party);
		playerParties.put(ownerId, partyId);
		markDirtyAndFlush();
		return party;
	}

	/**
	 * Only the owner invites. The party must have room, the target must be partyless and in the
	 * same faction, and the invite overwrites any earlier one the target held from any party.
	 */
	public void inviteToParty(UUID actingPlayerId, UUID targetPlayerId) {
		if (actingPlayerId.equals(targetPlayerId)) {
			throw new IllegalStateException("Cannot invite yourself");
		}

		PartyId partyId = playerParties.get(actingPlayerId);
		if (partyId == null) {
			throw new IllegalStateException("Player is not in a party");
		}

		StoredParty party = requirePartyOwner(actingPlayerId, partyId);
		if (party.members().size() >= MAX_PARTY_MEMBERS) {
			throw new IllegalStateException("Party is full");
		}
		if (playerParties.containsKey(targetPlayerId)) {
			throw new IllegalStateException("Target already belongs to a party");
		}

		Faction actingFaction = playerFactions.get(actingPlayerId);
		Faction targetFaction = playerFactions.get(targetPlayerId);
		if (actingFaction == null || targetFaction == null || actingFaction != targetFaction) {
			throw new IllegalStateException("Players are not in the same faction");
		}

		playerPartyInvites.put(targetPlayerId, party.partyId());
		markDirtyAndFlush();
	}

	/**
	 * The invite is removed before any check, so every outcome consumes it, and each early exit
	 * flushes that removal. Room and faction are checked again because they may have changed since
	 * the invite; the faction is compared with the party owner's. A player already in a party only
	 * loses the invite.
	 */
	public void acceptPartyInvite(UUID playerId) {
		PartyId partyId = playerPartyInvites.remove(playerId);
		if (partyId == null) {
			throw new IllegalStateException("No pending party invite");
		}
		if (playerParties.containsKey(playerId)) {
			markDirtyAndFlush();
			return;
		}

		StoredParty party = parties.get(partyKey(partyId));
		if (party == null) {
			markDirtyAndFlush();
			throw new IllegalStateException("Party does not exist");
		}
		if (party.members().size() >= MAX_PARTY_MEMBERS) {
			markDirtyAndFlush();
			throw new IllegalStateException("Party is full");
		}

		Faction playerFaction = playerFactions.get(playerId);
		Faction ownerFaction = playerFactions.get(party.owner());
		if (playerFaction == null || ownerFaction == null || playerFaction != ownerFaction) {
			markDirtyAndFlush();
			throw new IllegalStateException("Players are not in the same faction");
		}
		// A player already in the member list but missing from the index only gets the index entry
		// back, so the member is not listed twice.
		if (party.members().contains(playerId.toString())) {
			playerParties.put(playerId, party.partyId());
			markDirtyAndFlush();
			return;
		}

		List<String> updatedMembers = new ArrayList<>(party.members());
		updatedMembers.add(playerId.toString());
		parties.put(party.key(), new StoredParty(party.name(), party.owner(), updatedMembers, party.pendingRequests()));
		playerParties.put(playerId, party.partyId());
		markDirtyAndFlush();
	}

	/**
	 * The party must exist and have room, and the player needs a faction matching the owner's. A
	 * repeated request is ignored; a new one drops the pending invite but leaves requests to other
	 * parties in place, so a player can wait on several parties.
	 */
	public void requestToJoinParty(UUID playerId, PartyId partyId) {
		if (playerParties.containsKey(playerId)) {
			throw new IllegalStateException("Player is already in a party");
		}

		StoredParty party = parties.get(partyKey(partyId));
		if (party == null) {
			throw new IllegalStateException("Party does not exist");
		}
		if (party.members().size() >= MAX_PARTY_MEMBERS) {
			throw new IllegalStateException("Party is full");
		}

		Faction playerFaction = playerFactions.get(playerId);
		Faction ownerFaction = playerFactions.get(party.owner());
		if (playerFaction == null) {
			throw new IllegalStateException("Player faction is required");
		}
		if (ownerFaction == null || ownerFaction != playerFaction) {
			throw new IllegalStateException("Players are not in the same faction");
		}
		if (party.pendingRequests().contains(playerId.toString())) {
			return;
		}

		// Runs after the checks above, so a refused request keeps the invite.
		clearPartyInvite(playerId);
		List<String> updatedRequests = new ArrayList<>(party.pendingRequests());
		updatedRequests.add(playerId.toString());
		parties.put(party.key(), new StoredParty(party.name(), party.owner(), party.members(), updatedRequests));
		markDirtyAndFlush();
	}

	/**
	 * Missing parties and missing requests are ignored without writing.
	 */
	public void cancelJoinPartyRequest(UUID playerId, PartyId partyId) {
		StoredParty party = parties.get(partyKey(partyId));
		if (party == null || !party.pendingRequests().contains(playerId.toString())) {
			return;
		}

		List<String> updatedRequests = party.pendingRequests().stream()
				.filter(requestId -> !requestId.equals(playerId.toString()))
				.toList();
		parties.put(party.key(), new StoredParty(party.name(), party.owner(), party.members(), updatedRequests));
		markDirtyAndFlush();
	}

	/**
	 * Owner-only. Room, party membership and faction are rechecked at acceptance; on success the
	 * target's invite is dropped, the target becomes the last member and leaves the request list.
	 */
	public void acceptPartyJoinRequest(UUID actingPlayerId, UUID targetPlayerId) {
		PartyId partyId = playerParties.get(actingPlayerId);
		if (partyId == null) {
			throw new IllegalStateException("Player is not in a party");
		}

		StoredParty party = requirePartyOwner(actingPlayerId, partyId);
		if (!party.pendingRequests().contains(targetPlayerId.toString())) {
			throw new IllegalStateException("No pending party join request");
		}
		if (party.members().size() >= MAX_PARTY_MEMBERS) {
			throw new IllegalStateException("Party is full");
		}
		if (playerParties.containsKey(targetPlayerId)) {
			throw new IllegalStateException("Target already belongs to a party");
		}

		Faction actingFaction = playerFactions.get(actingPlayerId);
		Faction targetFaction = playerFactions.get(targetPlayerId);
		if (actingFaction == null || targetFaction == null || actingFaction != targetFaction) {
			throw new IllegalStateException("Players are not in the same faction");
		}

		clearPartyInvite(targetPlayerId);
		List<String> updatedMembers = new ArrayList<>(party.members());
		updatedMembers.add(targetPlayerId.toString());
		List<String> updatedRequests = party.pendingRequests().stream()
				.filter(requestId -> !requestId.equals(targetPlayerId.toString()))
				.toList();
		parties.put(party.key(), new StoredParty(party.name(), party.owner(), updatedMembers, updatedRequests));
		playerParties.put(targetPlayerId, party.partyId());
		markDirtyAndFlush();
	}

	/**
	 * Unlike rejecting a team request, a missing request throws here.
	 */
	public void rejectPartyJoinRequest(UUID actingPlayerId, UUID targetPlayerId) {
		PartyId partyId = playerParties.get(actingPlayerId);
		if (partyId == null) {
			throw new IllegalStateException("Player is not in a party");
		}

		StoredParty party = requirePartyOwner(actingPlayerId, partyId);
		if (!party.pendingRequests().contains(targetPlayerId.toString())) {
			throw new IllegalStateException("No pending party join request");
		}

		List<String> updatedRequests = party.pendingRequests().stream()
				.filter(requestId -> !requestId.equals(targetPlayerId.toString()))
				.toList();
		parties.put(party.key(), new StoredParty(party.name(), party.owner(), party.members(), updatedRequests));
		markDirtyAndFlush();
	}

	/**
	 * Throws when there is no invite; otherwise removes it.
	 */
	public void rejectPartyInvite(UUID playerId) {
		if (playerPartyInvites.remove(playerId) == null) {
			throw new IllegalStateException("No pending party invite");
		}
		markDirtyAndFlush();
	}

	/**
	 * Same rules as kicking from a team; leaveParty also removes the target's pending invite.
	 */
	public void kickPartyMember(UUID actingPlayerId, UUID targetPlayerId) {
		PartyId actingPartyId = playerParties.get(actingPlayerId);
		PartyId targetPartyId = playerParties.get(targetPlayerId);
		if (actingPartyId == null || targetPartyId == null || !actingPartyId.equals(targetPartyId)) {
			throw new IllegalStateException("Players are not in the same party");
		}

		requirePartyOwner(actingPlayerId, actingPartyId);
		if (actingPlayerId.equals(targetPlayerId)) {
			throw new IllegalStateException("Owner cannot kick themselves");
		}
		leaveParty(targetPlayerId);
	}

	/**
	 * Owner-only. Clears every member's index entry, removes the party and drops all invites that
	 * name it; pending requests disappear with the record.
	 */
	public void disbandParty(UUID actingPlayerId) {
		PartyId partyId = playerParties.get(actingPlayerId);
		if (partyId == null) {
			throw new IllegalStateException("Player is not in a party");
		}

		StoredParty party = requirePartyOwner(actingPlayerId, partyId);
		for (String memberId : party.members()) {
			playerParties.remove(UUID.fromString(memberId));
		}
		parties.remove(party.key());
		clearInvitesForParty(partyId);
		markDirtyAndFlush();
	}

	/**
	 * Clears the player's own invite first. An emptied party is removed; otherwise ownership
	 * passes to the first remaining member if the leaver owned it, and the leaver's own request,
	 * if listed, is dropped.
	 */
	public void leaveParty(UUID playerId) {
		clearPartyInvite(playerId);
		PartyId partyId = playerParties.remove(playerId);
		if (partyId == null) {
			return;
		}

		StoredParty existingParty = parties.get(partyKey(partyId));
		if (existingParty == null) {
			markDirtyAndFlush();
			return;
		}

		List<String> updatedMembers = existingParty.members().stream()
				.filter(memberId -> !memberId.equals(playerId.toString()))
				.toList();
		if (updatedMembers.isEmpty()) {
			parties.remove(existingParty.key());
			markDirtyAndFlush();
			return;
		}

		UUID nextOwner = existingParty.owner().equals(playerId)
				? UUID.fromString(updatedMembers.get(0))
				: existingParty.owner();
		List<String> updatedRequests = existingParty.pendingRequests().stream()
				.filter(requestId -> !requestId.equals(playerId.toString()))
				.toList();
		parties.put(existingParty.key(), new StoredParty(existingParty.name(), nextOwner, updatedMembers, updatedRequests));
		markDirtyAndFlush();
	}

	public Optional<TerritoryClaim> getTerritoryClaim(TerritoryId territoryId) {
		return Optional.ofNullable(territoryClaims.get(territoryId));
	}

	/**
	 * Sorted by grid x, then grid z, for stable listings.
	 */
	public List<TerritoryClaim> getAllTerritoryClaims() {
		return territoryClaims.values().stream()
				.sorted(Comparator.comparing((TerritoryClaim claim) -> claim.territoryId().gridX())
						.thenComparing(claim -> claim.territoryId().gridZ()))
				.toList();
	}

	/**
	 * Sets ownership outright, ends any war on the territory and clears its locks, while keeping
	 * existing settings or creating defaults. No payment or rule check happens here.
	 */
	public TerritoryClaim claimTerritory(TerritoryId territoryId, TeamId teamId) {
		TerritoryClaim claim = new TerritoryClaim(territoryId, teamId.faction(), teamId);
		territoryClaims.put(territoryId, claim);
		territoryWars.remove(territoryId);
		territoryLockedBlocks.remove(territoryId);
		territorySettings.putIfAbsent(territoryId, TerritorySettings.createDefault());
		markDirtyAndFlush();
		return claim;
	}

	/**
	 * Same effect as claimTerritory: the winner takes the claim, the war and locks go, and
	 * existing settings stay.
	 */
	public TerritoryClaim resolveWarVictory(TerritoryId territoryId, TeamId winningTeamId) {
		TerritoryClaim claim = new TerritoryClaim(territoryId, winningTeamId.faction(), winningTeamId);
		territoryClaims.put(territoryId, claim);
		territoryWars.remove(territoryId);
		territoryLockedBlocks.remove(territoryId);
		territorySettings.putIfAbsent(territoryId, TerritorySettings.createDefault());
		markDirtyAndFlush();
		return claim;
	}

	public Optional<TerritoryWar> getTerritoryWar(TerritoryId territoryId) {
		return Optional.ofNullable(territoryWars.get(territoryId));
	}

	public List<TerritoryWar> getWarsForTeam(TeamId teamId) {
		return territoryWars.values().stream()
				.filter(war -> war.attackingTeam().equals(teamId) || war.defendingTeam().equals(teamId))
				.sorted(Comparator.comparing((TerritoryWar war) -> war.territoryId().gridX())
						.thenComparing(war -> war.territoryId().gridZ()))
				.toList();
	}

	public List<TerritoryWar> getAllWars() {
		return territoryWars.values().stream()
				.sorted(Comparator.comparing((TerritoryWar war) -> war.territoryId().gridX())
						.thenComparing(war -> war.territoryId().gridZ()))
				.toList();
	}

	/**
	 * Replaces any war already recorded for the territory; every new war starts SCHEDULED. The
	 * cost is stored only, and no money moves here.
	 */
	public TerritoryWar declareWar(TerritoryId territoryId, TeamId attacker, TeamId defender, long declaredAtMillis, long battleStartMillis, int defenseHour, int warCost) {
		TerritoryWar war = new TerritoryWar(territoryId, attacker, defender, declaredAtMillis, battleStartMillis, defenseHour, warCost, TerritoryWarPhase.SCHEDULED);
		territoryWars.put(territoryId, war);
		markDirtyAndFlush();
		return war;
	}

	/**
	 * Returns null when there is no war, and the same record without writing when the phase is
	 * unchanged; otherwise the record is rebuilt with only the phase changed.
	 */
	public TerritoryWar updateWarPhase(TerritoryId territoryId, TerritoryWarPhase phase) {
		TerritoryWar war = territoryWars.get(territoryId);
		if (war == null || war.phase() == phase) {
			return war;
		}
		TerritoryWar updated = new TerritoryWar(
				war.territoryId(),
				war.attackingTeam(),
				war.defendingTeam(),
				war.declaredAtMillis(),
				war.battleStartMillis(),
				war.defenseHour(),
				war.warCost(),
				phase
		);
		territoryWars.put(territoryId, updated);
		markDirtyAndFlush();
		return updated;
	}

	/**
	 * Writes only if a war was present.
	 */
	public void clearWar(TerritoryId territoryId) {
		if (territoryWars.remove(territoryId) != null) {
			markDirtyAndFlush();
		}
	}

	/**
	 * Any member of the owning team may move the flag, not just the owner, but not while a war is
	 * on. The result passes through sanitized, so hours, deposit and radius are normalized at the
	 * same time.
	 */
	public TerritorySettings updateTerritoryFlag(UUID actingPlayerId, TerritoryId territoryId, int blockX, int blockZ) {
		TerritoryClaim claim = territoryClaims.get(territoryId);
		if (claim == null) {
			throw new IllegalStateException("Territory is not claimed");
		}

		TeamId actingTeam = playerTeams.get(actingPlayerId);
		if (actingTeam == null || !actingTeam.equals(claim.owningTeam())) {
			throw new IllegalStateException("Player is not in the owning team");
		}
		if (territoryWars.containsKey(territoryId)) {
			throw new IllegalStateException("Territory war is active");
		}

		TerritorySettings updated = getTerritorySettings(territoryId).withDefenseFlag(blockX, blockZ);
		territorySettings.put(territoryId, updated);
		markDirtyAndFlush();
		return updated;
	}

	/**
	 * Locks are exact block positions compared through BlockPos.asLong.
	 */
	public boolean isTerritoryBlockLocked(TerritoryId territoryId, int blockX, int blockY, int blockZ) {
		Set<Long> lockedBlocks = territoryLockedBlocks.get(territoryId);
		return lockedBlocks != null && lockedBlocks.contains(BlockPos.asLong(blockX, blockY, blockZ));
	}

	/**
	 * Owner-only and refused during a war. Returns the new state, true when the block became
	 * locked; an emptied set is removed so no territory keeps an empty entry.
	 */
	public boolean toggleLockedTerritoryBlock(UUID actingPlayerId, TerritoryId territoryId, int blockX, int blockY, int blockZ) {
		TerritoryClaim claim = territoryClaims.get(territoryId);
		if (claim == null) {
			throw new IllegalStateException("Territory is not claimed");
		}
		requireTeamOwner(actingPlayerId, claim.owningTeam());
		if (territoryWars.containsKey(territoryId)) {
			throw new IllegalStateException("Territory war is active");
		}

		Set<Long> lockedBlocks = territoryLockedBlocks.computeIfAbsent(territoryId, ignored -> new HashSet<>());
		long blockKey = BlockPos.asLong(blockX, blockY, blockZ);
		boolean locked;
		if (lockedBlocks.contains(blockKey)) {
			lockedBlocks.remove(blockKey);
			locked = false;
		} else {
			lockedBlocks.add(blockKey);
			locked = true;
		}

		if (lockedBlocks.isEmpty()) {
			territoryLockedBlocks.remove(territoryId);
		}
		markDirtyAndFlush();
		return locked;
	}

	/**
	 * Does nothing unless both flag coordinates are set.
	 */
	public void clearTerritoryFlag(TerritoryId territoryId) {
		TerritorySettings settings = territorySettings.get(territoryId);
		if (settings == null || !settings.hasDefenseFlag()) {
			return;
		}
		territorySettings.put(territoryId, settings.withoutDefenseFlag());
		markDirtyAndFlush();
	}

	/**
	 * Creates and stores default settings for a territory without any, claimed or not, without
	 * marking dirty; the entry is saved with the next write that happens for another reason.
	 */
	public TerritorySettings getTerritorySettings(TerritoryId territoryId) {
		return territorySettings.computeIfAbsent(territoryId, unused -> TerritorySettings.createDefault());
	}

	public List<TerritoryClaim> getClaimsForTeam(TeamId teamId) {
		return territoryClaims.values().stream()
				.filter(claim -> claim.owningTeam().equals(teamId))
				.sorted(Comparator.comparing((TerritoryClaim claim) -> claim.territoryId().gridX())
						.thenComparing(claim -> claim.territoryId().gridZ()))
				.toList();
	}

	/**
	 * Owner-only and refused during a war. The settings are sanitized, then checked: the defense
	 * window must be shorter than 3 hours and the deposit may not fall below the current one. For
	 * example 22 to 1 spans 3 hours and is refused, while 23 to 1 spans 2 and passes.
	 */
	public void updateTerritorySettings(UUID actingPlayerId, TerritoryId territoryId, TerritorySettings updatedSettings) {
		TerritoryClaim claim = territoryClaims.get(territoryId);
		if (claim == null) {
			throw new IllegalStateException("Territory is not claimed");
		}

		requireTeamOwner(actingPlayerId, claim.owningTeam());
		if (territoryWars.containsKey(territoryId)) {
			throw new IllegalStateException("Territory war is active");
		}

		TerritorySettings existingSettings = getTerritorySettings(territoryId);
		TerritorySettings sanitizedSettings = updatedSettings.sanitized();
		if (calculateDefenseWindowSpan(sanitizedSettings.defenseStartHour(), sanitizedSettings.defenseEndHour()) >= 3) {
			throw new IllegalStateException("Defense window too large");
		}
		if (sanitizedSettings.defenseDeposit() < existingSettings.defenseDeposit()) {
			throw new IllegalStateException("Defense deposit cannot decrease");
		}
		territorySettings.put(territoryId, sanitizedSettings);
		markDirtyAndFlush();
	}

	/**
	 * Blank names fall back to the territory id's string form.
	 */
	public String getTerritoryDisplayName(TerritoryId territoryId) {
		TerritorySettings settings = getTerritorySettings(territoryId);
		return settings.displayName().isBlank() ? territoryId.asString() : settings.displayName();
	}

	/**
	 * Values below -1 become -1 through sanitized, which also removes the override.
	 */
	public void setTerritoryClaimCostOverride(TerritoryId territoryId, int amount) {
		TerritorySettings updated = getTerritorySettings(territoryId).withClaimCostOverride(amount);
		territorySettings.put(territoryId, updated);
		markDirtyAndFlush();
	}

	public void clearTerritoryClaimCostOverride(TerritoryId territoryId) {
		TerritorySettings updated = getTerritorySettings(territoryId).withoutClaimCostOverride();
		territorySettings.put(territoryId, updated);
		markDirtyAndFlush();
	}

	/**
	 * Owner-only and refused during a war; the target team must exist and share the faction.
	 * Transferring to the current owner does nothing, and settings and locks stay with the land.
	 */
	public void transferTerritory(UUID actingPlayerId, TerritoryId territoryId, TeamId targetTeamId) {
		TerritoryClaim claim = territoryClaims.get(territoryId);
		if (claim == null) {
			throw new IllegalStateException("Territory is not claimed");
		}

		requireTeamOwner(actingPlayerId, claim.owningTeam());
		if (territoryWars.containsKey(territoryId)) {
			throw new IllegalStateException("Territory war is active");
		}
		if (claim.owningTeam().equals(targetTeamId)) {
			return;
		}

		StoredTeam targetTeam = teams.get(teamKey(targetTeamId));
		if (targetTeam == null) {
			throw new IllegalStateException("Target team does not exist");
		}
		if (targetTeam.faction() != claim.owningFaction()) {
			throw new IllegalStateException("Target team must be in the same faction");
		}

		territoryClaims.put(territoryId, new TerritoryClaim(territoryId, claim.owningFaction(), targetTeamId));
		markDirtyAndFlush();
	}

	/**
	 * E.g. faction B with name Wolves gives B:wolves, so team names differing only in case share
	 * one key.
	 */
	private static String teamKey(TeamId teamId) {
		return teamId.faction().name() + ":" + teamId.name().toLowerCase();
	}

	/**
	 * The high 32 bits hold x and the low 32 bits hold z; the mask stops a negative z from
	 * sign-extending over x. For x = 1 and z = -1 the key is 0x00000001FFFFFFFF.
	 */
	private static long chunkKey(int chunkX, int chunkZ) {
		return (((long) chunkX) << 32) | (chunkZ & 0xffffffffL);
	}

	private static String partyKey(PartyId partyId) {
		return partyId.name().toLowerCase();
	}

	/**
	 * Hours from start to end going forward round the clock, e.g. 20 to 22 gives 2 and 22 to 2
	 * gives 4; equal hours give 0.
	 */
	private static int calculateDefenseWindowSpan(int startHour, int endHour) {
		return Math.floorMod(endHour - startHour, 24);
	}

	/**
	 * Five percent of the deposit, rounded up: 2000 costs 100, 2010 costs 101 (100.5 rounded up);
	 * a negative deposit costs 0.
	 */
	private static int calculateTerritoryUpkeepCost(TerritorySettings settings) {
		return Math.max(0, (int) Math.ceil(settings.defenseDeposit() * 0.05));
	}

	/**
	 * Outcome of resolveTerritoryUpkeepFailure: nothing was recorded for the territory, the land
	 * was released, or a war's attacker took it.
	 */
	public enum UpkeepFailureResult {
		NO_CHANGE,
		NEUTRALIZED,
		AWARDED_TO_ATTACKER
	}

	/**
	 * Newest first: the new entry goes to index 0 and anything past 40 is cut from the tail, so
	 * the oldest fall off. Returns an immutable copy for the StoredTeam record.
	 */
	private static List<TeamVaultLog> appendVaultLog(List<TeamVaultLog> existingLogs, TeamVaultLog newLog) {
		ArrayList<TeamVaultLog> updatedLogs = new ArrayList<>(existingLogs);
		updatedLogs.add(0, newLog);
		if (updatedLogs.size() > MAX_TEAM_VAULT_LOGS) {
			updatedLogs.subList(MAX_TEAM_VAULT_LOGS, updatedLogs.size()).clear();
		}
		return List.copyOf(updatedLogs);
	}

	/**
	 * Throws for a missing team or a caller who is not its owner; otherwise returns the current
	 * record.
	 */
	private StoredTeam requireTeamOwner(UUID actingPlayerId, TeamId teamId) {
		StoredTeam team = teams.get(teamKey(teamId));
		if (team == null) {
			throw new IllegalStateException("Team does not exist: " + teamId.name());
		}
		if (!team.owner().equals(actingPlayerId)) {
			throw new IllegalStateException("Player is not the team owner");
		}
		return team;
	}

	/**
	 * Same checks as requireTeamOwner, for parties.
	 */
	private StoredParty requirePartyOwner(UUID actingPlayerId, PartyId partyId) {
		StoredParty party = parties.get(partyKey(partyId));
		if (party == null) {
			throw new IllegalStateException("Party does not exist");
		}
		if (!party.owner().equals(actingPlayerId)) {
			throw new IllegalStateException("Player is not the party owner");
		}
		return party;
	}

	private void clearTeamJoinRequests(UUID playerId) {
		clearTeamJoinRequests(playerId, null);
	}

	/**
	 * Iterates a copy of the teams because put replaces records during the loop. Marks dirty and
	 * flushes directly, with the same effect as markDirtyAndFlush, and only when a request was
	 * removed.
	 */
	private void clearTeamJoinRequests(UUID playerId, TeamId excludedTeamId) {
		String playerIdString = playerId.toString();
		boolean changed = false;
		List<StoredTeam> snapshot = List.copyOf(teams.values());
		for (StoredTeam team : snapshot) {
			if (excludedTeamId != null && team.teamId().equals(excludedTeamId)) {
				continue;
			}
			if (!team.pendingRequests().contains(playerIdString)) {
				continue;
			}
			teams.put(team.key(), team.withoutPendingRequest(playerId));
			changed = true;
		}
		if (changed) {
			super.setDirty();
			flushJson();
		}
	}

	/**
	 * Writes only when an invite was actually removed.
	 */
	private void clearPartyInvite(UUID playerId) {
		if (playerPartyInvites.remove(playerId) != null) {
			super.setDirty();
			flushJson();
		}
	}

	/**
	 * Drops every invite that names the party, in one pass over the invite map.
	 */
	private void clearInvitesForParty(PartyId partyId) {
		boolean changed = playerPartyInvites.entrySet().removeIf(entry -> entry.getValue().equals(partyId));
		if (changed) {
			super.setDirty();
			flushJson();
		}
	}

	/**
	 * Immutable team record; every change builds a new one and puts it back under the same key.
	 * The compact constructor copies the lists into immutable ones, which throws on null lists or
	 * null entries, and clamps the vault at 0.
	 */
	public record StoredTeam(Faction faction, String name, UUID owner, List<String> members, List<String> pendingRequests, int vaultBalance, List<TeamVaultLog> vaultLogs) {
		public StoredTeam {
			members = List.copyOf(members);
			pendingRequests = List.copyOf(pendingRequests);
			vaultBalance = Math.max(0, vaultBalance);
			vaultLogs = List.copyOf(vaultLogs);
		}

		public TeamId teamId() {
			return new TeamId(faction, name);
		}

		/**
		 * Derived from faction and name, so records and TeamId lookups always agree on the key.
		 */
		public String key() {
			return teamKey(teamId());
		}

		public StoredTeam withPendingRequests(List<String> updatedPendingRequests) {
			return new StoredTeam(faction, name, owner, members, updatedPendingRequests, vaultBalance, vaultLogs);
		}

		public StoredTeam withoutPendingRequest(UUID playerId) {
			return withPendingRequests(pendingRequests.stream()
					.filter(requestId -> !requestId.equals(playerId.toString()))
					.toList());
		}

		public StoredTeam withVault(int updatedVaultBalance, List<TeamVaultLog> updatedVaultLogs) {
			return new StoredTeam(faction, name, owner, members, pendingRequests, updatedVaultBalance, updatedVaultLogs);
		}
	}

	/**
	 * Per-territory rules. Integer.MIN_VALUE in both flag coordinates means no defense flag, and a
	 * claimCostOverride of -1 means the global claim cost applies.
	 */
	public record TerritorySettings(
			boolean allowFactionBuild,
			boolean allowFactionUseBlock,
			int defenseStartHour,
			int defenseEndHour,
			int defenseDeposit,
			int defenseFlagX,
			int defenseFlagZ,
			int captureRadius,
			String displayName,
			int claimCostOverride
	) {
		/**
		 * Radius used when a stored radius is missing or 0; sanitized raises anything below 2 to
		 * 2.
		 */
		public static final int DEFAULT_CAPTURE_RADIUS = 6;
		public static final int DEFAULT_CLAIM_COST_OVERRIDE = -1;

		/**
		 * Hours wrap into 0 to 23 (25 becomes 1, -1 becomes 23), the deposit floors at 0, the
		 * capture radius at 2, the name is trimmed or made blank when null, and the override
		 * floors at -1. Flag coordinates pass through unchanged.
		 */
		public TerritorySettings sanitized() {
			int sanitizedStart = Math.floorMod(defenseStartHour, 24);
			int sanitizedEnd = Math.floorMod(defenseEndHour, 24);
			return new TerritorySettings(
					allowFactionBuild,
					allowFactionUseBlock,
					sanitizedStart,
					sanitizedEnd,
					Math.max(0, defenseDeposit),
					defenseFlagX,
					defenseFlagZ,
					Math.max(2, captureRadius),
					displayName == null ? "" : displayName.trim(),
					Math.max(-1, claimCostOverride)
			);
		}

		/**
		 * Reads the configured deposit on each call, so defaults created later follow the current
		 * config.
		 */
		public static TerritorySettings createDefault() {
			return new TerritorySettings(
					false,
					true,
					20,
					22,
					Config.TERRITORY_DEFENSE_DEPOSIT.getAsInt(),
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					DEFAULT_CAPTURE_RADIUS,
					"",
					DEFAULT_CLAIM_COST_OVERRIDE
			);
		}

		/**
		 * The flag counts as set only when both coordinates are.
		 */
		public boolean hasDefenseFlag() {
			return defenseFlagX != Integer.MIN_VALUE && defenseFlagZ != Integer.MIN_VALUE;
		}

		/**
		 * Each with-method rebuilds the record and passes it through sanitized, so any change also
		 * normalizes the other fields.
		 */
		public TerritorySettings withDefenseFlag(int blockX, int blockZ) {
			return new TerritorySettings(
					allowFactionBuild,
					allowFactionUseBlock,
					defenseStartHour,
					defenseEndHour,
					defenseDeposit,
					blockX,
					blockZ,
					captureRadius,
					displayName,
					claimCostOverride
			).sanitized();
		}

		public TerritorySettings withoutDefenseFlag() {
			return new TerritorySettings(
					allowFactionBuild,
					allowFactionUseBlock,
					defenseStartHour,
					defenseEndHour,
					defenseDeposit,
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					captureRadius,
					displayName,
					claimCostOverride
			).sanitized();
		}

		public TerritorySettings withClaimCostOverride(int updatedClaimCostOverride) {
			return new TerritorySettings(
					allowFactionBuild,
					allowFactionUseBlock,
					defenseStartHour,
					defenseEndHour,
					defenseDeposit,
					defenseFlagX,
					defenseFlagZ,
					captureRadius,
					displayName,
					updatedClaimCostOverride
			).sanitized();
		}

		public TerritorySettings withoutClaimCostOverride() {
			return new TerritorySettings(
					allowFactionBuild,
					allowFactionUseBlock,
					defenseStartHour,
					defenseEndHour,
					defenseDeposit,
					defenseFlagX,
					defenseFlagZ,
					captureRadius,
					displayName,
					DEFAULT_CLAIM_COST_OVERRIDE
			).sanitized();
		}
	}

	/**
	 * Immutable party record with the same copying rule as StoredTeam; its key is the lower-cased
	 * name.
	 */
	public record StoredParty(String name, UUID owner, List<String> members, List<String> pendingRequests) {
		public StoredParty {
			members = List.copyOf(members);
			pendingRequests = List.copyOf(pendingRequests);
		}

		public PartyId partyId() {
			return new PartyId(name);
		}

		public String key() {
			return partyKey(partyId());
		}
	}

	/**
	 * A price of 0 or less is stored as null, meaning not listed.
	 */
	public record RealEstateChunk(int chunkX, int chunkZ, UUID ownerId, Integer listedPrice, boolean teamBuildAccess, boolean teamUseAccess) {
		public RealEstateChunk {
			if (listedPrice != null && listedPrice <= 0) {
				listedPrice = null;
			}
		}

		public RealEstateChunk withListedPrice(Integer updatedListedPrice) {
			return new RealEstateChunk(chunkX, chunkZ, ownerId, updatedListedPrice, teamBuildAccess, teamUseAccess);
		}

		public RealEstateChunk withTeamAccess(boolean updatedTeamBuildAccess, boolean updatedTeamUseAccess) {
			return new RealEstateChunk(chunkX, chunkZ, ownerId, listedPrice, updatedTeamBuildAccess, updatedTeamUseAccess);
		}
	}

	/**
	 * create stamps the current wall-clock time; toTag and fromTag use the same keys, and missing
	 * keys read back as empty strings or 0.
	 */
	public record TeamVaultLog(String type, String actorName, int amount, long timestampMillis, String detail) {
		public static TeamVaultLog create(String type, String actorName, int amount, String detail) {
			return new TeamVaultLog(type, actorName, amount, Instant.now().toEpochMilli(), detail);
		}

		public CompoundTag toTag() {
			CompoundTag tag = new CompoundTag();
			tag.putString("type", type);
			tag.putString("actor_name", actorName);
			tag.putInt("amount", amount);
			tag.putLong("timestamp_millis", timestampMillis);
			tag.putString("detail", detail);
			return tag;
		}

		public static TeamVaultLog fromTag(CompoundTag tag) {
			return new TeamVaultLog(
					tag.getString("type"),
					tag.getString("actor_name"),
					tag.getInt("amount"),
					tag.getLong("timestamp_millis"),
					tag.getString("detail")
			);
		}
	}

	/**
	 * Gson model for state.json. The prices are boxed and the rest are lists or strings, so absent
	 * keys read as null and the apply methods can choose defaults.
	 */
	private static final class GeneralJsonState {
		List<PlayerFactionEntry> playerFactions;
		List<FactionSpawnEntry> factionSpawns;
		List<String> completedFactionSelections;
		List<PartyEntry> parties;
		List<PartyInviteEntry> pendingPartyInvites;
		List<BalanceEntry> playerBalances;
		List<BedRespawnCooldownEntry> playerBedRespawnCooldowns;
		Integer safeZoneChunkPrice;
		Integer neutralHubChunkPrice;
		List<RealEstateChunkEntry> realEstateChunks;
		String lastTerritoryUpkeepDate;

		/**
		 * Snapshots the shared maps into JSON rows; member lists are passed as the records'
		 * immutable lists.
		 */
		static GeneralJsonState from(FactionWarSavedData data) {
			GeneralJsonState state = new GeneralJsonState();
			state.playerFactions = data.playerFactions.entrySet().stream()
					.map(entry -> new PlayerFactionEntry(entry.getKey().toString(), entry.getValue().name()))
					.toList();
			state.factionSpawns = data.factionSpawns.entrySet().stream()
					.map(entry -> new FactionSpawnEntry(entry.getKey().name(), entry.getValue().getX(), entry.getValue().getY(), entry.getValue().getZ()))
					.toList();
			state.completedFactionSelections = data.completedFactionSelections.stream()
					.map(UUID::toString)
					.toList();
			state.parties = data.parties.values().stream()
					.map(party -> new PartyEntry(party.name(), party.owner().toString(), party.members(), party.pendingRequests()))
					.toList();
			state.pendingPartyInvites = data.playerPartyInvites.entrySet().stream()
					.map(entry -> new PartyInviteEntry(entry.getKey().toString(), entry.getValue().name()))
					.toList();
			state.playerBalances = data.playerBalances.entrySet().stream()
					.map(entry -> new BalanceEntry(entry.getKey().toString(), entry.getValue()))
					.toList();
			state.playerBedRespawnCooldowns = data.playerBedRespawnCooldowns.entrySet().stream()
					.map(entry -> new BedRespawnCooldownEntry(entry.getKey().toString(), entry.getValue()))
					.toList();
			state.safeZoneChunkPrice = data.safeZoneChunkPrice;
			state.neutralHubChunkPrice = data.neutralHubChunkPrice;
			state.realEstateChunks = data.realEstateChunks.values().stream()
					.map(entry -> new RealEstateChunkEntry(entry.chunkX(), entry.chunkZ(), entry.ownerId().toString(), entry.listedPrice(), entry.teamBuildAccess(), entry.teamUseAccess()))
					.toList();
			state.lastTerritoryUpkeepDate = data.lastTerritoryUpkeepDate;
			return state;
		}
	}

	/**
	 * Gson model for team.json.
	 */
	private static final class TeamJsonState {
		List<TeamEntry> teams;

		static TeamJsonState from(FactionWarSavedData data) {
			TeamJsonState state = new TeamJsonState();
			state.teams = data.teams.values().stream()
					.map(team -> new TeamEntry(
							team.faction().name(),
							team.name(),
							team.owner().toString(),
							team.members(),
							team.pendingRequests(),
							team.vaultBalance(),
							team.vaultLogs().stream().map(TeamVaultLogEntry::fromStoredLog).toList()
					))
					.toList();
			return state;
		}

		/**
		 * Takes the team list from the single-file layout as it is, or an empty list.
		 */
		static TeamJsonState fromLegacy(LegacyJsonState legacyState) {
			TeamJsonState state = new TeamJsonState();
			state.teams = legacyState.teams == null ? List.of() : legacyState.teams;
			return state;
		}
	}

	/**
	 * Gson model for territory.json.
	 */
	private static final class TerritoryJsonState {
		List<TerritoryClaimEntry> territoryClaims;
		List<TerritoryWarEntry> territoryWars;
		List<TerritorySettingsEntry> territorySettings;
		List<TerritoryLockedBlocksEntry> territoryLockedBlocks;

		static TerritoryJsonState from(FactionWarSavedData data) {
			TerritoryJsonState state = new TerritoryJsonState();
			state.territoryClaims = data.territoryClaims.values().stream()
					.map(claim -> new TerritoryClaimEntry(
							claim.territoryId().gridX(),
							claim.territoryId().gridZ(),
							claim.owningFaction().name(),
							claim.owningTeam().name()
					))
					.toList();
			state.territoryWars = data.territoryWars.values().stream()
					.map(war -> new TerritoryWarEntry(
							war.territoryId().gridX(),
							war.territoryId().gridZ(),
							war.attackingTeam().faction().name(),
							war.attackingTeam().name(),
							war.defendingTeam().faction().name(),
							war.defendingTeam().name(),
							war.declaredAtMillis(),
							war.battleStartMillis(),
							war.defenseHour(),
							war.warCost(),
							war.phase().name()
					))
					.toList();
			state.territorySettings = data.territorySettings.entrySet().stream()
					.map(entry -> new TerritorySettingsEntry(
							entry.getKey().gridX(),
							entry.getKey().gridZ(),
							entry.getValue().allowFactionBuild(),
							entry.getValue().allowFactionUseBlock(),
							entry.getValue().defenseStartHour(),
							entry.getValue().defenseEndHour(),
							entry.getValue().defenseDeposit(),
							entry.getValue().defenseFlagX(),
							entry.getValue().defenseFlagZ(),
							entry.getValue().captureRadius(),
							entry.getValue().displayName(),
							entry.getValue().claimCostOverride()
					))
					.toList();
			// Locked positions are written as a list of packed longs per territory, skipping empty
			// sets.
			state.territoryLockedBlocks = data.territoryLockedBlocks.entrySet().stream()
					.filter(entry -> !entry.getValue().isEmpty())
					.map(entry -> new TerritoryLockedBlocksEntry(
							entry.getKey().gridX(),
							entry.getKey().gridZ(),
							List.copyOf(entry.getValue())
					))
					.toList();
			return state;
		}

		/**
		 * The single-file layout carries no locked blocks, so none are restored from it.
		 */
		static TerritoryJsonState fromLegacy(LegacyJsonState legacyState) {
			TerritoryJsonState state = new TerritoryJsonState();
			state.territoryClaims = legacyState.territoryClaims == null ? List.of() : legacyState.territoryClaims;
			state.territoryWars = legacyState.territoryWars == null ? List.of() : legacyState.territoryWars;
			state.territorySettings = legacyState.territorySettings == null ? List.of() : legacyState.territorySettings;
			state.territoryLockedBlocks = List.of();
			return state;
		}
	}

	/**
	 * Gson model for auction.json.
	 */
	private static final class AuctionJsonState {
		int nextAuctionId;
		List<AuctionListingEntry> auctionListings;
		List<AuctionReturnEntry> pendingAuctionReturns;

		/**
		 * Items are written as the string form of their saved NBT, which applyAuctionJsonState
		 * parses back with TagParser.
		 */
		static AuctionJsonState from(FactionWarSavedData data, HolderLookup.Provider registries) {
			AuctionJsonState state = new AuctionJsonState();
			state.nextAuctionId = data.nextAuctionId;
			state.auctionListings = data.auctionListings.values().stream()
					.map(listing -> new AuctionListingEntry(
							listing.id(),
							listing.sellerId().toString(),
							listing.sellerName(),
							listing.price(),
							listing.market().name(),
							listing.itemStack().save(registries).toString(),
							listing.createdAtMillis(),
							listing.expiresAtMillis()
					))
					.toList();
			state.pendingAuctionReturns = data.pendingAuctionReturns.entrySet().stream()
					.flatMap(entry -> entry.getValue().stream()
							.map(itemStack -> new AuctionReturnEntry(entry.getKey().toString(), itemStack.save(registries).toString())))
					.toList();
			return state;
		}

		/**
		 * The single-file layout has no pending returns, so none are restored from it.
		 */
		static AuctionJsonState fromLegacy(LegacyJsonState legacyState) {
			AuctionJsonState state = new AuctionJsonState();
			state.nextAuctionId = legacyState.nextAuctionId;
			state.auctionListings = legacyState.auctionListings == null ? List.of() : legacyState.auctionListings;
			state.pendingAuctionReturns = List.of();
			return state;
		}
	}

	/**
	 * Shape of a state.json that held everything in one file; loadFromJson reads it for the
	 * sections whose own file is missing. Its faction, spawn, party, invite and balance keys share
	 * names with GeneralJsonState, which reads them from the same text.
	 */
	private static final class LegacyJsonState {
		int nextAuctionId;
		List<PlayerFactionEntry> playerFactions;
		List<FactionSpawnEntry> factionSpawns;
		List<TeamEntry> teams;
		List<PartyEntry> parties;
		List<PartyInviteEntry> pendingPartyInvites;
		List<TerritoryClaimEntry> territoryClaims;
		List<TerritoryWarEntry> territoryWars;
		List<TerritorySettingsEntry> territorySettings;
		List<BalanceEntry> playerBalances;
		List<AuctionListingEntry> auctionListings;
	}

	/**
	 * The records below are JSON row shapes; Gson maps their component names to keys.
	 */
	private record PlayerFactionEntry(String playerId, String faction) {
	}

	private record FactionSpawnEntry(String faction, int x, int y, int z) {
	}

	private record TeamEntry(String faction, String name, String owner, List<String> members, List<String> pendingRequests, int vaultBalance, List<TeamVaultLogEntry> vaultLogs) {
	}

	private record TeamVaultLogEntry(String type, String actorName, int amount, long timestampMillis, String detail) {
		static TeamVaultLogEntry fromStoredLog(TeamVaultLog log) {
			return new TeamVaultLogEntry(log.type(), log.actorName(), log.amount(), log.timestampMillis(), log.detail());
		}

		TeamVaultLog toStoredLog() {
			return new TeamVaultLog(type, actorName, amount, timestampMillis, detail);
		}
	}

	private record PartyEntry(String name, String owner, List<String> members, List<String> pendingRequests) {
	}

	private record PartyInviteEntry(String playerId, String partyName) {
	}

	private record TerritoryClaimEntry(int gridX, int gridZ, String faction, String team) {
	}

	/**
	 * declaredAtGameTime and battleStartGameTime are filled from declaredAtMillis and
	 * battleStartMillis; primitive fields read 0 when absent.
	 */
	private record TerritoryWarEntry(int gridX, int gridZ, String attackerFaction, String attackerTeam, String defenderFaction, String defenderTeam, long declaredAtGameTime, long battleStartGameTime, int defenseHour, int warCost, String phase) {
	}

	/**
	 * claimCostOverride is boxed so an absent key becomes -1 instead of 0, which would mean a free
	 * claim.
	 */
	private record TerritorySettingsEntry(int gridX, int gridZ, boolean allowFactionBuild, boolean allowFactionUse, int defenseStartHour, int defenseEndHour, int defenseDeposit, int defenseFlagX, int defenseFlagZ, int captureRadius, String displayName, Integer claimCostOverride) {
	}

	private record TerritoryLockedBlocksEntry(int gridX, int gridZ, List<Long> lockedPositions) {
	}

	private record BalanceEntry(String playerId, int balance) {
	}

	private record BedRespawnCooldownEntry(String playerId, long nextAvailableAtMillis) {
	}

	/**
	 * The boxed price and flags let an absent key read as null: not listed, and access off.
	 */
	private record RealEstateChunkEntry(int chunkX, int chunkZ, String ownerId, Integer listedPrice, Boolean teamBuildAccess, Boolean teamUseAccess) {
	}

	/**
	 * expiresAtMillis reads 0 when absent, which triggers the two-day fallback from
	 * createdAtMillis.
	 */
	private record AuctionListingEntry(int id, String sellerId, String sellerName, int price, String market, String itemNbt, long createdAtMillis, long expiresAtMillis) {
	}

	private record AuctionReturnEntry(String playerId, String itemNbt) {
	}
}
