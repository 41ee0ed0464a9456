// Engine stand-in: how a command argument is read from its word.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public class ArgumentType<T> {
    private final String expected;
    private final Function<String, T> parser;

    ArgumentType(String expected, Function<String, T> parser) {
        this.expected = expected;
        this.parser = parser;
    }

    /** The value of the word, or an IllegalArgumentException naming what was expected. */
    public T parse(String word) {
        T value;
        try {
            value = parser.apply(word);
        } catch (NumberFormatException badNumber) {
            value = null;
        }
        if (value == null) throw new IllegalArgumentException("'" + word + "' is not " + expected);
        return value;
    }
}
