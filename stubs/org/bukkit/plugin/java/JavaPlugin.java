package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's JavaPlugin: reads the config.yml on the plug-in's class path. */
public abstract class JavaPlugin {

    private final Command command = new Command();
    private Server server;
    private File dataFolder;

    public void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public void saveDefaultConfig() {
        dataFolder.mkdirs();
    }

    public FileConfiguration getConfig() {
        // Reads the bundled config.yml on every call and never the data folder.
        return new FileConfiguration(new Yaml().load(getClass().getResourceAsStream("/config.yml")));
    }

    public Logger getLogger() {
        return Logger.getLogger(getClass().getSimpleName());
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * Returns the same Command for any name, unlike Bukkit, which gives null for unknown commands.
     */
    public Command getCommand(String name) {
        return command;
    }

    public record FileConfiguration(Map<String, Object> values) {
        public Map<String, Object> getValues(boolean deep) {
            return values;
        }
    }
}
