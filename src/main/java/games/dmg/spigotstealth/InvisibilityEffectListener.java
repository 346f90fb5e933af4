package games.dmg.spigotstealth;

import java.time.Clock;
import java.time.Instant;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffectType;

/**
 * Converts Minecraft's effect lifecycle into server-time stealth progression.
 */
public final class InvisibilityEffectListener implements Listener {

    private final QualifyingInvisibilityService progression;
    private final Clock clock;

    /**
     * @param progression active progression registry
     * @param clock server clock used for progression start instants
     */
    public InvisibilityEffectListener(QualifyingInvisibilityService progression, Clock clock) {
        this.progression = Objects.requireNonNull(progression, "progression");
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    /**
     * Starts qualifying progress only for drunk invisibility potions; any other change to the
     * invisibility effect stops it.
     *
     * @param event Spigot's non-null potion-effect event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        // Runs at MONITOR and skips cancelled events, so only applied changes count. Other
        // entities can carry invisibility, but only players progress.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        handlePotionEffect(player, PotionEffectType.INVISIBILITY.equals(event.getModifiedType()),
                event.getCause(), event.getAction());
    }

    /**
     * Takes plain values instead of the event, so the decision can run without building a Bukkit
     * event.
     */
    void handlePotionEffect(
            Player player,
            boolean invisibility,
            EntityPotionEffectEvent.Cause cause,
            EntityPotionEffectEvent.Action action
    ) {
        if (!invisibility) {
            return;
        }
        // Only an added or changed effect from drinking starts progress. Removal, clearing and
        // every other cause, such as a command, beacon or expiry, stop it.
        boolean addedOrChanged = action == EntityPotionEffectEvent.Action.ADDED
                || action == EntityPotionEffectEvent.Action.CHANGED;
        if (cause == EntityPotionEffectEvent.Cause.POTION_DRINK && addedOrChanged) {
            progression.begin(player.getUniqueId(), player.getName(), Instant.now(clock));
        } else {
            progression.stop(player.getUniqueId());
        }
    }

    /**
     * Stops active progress when a participant disconnects.
     *
     * @param event completed player-quit event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Quit events cannot be cancelled, so every disconnect stops progress.
        progression.stop(event.getPlayer().getUniqueId());
    }
}
