package name.modid.client;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Handles integration with controller mods.
 * Ensures compatibility with or without external mods.
 */
@Environment(EnvType.CLIENT)
public class ControllerIntegration {
    
    /**
     * Both flags stay false until init() runs, so isControllerActive() returns false before then.
     */
    private static boolean midnightControlsPresent = false;
    private static boolean controlifyPresent = false;
    
    /**
     * Initialize the integration layer.
     * Call this during mod initialization to detect available mods.
     */
    public static void init() {
        // Each call re-detects the mods, and with MidnightControls present it adds another proxy
        // to the HANDLERS list.
        midnightControlsPresent = FabricLoader.getInstance().isModLoaded("midnightcontrols");
        controlifyPresent = FabricLoader.getInstance().isModLoaded("controlify");
        
        if (midnightControlsPresent) {
            CobblemonBattleInfoClient.LOGGER.debug("MidnightControls detected - controller support available");
            initMidnightControls();
        }
        
        if (controlifyPresent) {
            CobblemonBattleInfoClient.LOGGER.debug("Controlify detected - controller support available");
            initControlify();
        }
        
        if (!midnightControlsPresent && !controlifyPresent) {
            CobblemonBattleInfoClient.LOGGER.debug("No controller mods detected. Install MidnightControls or Controlify for controller support.");
        }
    }
    
    /**
     * Initialize MidnightControls integration.
     */
    private static void initMidnightControls() {
        // Register Cobblemon compatibility handler with MidnightControls
        // This allows our BattleGUI to handle controller navigation itself
        try {
            // Any missing class or field, or a list that rejects add, throws to the catch below
            // and is only logged as a warning.
            registerMidnightControlsCompatHandler();
            
            CobblemonBattleInfoClient.LOGGER.debug("MidnightControls compat handler registered - BattleGUI will use custom controller navigation");
            
        } catch (Throwable e) {
            CobblemonBattleInfoClient.LOGGER.warn("Failed to register MidnightControls compat handler: {}", e.getMessage());
        }
    }
    
    /**
     * Register a compat handler with MidnightControls that tells it to require mouse on Cobblemon BattleGUI.
     * This makes MidnightControls defer to our custom controller navigation.
     * Uses dynamic proxy to implement the interface at runtime.
     */
    private static void registerMidnightControlsCompatHandler() throws Exception {
        // Get the HANDLERS list from MidnightControlsCompat
        Class<?> compatClass = Class.forName("eu.midnightdust.midnightcontrols.client.compat.MidnightControlsCompat");
        // getDeclaredField plus setAccessible allows the field to be non-public.
        Field handlersField = compatClass.getDeclaredField("HANDLERS");
        handlersField.setAccessible(true);
        
        @SuppressWarnings("unchecked")
        List<Object> handlers = (List<Object>) handlersField.get(null);
        
        // Create a dynamic proxy for the CompatHandler interface using reflection
        Class<?> compatHandlerInterface = Class.forName("eu.midnightdust.midnightcontrols.client.compat.CompatHandler");
        
        // Create the handler using java.lang.reflect.Proxy
        Object cobblemonCompatHandler = Proxy.newProxyInstance(
            compatHandlerInterface.getClassLoader(),
            new Class<?>[] { compatHandlerInterface },
            (proxy, method, args) -> {
                // The proxy receives every interface call, so each method must get a return value
                // of the right kind.
                String methodName = method.getName();
                
                // requireMouse check - return true for our BattleGUI to defer to our handler
                if (methodName.equals("requireMouseOnScreen") && args != null && args.length > 0) {
                    Object screen = args[0];
                    // Matches by class-name substring, which avoids a compile-time link to
                    // Cobblemon's screen class. Any screen whose class name contains "BattleGUI"
                    // matches.
                    if (screen != null && screen.getClass().getName().contains("BattleGUI")) {
                        CobblemonBattleInfoClient.LOGGER.debug("MidnightControls: Requiring mouse on BattleGUI");
                        return true; // This makes MidnightControls let our handler process it
                    }
                    return false;
                }
                
                // handleMenuBack(projection, screen) - we don't want global back behavior
                if (methodName.equals("handleMenuBack") && args != null && args.length > 1) {
                    // For handleMenuBack the screen is the second argument. Other screens fall
                    // through to the boolean default below.
                    Object screen = args[1];
                    if (screen != null && screen.getClass().getName().contains("BattleGUI")) {
                        return false; // Don't handle back
                    }
                }
                
                // For all boolean methods, return false by default
                if (method.getReturnType() == boolean.class) {
                    // A null returned from a boolean-returning method would fail when unboxed, so
                    // boolean methods answer false.
                    return false;
                }
                
                // For void methods, do nothing
                return null;
            }
        );
        
        handlers.add(cobblemonCompatHandler);
        CobblemonBattleInfoClient.LOGGER.debug("Registered Cobblemon BattleGUI compat handler with MidnightControls");
    }
    
    /**
     * Initialize Controlify integration.
     */
    private static void initControlify() {
        try {
            // Only checks that the class can be loaded; nothing is registered or stored.
            Class.forName("dev.isxander.controlify.Controlify");
            CobblemonBattleInfoClient.LOGGER.debug("Controlify API accessible");
        } catch (ClassNotFoundException e) {
            CobblemonBattleInfoClient.LOGGER.warn("Controlify detected but API not accessible");
        }
    }
    
    /**
     * Check if a controller is currently active.
     */
    public static boolean isControllerActive() {
        // MidnightControls takes precedence; Controlify is asked only when MidnightControls is
        // absent.
        if (midnightControlsPresent) {
            return checkMidnightControlsActive();
        }
        
        if (controlifyPresent) {
            return checkControlifyActive();
        }
        
        return false;
    }
    
    private static boolean checkMidnightControlsActive() {
        try {
            // Does not read the actual controller state;
            // assume active if the MidnightControls config class is available
            Class.forName("eu.midnightdust.midnightcontrols.client.MidnightControlsConfig");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean checkControlifyActive() {
        try {
            // Check if Controlify has active controllers
            Class<?> controlifyClass = Class.forName("dev.isxander.controlify.Controlify");
            // instance() is called statically and getCurrentController() on its result. Any
            // reflection failure reports no controller.
            Object instance = controlifyClass.getMethod("instance").invoke(null);
            if (instance == null) return false;
            
            Object currentController = controlifyClass.getMethod("getCurrentController").invoke(instance);
            return currentController != null;
        } catch (Throwable e) {
            return false;
        }
    }
    
    public static boolean isMidnightControlsPresent() {
        return midnightControlsPresent;
    }
    
    public static boolean isControlifyPresent() {
        return controlifyPresent;
    }
}
