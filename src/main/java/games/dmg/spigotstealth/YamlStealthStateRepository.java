/*
 * Reads and writes the whole map in one go as YAML, with UUID strings as keys and whole
 * milliseconds as values. I/O errors are rethrown as UncheckedIOException.
 */
package games.dmg.spigotstealth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.yaml.snakeyaml.Yaml;

/** Stores each player's qualifying time in a YAML file as {@code uuid: milliseconds}. */
public record YamlStealthStateRepository(Path file) {

    public Map<UUID, Duration> load() {
        Map<UUID, Duration> times = new HashMap<>();
        try {
            // A file that does not exist reads as an empty map.
            Map<String, Number> values = new Yaml().load(Files.exists(file) ? Files.readString(file) : "{}");
            // A key that is not a UUID makes fromString throw; longValue drops any fractional
            // milliseconds.
            values.forEach((id, millis) -> times.put(UUID.fromString(id), Duration.ofMillis(millis.longValue())));
            return times;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void save(Map<UUID, Duration> times) {
        Map<String, Long> values = new HashMap<>();
        // toMillis truncates, so 1,234,567 ns is stored as 1 ms.
        times.forEach((id, time) -> values.put(id.toString(), time.toMillis()));
        try {
            // writeString creates the file or truncates an existing one, but the parent folder
            // must already exist.
            Files.writeString(file, new Yaml().dump(values));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
