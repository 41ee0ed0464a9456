// Engine stand-in: command roots, and command lines run against them.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import java.util.*;
import java.util.stream.Collectors;

public class CommandManager {
    private final List<AbstractCommand> roots = new ArrayList<>();

    public void registerCommand(AbstractCommand command) { roots.add(command); }

    /** Runs a line (no slash) for a player or, for a null sender, the console: root, subs, variant by arg count. */
    public void run(PlayerRef sender, String line) {
        List<String> words = List.of(line.strip().split("\\s+"));
        CommandContext reply = new CommandContext(sender, Map.of());
        AbstractCommand command = find(roots, words.get(0));
        if (command == null) {
            reply.sendMessage(Message.raw("Unknown command: /" + line.trim()));
            return;
        }
        int used = 1;
        for (AbstractCommand sub; used < words.size() && (sub = find(command.subCommands, words.get(used))) != null; used++) {
            command = sub;
        }
        List<String> rest = words.subList(used, words.size());
        AbstractCommand chosen = command.args.size() == rest.size() ? command
                : command.variants.stream().filter(variant -> variant.args.size() == rest.size()).findFirst().orElse(null);
        if (chosen == null) {
            reply.sendMessage(usage(command));
            return;
        }
        if (chosen.permission != null && sender != null && !sender.hasPermission(chosen.permission)) {
            reply.sendMessage(Message.raw("You do not have permission to use " + path(command) + "."));
            return;
        }
        Map<RequiredArg<?>, Object> values = new HashMap<>();
        for (int i = 0; i < rest.size(); i++) {
            RequiredArg<?> arg = chosen.args.get(i);
            try {
                values.put(arg, arg.getType().parse(rest.get(i)));
            } catch (IllegalArgumentException bad) {
                reply.sendMessage(Message.raw("Invalid <" + arg.getName() + ">: " + bad.getMessage() + "."));
                return;
            }
        }
        chosen.execute(new CommandContext(sender, values)).whenComplete((done, failure) -> {
            if (failure != null) HytaleServer.get().fail(failure);
        });
    }

    /** Every way the command can be called: its own and its variants' arguments, then its sub-commands. */
    public static Message usage(AbstractCommand command) {
        List<String> forms = new ArrayList<>();
        forms.add(form(command, command));
        command.variants.forEach(variant -> forms.add(form(command, variant)));
        if (!command.subCommands.isEmpty()) {
            forms.add(path(command) + " <" + command.subCommands.stream().map(sub -> sub.name)
                    .collect(Collectors.joining("|")) + ">");
        }
        return Message.raw("Usage: " + String.join(" | ", forms));
    }

    private static String form(AbstractCommand command, AbstractCommand variant) {
        return path(command) + variant.args.stream().map(arg -> " <" + arg.getName() + ">").collect(Collectors.joining());
    }

    private static String path(AbstractCommand command) {
        String prefix = command.parent == null ? "/" : path(command.parent) + " ";
        return command.name == null ? path(command.parent) : prefix + command.name;
    }

    private static AbstractCommand find(List<AbstractCommand> commands, String word) {
        return commands.stream().filter(command -> command.isCalled(word)).findFirst().orElse(null);
    }
}
