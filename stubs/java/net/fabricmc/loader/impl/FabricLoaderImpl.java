// Stand-in for Fabric Loader's FabricLoaderImpl: reads every fabric.mod.json on the class path (with Gson), answers
// isModLoaded for those mods and the mods the stand-in game holds, makes entrypoint instances and lists the mixin
// configs for the agent. Game dir = ./run, config dir = ./run/config (both created).
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Mods the stand-in game itself provides. */
    private static final Set<String> HOST_MODS = Set.of(
            "minecraft", "fabricloader", "fabric-api", "cobblemon", "controlify", "midnightcontrols", "modmenu");

    /** Mods read from fabric.mod.json files, by id, in class path order. */
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    /** One entrypoint instance per class, shared between keys. */
    private final Map<String, Object> instances = new HashMap<>();
    private final Path gameDir;
    private final Path configDir;

    private FabricLoaderImpl() {
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("id")) {
                        throw new IllegalStateException("fabric.mod.json without an id: " + url);
                    }
                    // A second fabric.mod.json whose id was already read is silently skipped here,
                    // keeping the first on the class path, while Fabric Loader rejects duplicate
                    // mod ids.
                    mods.putIfAbsent(mod.get("id").getAsString(), mod);
                }
            }
            // Fabric Loader takes the game directory from the launch, but this stub fixes it to
            // ./run under the working directory.
            gameDir = Files.createDirectories(Path.of("run").toAbsolutePath());
            configDir = Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        return HOST_MODS.contains(id) || mods.containsKey(id);
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    /** Instances of the classes listed under this key in every fabric.mod.json. */
    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : asArray(entrypoints.get(key))) {
                // Only plain class-name strings are read, so the object form with "adapter" and
                // "value" that Fabric accepts throws here.
                String className = entry.getAsString();
                Object instance = instances.get(className);
                if (instance == null) {
                    try {
                        Class<?> cls = Class.forName(className, true, ClassLoader.getSystemClassLoader());
                        instance = cls.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Could not create entrypoint " + className + " (" + key + ") of mod "
                                + mod.get("id").getAsString(), e);
                    }
                    instances.put(className, instance);
                }
                if (!type.isInstance(instance)) {
                    throw new IllegalStateException("Entrypoint " + className + " (" + key + ") is not a " + type.getName());
                }
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    /** The mixin configs of every mod. */
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : asArray(mod.get("mixins"))) {
                // Object entries with a "config" key, which Fabric allows, throw here as well.
                configs.add(entry.getAsString());
            }
        }
        return configs;
    }

    private static JsonArray asArray(JsonElement element) {
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
