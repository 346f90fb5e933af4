/*
 * Adds up each active player's invisible time in StealthStateManager by measuring the gaps between
 * checkpoints with a nanosecond clock. begin starts timing only for players still below the
 * threshold. checkpoint adds the time since the last mark, saves, and once the total reaches the
 * threshold stops timing and notifies the player. stop takes a last checkpoint and then forgets
 * the player. lastCheckpoints is a plain HashMap, so every call must come from one thread.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.LongSupplier;

/** Measures the qualifying invisibility of active players; used on the server thread. */
public final class QualifyingInvisibilityService {

    private final StealthStateManager manager;
    private final Duration threshold;
    private final LongSupplier nanoTime;
    private final BukkitUnlockNotifier notifier;
    /**
     * Its keys are exactly the players being timed; each value is the nanoTime reading of that
     * player's last mark.
     */
    private final Map<UUID, Long> lastCheckpoints = new HashMap<>();

    public QualifyingInvisibilityService(StealthStateManager manager, Duration threshold, LongSupplier nanoTime,
            BukkitUnlockNotifier notifier) {
        this.manager = manager;
        this.threshold = threshold;
        this.nanoTime = nanoTime;
        this.notifier = notifier;
    }

    public void begin(UUID playerId, String playerName, Instant startedAt) {
        if (manager.qualified(playerId).compareTo(threshold) < 0) {
            // putIfAbsent keeps an existing mark, so a repeated begin does not throw away time
            // that has not been counted yet.
            lastCheckpoints.putIfAbsent(playerId, nanoTime.getAsLong());
        }
    }

    public CompletableFuture<Void> checkpoint(UUID playerId) {
        long now = nanoTime.getAsLong();
        // replace changes only keys that already exist, so a player who is not being timed gets
        // null here and nothing is saved.
        Long last = lastCheckpoints.replace(playerId, now);
        if (last == null) {
            return CompletableFuture.completedFuture(null);
        }
        // With a threshold of 1 s, a stored 0.4 s and 700 ms since the last mark, the total
        // becomes 1.1 s, which is at least 1 s, so timing stops and the notifier runs once.
        if (manager.add(playerId, Duration.ofNanos(now - last)).compareTo(threshold) >= 0) {
            lastCheckpoints.remove(playerId);
            notifier.unlocked(playerId);
        }
        return manager.save();
    }

    public CompletableFuture<Void> stop(UUID playerId) {
        CompletableFuture<Void> save = checkpoint(playerId);
        // An unlock has already removed the player; this removal covers players who stop while
        // still below the threshold.
        lastCheckpoints.remove(playerId);
        return save;
    }

    public CompletableFuture<Void> stopAll() {
        // Iterates a copy because stop removes entries from lastCheckpoints.
        return CompletableFuture.allOf(activePlayerIds().stream().map(this::stop).toArray(CompletableFuture[]::new));
    }

    public Set<UUID> activePlayerIds() {
        return Set.copyOf(lastCheckpoints.keySet());
    }
}
