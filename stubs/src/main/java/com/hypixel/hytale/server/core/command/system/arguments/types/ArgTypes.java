// Engine stand-in: the argument types commands declare.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.universe.*;

public final class ArgTypes {
    public static final ArgumentType<String> STRING = new ArgumentType<>("a text", word -> word);
    public static final ArgumentType<Integer> INTEGER = new ArgumentType<>("a whole number", Integer::valueOf);
    public static final ArgumentType<Float> FLOAT = new ArgumentType<>("a number", Float::valueOf);
    public static final ArgumentType<PlayerRef> PLAYER_REF = new ArgumentType<>("an online player", name -> Universe.get()
            .getPlayers().stream().filter(player -> player.getUsername().equalsIgnoreCase(name)).findFirst().orElse(null));

    private ArgTypes() { }
}
