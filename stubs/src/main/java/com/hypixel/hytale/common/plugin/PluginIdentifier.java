// Engine stand-in: a plugin's "Group:Name" identity.
package com.hypixel.hytale.common.plugin;

public record PluginIdentifier(String group, String name) {
    public static PluginIdentifier fromString(String text) {
        int colon = text.indexOf(':');
        return new PluginIdentifier(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() { return group + ":" + name; }
}
