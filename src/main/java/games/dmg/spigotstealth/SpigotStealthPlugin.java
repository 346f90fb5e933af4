package games.dmg.spigotstealth;

import java.nio.file.Path;
import java.time.Clock;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Composition root and Bukkit phase boundary.
 *
 * <p>State is loaded asynchronously; listeners and commands are registered only after the result
 * is delivered back to the server thread.</p>
 */
public final class SpigotStealthPlugin extends JavaPlugin {

    private CompletableFuture<StealthStateManager> stateManagerFuture;
    private StealthSettings settings;
    private QualifyingInvisibilityService progression;

    /** Starts configuration parsing and state loading while retaining the handle for teardown. */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        try {
            // On invalid config the plugin disables before any load starts, so onDisable sees null
            // state and progression.
            settings = StealthSettings.from(getConfig().getValues(true));
        } catch (IllegalArgumentException exception) {
            getLogger().severe("Invalid Spigot Stealth configuration: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        Path stateFile = getDataFolder().toPath().resolve("state.yml");
        stateManagerFuture = StealthStateManager.load(new YamlStealthStateRepository(stateFile));
        // whenComplete may run on the loading thread, so Bukkit calls are handed to the server
        // thread through runTask.
        stateManagerFuture.whenComplete((manager, failure) -> {
            if (failure instanceof CancellationException) {
                return;
            }
            if (failure != null) {
                getLogger().severe("Unable to load Spigot Stealth state: " + rootMessage(failure));
                getServer().getScheduler().runTask(this, () -> getServer().getPluginManager().disablePlugin(this));
                return;
            }
            getServer().getScheduler().runTask(this, () -> finishInitialization(manager));
        });
    }

    /** Stops all active progress and closes only a successfully loaded state manager. */
    @Override
    public void onDisable() {
        if (progression != null) {
            // Blocks until stopAll completes, so stopping finishes before the manager is closed
            // below.
            progression.stopAll().join();
        }
        if (stateManagerFuture != null) {
            stateManagerFuture.cancel(false);
        }
        // A load that was cancelled or has failed has no manager to close. isDone also keeps
        // join from blocking.
        if (stateManagerFuture != null && stateManagerFuture.isDone() && !stateManagerFuture.isCompletedExceptionally()) {
            stateManagerFuture.join().close();
        }
    }

    /**
     * @return settings loaded for this enable generation, or {@code null} before loading finishes
     */
    public StealthSettings settings() {
        return settings;
    }

    private void finishInitialization(StealthStateManager manager) {
        BukkitUnlockNotifier notifier = new BukkitUnlockNotifier(
                getServer()::getPlayer,
                runnable -> getServer().getScheduler().runTask(this, runnable),
                settings.unlockedMessage());
        // nanoTime is monotonic, so measured progress ignores wall-clock adjustments.
        progression = new QualifyingInvisibilityService(manager, settings.unlockThreshold(), System::nanoTime, notifier);
        getServer().getPluginManager().registerEvents(new InvisibilityEffectListener(progression, Clock.systemUTC()), this);
        Objects.requireNonNull(getCommand("stealth"), "stealth command")
                .setExecutor(new StealthCommand(manager, progression, settings));
        // At 20 ticks per second, this checkpoints each active player about once a second.
        getServer().getScheduler().runTaskTimer(this, ignored -> {
            for (UUID playerId : progression.activePlayerIds()) {
                logSaveFailure(progression.checkpoint(playerId));
            }
        }, 20L, 20L);
        // 6,000 ticks is about five minutes at 20 ticks per second.
        getServer().getScheduler().runTaskTimer(this,
                ignored -> logSaveFailure(manager.save()), 6_000L, 6_000L);
        getLogger().info("Spigot Stealth enabled");
    }

    private void logSaveFailure(CompletableFuture<Void> save) {
        // Only logs the failure. It is not rethrown and nothing waits on the save.
        save.exceptionally(failure -> {
            getLogger().severe("Unable to save Spigot Stealth state: " + rootMessage(failure));
            return null;
        });
    }

    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        // Unwraps nested CompletionExceptions, so CompletionException(IOException("disk full"))
        // gives "disk full". A null message falls back to the class name.
        while (current instanceof CompletionException && current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }
}
