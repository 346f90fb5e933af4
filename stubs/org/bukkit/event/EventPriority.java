package org.bukkit.event;

/** Bukkit API stand-in. */
public enum EventPriority {
    /**
     * Bukkit also has LOWEST through HIGHEST.
     */
    MONITOR
}
