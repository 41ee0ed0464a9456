// Engine stand-in: a parent command; alone it answers its usage.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.*;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractCommandCollection extends AbstractCommand {
    protected AbstractCommandCollection(String name, String descriptionKey) { super(name, descriptionKey); }

    @Override
    protected CompletableFuture<Void> execute(CommandContext context) {
        context.sendMessage(CommandManager.usage(this));
        return CompletableFuture.completedFuture(null);
    }
}
