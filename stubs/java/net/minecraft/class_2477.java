// Stand-in for Minecraft's class_2477 (Language): en_us translations read from every assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_2477 {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static class_2477 instance;

    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 getInstance() {
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    /** The translation, or the key itself when there is none (as Minecraft shows it). */
    public String get(String key) {
        return translations.getOrDefault(key, key);
    }

    /**
     * Scans the java.class.path entries (directories and jars; a jar's manifest Class-Path is followed too,
     * since test runners often start with a manifest-only jar). Earlier class path entries win.
     */
    private void load() {
        Deque<File> todo = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                todo.add(new File(entry));
            }
        }
        Set<File> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            File file = todo.poll().getAbsoluteFile();
            if (!seen.add(file)) {
                continue;
            }
            try {
                if (file.isDirectory()) {
                    loadDirectory(file.toPath());
                } else if (file.isFile()) {
                    loadJar(file, todo);
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[class_2477] skipping " + file + ": " + e);
            }
        }
    }

    private void loadDirectory(Path root) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) {
                    try (InputStream in = Files.newInputStream(lang)) {
                        read(in);
                    }
                }
            }
        }
    }

    private void loadJar(File file, Deque<File> todo) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in);
                    }
                }
            }
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath != null) {
                for (String ref : classPath.trim().split("\\s+")) {
                    if (!ref.isEmpty()) {
                        todo.add(new File(file.toURI().resolve(ref)));
                    }
                }
            }
        }
    }

    private void read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    // Objects and arrays are skipped silently here, and values are stored
                    // unchanged. Minecraft's Language throws on non-primitive values and rewrites
                    // %d-style format specifiers to %s.
                    translations.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
