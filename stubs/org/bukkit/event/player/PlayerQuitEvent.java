package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Bukkit API stand-in. */
public record PlayerQuitEvent(Player getPlayer) {
}
