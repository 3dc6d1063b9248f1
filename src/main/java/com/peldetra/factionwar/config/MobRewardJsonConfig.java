/*
 * Loads the per-world mob reward rules from mob_rewards.json in the world's factionwar folder and
 * caches them against that file's path. If the file is missing, the defaults are written and
 * returned. Otherwise the JSON is parsed and sanitized, and the cleaned form is written back, so
 * hand edits end up clamped and lowercased on disk. A read or parse failure is logged and the
 * defaults are cached in its place, so the file is not read again until the resolved path changes.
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
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class MobRewardJsonConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * Valid only while cachedPath equals the freshly resolved file, so loading another world's
	 * path forces a reload.
	 */
	private static volatile Rules cachedRules;
	private static volatile Path cachedPath;

	private MobRewardJsonConfig() {
	}

	public static Rules get(MinecraftServer server) {
		Path configFile = server.getWorldPath(LevelResource.ROOT).resolve("factionwar").resolve("mob_rewards.json");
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
			// Gson returns null for empty content, so an empty file is treated like a missing one
			// and filled with defaults.
			Rules sanitized = loaded == null ? Rules.defaults() : loaded.sanitized();
			// Writing back even unchanged content normalizes key case and clamps out-of-range
			// numbers in the file itself.
			Files.writeString(configFile, GSON.toJson(sanitized), StandardCharsets.UTF_8);
			cachedRules = sanitized;
			cachedPath = configFile;
			return sanitized;
		} catch (IOException | JsonParseException exception) {
			FactionWar.LOGGER.error("Failed to load mob_rewards.json", exception);
			Rules fallback = Rules.defaults();
			cachedRules = fallback;
			cachedPath = configFile;
			return fallback;
		}
	}

	/**
	 * Parsed rewards per entity id, plus a fallback hostile reward and a boss reward that applies
	 * above a health threshold.
	 */
	public record Rules(int defaultHostileReward, int bossRewardHealthThreshold, int bossHostileReward, Map<String, Integer> entityRewards) {
		public static Rules defaults() {
			return new Rules(0, 80, 0, Map.of(
				"minecraft:zombie", 0,
				"minecraft:skeleton", 0,
				"minecraft:creeper", 0,
				"minecraft:spider", 0,
				"minecraft:enderman", 0
			));
		}

		/**
		 * Drops entries with a blank id or a null or negative amount, and trims and lowercases the
		 * keys; zero amounts are kept. For example, {" Minecraft:Zombie ": 5, "minecraft:spider":
		 * -2} becomes {"minecraft:zombie": 5}. Keys that collide after lowercasing keep the later
		 * value. A missing map becomes empty, and the threshold is raised to at least 1.
		 */
		public Rules sanitized() {
			Map<String, Integer> sanitizedMap = new LinkedHashMap<>();
			Map<String, Integer> source = entityRewards == null ? Map.of() : entityRewards;
			source.forEach((entityId, amount) -> {
				if (entityId == null || entityId.isBlank() || amount == null || amount < 0) {
					return;
				}
				sanitizedMap.put(entityId.trim().toLowerCase(Locale.ROOT), amount);
			});
			return new Rules(
				Math.max(0, defaultHostileReward),
				Math.max(1, bossRewardHealthThreshold),
				Math.max(0, bossHostileReward),
				Map.copyOf(sanitizedMap)
			);
		}
	}
}
