package org.bukkit.command;

/** Bukkit API stand-in. */
public class Command {

    public CommandExecutor executor;

    /**
     * Bukkit defines setExecutor only on PluginCommand.
     */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
