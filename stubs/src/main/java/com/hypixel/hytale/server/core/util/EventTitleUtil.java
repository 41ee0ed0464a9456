// Engine stand-in: titles shown in the middle of a player's screen.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class EventTitleUtil {
    private EventTitleUtil() { }

    /** Printed as {@code [name] title: primary | secondary}. */
    public static void showEventTitleToPlayer(PlayerRef playerRef, Message primary, Message secondary, boolean major,
                                              String icon, float duration, float fadeIn, float fadeOut) {
        // Ignores major, icon and the timings, which the engine applies.
        HytaleServer.get().show(playerRef.getUsername(), "title", primary + " | " + secondary);
    }
}
