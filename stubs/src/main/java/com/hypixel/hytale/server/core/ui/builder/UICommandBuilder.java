// Engine stand-in: the commands that build or change a page or HUD.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.*;
import java.util.*;
import java.util.regex.*;

public class UICommandBuilder {
    private static final Pattern ID = Pattern.compile("#(\\w+)");

    private record Command(String selector, String document, String value) { }

    private final List<Command> commands = new ArrayList<>();

    public void append(String documentPath) { commands.add(new Command(null, documentPath, null)); }
    public void append(String selector, String documentPath) { commands.add(new Command(selector, documentPath, null)); }
    public void set(String selector, Message value) { set(selector, value.toString()); }
    public void set(String selector, String value) { commands.add(new Command(selector, null, value)); }
    public void set(String selector, boolean value) { set(selector, String.valueOf(value)); }

    /** Applies the commands in order, checking each selector against {@code ids}; returns the printed form. */
    public String apply(Set<String> ids) {
        List<String> roots = new ArrayList<>();
        StringBuilder sets = new StringBuilder();
        for (Command command : commands) {
            if (command.selector() != null) check(command.selector(), ids);
            if (command.document() == null) {
                sets.append(" | ").append(command.selector()).append(" = ").append(command.value());
            } else {
                ids.addAll(load(command.document()));
                if (command.selector() == null) roots.add(command.document());
            }
        }
        return String.join(", ", roots) + sets;
    }

    /** Fails when the selector names an #Id that no applied document holds. */
    public static void check(String selector, Set<String> ids) {
        Matcher matcher = ID.matcher(selector);
        while (matcher.find()) {
            if (!ids.contains(matcher.group(1))) throw new IllegalStateException("no #" + matcher.group(1) + " in " + selector);
        }
    }

    /** The ids of Common/UI/Custom/<path>: plain text, each line whose first word is #Id declares it. */
    private static List<String> load(String path) {
        List<String> ids = new ArrayList<>();
        boolean found = HytaleServer.get().read("Common/UI/Custom/" + path, line -> {
            Matcher matcher = ID.matcher(line.strip());
            if (matcher.lookingAt()) ids.add(matcher.group(1));
        });
        if (!found) throw new IllegalStateException("missing document " + path);
        return ids;
    }
}
