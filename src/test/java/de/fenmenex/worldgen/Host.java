package de.fenmenex.worldgen;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The stand-in server with the plug-in, started in the tests' working folder after its files from
 * the last test are gone; files a test puts there before start() stay.
 */
final class Host implements AutoCloseable {
    final HytaleServer server;

    private Host(HytaleServer server) {
        this.server = server;
    }

    static void clean() throws IOException {
        for (String dir : new String[]{"plugins", "mods", "universe"}) {
            if (Files.exists(Path.of(dir))) {
                try (Stream<Path> paths = Files.walk(Path.of(dir))) {
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    static Host start() throws Exception {
        return new Host(HytaleServer.boot());
    }

    /**
     * Writes plugins/FenmenexWorldGen/config.json before start, with the given worlds and
     * customBiomes sections.
     */
    static void config(String worlds, String customBiomes) throws IOException {
        write("plugins/FenmenexWorldGen/config.json", "{\n  \"worlds\": {" + worlds + "},\n  \"customBiomes\": {" + customBiomes + "}\n}");
    }

    static void write(String file, String text) throws IOException {
        Files.createDirectories(Path.of(file).getParent());
        Files.writeString(Path.of(file), text);
    }

    static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Types the command as the player and gives the messages it brought.
     */
    List<String> type(String line) {
        List<String> received = this.server.getPlayer().getReceived();
        int before = received.size();
        this.server.dispatch(line);
        return new ArrayList<>(received.subList(before, received.size()));
    }

    public void close() {
        this.server.stop();
    }
}
