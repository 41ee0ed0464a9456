// Engine stand-in: chat text, raw or from the lang file, rendered in English.
package com.hypixel.hytale.server.core;

import java.util.*;

public class Message {
    private final String text;
    private final String key;
    private final List<Message> children;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String link;

    private Message(String text, String key, List<Message> children) {
        this.text = text;
        this.key = key;
        this.children = children;
    }

    public static Message raw(String text) { return new Message(text, null, List.of()); }
    public static Message translation(String key) { return new Message(null, key, List.of()); }
    public static Message empty() { return raw(""); }
    public static Message join(Message... parts) { return new Message("", null, List.of(parts)); }
    public Message param(String name, String value) { params.put(name, value); return this; }
    public Message param(String name, Message value) { params.put(name, value); return this; }
    public Message param(String name, int value) { params.put(name, value); return this; }
    /**
     * The colour argument is ignored and the same message returned unchanged, so printed text
     * shows no colour, whereas the engine's Message records the colour for display.
     */
    public Message color(String hex) { return this; }
    public Message link(String url) { this.link = url; return this; }

    /** The English text: the translation (else the key) with its parameters filled in. */
    @Override
    public String toString() {
        String result = key == null ? text : HytaleServer.get().translate(key);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            result = result.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
        }
        StringBuilder builder = new StringBuilder(result);
        children.forEach(builder::append);
        if (link != null) builder.append(" (").append(link).append(')');
        return builder.toString();
    }
}
