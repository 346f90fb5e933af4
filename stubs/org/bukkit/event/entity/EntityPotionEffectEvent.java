package org.bukkit.event.entity;

import org.bukkit.potion.PotionEffectType;

/** Bukkit API stand-in. */
public record EntityPotionEffectEvent(Object getEntity, PotionEffectType getModifiedType, Cause getCause, Action getAction) {

    /**
     * Bukkit's Action also includes CLEARED.
     */
    public enum Action { ADDED, CHANGED, REMOVED }

    public enum Cause { MILK, POTION_DRINK }
}
