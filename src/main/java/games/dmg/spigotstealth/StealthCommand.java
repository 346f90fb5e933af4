/*
 * Answers /stealth with the sender's progress toward the unlock threshold, and turns away senders
 * that are not players.
 */
package games.dmg.spigotstealth;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /stealth}: tells a player their stealth progress. */
public record StealthCommand(StealthStateManager manager, QualifyingInvisibilityService progression,
        StealthSettings settings) implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players have stealth progress.");
            return true;
        }
        // Checks in first so the time since the last mark is counted; the save future is not
        // awaited.
        progression.checkpoint(player.getUniqueId());
        long seconds = manager.qualified(player.getUniqueId()).toSeconds();
        long threshold = settings.unlockThreshold().toSeconds();
        // toSeconds truncates: 0.9 s of a 1 s threshold shows as "0 of 1". Returning true keeps
        // Bukkit from printing the command's usage text.
        sender.sendMessage(seconds < threshold ? "Stealth: " + seconds + " of " + threshold + " seconds." : "Stealth is unlocked.");
        return true;
    }
}
