/*
 * Hands the unlock message to the server-thread executor and looks the player up only when that
 * task runs, so a player who is gone by then (a null lookup) just gets no message.
 */
package games.dmg.spigotstealth;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.bukkit.entity.Player;

/** Tells a player who is still online, on the server thread, that stealth is unlocked. */
public record BukkitUnlockNotifier(Function<UUID, Player> players, Executor serverThread, String message) {

    public void unlocked(UUID playerId) {
        serverThread.execute(() -> {
            Player player = players.apply(playerId);
            if (player != null) {
                player.sendMessage(message);
            }
        });
    }
}
