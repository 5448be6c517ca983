// Stand-in for Minecraft's class_304 (KeyBinding): counts presses of its key while no screen is open.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> REGISTERED = new LinkedHashMap<>();

    private final String translationKey;
    private final int keyCode;
    private int timesPressed;

    public class_304(String translationKey, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
    }

    /** Called by KeyBindingHelper; a binding with the same translation key replaces the old one. */
    public static synchronized void register(class_304 binding) {
        REGISTERED.put(binding.translationKey, binding);
    }

    /** Called by class_309 for keys pressed while no screen is open: action 1 (press) queues one press. */
    public static synchronized void onKey(int key, int action) {
        if (action != 1) {
            return;
        }
        for (class_304 binding : REGISTERED.values()) {
            if (binding.keyCode == key) {
                binding.timesPressed++;
            }
        }
    }

    /** wasPressed: consumes one queued press. */
    public boolean method_1436() {
        synchronized (class_304.class) {
            if (timesPressed == 0) {
                return false;
            }
            timesPressed--;
            return true;
        }
    }
}
