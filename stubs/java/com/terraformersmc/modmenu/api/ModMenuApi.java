// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint type a mod implements to give its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The mod's config screen factory; by default a factory that gives no screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
