// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one argument from its token (one word, or the rest of the line when greedy). */
    T parse(String token) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}
