/*
 * Loads, caches and edits the per-world war rules stored in war_rules.json under the world's
 * factionwar folder. get creates the file from defaults, or parses it, sanitizes it and rewrites
 * it in cleaned form, caching the result for that path. On an IO or parse error it logs and caches
 * the defaults. update builds on get, so the rules are loaded before any change is applied. It
 * then sanitizes the changed rules before writing them, which keeps the same limits on disk and in
 * memory.
 */
package com.peldetra.factionwar.config;

import com.peldetra.factionwar.FactionWar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class WarRuleJsonConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * Paired with cachedPath; a hit requires both a non-null value and a matching path.
	 */
	private static volatile Rules cachedRules;
	private static volatile Path cachedPath;

	private WarRuleJsonConfig() {
	}

	public static Rules get(MinecraftServer server) {
		Path configFile = server.getWorldPath(LevelResource.ROOT).resolve("factionwar").resolve("war_rules.json");
		if (cachedRules != null && configFile.equals(cachedPath)) {
			return cachedRules;
		}

		try {
			Files.createDirectories(configFile.getParent());
			if (!Files.exists(configFile)) {
				Rules defaults = Rules.defaults();
				Files.writeString(configFile, GSON.toJson(defaults), StandardCharsets.UTF_8);
				cachedRules = defaults;
				cachedPath = configFile;
				return defaults;
			}

			Rules loaded = GSON.fromJson(Files.readString(configFile, StandardCharsets.UTF_8), Rules.class);
			// An empty file makes Gson return null, which falls back to the defaults.
			Rules sanitized = loaded == null ? Rules.defaults() : loaded.sanitized();
			Files.writeString(configFile, GSON.toJson(sanitized), StandardCharsets.UTF_8);
			cachedRules = sanitized;
			cachedPath = configFile;
			return sanitized;
		} catch (IOException | JsonParseException exception) {
			FactionWar.LOGGER.error("Failed to load war_rules.json", exception);
			Rules fallback = Rules.defaults();
			cachedRules = fallback;
			cachedPath = configFile;
			return fallback;
		}
	}

	/**
	 * Applies the updater to the current rules, loading them first if needed, and sanitizes
	 * whatever the updater returns. That value is then persisted and cached.
	 */
	public static Rules update(MinecraftServer server, UnaryOperator<Rules> updater) {
		Path configFile = server.getWorldPath(LevelResource.ROOT).resolve("factionwar").resolve("war_rules.json");
		// The updater may return out-of-range values, because sanitizing here clamps them before
		// they are saved.
		Rules updated = updater.apply(get(server)).sanitized();

		try {
			Files.createDirectories(configFile.getParent());
			Files.writeString(configFile, GSON.toJson(updated), StandardCharsets.UTF_8);
			cachedRules = updated;
			cachedPath = configFile;
			return updated;
		} catch (IOException exception) {
			FactionWar.LOGGER.error("Failed to write war_rules.json", exception);
			// The cache was not touched, so this returns the rules held before the update, and the
			// change is lost.
			return get(server);
		}
	}

	/**
	 * Battle timing, the claim cost, the per-life block place quotas, the per-life break quota and
	 * the block ids exempt from that break limit.
	 */
	public record Rules(int battleDurationMinutes, int attackerCaptureSeconds, int territoryClaimCost, Map<String, Integer> attackerPlaceableBlocksPerLife, int attackerBreakBlocksPerLife, List<String> attackerBreakLimitExemptBlocks) {
		public static Rules defaults() {
			return new Rules(30, 60, 1000, Map.of("minecraft:sand", 5), 5, List.of("minecraft:ladder"));
		}

		/**
		 * Unlike the mob rewards, a missing map or list is replaced by the defaults rather than
		 * emptied. Placeable amounts must be above zero, so zero entries are dropped. Block ids
		 * are trimmed and lowercased throughout.
		 */
		public Rules sanitized() {
			Map<String, Integer> sanitizedBlocks = new LinkedHashMap<>();
			Map<String, Integer> source = attackerPlaceableBlocksPerLife == null ? defaults().attackerPlaceableBlocksPerLife() : attackerPlaceableBlocksPerLife;
			// The set removes duplicates but keeps first-seen order. For example,
			// ["Minecraft:Ladder", "minecraft:ladder ", ""] becomes ["minecraft:ladder"].
			LinkedHashSet<String> sanitizedExemptBreakBlocks = new LinkedHashSet<>();
			List<String> sourceExemptBreakBlocks = attackerBreakLimitExemptBlocks == null ? defaults().attackerBreakLimitExemptBlocks() : attackerBreakLimitExemptBlocks;
			if (source != null) {
				source.forEach((blockId, amount) -> {
					if (blockId == null || blockId.isBlank() || amount == null || amount <= 0) {
						return;
					}
					sanitizedBlocks.put(blockId.trim().toLowerCase(Locale.ROOT), amount);
				});
			}
			if (sourceExemptBreakBlocks != null) {
				for (String blockId : sourceExemptBreakBlocks) {
					if (blockId == null || blockId.isBlank()) {
						continue;
					}
					sanitizedExemptBreakBlocks.add(blockId.trim().toLowerCase(Locale.ROOT));
				}
			}
			// Duration and capture time are at least 1, while the claim cost and break quota only
			// need to be non-negative.
			return new Rules(
				Math.max(1, battleDurationMinutes),
				Math.max(1, attackerCaptureSeconds),
				Math.max(0, territoryClaimCost),
				Map.copyOf(sanitizedBlocks),
				Math.max(0, attackerBreakBlocksPerLife),
				List.copyOf(sanitizedExemptBreakBlocks)
			);
		}
	}
}
