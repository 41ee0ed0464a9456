// Engine stand-in: who runs a command and the values of its arguments.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import java.util.Map;

public class CommandContext {
    private final PlayerRef sender;
    private final Map<RequiredArg<?>, Object> values;

    CommandContext(PlayerRef sender, Map<RequiredArg<?>, Object> values) {
        this.sender = sender;
        this.values = values;
    }

    public boolean isPlayer() { return sender != null; }
    public <T> T senderAs(Class<T> type) { return type.cast(sender); }

    /** To the sending player, or printed as the console's reply. */
    public void sendMessage(Message message) {
        if (sender != null) sender.sendMessage(message);
        else HytaleServer.get().show("console", "message", message.toString());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(RequiredArg<T> arg) { return (T) values.get(arg); }
}
