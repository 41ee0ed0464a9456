// Engine stand-in: the player component: pages, HUD, inventory.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>(null, null, null);

    private final PlayerRef playerRef;
    private final PageManager pageManager;
    private final HudManager hudManager = new HudManager();
    private final Inventory inventory = new Inventory();

    public Player(PlayerRef playerRef) { this.playerRef = playerRef; this.pageManager = new PageManager(playerRef); }
    public static ComponentType<EntityStore, Player> getComponentType() { return TYPE; }
    public PlayerRef getPlayerRef() { return playerRef; }
    public PageManager getPageManager() { return pageManager; }
    public HudManager getHudManager() { return hudManager; }
    public Inventory getInventory() { return inventory; }
}
