// Stand-in for Brigadier's ArgumentType: reads its value from the start of the remaining input.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The characters of input this argument takes, or 0 when it takes none. */
    int length(String input);
}
