// Engine stand-in: a command, its sub-commands, variants, arguments, permission.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractCommand {
    final String name;
    final List<String> aliases = new ArrayList<>();
    final List<RequiredArg<?>> args = new ArrayList<>();
    final List<AbstractCommand> subCommands = new ArrayList<>();
    final List<AbstractCommand> variants = new ArrayList<>();
    String permission;
    AbstractCommand parent;

    protected AbstractCommand(String name, String descriptionKey) { this.name = name; }
    protected AbstractCommand(String descriptionKey) { this(null, descriptionKey); }

    protected <T> RequiredArg<T> withRequiredArg(String name, String descriptionKey, ArgumentType<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(name, descriptionKey, type);
        args.add(arg);
        return arg;
    }

    public void addSubCommand(AbstractCommand command) { command.parent = this; subCommands.add(command); }
    public void addUsageVariant(AbstractCommand command) { command.parent = this; variants.add(command); }
    public void addAliases(String... names) { aliases.addAll(List.of(names)); }
    public void requirePermission(String node) { this.permission = node; }

    /** Groups grant nothing here: players hold only the nodes granted with {@code perm}. */
    public void setPermissionGroups(String... groups) { }

    protected abstract CompletableFuture<Void> execute(CommandContext context);

    boolean isCalled(String word) {
        return word.equalsIgnoreCase(name) || aliases.stream().anyMatch(word::equalsIgnoreCase);
    }
}
