/*
 * Bukkit passes the BukkitTask to a runTaskTimer consumer; this stub passes null. disablePlugin
 * here only calls onDisable, without cancelling tasks or unregistering listeners as Bukkit does.
 */
package org.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import games.dmg.spigotstealth.SpigotStealthPlugin;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit server, plug-in manager and scheduler (50 ms a tick); main runs the plug-in. */
public class Server {

    public final ScheduledThreadPoolExecutor thread = new ScheduledThreadPoolExecutor(1);
    public final Vector<Listener> listeners = new Vector<>();
    public final HashMap<UUID, Player> players = new HashMap<>();

    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        thread.execute(task);
    }

    public void runTaskTimer(JavaPlugin plugin, Consumer<Object> task, long delay, long period) {
        thread.scheduleAtFixedRate(() -> task.accept(null), delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = new SpigotStealthPlugin();
        plugin.init(server, new File("plugins/SpigotStealth"));
        server.runTask(plugin, plugin::onEnable);
        System.in.readAllBytes();
        server.thread.submit(() -> server.disablePlugin(plugin)).get();
        server.thread.shutdown();
    }
}
