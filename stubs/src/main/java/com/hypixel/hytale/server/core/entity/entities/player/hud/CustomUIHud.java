// Engine stand-in: a custom HUD drawn for one player.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public abstract class CustomUIHud {
    protected final PlayerRef playerRef;

    protected CustomUIHud(PlayerRef playerRef) { this.playerRef = playerRef; }

    protected abstract void build(UICommandBuilder commandBuilder);
}
