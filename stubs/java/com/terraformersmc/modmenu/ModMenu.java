// Stand-in for the Mod Menu mod: opens a mod's config screen from its "modmenu" entrypoint, as the mod list's config button does.
package com.terraformersmc.modmenu;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ModMenu {
    private ModMenu() {
    }

    /**
     * Opens the config screen of mod {@code modId} over the current screen: takes that mod's "modmenu" entrypoint
     * (or the first one if none is listed for it) and shows the screen its factory creates.
     */
    public static void openConfigScreen(String modId) {
        List<ModMenuApi> entrypoints = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        if (entrypoints.isEmpty()) {
            throw new IllegalStateException("no \"modmenu\" entrypoint is registered");
        }
        Set<String> classes = entrypointClasses(modId);
        ModMenuApi chosen = entrypoints.get(0);
        for (ModMenuApi entrypoint : entrypoints) {
            if (classes.contains(entrypoint.getClass().getName())) {
                chosen = entrypoint;
                break;
            }
        }
        ConfigScreenFactory<?> factory = chosen.getModConfigScreenFactory();
        class_310 client = class_310.method_1551();
        class_437 screen = factory.create(client.field_1755);
        if (screen != null) {
            client.method_1507(screen);
        }
    }

    /** Class names listed under "modmenu" in the fabric.mod.json of mod {@code modId} on the class path. */
    private static Set<String> entrypointClasses(String modId) {
        Set<String> classes = new HashSet<>();
        try {
            Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("id") || !modId.equals(mod.get("id").getAsString()) || !mod.has("entrypoints")) {
                        continue;
                    }
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (!entrypoints.has("modmenu")) {
                        continue;
                    }
                    for (JsonElement entry : entrypoints.getAsJsonArray("modmenu")) {
                        classes.add(entry.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json files", e);
        }
        return classes;
    }
}
