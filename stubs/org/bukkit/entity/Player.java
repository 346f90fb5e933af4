package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: keeps the messages it is sent. */
public record Player(UUID getUniqueId, String getName, List<String> messages) implements CommandSender {

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }
}
