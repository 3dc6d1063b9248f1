// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, not the real class.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, each kept as SNBT text in <folder>/<name>.snbt. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data loaded earlier, else read from its file, else freshly created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) {
            return (T) existing;
        }
        // Reads and writes SNBT text in .snbt files, where Minecraft uses compressed NBT in .dat
        // files.
        Path file = dataFolder.resolve(name + ".snbt");
        T data;
        if (Files.exists(file)) {
            try {
                CompoundTag tag = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
                data = factory.deserializer().apply(tag, registries);
            } catch (Exception exception) {
                // A bad file throws here; Minecraft logs the error and goes on with fresh data.
                throw new IllegalStateException("Could not read saved data " + file, exception);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(entry.getKey() + ".snbt"), data.save(new CompoundTag(), registries).toString(), StandardCharsets.UTF_8);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        }
    }
}
