// Engine stand-in: reads a command argument from its word.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public class ArgumentType<T> {
    private final String expected;
    private final Function<String, T> parser;

    ArgumentType(String expected, Function<String, T> parser) { this.expected = expected; this.parser = parser; }

    public T parse(String word) {
        T value = null;
        try {
            value = parser.apply(word);
        } catch (NumberFormatException notANumber) { /* null */ }
        if (value == null) throw new IllegalArgumentException("'" + word + "' is not " + expected);
        return value;
    }
}
