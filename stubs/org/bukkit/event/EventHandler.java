package org.bukkit.event;

/** Bukkit API stand-in. */
public @interface EventHandler {

    /**
     * priority has no default here, unlike Bukkit's NORMAL.
     */
    EventPriority priority();

    boolean ignoreCancelled() default false;
}
