/*
 * Keeps every player's qualifying total in memory, using the map the repository loaded. save
 * copies the map on the calling thread and writes the copy on a single writer thread. Writes run
 * in the order they were submitted, so the last snapshot submitted ends up on disk. The map is not
 * synchronized, so qualified, add and save must share one thread.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Every player's qualifying time; saves write snapshots in order on one writer thread. */
public final class StealthStateManager {

    private final YamlStealthStateRepository repository;
    private final Map<UUID, Duration> times;
    /**
     * With one thread, two saves never run at once or out of order.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private StealthStateManager(YamlStealthStateRepository repository, Map<UUID, Duration> times) {
        this.repository = repository;
        this.times = times;
    }

    /** Reads off the server thread; the writer thread is made only once reading succeeds. */
    public static CompletableFuture<StealthStateManager> load(YamlStealthStateRepository repository) {
        // The read runs on the common pool. If load throws, the future completes exceptionally and
        // no manager or writer thread is made.
        return CompletableFuture.supplyAsync(repository::load).thenApply(times -> new StealthStateManager(repository, times));
    }

    public Duration qualified(UUID playerId) {
        return times.getOrDefault(playerId, Duration.ZERO);
    }

    Duration add(UUID playerId, Duration time) {
        // merge stores the time as it is for a new player and otherwise adds it to the total; it
        // returns the new total.
        return times.merge(playerId, time, Duration::plus);
    }

    public CompletableFuture<Void> save() {
        // The copy is taken before the task is handed off, so later adds cannot change a write
        // that is in progress.
        Map<UUID, Duration> snapshot = Map.copyOf(times);
        return CompletableFuture.runAsync(() -> repository.save(snapshot), writer);
    }

    /**
     * The final save is queued before shutdown so it still runs. join waits for it and rethrows
     * any failure, and any save() called after this is rejected by the stopped executor.
     */
    public void close() {
        CompletableFuture<Void> save = save();
        writer.shutdown();
        save.join();
    }
}
