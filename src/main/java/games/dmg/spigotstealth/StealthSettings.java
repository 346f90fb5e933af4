/*
 * Checks the raw config values and builds settings from them, throwing IllegalArgumentException
 * when the first value is bad.
 */
package games.dmg.spigotstealth;

import java.time.Duration;
import java.util.Map;

/** Validated settings from config.yml. */
public record StealthSettings(Duration unlockThreshold, String unlockedMessage) {

    public static StealthSettings from(Map<String, Object> values) {
        // Only an Integer matches, so a missing key, a decimal such as 1.5 or a quoted "10" is
        // rejected.
        if (!(values.get("unlock-threshold-seconds") instanceof Integer seconds) || seconds <= 0) {
            throw new IllegalArgumentException("unlock-threshold-seconds must be a positive whole number");
        }
        // A missing key gives null, which fails instanceof.
        if (!(values.get("unlocked-message") instanceof String message) || message.isBlank()) {
            throw new IllegalArgumentException("unlocked-message must not be blank");
        }
        return new StealthSettings(Duration.ofSeconds(seconds), message);
    }
}
