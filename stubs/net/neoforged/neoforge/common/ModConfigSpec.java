// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec, not the real class.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public final class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
    }

    /** The entries in the order they were defined, e.g. for a config screen. */
    public List<IntValue> getValues() {
        return values;
    }

    public static final class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment = "";

        /** The comment of the next defined entry. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            comment = "";
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static final class IntValue {
        private final String path;
        private final String comment;
        private final int min;
        private final int max;
        private int value;

        private IntValue(String path, String comment, int defaultValue, int min, int max) {
            this.path = path;
            this.comment = comment;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public int getAsInt() {
            // Gives the stored value at once, while NeoForge refuses to read a config value before
            // its config has loaded.
            return value;
        }

        public Integer get() {
            return value;
        }

        /** Rejects a value outside [min, max]. */
        public void set(int newValue) {
            // Unlike NeoForge, whose set stores the value without a range check, this stub throws
            // IllegalArgumentException for a value outside [min, max].
            if (newValue < min || newValue > max) {
                throw new IllegalArgumentException(path + " must be between " + min + " and " + max + ": " + newValue);
            }
            value = newValue;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
