// Engine stand-in: a player's custom HUD, checked like a page.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import java.util.HashSet;

public class HudManager {
    /** Prints {@code [name] hud: documents | #Selector = value | ...}. */
    public void setCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        UICommandBuilder commands = new UICommandBuilder();
        hud.build(commands);
        try {
            HytaleServer.get().show(playerRef.getUsername(), "hud", commands.apply(new HashSet<>()));
        } catch (IllegalStateException refused) {
            HytaleServer.get().fail(playerRef.getUsername() + "'s HUD refused: " + refused.getMessage());
        }
    }
}
