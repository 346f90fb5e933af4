/*
 * Runs the plug-in on the stub server with two players. Only the drinker is in the server's player
 * map. The test sends their potion events on the server thread and waits past the one-second
 * threshold. It then checks that only the drinker got the unlock message and that the milker,
 * whose effect was removed at once, still shows zero seconds.
 */
package games.dmg.spigotstealth;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.junit.Test;

/** Runs the plug-in on the stand-in server. */
public class SpigotStealthPluginTest {

    @Test(timeout = 10_000)
    public void drinkingUnlocksAndMilkStops() throws Exception {
        Server server = new Server();
        SpigotStealthPlugin plugin = new SpigotStealthPlugin();
        Player drinker = new Player(UUID.randomUUID(), "drinker", new ArrayList<>());
        Player milker = new Player(UUID.randomUUID(), "milker", new ArrayList<>());
        server.players.put(drinker.getUniqueId(), drinker);
        plugin.init(server, Files.createTempDirectory("stealth").toFile());
        // onEnable runs on the server thread, as it would under Bukkit.
        server.thread.submit(plugin::onEnable).get();
        // Polls because the listener may be registered some time after onEnable returns.
        while (server.listeners.isEmpty()) {
            Thread.sleep(10);
        }
        InvisibilityEffectListener listener = (InvisibilityEffectListener) server.listeners.get(0);
        // All three events go in one task, so almost no time passes between the milker's drink and
        // the milk.
        server.thread.submit(() -> {
            listener.handlePotionEffect(drinker, true, Cause.POTION_DRINK, Action.ADDED);
            listener.handlePotionEffect(milker, true, Cause.POTION_DRINK, Action.ADDED);
            listener.handlePotionEffect(milker, true, Cause.MILK, Action.REMOVED);
        }).get();
        // Leaves time for the drinker to go well past one second and for the unlock message to be
        // delivered.
        Thread.sleep(3500);
        // The command ignores its arguments, so null is enough here.
        server.thread.submit(() -> plugin.getCommand("stealth").executor.onCommand(milker, null, "stealth", null)).get();
        assertEquals(List.of("Unlocked"), drinker.messages());
        assertEquals(List.of("Stealth: 0 of 1 seconds."), milker.messages());
    }

    @Test(expected = IllegalArgumentException.class)
    public void settingsRejectBlankMessage() {
        StealthSettings.from(Map.of("unlock-threshold-seconds", 1, "unlocked-message", " "));
    }
}
