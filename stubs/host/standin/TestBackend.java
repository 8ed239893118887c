// Test fixture for the stand-in backend (standin.Backend, which stands in for the services' servers): copies
// stubs/data to a temporary folder, starts the backend there on a free port of 127.0.0.1, and points the sign-in
// stand-in at it through a copy of stubs/settings/login.properties named by the System property loginsdk.settings.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TestBackend {
    private final Path dir;
    private final Backend backend;

    private TestBackend(Path dir) {
        this.dir = dir;
        this.backend = Backend.start(0, dir);
    }

    public static TestBackend start() {
        try {
            Path src = Paths.get("stubs/data"), dir = Files.createTempDirectory("backend");
            for (Path p : walk(src)) {
                Path rel = src.relativize(p), t = dir.resolve(rel.toString());
                if (rel.startsWith("received")) continue;
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t);
            }
            TestBackend t = new TestBackend(dir);
            Path settings = Paths.get("stubs/settings/login.properties"), copy = dir.resolve("login.properties");
            if (Files.exists(settings)) {
                String text = new String(Files.readAllBytes(settings), UTF_8);
                Files.write(copy, text.replace("127.0.0.1:8765", "127.0.0.1:" + t.backend.port()).getBytes(UTF_8));
                System.setProperty("loginsdk.settings", copy.toString());
            }
            return t;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Backend backend() {
        return backend;
    }

    public Path dataDir() {
        return dir;
    }

    public String url() {
        return backend.url();
    }

    /** Text of a file under received/, "" if there is none. */
    public String received(String relPath) {
        Path p = dir.resolve("received").resolve(relPath);
        try {
            return Files.exists(p) ? new String(Files.readAllBytes(p), UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        backend.stop();
        System.clearProperty("loginsdk.settings");
        try {
            List<Path> all = walk(dir);
            all.sort(Comparator.reverseOrder());
            for (Path p : all) Files.deleteIfExists(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> walk(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.collect(Collectors.toList());
        }
    }
}
