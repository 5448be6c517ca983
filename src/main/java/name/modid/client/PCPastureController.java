/*
 * Adds keyboard and gamepad cursor navigation to screens whose class name contains "PCGUI". It
 * polls key and joystick state once per client tick, moves a cursor through five sections held in
 * static fields, and draws a white frame over the selected element after each render. The tick
 * hook calls handleInput, which reduces inputs to rising edges and dispatches to the navigate,
 * cycle and activate methods; a per-screen key hook lets Enter, Space and keypad Enter run
 * activateSelection too, and both paths share confirmHandledThisFrame so one press acts once.
 * Storage actions go through reflection: PC and party lookups, positions and packets are built by
 * class name and sent with each packet's sendToServer. Screens holding a field whose type name
 * contains "Pasture" are rejected by isPCScreen, and since all state is static one cursor serves
 * whichever PC screen is open.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Controller-Navigation für den Cobblemon PC.
 * Ermöglicht Gamepad- und Tastatursteuerung (D-Pad/Linker Stick bzw. Pfeiltasten zum Navigieren,
 * A/Enter zum Auswählen). Weide-Screens werden erkannt und von der Navigation ausgenommen.
 */
@Environment(EnvType.CLIENT)
public class PCPastureController {

    // ── Navigations-Modus ────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private enum Section {
        /** Box-Gitter (6x5 Slots) */
        BOX_GRID,
        /** Team-Leiste (6 Slots) */
        PARTY,
        /** Weide-Slots */
        PASTURE_SLOTS,
        /** Box-Navigation (< > Pfeile) */
        BOX_ARROWS,
        /** Untere Buttons (Zurück, Recall All, etc.) */
        BOTTOM_BUTTONS,
    }

    /**
     * True only after handleInput has accepted the current screen; the key hook and the render
     * hook both test it, so nothing is intercepted or drawn before the first tick on a new screen
     * has run.
     */
    private static boolean navigationEnabled = false;
    /**
     * Entry marker: the tick hook clears it whenever no PC screen is shown, so the first
     * handleInput call after opening sees false and resets the cursor to box cell (0,0). It is not
     * tied to one screen instance.
     */
    private static boolean wasScreenOpen = false;

    // Aktuelle Cursor-Position
    private static Section currentSection = Section.BOX_GRID;

    // Box-Gitter Position (x: 0-5, y: 0-4 für 6x5 = 30 Slots)
    private static int boxSlotX = 0;
    /**
     * Together with boxSlotX this addresses one of 6 x 5 = 30 cells; clickBoxSlot turns it into
     * the storage index y * 6 + x, so cell (2,3) becomes slot 20.
     */
    private static int boxSlotY = 0;
    /**
     * Also the column used when the cursor enters the grid from the party or pasture side:
     * navigateLeft sets boxSlotX to BOX_COLUMNS - 1, the rightmost column 5.
     */
    private static final int BOX_COLUMNS = 6;
    /**
     * The bottom row index BOX_ROWS - 1 = 4 is where Up from the bottom buttons lands and where
     * Down leaves the grid for BOTTOM_BUTTONS.
     */
    private static final int BOX_ROWS = 5;

    // Team-Leiste Position (0-5)
    private static int partySlot = 0;
    /**
     * Upper bound of every party scan, covering raw positions 0 to 5. partySlot is not such a raw
     * position but an index into occupiedPartySlots, which lists the filled raw positions in
     * ascending order.
     */
    private static final int PARTY_SLOTS = 6;
    // Belegte Team-Slots für das aktuelle Team
    private static int[] occupiedPartySlots = new int[0];

    // Weide-Slot Position
    private static int pastureSlot = 0;
    /**
     * Returned by getPastureLimit only when no limit field can be read; clickBoxSlot compares the
     * cached pasture count against the limit it gets.
     */
    private static final int MAX_PASTURE_SLOTS = 16; // Fallback-Limit der Weide
    // Tatsächliche Anzahl belegter Weide-Slots (wird berechnet)
    private static int[] occupiedPastureSlots = new int[0];

    // Box-Navigation (links für Vorherige Box, rechts für Nächste Box)
    private static int arrowSelection = 0; // 0 = links (vorherige), 1 = rechts (nächste)

    // Bottom Buttons
    private static int bottomButtonSelection = 0;
    /**
     * Right in BOTTOM_BUTTONS stops at maxBottomButtons - 1. isPCScreen writes 2 here on every
     * accepted check, so Right reaches index 1 at most, and index 2 is reached only through the
     * vertical moves in navigateUp and navigateDown.
     */
    private static int maxBottomButtons = 2;
    
    // Aktueller Modus (PC oder Pasture)
    private static boolean isPasture = false;

    // Vorheriger Tastendruck-Status (für Entprellung)
    private static boolean upPressed = false;
    /**
     * Each of these flags holds the combined keyboard-or-gamepad state from the previous tick.
     * handleInput fires an action only when a signal is down now and was up then, so holding a key
     * moves the cursor one step, not one step per tick.
     */
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean confirmPressed = false;
    private static boolean backPressed = false;
    private static boolean tabPressed = false;
    private static boolean shoulderLPressed = false;
    private static boolean shoulderRPressed = false;

    // Debounce für Bestätigungstaste - verhindert doppelte Ausführung bei Tastatur+Gamepad
    private static boolean confirmHandledThisFrame = false;

    // ── Initialisierung ──────────────────────────────────────────────────────

    public static void init() {
        // Registers three callbacks: a tick hook that polls input, and, for each screen that
        // passes isPCScreen right after it is initialised, a key hook and a render hook attached
        // to that screen alone. A second call would register all of them again.
        CobblemonBattleInfoClient.LOGGER.debug("PCPastureController initialized");

        // Runs at the end of every client tick. With the config switch off, the navigation flag is
        // dropped before any input is read, so switching the option off while the PC is open
        // removes the highlight on the next tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!BattleExtrasConfig.isPCNavigationEnabled()) {
                navigationEnabled = false;
                return;
            }
            // field_1755 is read as the screen currently shown; when it is null, isPCScreen
            // rejects it and the else branch below runs.
            class_437 currentScreen = client.field_1755;

            // handleInput repeats this check itself, so the screen is tested twice per tick on
            // this path.
            if (isPCScreen(currentScreen)) {
                handleInput(currentScreen);
            } else {
                // Leaving the PC screen clears wasScreenOpen, which makes the next opening start
                // again at box cell (0,0).
                navigationEnabled = false;
                wasScreenOpen = false;
            }
        });

        // Tastatur- und Render-Events für PC-Screens registrieren
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // The test runs once, when the screen is initialised. A screen that fails it then gets
            // neither the Enter hook nor the highlight for its lifetime.
            if (isPCScreen(screen)) {
                // ENTER/SPACE abfangen und als Auswahl ausführen, wenn Navigation aktiv
                ScreenKeyboardEvents.beforeKeyPress(screen).register((keyScreen, key, scancode, modifiers) -> {
                    // The config is checked on every key press as well, because this hook stays
                    // registered on the screen after the option is switched off.
                    if (!BattleExtrasConfig.isPCNavigationEnabled()) return;
                    // Keypad Enter is acted on only here; the tick poll reads Enter and Space but
                    // not keypad Enter. Setting confirmHandledThisFrame keeps the tick poll from
                    // activating the same press again, and handleInput clears it once no polled
                    // confirm key or A button is held.
                    if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER) && navigationEnabled && !confirmHandledThisFrame) {
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Intercepted ENTER/SPACE key, activating selection");
                        // keyScreen is the screen this hook was registered on, so the action
                        // targets the PC screen even though the selection state itself is static.
                        activateSelection(keyScreen);
                        confirmHandledThisFrame = true;
                    }
                });
                
                // Render-Highlight registrieren
                ScreenEvents.afterRender(screen).register((renderScreen, guiGraphics, mouseX, mouseY, tickDelta) -> {
                    // Both flags are tested because navigationEnabled is only updated on ticks, so
                    // it can still be true for frames drawn after the option is switched off.
                    if (navigationEnabled && BattleExtrasConfig.isPCNavigationEnabled()) {
                        renderHighlight(guiGraphics, renderScreen);
                    }
                });
            }
        });
    }

    // ── Hilfsmethoden ─────────────────────────────────────────────────────────

    /**
     * Prüft ob der aktuelle Screen der Cobblemon PC ist.
     */
    public static boolean isPCScreen(class_437 screen) {
        // A null screen means nothing is open. It is rejected before any reflection runs.
        if (screen == null) return false;

        // Detection uses a substring of the runtime class name, so any screen class whose fully
        // qualified name contains "PCGUI" counts.
        String className = screen.getClass().getName();
        // Erkenne Cobblemon PC Screen
        boolean isPC = className.contains("PCGUI");
        
        // Prüfe, ob es ein Pasture-Screen ist
        if (isPC) {
            // A PCGUI screen is still rejected when hasPastureWidget finds a pasture-typed field.
            // Because handleInput and renderHighlight both call this method, that reflective field
            // scan runs on every tick and every rendered frame while such a screen is open.
            boolean isPastureScreen = hasPastureWidget(screen);
            if (isPastureScreen) {
                // Pasture-Screens haben keine PC-Navigation
                if (navigationEnabled) {
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Pasture screen detected - navigation disabled");
                    navigationEnabled = false;
                }
                // Returning false sends the tick hook to its else branch, which also clears
                // wasScreenOpen.
                return false;
            }
            
            // Reguläre PC-Navigation
            isPasture = false;
            maxBottomButtons = 2;
        }
        
        // When isPC is true here, isPasture has just been set to false and maxBottomButtons to 2,
        // the values the non-pasture branches of the navigation methods read. For other class
        // names both fields keep their previous values.
        return isPC;
    }

    /**
     * Setzt die Navigation auf den ersten Slot (Box-Gitter Position 0,0)
     */
    private static void resetSelection() {
        // Leaves occupiedPartySlots and occupiedPastureSlots untouched; the moves that enter those
        // sections refill them first.
        currentSection = Section.BOX_GRID;
        boxSlotX = 0;
        boxSlotY = 0;
        partySlot = 0;
        pastureSlot = 0;
        arrowSelection = 0;
        bottomButtonSelection = 0;
        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Selection reset to first slot");
    }

    /**
     * Prüft, ob der Screen ein Pasture-Widget hat
     */
    private static boolean hasPastureWidget(class_437 screen) {
        // Reads every field declared directly on the screen's own class (getDeclaredFields skips
        // inherited ones) and returns true at the first non-null value whose runtime class name
        // contains "Pasture". The "PastureWidget" test is covered by the broader one.
        try {
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                // Any reflection failure, such as a field that refuses setAccessible, ends the
                // whole scan in the catch and counts as no pasture.
                field.setAccessible(true);
                Object value = field.get(screen);
                if (value != null) {
                    String fieldClassName = value.getClass().getName();
                    if (fieldClassName.contains("PastureWidget") || fieldClassName.contains("Pasture")) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] hasPastureWidget check failed: {}", t.getMessage());
        }
        return false;
    }

    // Vorheriger Controller-Status (für Entprellung)
    private static boolean controllerUpPressed = false;
    /**
     * Gamepad-only state from the previous tick, kept apart from the combined flags. A trigger
     * needs both the combined flag and the matching pad flag from the previous tick to be false.
     */
    private static boolean controllerDownPressed = false;
    private static boolean controllerLeftPressed = false;
    private static boolean controllerRightPressed = false;
    private static boolean controllerAPressed = false;
    private static boolean controllerBPressed = false;
    private static boolean controllerLBPressed = false; // Linke Schultertaste
    private static boolean controllerRBPressed = false; // Rechte Schultertaste

    // Schwellwert für Achsen-zu-Tasten-Umwandlung (Linker Stick)
    private static final float STICK_DEADZONE = 0.5f;

    // Rechter Stick für Scrolling
    private static boolean rightStickUpPressed = false;
    private static boolean rightStickDownPressed = false;

    // Zeitbasierte Scroll-Verzögerung
    private static long lastScrollTime = 0;
    private static final long SCROLL_DELAY_MS = 150; // 150ms Verzögerung zwischen Scrolls

    // Scroll-Ziel und Richtung für die Weide-Liste
    private static Object pendingScrollTarget = null; // Das PasturePokemonScrollList Widget
    /**
     * Written together with pendingScrollTarget by queuePastureScroll and cleared by
     * processPendingScroll in its finally block; a direction of 0 means nothing is pending.
     */
    private static int pendingScrollDirection = 0;

    /**
     * Hauptverarbeitungslogik für Pfeiltasten, Leertaste, Enter, Zurück, Tab und Q/E zum Box-Wechsel
     * UND Controller-Eingaben
     */
    public static boolean handleInput(class_437 screen) {
        // Repeats the tick hook's check so a direct caller gets the same guard; a rejection clears
        // both flags and reports nothing handled.
        if (!isPCScreen(screen)) {
            navigationEnabled = false;
            wasScreenOpen = false;
            return false;
        }

        // Ersten Aufruf erkennen - Navigationsauswahl zurücksetzen
        if (!wasScreenOpen) {
            // Runs only on the first accepted tick after a PC screen appears, so the cursor starts
            // at grid cell (0,0) each time the PC is opened.
            resetSelection();
            wasScreenOpen = true;
        }

        // Navigation aktivieren
        navigationEnabled = true;

        // Aktuelle Taststatus über GLFW prüfen (Tastatur)
        class_310 mc = class_310.method_1551();
        // method_4490 gives the window handle that the GLFW polling below needs. Polling reads the
        // current physical key state rather than key events, so a key counts whether or not the
        // screen consumed it.
        long window = mc.method_22683().method_4490();

        // W, A, S and D mirror the arrow keys, so typing into any text field on this screen also
        // moves the cursor.
        boolean up = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS
                  || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;

        boolean down = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS
                    || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;

        boolean left = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS
                    || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;

        boolean right = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS
                     || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;

        // Space and Enter confirm; keypad Enter is handled only by the key hook registered in
        // init.
        boolean confirm = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ENTER) == GLFW.GLFW_PRESS
                       || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;

        // Backspace is the only keyboard back key; it shares its trigger with the gamepad's B
        // button.
        boolean back = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_BACKSPACE) == GLFW.GLFW_PRESS;

        boolean tab = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS;

        // Q and E mirror the left and right shoulder buttons and change the box directly, whatever
        // section the cursor is in.
        boolean shoulderL = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_Q) == GLFW.GLFW_PRESS;
        boolean shoulderR = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_E) == GLFW.GLFW_PRESS;

        // Controller-Eingabe per GLFW Joystick-API prüfen
        boolean controllerUp = false;
        boolean controllerDown = false;
        boolean controllerLeft = false;
        boolean controllerRight = false;
        boolean controllerA = false;
        boolean controllerB = false;
        boolean controllerLB = false;
        boolean controllerRB = false;
        // Rechter Stick für Scrolling
        boolean rightStickUp = false;
        boolean rightStickDown = false;

        // Prüfe die Joystick-Slots bis zum ersten Gamepad
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            // Scans joystick ids in order and uses only the first one GLFW reports as both present
            // and mapped as a gamepad; later pads are ignored even when the first is idle.
            if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) {
                // Achsen und Buttons lesen
                java.nio.FloatBuffer axes = GLFW.glfwGetJoystickAxes(jid);
                // These are the raw joystick axes and buttons, not GLFW's gamepad-state mapping,
                // so the indices below follow the device's own order.
                java.nio.ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);

                // Axes 0 and 1 are read only when at least two axes exist. The code treats
                // negative Y as up, and only a deflection past 0.5 counts: leftY = -0.6 sets up,
                // while -0.4 sets nothing. A diagonal push can set two directions at once.
                if (axes != null && axes.capacity() >= 2) {
                    // Linker Stick (Achsen 0-1) für Navigation
                    float leftX = axes.get(0);
                    float leftY = axes.get(1);

                    if (leftY < -STICK_DEADZONE) controllerUp = true;
                    if (leftY > STICK_DEADZONE) controllerDown = true;
                    if (leftX < -STICK_DEADZONE) controllerLeft = true;
                    if (leftX > STICK_DEADZONE) controllerRight = true;
                }

                // Buttons lesen
                if (buttons != null) {
                    // Standard Button-Layout für Xbox-Controller:
                    // 0 = A, 1 = B, 2 = X, 3 = Y
                    // 4 = LB, 5 = RB
                    // 10 = D-Pad Oben, 11 = D-Pad Rechts, 12 = D-Pad Unten, 13 = D-Pad Links
                    if (buttons.capacity() > 0 && buttons.get(0) == GLFW.GLFW_PRESS) controllerA = true;
                    // Each button index is checked against the buffer capacity before it is read,
                    // so a device with fewer buttons simply never reports the higher ones.
                    if (buttons.capacity() > 1 && buttons.get(1) == GLFW.GLFW_PRESS) controllerB = true;
                    if (buttons.capacity() > 4 && buttons.get(4) == GLFW.GLFW_PRESS) controllerLB = true;
                    if (buttons.capacity() > 5 && buttons.get(5) == GLFW.GLFW_PRESS) controllerRB = true;

                    // Auch D-Pad als Button (manche Controller)
                    if (buttons.capacity() > 10 && buttons.get(10) == GLFW.GLFW_PRESS) controllerUp = true;
                    // D-pad buttons feed the same direction flags as the stick, so stick and D-pad
                    // together still count as one signal.
                    if (buttons.capacity() > 11 && buttons.get(11) == GLFW.GLFW_PRESS) controllerRight = true;
                    if (buttons.capacity() > 12 && buttons.get(12) == GLFW.GLFW_PRESS) controllerDown = true;
                    if (buttons.capacity() > 13 && buttons.get(13) == GLFW.GLFW_PRESS) controllerLeft = true;
                }

                // Nur den ersten gefundenen Gamepad verwenden
                break;
            }
        }

        // Kombiniere Tastatur- und Controller-Eingaben
        up = up || controllerUp;
        // After merging, each direction is a single signal whatever its source, so pressing an
        // arrow key and the D-pad together still counts as one press.
        down = down || controllerDown;
        left = left || controllerLeft;
        right = right || controllerRight;
        confirm = confirm || controllerA;
        back = back || controllerB;
        shoulderL = shoulderL || controllerLB;
        shoulderR = shoulderR || controllerRB;

        // Entprellung - nur bei steigender Flanke (neuer Tastendruck)
        boolean upTrigger = up && !upPressed && !controllerUpPressed;
        // A trigger is a rising edge. If Down is held for three ticks, down is true on each of
        // them but downTrigger only on the first, because downPressed is true afterwards.
        boolean downTrigger = down && !downPressed && !controllerDownPressed;
        boolean leftTrigger = left && !leftPressed && !controllerLeftPressed;
        boolean rightTrigger = right && !rightPressed && !controllerRightPressed;
        boolean confirmTrigger = confirm && !confirmPressed && !controllerAPressed;
        // Tab has no gamepad equivalent, so only its own keyboard flag decides the edge.
        boolean tabTrigger = tab && !tabPressed;
        boolean shoulderLTrigger = shoulderL && !shoulderLPressed && !controllerLBPressed;
        boolean shoulderRTrigger = shoulderR && !shoulderRPressed && !controllerRBPressed;

        // Set by any action; the tick hook ignores the returned value.
        boolean handled = false;

        // Verarbeite Tab-Taste (zum Wechseln der Sektionen)
        if (tabTrigger) {
            // Tab is handled before the directions, so when Tab and an arrow rise in the same
            // tick, the arrow acts in the newly chosen section.
            cycleSection();
            handled = true;
        }

        // Verarbeite Richtungstasten (Pfeiltasten) - navigieren vertikal und horizontal
        if (upTrigger) {
            // The four directions are tested independently, so a diagonal push that rises on both
            // axes in one tick runs two moves, vertical first.
            navigateUp(screen);
            handled = true;
        }
        if (downTrigger) {
            navigateDown(screen);
            handled = true;
        }
        if (leftTrigger) {
            navigateLeft(screen);
            handled = true;
        }
        if (rightTrigger) {
            navigateRight(screen);
            handled = true;
        }

        // Verarbeite Bestätigungstaste (Enter oder Leertaste) - Klick auf aktuellen Slot
        // Debounce: Verhindere doppelte Ausführung wenn sowohl Tastatur als auch Controller auslösen
        if (confirmTrigger) {
            // True when the key hook already activated this press. The tick poll then skips it, so
            // Enter acts once even though both paths see it.
            if (confirmHandledThisFrame) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] CONFIRM PRESSED but already handled this frame, skipping");
            } else {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] CONFIRM PRESSED - calling activateSelection, section={}", currentSection);
                activateSelection(screen);
                confirmHandledThisFrame = true;
                handled = true;
            }
        }
        
        // Entprell-Flag zurücksetzen, sobald keine Bestätigungstaste gedrückt ist
        if (!confirm && !controllerA) {
            // Cleared only when neither polled confirm input is down, which rearms both this path
            // and the key hook for the next press.
            confirmHandledThisFrame = false;
        }

        // Verarbeite L/R Schultern - Box wechseln
        if (shoulderLTrigger) {
            // Shoulder presses call clickBoxArrow directly and leave the cursor section and
            // arrowSelection unchanged.
            clickBoxArrow(screen, true); // Vorherige Box
            handled = true;
        }
        if (shoulderRTrigger) {
            clickBoxArrow(screen, false); // Nächste Box
            handled = true;
        }

    // Verarbeite Zurück-Taste (Backspace oder B)
    boolean backTrigger = back && !backPressed && !controllerBPressed;
    // Uses the same rising-edge rule as the other inputs; Backspace or B asks the screen to close
    // through method_25419, with no cursor move.
    if (backTrigger) {
        // Schließe den Screen via GUI-Thread
        class_310.method_1551().method_18858(() -> screen.method_25419());
        handled = true;
    }

        // Aktualisiere vorherige Zustände (Tastatur)
        upPressed = up;
        // The previous-state fields are written only here, after every trigger has been computed
        // from the old values; writing them earlier would make every trigger false.
        downPressed = down;
        leftPressed = left;
        rightPressed = right;
        confirmPressed = confirm;
        backPressed = back;
        tabPressed = tab;
        shoulderLPressed = shoulderL;
        shoulderRPressed = shoulderR;

        // Aktualisiere Controller-Zustände
        controllerUpPressed = controllerUp;
        // Pad states are stored separately so the next tick's trigger tests can require both the
        // combined and the pad flag to have been up.
        controllerDownPressed = controllerDown;
        controllerLeftPressed = controllerLeft;
        controllerRightPressed = controllerRight;
        controllerAPressed = controllerA;
        controllerBPressed = controllerB;
        controllerLBPressed = controllerLB;
        controllerRBPressed = controllerRB;
        rightStickUpPressed = rightStickUp;
        rightStickDownPressed = rightStickDown;

        // true when any action ran this tick.
        return handled;
    }

    /**
     * Merkt ein Scroll-Ziel in der Weide-Liste vor und führt das Scrollen sofort aus
     */
    private static void queuePastureScroll(class_437 screen, int direction) {
        // Does nothing unless isPasture is set. Looks for the first object whose class name
        // contains "PasturePokemonScrollList", either one level inside a field whose class name
        // contains "PastureWidget" or held directly by the screen, records it and scrolls at once
        // through processPendingScroll.
        if (!isPasture || screen == null) return;

        try {
            // For each screen field, the nested PastureWidget search runs before the direct check,
            // and the first match of either kind ends the method.
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null) {
                    String fieldClassName = value.getClass().getName();

                    // Scroll-Liste innerhalb des PastureWidget suchen
                    if (fieldClassName.contains("PastureWidget")) {
                        for (java.lang.reflect.Field widgetField : value.getClass().getDeclaredFields()) {
                            widgetField.setAccessible(true);
                            Object widgetValue = widgetField.get(value);
                            if (widgetValue != null && widgetValue.getClass().getName().contains("PasturePokemonScrollList")) {
                                pendingScrollTarget = widgetValue;
                                pendingScrollDirection = direction;
                                processPendingScroll();
                                return;
                            }
                        }
                    }

                    // Direkt nach PasturePokemonScrollList suchen
                    if (fieldClassName.contains("PasturePokemonScrollList")) {
                        pendingScrollTarget = value;
                        pendingScrollDirection = direction;
                        processPendingScroll();
                        return;
                    }
                }
            }
            // Reached only when no field matched; nothing is recorded, so the pending fields stay
            // cleared.
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Could not find scroll list to queue scroll");
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] queuePastureScroll failed: {}", t.getMessage());
        }
    }

    /**
     * Führt ein vorgemerktes Scrollen aus und setzt das Ziel danach zurück
     */
    private static void processPendingScroll() {
        // A null target or a zero direction means nothing to do; the finally block is not reached
        // on this early return.
        if (pendingScrollTarget == null || pendingScrollDirection == 0) return;

        try {
            Object scrollList = pendingScrollTarget;
            int direction = pendingScrollDirection;
            try {
                // Reads the list's current offset and writes it back shifted by 35 per unit of
                // direction: an offset of 70 with direction -1 becomes 35. The new value is not
                // bounded here.
                java.lang.reflect.Method getScrollAmount = scrollList.getClass().getMethod("getScrollAmount");
                double currentScroll = (double) getScrollAmount.invoke(scrollList);

                java.lang.reflect.Method setScrollAmount = scrollList.getClass().getMethod("setScrollAmount", double.class);
                double scrollDelta = 35.0 * direction;
                setScrollAmount.invoke(scrollList, currentScroll + scrollDelta);

                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Scrolled pasture list: {} -> {}", 
                    currentScroll, currentScroll + scrollDelta);
            } catch (NoSuchMethodException e) {
                // A missing getter or setter is only logged; other failures reach the outer catch.
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] setScrollAmount not found on scroll list");
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] processPendingScroll failed: {}", t.getMessage());
        } finally {
            // Both fields are cleared even after a failure, so a failed scroll is not retried
            // later.
            pendingScrollTarget = null;
            pendingScrollDirection = 0;
        }
    }

    /**
     * Wechselt zwischen den Navigationssektionen
     */
    private static void cycleSection() {
        // Tab order: BOX_GRID, then PARTY (or PASTURE_SLOTS when isPasture is set), BOX_ARROWS,
        // BOTTOM_BUTTONS and back to BOX_GRID. Indices inside a section are kept, so returning to
        // the arrows or the bottom buttons resumes at the old choice.
        switch (currentSection) {
            // Im Pasture-Modus: Box Grid → Pasture Slots → Box Arrows → Bottom-Buttons
            // Im PC-Modus: Box Grid → Party → Box Arrows → Bottom-Buttons
            case BOX_GRID -> {
                if (isPasture) {
                    // With isPasture set, the slot list is refreshed first; an empty pasture skips
                    // straight to BOX_ARROWS and pastureSlot restarts at 0 otherwise.
                    updateOccupiedPastureSlots();
                    if (occupiedPastureSlots.length > 0) {
                        currentSection = Section.PASTURE_SLOTS;
                        pastureSlot = 0;
                    } else {
                        currentSection = Section.BOX_ARROWS;
                    }
                } else {
                    // PARTY is entered even when the refreshed list is empty or partySlot lies
                    // beyond it; the highlight then draws nothing and confirm does nothing until
                    // the cursor moves on.
                    updateOccupiedPartySlots(class_310.method_1551().field_1755);
                    currentSection = Section.PARTY;
                }
            }
            case PARTY -> {
                currentSection = Section.BOX_ARROWS;
            }
            case PASTURE_SLOTS -> {
                // Weide-Slots → Box-Navigation Pfeile
                currentSection = Section.BOX_ARROWS;
            }
            case BOX_ARROWS -> currentSection = Section.BOTTOM_BUTTONS;
            case BOTTOM_BUTTONS -> currentSection = Section.BOX_GRID;
        }
        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Section: {}", currentSection);
    }

    /**
     * Navigation nach oben: Box-Gitter → Box-Navigation; Bottom-Buttons → Party bzw. Weide-Slots oder Box-Gitter
     */
    private static void navigateUp(class_437 screen) {
        // BOX_ARROWS has no case, so Up on the arrows does nothing.
        switch (currentSection) {
            case BOX_GRID -> {
                // From the top row the cursor moves to BOX_ARROWS, where arrowSelection keeps its
                // last value and boxSlotX is kept for the way back.
                if (boxSlotY > 0) {
                    boxSlotY--;
                } else {
                    // Aktuelle Reihe 0 → Box-Navigation (Pfeile)
                    currentSection = Section.BOX_ARROWS;
                }
            }
            case PARTY -> {
                // partySlot stops at list index 0; Up never leaves the party section.
                if (partySlot > 0) partySlot--;
                // else bleibe am ersten Party-Slot
            }
            case PASTURE_SLOTS -> {
                if (pastureSlot > 0) pastureSlot--;
            }
            case BOTTOM_BUTTONS -> {
                // With isPasture set: Up from Back (1) goes to Recall All (2), from Recall All to
                // the last pasture entry when there is one, and from any other button to the
                // bottom grid row, with boxSlotX unchanged.
                if (isPasture) {
                    if (bottomButtonSelection == 1) {
                        // Von Back → zu "Recall All"
                        bottomButtonSelection = 2;
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from Back button to Recall All");
                    } else if (bottomButtonSelection == 2 && occupiedPastureSlots.length > 0) {
                        // Von Recall All → zu letztem Pasture-Slot
                        currentSection = Section.PASTURE_SLOTS;
                        pastureSlot = occupiedPastureSlots.length - 1;
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from Recall All button to pasture slot {}", pastureSlot);
                    } else {
                        // Sonst → letzte Reihe im Box Grid
                        currentSection = Section.BOX_GRID;
                        boxSlotY = BOX_ROWS - 1;
                    }
                } else {
                    // Im PC-Modus: von Back-Button zum letzten Party-Slot
                    updateOccupiedPartySlots(class_310.method_1551().field_1755);
                    // Up from any bottom button, not only Back, refreshes the party list and lands
                    // on its last entry. If raw slots 0, 1 and 4 are filled, the list is [0, 1, 4]
                    // and partySlot becomes 2.
                    if (occupiedPartySlots.length > 0) {
                        currentSection = Section.PARTY;
                        partySlot = occupiedPartySlots.length - 1;
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from Back button to last party slot ({})", partySlot);
                    } else {
                        // With an empty party the cursor returns to the bottom grid row instead.
                        currentSection = Section.BOX_GRID;
                        boxSlotY = BOX_ROWS - 1;
                    }
                }
            }
        }
    }

    /**
     * Navigation nach unten: Box-Gitter → Bottom-Buttons, Team-Leiste → Back-Button,
     * Weide-Slots → Recall All, Box-Navigation → Box-Gitter
     */
    private static void navigateDown(class_437 screen) {
        // Down cycles back into the grid only from BOX_ARROWS; from the grid it goes to the bottom
        // buttons, skipping the party.
        switch (currentSection) {
            case BOX_GRID -> {
                // Leaving the bottom row keeps whatever bottomButtonSelection was last chosen.
                if (boxSlotY < BOX_ROWS - 1) {
                    boxSlotY++;
                } else {
                    // Letzte Reihe → Bottom-Buttons (überspringt Team)
                    currentSection = Section.BOTTOM_BUTTONS;
                }
            }
            case PARTY -> {
                // partySlot indexes occupiedPartySlots, so Down walks only filled slots; moving
                // past the last one selects Back (index 1).
                if (partySlot < occupiedPartySlots.length - 1) {
                    partySlot++;
                } else {
                    // Letzter Team-Slot → Back Button
                    currentSection = Section.BOTTOM_BUTTONS;
                    bottomButtonSelection = 1; // Back Button
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from last party slot to Back button");
                }
            }
            case PASTURE_SLOTS -> {
                // Past the last pasture entry the cursor goes to Recall All (index 2), which in
                // this direction bypasses the maxBottomButtons limit.
                if (pastureSlot < occupiedPastureSlots.length - 1) {
                    pastureSlot++;
                } else {
                    // Letzter Pasture-Slot → Recall All Button
                    currentSection = Section.BOTTOM_BUTTONS;
                    bottomButtonSelection = 2; // Recall All Button
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from last pasture slot to Recall All button");
                }
            }
            case BOX_ARROWS -> {
                // Box Arrows → erste Reihe im Box Grid
                currentSection = Section.BOX_GRID;
                // The arrows sit above the grid, so Down returns to row 0 with boxSlotX unchanged.
                boxSlotY = 0;
            }
            case BOTTOM_BUTTONS -> {
                // Only Recall All moves down, to Back; every other bottom button ignores Down.
                if (isPasture && bottomButtonSelection == 2) {
                    // Von Recall All → Back
                    bottomButtonSelection = 1;
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved from Recall All to Back button");
                }
            }
        }
    }

    /**
     * Navigation nach links: innerhalb der Reihe bewegen
     * Von PARTY bzw. PASTURE_SLOTS zurück an den rechten Rand des BOX_GRID
     */
    private static void navigateLeft(class_437 screen) {
        // Left from PARTY and PASTURE_SLOTS jumps to the grid's right edge; the two cases compute
        // the row differently.
        switch (currentSection) {
            case BOX_GRID -> {
                // At column 0 Left does nothing; there is no wrap to the right edge.
                if (boxSlotX > 0) boxSlotX--;
                // else bleibe in BOX_GRID am linken Rand
            }
            case PARTY -> {
                // Zu BOX_GRID springen, in die zum Team-Slot passende Reihe
                int actualSlotForRow = (partySlot >= 0 && partySlot < occupiedPartySlots.length) ? occupiedPartySlots[partySlot] : partySlot;
                currentSection = Section.BOX_GRID;
                boxSlotX = BOX_COLUMNS - 1; // rechte Kante des Gitters
                boxSlotY = Math.min(actualSlotForRow, BOX_ROWS - 1);
            }
            // Left and Right on the arrows only choose which arrow confirm will press; they do not
            // change the box.
            case BOX_ARROWS -> {
                // Wechsle zu linker Pfeil (Vorherige Box)
                arrowSelection = 0;
            }
            case BOTTOM_BUTTONS -> {
                // From Recall All (2), Left moves to Back (1) and then to 0; below 0 it stops.
                if (bottomButtonSelection > 0) bottomButtonSelection--;
            }
            case PASTURE_SLOTS -> {
                // Zu BOX_GRID springen, rechte Kante des Gitters
                currentSection = Section.BOX_GRID;
                boxSlotX = BOX_COLUMNS - 1;
                // Here the row is the list index itself, capped at 4: pastureSlot 6 lands in row
                // 4.
                boxSlotY = Math.min(pastureSlot, BOX_ROWS - 1);
            }
        }
    }

    /**
     * Navigation nach rechts: innerhalb der Reihe bewegen
     * Am rechten Rand des BOX_GRID: zur Team-Leiste (PC) bzw. zu den Weide-Slots (Weide)
     */
    private static void navigateRight(class_437 screen) {
        // Entering PARTY or PASTURE_SLOTS from the grid carries the row over as a list index, the
        // mirror of navigateLeft.
        CobblemonBattleInfoClient.LOGGER.debug("[PCController] navigateRight called: isPasture={}, currentSection={}, boxSlotX={}", isPasture, currentSection, boxSlotX);
        switch (currentSection) {
            case BOX_GRID -> {
                if (boxSlotX < BOX_COLUMNS - 1) {
                    boxSlotX++;
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Moved right in box grid: boxSlotX={}", boxSlotX);
                } else {
                    // Am rechten Rand
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] At right edge of box grid, isPasture={}", isPasture);
                    if (isPasture) {
                        // Im Pasture-Modus: zu Pasture Slots (wenn Pokémon vorhanden)
                        updateOccupiedPastureSlots();
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Pasture slots found: {}", occupiedPastureSlots.length);
                        if (occupiedPastureSlots.length > 0) {
                            currentSection = Section.PASTURE_SLOTS;
                            // Entry 2 of a two-entry pasture does not exist, so the row is
                            // clamped: from row 3 with two entries the cursor lands on entry 1.
                            pastureSlot = Math.min(boxSlotY, occupiedPastureSlots.length - 1);
                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Switched to PASTURE_SLOTS, pastureSlot={}", pastureSlot);
                        } else {
                            // Keine Pasture-Slots → bleibe in BOX_GRID
                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] No pasture slots found, staying in BOX_GRID");
                        }
                    } else {
                        // Im PC-Modus: zu Party (wenn Pokémon vorhanden)
                        updateOccupiedPartySlots(screen);
                        if (occupiedPartySlots.length > 0) {
                            currentSection = Section.PARTY;
                            // partySlot = min(row, count - 1): from row 3 with three filled slots
                            // it selects list entry 2. navigateLeft maps back by raw slot, so a
                            // round trip can change the row.
                            partySlot = Math.min(boxSlotY, occupiedPartySlots.length - 1);
                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Switched to PARTY, partySlot={} (occupied: {})", partySlot, occupiedPartySlots.length);
                        } else {
                            // Keine Party-Pokemon → bleibe in BOX_GRID
                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] No party Pokemon found, staying in BOX_GRID");
                        }
                    }
                }
            }
            // Selecting the right arrow makes the next confirm move to the next box.
            case BOX_ARROWS -> {
                // Wechsle zu rechtem Pfeil (Nächste Box)
                arrowSelection = 1;
            }
            // With maxBottomButtons at 2, Right from 0 reaches Back (1) and stops there; from
            // Recall All (2) it does nothing.
            case BOTTOM_BUTTONS -> {
                // Gehe zur nächsten Taste nach rechts
                if (bottomButtonSelection < maxBottomButtons - 1) bottomButtonSelection++;
            }
            // Nothing lies to the right of the pasture list, so the cursor stays.
            case PASTURE_SLOTS -> {
                // Rechts von Pasture Slots gibt es kein Ziel
            }
        }
        CobblemonBattleInfoClient.LOGGER.debug("[PCController] navigateRight finished: currentSection={}", currentSection);
    }

    /**
     * Simuliert einen Klick auf den aktuell ausgewählten Slot
     */
    private static void activateSelection(class_437 screen) {
        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Activate: Section={}, BoxPos=({},{}), Party={}, Pasture={}, Arrow={}, Bottom={}",
            currentSection, boxSlotX, boxSlotY, partySlot, pastureSlot, arrowSelection, bottomButtonSelection);

        // A single catch around the dispatch logs a failure from any click helper instead of
        // letting it escape into the tick or key callback.
        try {
            switch (currentSection) {
                case BOX_GRID -> {
                    // Klicke auf Box-Gitter Slot (Pokemon zur Party/Weide hinzufügen)
                    clickBoxSlot(screen, boxSlotX, boxSlotY);
                }
                case PARTY -> {
                    // Klicke auf Party Slot (Pokemon in die Box ablegen)
                    if (partySlot >= 0 && partySlot < occupiedPartySlots.length) {
                        // Converts the list index to the raw party position, which is what the
                        // storage lookups and the deposit packet use.
                        int actualSlot = occupiedPartySlots[partySlot];
                        clickPartySlot(screen, actualSlot);
                    }
                }
                // arrowSelection 0 means previous box and 1 means next, matching clickBoxArrow's
                // isLeft flag.
                case BOX_ARROWS -> {
                    // Klicke auf Pfeil (0=links = vorherige, 1=rechts = nächste)
                    clickBoxArrow(screen, arrowSelection == 0);
                }
                case BOTTOM_BUTTONS -> {
                    // Klicke auf untere Taste
                    clickBottomButton(screen, bottomButtonSelection);
                }
                case PASTURE_SLOTS -> {
                    // Klicke auf Weide-Slot
                    clickPastureSlot(screen, pastureSlot);
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] Activate failed: {}", t.getMessage());
        }
    }

    /**
     * Klickt auf einen Box-Gitter-Slot: verschiebt das Pokemon in die Party bzw. auf die Weide
     */
    private static void clickBoxSlot(class_437 screen, int x, int y) {
        try {
            // getCurrentBox returns 0 when the lookup fails, so a failed lookup acts on box 0.
            int currentBox = getCurrentBox(screen);
            // Row-major index within the box: cell (4,2) gives 2 * 6 + 4 = 16.
            int slotIndex = y * BOX_COLUMNS + x;

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Box slot ({},{}) = box {} slot {}, isPasture={}", x, y, currentBox, slotIndex, isPasture);

            // Hole PC und Party Storage aus dem Screen
            Object pc = getPC(screen);
            Object party = getParty(screen);

            // Both storages are required even though each branch below uses only one of them.
            if (pc == null || party == null) {
                CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get PC or Party storage");
                return;
            }

            // Hole das Pokemon im geklickten Slot
            Object pokemon = getPokemonAtPCSlot(pc, currentBox, slotIndex);
            // An empty cell ends the action without sending anything.
            if (pokemon == null) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] No Pokemon at box {} slot {}", currentBox, slotIndex);
                return;
            }

            // Hole die Pokemon UUID
            UUID pokemonId = getPokemonUUID(pokemon);
            // The server packet identifies the Pokémon by UUID, so without one nothing is sent.
            if (pokemonId == null) {
                CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get Pokemon UUID");
                return;
            }

            // Bestimme das Ziel (Pasture oder Party)
            if (isPasture) {
                // ── WEIDE-MODUS ──
                // Hole Pasture-ID aus dem Screen
                UUID pastureId = getPastureId(screen);
                if (pastureId == null) {
                    CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get Pasture ID");
                    return;
                }

                // Prüfe, ob Weide nicht voll ist
                int currentPastureCount = occupiedPastureSlots.length;
                // The fill level comes from the cached occupiedPastureSlots rather than a fresh
                // read, so it is only as current as the last refresh; with a limit of 16 and 16
                // cached entries nothing is sent.
                int pastureLimit = getPastureLimit(screen);
                if (currentPastureCount >= pastureLimit) {
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Pasture is full ({}/{}), cannot add Pokemon", 
                        currentPastureCount, pastureLimit);
                    return;
                }

                // Sende PasturePokemonPacket an Server
                sendPasturePokemonPacket(pastureId, pokemonId);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Sent pasture packet: PC({},{}) -> Pasture", currentBox, slotIndex);
            } else {
                // ── PARTY-MODUS ──
                // Finde einen leeren Slot in der Party
                int emptyPartySlot = findEmptyPartySlot(party);

                // findEmptyPartySlot returns the lowest free position, or -1 when all six are
                // taken.
                if (emptyPartySlot >= 0) {
                    // Sende MovePCPokemonToPartyPacket an Server
                    sendMovePCToPartyPacket(pokemonId, currentBox, slotIndex, emptyPartySlot);
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Sent withdraw packet: PC({},{}) -> Party({})", currentBox, slotIndex, emptyPartySlot);
                } else {
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Party is full, cannot withdraw");
                }
            }

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] clickBoxSlot failed: {}", t.getMessage());
            // Failures are logged with a stack trace; the cursor state is not changed.
            t.printStackTrace();
        }
    }

    /**
     * Klickt auf einen Party-Slot
     * Verschiebt das Pokemon aus der Party in eine Box im PC
     */
    private static void clickPartySlot(class_437 screen, int slot) {
        try {
            // Deposits always target the box currently shown.
            int currentBox = getCurrentBox(screen);
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Party slot {} (deposit to box {})", slot, currentBox);

            // Hole PC und Party Storage aus dem Screen
            Object pc = getPC(screen);
            Object party = getParty(screen);

            if (pc == null || party == null) {
                CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get PC or Party storage");
                return;
            }

            // Hole das Pokemon im geklickten Party-Slot
            Object pokemon = getPokemonAtPartySlot(party, slot);
            if (pokemon == null) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] No Pokemon at party slot {}", slot);
                return;
            }

            // Prüfe, ob es das letzte Pokemon in der Party ist
            int partyCount = getPartyCount(party);
            // Depositing is refused while the party holds one Pokémon or fewer. getPartyCount
            // reports 6 on failure, so an unreadable count does not block the deposit.
            if (partyCount <= 1) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Cannot deposit last Pokemon in party");
                return;
            }

            // Finde einen leeren Slot in der aktuellen Box
            int emptyPCSlot = findEmptyPCSlot(pc, currentBox);
            // The target is the first empty slot of the shown box; a full box ends the action.
            if (emptyPCSlot < 0) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Box {} is full, cannot deposit", currentBox);
                return;
            }

            // Hole die Pokemon UUID
            UUID pokemonId = getPokemonUUID(pokemon);
            if (pokemonId == null) {
                CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get Pokemon UUID");
                return;
            }

            // Sende MovePartyPokemonToPCPacket an Server
            sendMovePartyToPCPacket(pokemonId, slot, currentBox, emptyPCSlot);
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Sent deposit packet: Party({}) -> PC({},{})", slot, currentBox, emptyPCSlot);

            // Aktualisiere die belegten Team-Slots
            class_310.method_1551().method_18858(() -> {
                // The occupied list is rebuilt in a task given to method_18858, and partySlot is
                // clamped into it: with three entries left and partySlot 4 it becomes 2, and with
                // none left it becomes 0.
                updateOccupiedPartySlots(screen);
                partySlot = Math.min(partySlot, Math.max(0, occupiedPartySlots.length - 1));
            });

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] clickPartySlot failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Klickt auf einen Box-Navigation-Pfeil via Reflection
     */
    private static void clickBoxArrow(class_437 screen, boolean isLeft) {
        try {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Changing box: {}", isLeft ? "previous" : "next");

            // Finde das StorageWidget und rufe die entsprechende Methode auf
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                // First approach: the first field whose class name contains "StorageWidget" has
                // its box read with getBox and replaced with setBox.
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null && value.getClass().getName().contains("StorageWidget")) {
                    // Hole die aktuelle Box-Nummer
                    java.lang.reflect.Method getBox = value.getClass().getMethod("getBox");
                    // Box numbers wrap within 0 to 29: previous from 0 gives 29, next from 29
                    // gives 0. The count of 30 boxes is fixed here, not read from the PC.
                    int currentBox = (int) getBox.invoke(value);

                    // Berechne neue Box-Nummer (Boxen 0-29, mit Umlauf)
                    int newBox;
                    if (isLeft) {
                        newBox = currentBox > 0 ? currentBox - 1 : 29;
                    } else {
                        newBox = currentBox < 29 ? currentBox + 1 : 0;
                    }

                    // Setze die neue Box-Nummer (setBox() Methode)
                    try {
                        // A successful setBox ends the method, so the button fallback below runs
                        // only when no widget had a usable setBox.
                        java.lang.reflect.Method setBox = value.getClass().getMethod("setBox", int.class);
                        setBox.invoke(value, newBox);
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Changed box from {} to {}", currentBox, newBox);
                        return;
                    } catch (NoSuchMethodException e) {
                        // Mögliche Alternativen nur protokollieren
                        for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                            // When setBox is missing, one-argument methods with "box" in their
                            // name are only logged; the scan continues with the next field.
                            if (m.getName().toLowerCase().contains("box") && m.getParameterCount() == 1) {
                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found method: {}", m.getName());
                            }
                        }
                    }
                }
            }

            // Fallback: Navigationsbuttons des StorageWidget direkt betätigen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                // Fallback: among the widget's own fields, a child whose class name contains
                // "NavigationButton" is matched to a direction by its field name.
                field.setAccessible(true);
                Object value = field.get(screen);
                
                if (value != null && value.getClass().getName().contains("StorageWidget")) {
                    // Suche die passenden Navigationsbuttons
                    for (java.lang.reflect.Field childField : value.getClass().getDeclaredFields()) {
                        childField.setAccessible(true);
                        Object child = childField.get(value);
                        
                        if (child != null && child.getClass().getName().contains("NavigationButton")) {
                            // Richtung anhand des Feldnamens bestimmen
                            String fieldName = childField.getName().toLowerCase();
                            // A field name containing none of these words matches neither
                            // direction and is skipped.
                            boolean isLeftButton = fieldName.contains("left") || fieldName.contains("prev") || fieldName.contains("back");
                            boolean isRightButton = fieldName.contains("right") || fieldName.contains("next") || fieldName.contains("forward");
                            
                            if ((isLeft && isLeftButton) || (!isLeft && isRightButton)) {
                                try {
                                    // onClick(0.0, 0.0) is tried first, then a no-argument
                                    // onPress; the first one that exists is invoked and ends the
                                    // method.
                                    java.lang.reflect.Method onClick = child.getClass().getMethod("onClick", double.class, double.class);
                                    onClick.invoke(child, 0.0, 0.0);
                                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Clicked {} navigation button", isLeft ? "left" : "right");
                                    return;
                                } catch (NoSuchMethodException e) {
                                    // Versuche onPress als Alternative
                                    try {
                                        java.lang.reflect.Method onPress = child.getClass().getMethod("onPress");
                                        onPress.invoke(child);
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Pressed {} navigation button", isLeft ? "left" : "right");
                                        return;
                                    } catch (NoSuchMethodException e2) {
                                        // Method not found, continue
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached when neither approach found a usable method; the box is left unchanged.
            CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not find method to change box");

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] clickBoxArrow failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Klickt auf einen unteren Button (Back, Recall All, etc.)
     */
    private static void clickBottomButton(class_437 screen, int buttonIndex) {
        try {
            class_310 mc = class_310.method_1551();
            // Scaled screen size, used only for the positional click on button 0.
            int screenWidth = mc.method_22683().method_4486();
            int screenHeight = mc.method_22683().method_4502();

            // Spezialbehandlung für "Recall All" Button im Pasture-Modus (Button Index 2)
            // Sendet UnpastureAllPokemonPacket ohne Confirmation
            if (buttonIndex == 2 && isPasture) {
                // Hole die Pasture-ID
                UUID pastureId = getPastureId(screen);
                // Recall All (index 2) is acted on only with isPasture set and a pasture id found;
                // otherwise index 2 falls through the checks below, matches no case and does
                // nothing.
                if (pastureId != null) {
                    // Sende UnpastureAllPokemonPacket direkt an den Server
                    sendUnpastureAllPacket(pastureId);
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Sent UnpastureAllPokemonPacket for pasture {}", pastureId);
                    
                    // Aktualisiere die belegten Slots
                    class_310.method_1551().method_18858(() -> updateOccupiedPastureSlots());
                    return;
                } else {
                    CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not get pasture ID for Recall All");
                }
            }

            // Spezialbehandlung für "Back" Button (Button Index 1): Screen schließen
            if (buttonIndex == 1) {
                // Back closes the screen through method_25419 rather than clicking a position, so
                // it needs no coordinates.
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Back button pressed, closing screen");
                class_310.method_1551().method_18858(() -> screen.method_25419());
                return;
            }

            // Klickposition nahe dem unteren Bildschirmrand
            double mouseY = screenHeight - 35;

            // Only index 0 clicks by position: the horizontal centre, 35 pixels above the bottom
            // of the scaled window. A 480 x 270 window gives (240, 235); the screen decides what,
            // if anything, lies there.
            switch (buttonIndex) {
                case 0 -> {
                    double mouseX = screenWidth / 2;
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Click bottom button {} at ({},{})", buttonIndex, mouseX, mouseY);
                    // Passes a press at that point with button 0 to the screen's method_25402.
                    screen.method_25402(mouseX, mouseY, 0);
                }
            }

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] clickBottomButton failed: {}", t.getMessage());
        }
    }

    /**
     * Entfernt das Pokemon eines Weide-Slots (per UnpasturePokemonPacket oder RecallButton)
     * Der slotIndex entspricht dem Index in der belegten Slots Liste (nicht dem echten Slot-Index!)
     */
    private static void clickPastureSlot(class_437 screen, int slotIndex) {
        try {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] clickPastureSlot called: slotIndex={}, occupiedPastureSlots.length={}", 
                slotIndex, occupiedPastureSlots.length);
            
            // slotIndex is an index into occupiedPastureSlots, so anything outside that list is
            // rejected before any reflection.
            if (slotIndex < 0 || slotIndex >= occupiedPastureSlots.length) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Invalid pasture slot index: {}", slotIndex);
                return;
            }

            // Konvertiere den Index im occupiedPastureSlots Array zum echten Slot-Index
            int actualSlotIndex = occupiedPastureSlots[slotIndex];
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Clicking pasture slot {} (actual index: {})", slotIndex, actualSlotIndex);

            // Direkter Ansatz: Hole die Pokemon-Liste aus der Konfiguration
            // und sende UnpasturePokemonPacket direkt an den Server

            // Suche nach PasturePCGUIConfiguration im Screen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                // First approach: in the first field of class PasturePCGUIConfiguration, the
                // pasturedPokemon observable's get() supplies the entries; the raw index picks one
                // after copying into a list so that any Collection can be indexed.
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null && value.getClass().getName().contains("PasturePCGUIConfiguration")) {
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found PasturePCGUIConfiguration, looking for pasturedPokemon");

                    // Bekomme die pasturedPokemon Liste
                    java.lang.reflect.Field pasturedField = value.getClass().getDeclaredField("pasturedPokemon");
                    pasturedField.setAccessible(true);
                    Object observable = pasturedField.get(value);

                    if (observable != null) {
                        // Rufe get() auf dem Observable auf
                        java.lang.reflect.Method getMethod = observable.getClass().getMethod("get");
                        Object pokemonList = getMethod.invoke(observable);

                        if (pokemonList instanceof java.util.Collection) {
                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found {} pastured Pokemon", ((java.util.Collection<?>) pokemonList).size());

                            // Konvertiere zur Liste
                            java.util.List<?> list = new java.util.ArrayList<>((java.util.Collection<?>) pokemonList);
                            // An index past the end skips this approach and, once the loop
                            // finishes, the scroll-list fallback runs.
                            if (actualSlotIndex < list.size()) {
                                Object pasturePokemon = list.get(actualSlotIndex);
                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Got pasture Pokemon: {}", pasturePokemon.getClass().getName());

                                // Hole die Pokemon UUID (pokemonId Feld)
                                UUID pokemonId = null;
                                // The Pokémon id is the first declared UUID-valued field whose
                                // name contains "pokemonid" or "uuid", ignoring case, in whatever
                                // order reflection lists the fields.
                                for (java.lang.reflect.Field pf : pasturePokemon.getClass().getDeclaredFields()) {
                                    pf.setAccessible(true);
                                    if (pf.getName().toLowerCase().contains("pokemonid") || pf.getName().toLowerCase().contains("uuid")) {
                                        Object fieldValue = pf.get(pasturePokemon);
                                        if (fieldValue instanceof UUID) {
                                            pokemonId = (UUID) fieldValue;
                                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found UUID from field {}: {}", pf.getName(), pokemonId);
                                            break;
                                        }
                                    }
                                }
                                
                                // Fallback: versuche getUuid() oder getPokemonId()
                                if (pokemonId == null) {
                                    for (java.lang.reflect.Method m : pasturePokemon.getClass().getMethods()) {
                                        // Method fallback: a zero-argument method whose name
                                        // contains "pokemonid" in any case, or is exactly getUuid,
                                        // supplies the id when it returns a UUID.
                                        if ((m.getName().toLowerCase().contains("pokemonid") || m.getName().equals("getUuid")) && m.getParameterCount() == 0) {
                                            Object returnValue = m.invoke(pasturePokemon);
                                            if (returnValue instanceof UUID) {
                                                pokemonId = (UUID) returnValue;
                                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found UUID from method {}: {}", m.getName(), pokemonId);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Hole die Pasture-ID aus der Konfiguration
                                java.lang.reflect.Field pastureIdField = value.getClass().getDeclaredField("pastureId");
                                pastureIdField.setAccessible(true);
                                UUID pastureId = (UUID) pastureIdField.get(value);

                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Pasture ID: {}", pastureId);

                                // Sende UnpasturePokemonPacket direkt an den Server
                                if (pokemonId != null && pastureId != null) {
                                    // Only sends when both ids were found; otherwise the scan goes
                                    // on through the screen's remaining fields and then to the
                                    // fallback.
                                    sendUnpasturePokemonPacket(pastureId, pokemonId);
                                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Sent unpasture packet for Pokemon {}", pokemonId);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Fallback: Versuche den RecallButton über die Scroll-Liste zu finden
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Trying fallback: looking for PasturePokemonScrollList");
            // Fallback: looks for a PasturePokemonScrollList held directly by the screen, not
            // nested in a widget.
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null && value.getClass().getName().contains("PasturePokemonScrollList")) {
                    // Versuche die Entries/Children zu bekommen
                    java.lang.reflect.Method children = null;
                    try {
                        // children() is tried first; if it is missing, any public method named
                        // children or getEntries is used instead.
                        children = value.getClass().getMethod("children");
                    } catch (NoSuchMethodException e) {
                        // Versuche andere Namen
                        for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                            if (m.getName().equals("children") || m.getName().equals("getEntries")) {
                                children = m;
                                break;
                            }
                        }
                    }

                    if (children != null) {
                        Object childList = children.invoke(value);
                        if (childList instanceof java.util.List) {
                            java.util.List<?> entries = (java.util.List<?>) childList;
                            // The raw slot index selects the list entry; an index past the end
                            // leaves the method to warn below.
                            if (actualSlotIndex < entries.size()) {
                                Object entry = entries.get(actualSlotIndex);
                        // Finde RecallButton und klicke darauf
                        for (java.lang.reflect.Field entryField : entry.getClass().getDeclaredFields()) {
                            // Each of the entry's own fields is checked for a value whose class
                            // name contains "RecallButton".
                            entryField.setAccessible(true);
                            Object entryValue = entryField.get(entry);
                            if (entryValue != null && entryValue.getClass().getName().contains("RecallButton")) {
                                // Versuche Button-Click auszuführen
                                try {
                                    // After onPress the occupied list is refreshed. If it shrank
                                    // below the cursor, pastureSlot moves to the last entry (three
                                    // entries left with pastureSlot 3 gives 2), and with none left
                                    // the cursor returns to BOX_GRID. The onClick path skips this
                                    // refresh.
                                    java.lang.reflect.Method onPress = entryValue.getClass().getMethod("onPress");
                                    onPress.invoke(entryValue);
                                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Clicked recall button for slot {}", actualSlotIndex);
                                    // Aktualisiere die belegten Pasture-Slots
                                    updateOccupiedPastureSlots();
                                    
                                    // Wenn wir am Ende angekommen sind oder nach dem Entfernen keine Slots mehr übrig sind,
                                    // aktualisiere die aktuellen Positionen
                                    if (pastureSlot >= occupiedPastureSlots.length && occupiedPastureSlots.length > 0) {
                                        pastureSlot = occupiedPastureSlots.length - 1;
                                    } else if (occupiedPastureSlots.length == 0) {
                                        // Keine Pokemon mehr auf der Weide
                                        currentSection = Section.BOX_GRID;
                                    }
                                    return;
                                } catch (NoSuchMethodException e) {
                                    // Versuche andere Klickmethoden
                                    try {
                                        // onClick(0.0, 0.0) is the second choice; if it is missing
                                        // too, the loop moves on to the entry's next field.
                                        java.lang.reflect.Method onClick = entryValue.getClass().getMethod("onClick", double.class, double.class);
                                        onClick.invoke(entryValue, 0.0, 0.0);
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Invoked onClick for recall button");
                                        return;
                                    } catch (NoSuchMethodException e2) {
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] No click method found on RecallButton");
                                    }
                                }
                            }
                        }
                            }
                        }
                    }
                }
            }

            // Reached when no approach found a usable target; nothing is sent.
            CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not find recall button for pasture slot {}", slotIndex);

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] clickPastureSlot failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Scrollt die Weide-Liste in die angegebene Richtung
     * @param direction Scroll-Richtung; wird mit 35 Pixeln multipliziert
     */
    private static void scrollPastureList(class_437 screen, int direction) {
        // Same target search as queuePastureScroll, but the list goes to scrollScrollList, which
        // tries several ways of scrolling.
        if (!isPasture || screen == null) return;

        try {
            // Suche nach PasturePokemonScrollList oder PastureWidget im Screen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null) {
                    String fieldClassName = value.getClass().getName();

                    // Scroll-Liste innerhalb des PastureWidget suchen
                    if (fieldClassName.contains("PastureWidget")) {
                        for (java.lang.reflect.Field widgetField : value.getClass().getDeclaredFields()) {
                            widgetField.setAccessible(true);
                            Object widgetValue = widgetField.get(value);
                            if (widgetValue != null && widgetValue.getClass().getName().contains("PasturePokemonScrollList")) {
                                scrollScrollList(widgetValue, direction);
                                return;
                            }
                        }
                    }

                    // Direkt nach PasturePokemonScrollList suchen
                    if (fieldClassName.contains("PasturePokemonScrollList")) {
                        scrollScrollList(value, direction);
                        return;
                    }
                }
            }
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Could not find scroll list to scroll");
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] scrollPastureList failed: {}", t.getMessage());
        }
    }

    /**
     * Führt das Scrollen auf einer ScrollList aus
     */
    private static void scrollScrollList(Object scrollList, int direction) {
        try {
            // Versuche getScrollAmount()/setScrollAmount()
            try {
                // Tries four ways in order and stops at the first that works: get/setScrollAmount
                // with a 35-pixel step per unit, a four-argument mouseScrolled, a three-argument
                // mouseScrolled, and finally a Double field whose name contains "scroll".
                java.lang.reflect.Method getScrollAmount = scrollList.getClass().getMethod("getScrollAmount");
                double currentScroll = (double) getScrollAmount.invoke(scrollList);
                
                java.lang.reflect.Method setScrollAmount = scrollList.getClass().getMethod("setScrollAmount", double.class);
                // Scroll um 35 Pixel pro Schritt
                double scrollDelta = 35.0 * direction;
                setScrollAmount.invoke(scrollList, currentScroll + scrollDelta);
                
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Scrolled pasture list: {} -> {}", 
                    currentScroll, currentScroll + scrollDelta);
                return;
            } catch (NoSuchMethodException e) {
                // setScrollAmount nicht gefunden, versuche mouseScrolled
            }

            // Versuche mouseScrolled(double, double, double, double)
            try {
                java.lang.reflect.Method mouseScrolled = scrollList.getClass().getMethod("mouseScrolled", 
                    double.class, double.class, double.class, double.class);
                // The sign is flipped relative to the setScrollAmount path, so direction 1 passes
                // -1.0 as the last argument, the vertical amount.
                mouseScrolled.invoke(scrollList, 0.0, 0.0, 0.0, -direction * 1.0);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Used mouseScrolled for pasture list");
                return;
            } catch (NoSuchMethodException e) {
                // Versuche andere Variante mit nur 3 Parametern
            }

            // Versuche mouseScrolled(double, double, double)
            try {
                java.lang.reflect.Method mouseScrolled = scrollList.getClass().getMethod("mouseScrolled", 
                    double.class, double.class, double.class);
                mouseScrolled.invoke(scrollList, 0.0, 0.0, -direction * 1.0);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Used 3-param mouseScrolled for pasture list");
                return;
            } catch (NoSuchMethodException e) {
                // Methode nicht gefunden
            }

            // Alternative: Versuche, ein Scroll-Feld direkt zu setzen
            for (java.lang.reflect.Field f : scrollList.getClass().getDeclaredFields()) {
                // Only a field whose current value arrives as a Double is changed; Field.get boxes
                // a primitive double, so such a field qualifies too.
                if (f.getName().toLowerCase().contains("scroll")) {
                    f.setAccessible(true);
                    Object scrollValue = f.get(scrollList);
                    if (scrollValue instanceof Double) {
                        double current = (double) scrollValue;
                        f.set(scrollList, current + (35.0 * direction));
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Set scroll field directly");
                        return;
                    }
                }
            }
            
            // Reached when none of the four ways applied; the list is not moved.
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Could not find scroll method on scroll list");
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] scrollScrollList failed: {}", t.getMessage());
        }
    }

    /**
     * Aktualisiert die Liste der belegten Weide-Slots
     */
    private static void updateOccupiedPastureSlots() {
        // The list is cleared first, so the non-pasture case or any failure leaves it empty rather
        // than stale.
        occupiedPastureSlots = new int[0];

        if (!isPasture) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Not a pasture, skipping slot update");
            return;
        }

        try {
            // Reads the screen currently shown rather than taking one as a parameter, which lets
            // tasks queued after a packet call it.
            class_437 screen = class_310.method_1551().field_1755;
            if (screen == null) return;

            List<Integer> occupied = new ArrayList<>();

            // Suche nach dem PasturePokemonScrollList
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);
                if (value != null) {
                    String fieldClassName = value.getClass().getName();
                    
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Checking field: {} of type {}", 
                        field.getName(), fieldClassName);

                    // Scroll-Liste innerhalb des PastureWidget suchen
                    if (fieldClassName.contains("PastureWidget")) {
                        // If the nested list is found but reports no entries, the scan continues
                        // through the remaining fields.
                        for (java.lang.reflect.Field widgetField : value.getClass().getDeclaredFields()) {
                            widgetField.setAccessible(true);
                            Object widgetValue = widgetField.get(value);
                            if (widgetValue != null && widgetValue.getClass().getName().contains("PasturePokemonScrollList")) {
                                // Zähle die Einträge in der ScrollList
                                occupied = getPastureEntriesFromScrollList(widgetValue);
                                break;
                            }
                        }
                        if (!occupied.isEmpty()) break;
                    }

                    // Alternative: Direkt nach PasturePokemonScrollList suchen
                    if (fieldClassName.contains("PasturePokemonScrollList")) {
                        occupied = getPastureEntriesFromScrollList(value);
                        break;
                    }
                }
            }

            // Fallback: Anzahl der Weide-Pokemon aus dem Screen ermitteln
            if (occupied.isEmpty()) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Using fallback - checking for pasture Pokemon count");
                // The fallback turns a bare count into indices 0 to count - 1, so a count of 3
                // gives [0, 1, 2]. The scroll-list path also numbers entries from 0, so the array
                // always holds consecutive indices starting at 0.
                int pastureCount = getPastureCountFromScreen(screen);
                for (int i = 0; i < pastureCount; i++) {
                    occupied.add(i);
                }
            }

            // Boxed list converted to the int[] the navigation code indexes.
            occupiedPastureSlots = occupied.stream().mapToInt(Integer::intValue).toArray();
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Updated occupied pasture slots: {} (count: {})", 
                java.util.Arrays.toString(occupiedPastureSlots), 
                occupiedPastureSlots.length);

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] updateOccupiedPastureSlots failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Aktualisiert die Liste der belegten Team-Slots
     */
    private static void updateOccupiedPartySlots(class_437 screen) {
        occupiedPartySlots = new int[0];

        // In pasture mode the party list stays empty, so every party move finds no entries.
        if (isPasture) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Is pasture mode, skipping party slot update");
            return;
        }

        try {
            if (screen == null) return;

            Object party = getParty(screen);
            if (party == null) {
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] No party found");
                return;
            }

            List<Integer> occupied = new ArrayList<>();
            // Collects, in ascending order, the raw positions 0 to 5 whose probe returns a
            // Pokémon; slots 0, 2 and 5 filled give [0, 2, 5]. A failed probe returns null and so
            // counts as empty.
            for (int i = 0; i < PARTY_SLOTS; i++) {
                Object pokemon = getPokemonAtPartySlot(party, i);
                if (pokemon != null) {
                    occupied.add(i);
                }
            }

            occupiedPartySlots = occupied.stream().mapToInt(Integer::intValue).toArray();
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Updated occupied party slots: {} (count: {})", 
                java.util.Arrays.toString(occupiedPartySlots), 
                occupiedPartySlots.length);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] updateOccupiedPartySlots failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Liefert die Indizes der Einträge in der Weide-ScrollList
     */
    private static List<Integer> getPastureEntriesFromScrollList(Object scrollList) {
        List<Integer> entries = new ArrayList<>();
        try {
            // Versuche children() oder getEntries() zu bekommen
            java.lang.reflect.Method children = null;
            try {
                children = scrollList.getClass().getMethod("children");
            } catch (NoSuchMethodException e) {
                // Fallback versuchen
                for (java.lang.reflect.Method m : scrollList.getClass().getMethods()) {
                    if (m.getName().equals("children") || m.getName().equals("getEntries")) {
                        children = m;
                        break;
                    }
                }
            }

            if (children != null) {
                Object childList = children.invoke(scrollList);
                // Only a java.util.List result counts; the entries are not inspected, just
                // numbered.
                if (childList instanceof java.util.List) {
                    java.util.List<?> list = (java.util.List<?>) childList;
                    // Jeder Eintrag entspricht einem Pokémon auf der Weide
                    for (int i = 0; i < list.size(); i++) {
                        entries.add(i);
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] getPastureEntriesFromScrollList failed: {}", t.getMessage());
        }

        return entries;
    }

    /**
     * Ermittelt die Anzahl der Pokémon auf der Weide aus dem Screen
     */
    private static int getPastureCountFromScreen(class_437 screen) {
        // Heuristic search of the screen's fields for the number of pastured Pokémon, returning
        // the first positive size it meets; 0 means nothing was found.
        try {
            // Versuche das PasturePCGUIConfiguration Feld zu bekommen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null) {
                    String fieldClassName = value.getClass().getName();
                    
                    // Any field whose class name contains "Pasture" is searched, which includes
                    // PasturePCGUIConfiguration; its declared fields are tried as an Observable
                    // read through get(), then as a List or a Map.
                    if (fieldClassName.contains("PasturePCGUIConfiguration") || fieldClassName.contains("Pasture")) {
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Checking {} for tethered Pokemon", fieldClassName);
                        
                        // Liste alle Felder auf
                        java.lang.reflect.Field[] allFields = value.getClass().getDeclaredFields();
                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Configuration has {} declared fields", allFields.length);
                        
                        // Versuche, das Feld mit den Pokemon zu finden
                        for (java.lang.reflect.Field configField : allFields) {
                            configField.setAccessible(true);
                            try {
                                Object configValue = configField.get(value);
                                if (configValue != null) {
                                    String configTypeName = configValue.getClass().getName();
                                    
                                    // Prüfe auf Observable
                                    if (configTypeName.contains("Observable")) {
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found Observable field: {}", configField.getName());
                                        try {
                                            java.lang.reflect.Method getMethod = configValue.getClass().getMethod("get");
                                            Object observedValue = getMethod.invoke(configValue);
                                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Observable.get() returned: {} (type: {})", 
                                                observedValue, 
                                                observedValue != null ? observedValue.getClass().getName() : "null");
                                            
                                            if (observedValue instanceof java.util.Collection) {
                                                int size = ((java.util.Collection<?>) observedValue).size();
                                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found {} pastured Pokemon!", size);
                                                // A size of 0 is not returned; the search moves to
                                                // the next field, so an empty pasture ends at the
                                                // final return 0 after the whole scan.
                                                if (size > 0) {
                                                    return size;
                                                }
                                            } else if (observedValue instanceof java.util.Map) {
                                                int size = ((java.util.Map<?, ?>) observedValue).size();
                                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found {} pastured Pokemon in map!", size);
                                                if (size > 0) {
                                                    return size;
                                                }
                                            }
                                        } catch (Throwable t) {
                                            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Could not get Observable value: {}", t.getMessage());
                                        }
                                    }
                                    
                                    if (configValue instanceof java.util.List) {
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found list in config: {} with {} entries", 
                                            configField.getName(), ((java.util.List<?>) configValue).size());
                                        if (((java.util.List<?>) configValue).size() > 0) {
                                            return ((java.util.List<?>) configValue).size();
                                        }
                                    } else if (configValue instanceof java.util.Map) {
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found map in config: {} with {} entries", 
                                            configField.getName(), ((java.util.Map<?, ?>) configValue).size());
                                        if (((java.util.Map<?, ?>) configValue).size() > 0) {
                                            return ((java.util.Map<?, ?>) configValue).size();
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Could not read field {}: {}", 
                                    configField.getName(), t.getMessage());
                            }
                        }
                        
                        // Alternative: Versuche Methoden wie getTetheredPokemon() aufzurufen
                        for (java.lang.reflect.Method method : value.getClass().getMethods()) {
                            // Method fallback: any public zero-argument method whose lower-cased
                            // name contains tether, pokemon, size or count is invoked. A List
                            // result is returned even when empty; an Integer only when positive.
                            String methodName = method.getName().toLowerCase();
                            if (methodName.contains("tether") || methodName.contains("pokemon") || 
                                methodName.contains("size") || methodName.contains("count")) {
                                if (method.getParameterCount() == 0) {
                                    try {
                                        Object result = method.invoke(value);
                                        CobblemonBattleInfoClient.LOGGER.debug("[PCController] Method {}() returned: {}", 
                                            method.getName(), result);
                                        if (result instanceof java.util.List) {
                                            return ((java.util.List<?>) result).size();
                                        } else if (result instanceof Integer) {
                                            int count = (Integer) result;
                                            if (count > 0) {
                                                return count;
                                            }
                                        }
                                    } catch (Throwable t) {
                                        // Ignorieren
                                    }
                                }
                            }
                        }
                    }
                    
                    // Alternative: Suche direkt nach einem Feld vom Typ List
                    if (value instanceof java.util.List) {
                        // Prüfe, ob es Pasture-Objekte sind
                        java.util.List<?> list = (java.util.List<?>) value;
                        // A List held directly by the screen counts when its first element's class
                        // name contains "Pasture".
                        if (!list.isEmpty()) {
                            Object first = list.get(0);
                            if (first != null && first.getClass().getName().contains("Pasture")) {
                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found pasture list with {} entries", list.size());
                                return list.size();
                            }
                        }
                    }
                    
                    // Versuche, von einem PastureWidget die List zu bekommen
                    if (fieldClassName.contains("PastureWidget")) {
                        // A PastureWidget's own List fields are tried last, and only a non-empty
                        // one is returned.
                        for (java.lang.reflect.Field widgetField : value.getClass().getDeclaredFields()) {
                            widgetField.setAccessible(true);
                            Object widgetValue = widgetField.get(value);
                            if (widgetValue instanceof java.util.List) {
                                java.util.List<?> widgetList = (java.util.List<?>) widgetValue;
                                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found widget list with {} entries", widgetList.size());
                                if (widgetList.size() > 0) {
                                    return widgetList.size();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getPastureCountFromScreen failed: {}", t.getMessage());
            t.printStackTrace();
        }

        // Reached after every field has been tried without a positive count.
        CobblemonBattleInfoClient.LOGGER.warn("[PCController] Could not find pasture Pokemon count, returning 0");
        return 0;
    }

    /**
     * Hilfsmethode zum Abrufen der Anzahl von einem Collection-Objekt
     */
    private static String getCollectionSize(Object obj) {
        // Formats the size of a Collection or Map as text, and returns "N/A" for anything else,
        // including null.
        if (obj instanceof java.util.Collection) {
            return String.valueOf(((java.util.Collection<?>) obj).size());
        } else if (obj instanceof java.util.Map) {
            return String.valueOf(((java.util.Map<?, ?>) obj).size());
        }
        return "N/A";
    }

    // Zähler, um das Debug-Log nur alle 60 Frames zu schreiben
    private static int renderDebugCounter = 0;
    
    /**
     * Zeichnet einen visuellen Rahmen um den aktuell ausgewählten Slot
     */
    public static void renderHighlight(class_332 graphics, class_437 screen) {
        // The screen is checked again here, so the highlight disappears on the first frame after
        // the screen stops qualifying, without waiting for a tick.
        if (!navigationEnabled || !isPCScreen(screen)) return;
        
        // The counter wraps at 60, so the debug line appears on every 60th call.
        renderDebugCounter++;
        if (renderDebugCounter >= 60) {
            renderDebugCounter = 0;
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] renderHighlight: isPasture={}, currentSection={}", isPasture, currentSection);
        }

        try {
            // Minecraft-Client-Instanz für Bildschirmgrößen-Abfrage (skaliert)
            class_310 mc = class_310.method_1551();
            int screenWidth = mc.method_22683().method_4486();
            int screenHeight = mc.method_22683().method_4502();

            // Berechne Position des ausgewählten Slots basierend auf aktuellem Bereich
            int x, y, width, height;

            switch (currentSection) {
                case BOX_GRID -> {
                    // 6x5 Gitter in der Mitte
                    // Jede Zelle ist 22px breit und hoch, Schrittweite 27.7px
                    int slotSize = 22;
                    // Cells are 22 pixels wide at a 27.7-pixel pitch; gridWidth = (int)(6 * 27.7)
                    // = 166. On a 480 x 270 scaled window, boxStartX = 240 - 83 + 2 = 159 and
                    // boxStartY = 135 - 62 = 73, so cell (2,1) sits at x = 159 + 55 = 214, y = 73
                    // + 27 = 100.
                    float totalSlotSize = 27.7f;

                    // Ermittle die Gitter-Startposition
                    int gridWidth = (int) (BOX_COLUMNS * totalSlotSize);
                    int boxStartX = (screenWidth / 2) - (gridWidth / 2) + 2;
                    int boxStartY = (screenHeight / 2) - 62;

                    x = boxStartX + (int) (boxSlotX * totalSlotSize);
                    y = boxStartY + (int) (boxSlotY * totalSlotSize);
                    width = slotSize;
                    height = slotSize;
                }
                case PARTY -> {
                    // Bestimme die tatsächliche Slot-Position basierend auf der belegten Liste
                    if (isPasture) {
                        // Team-Leiste ist im Weide-Modus nicht sichtbar
                        return;
                    }

                    // No frame is drawn when the list is empty or partySlot lies outside it.
                    if (occupiedPartySlots.length == 0 || partySlot < 0 || partySlot >= occupiedPartySlots.length) {
                        // Keine belegten Team-Slots oder ungültiger Index
                        return;
                    }

                    // The raw party position, not the list index, picks the frame position, so the
                    // frame sits over the Pokémon's real slot.
                    int actualPartySlot = occupiedPartySlots[partySlot];

                    int partySlotWidth = 25;
                    int partySlotHeight = 25;
                    // Team-Slots befinden sich rechts von der Mitte auf dem Screen
                    int partyCenterX = screenWidth / 2;
                    int partyCenterY = screenHeight / 2;
                    // Party frames are laid out from (centre x + 104, centre y - 67) in two
                    // columns 31 pixels apart and rows 31 apart, with the right column 8 pixels
                    // lower; on a 480 x 270 window raw slot 3 is at (375, 107).
                    int partyStartX = partyCenterX + 104;
                    int partyStartY = partyCenterY - 67;

                    // 2 Spalten auf 3 Zeilen Layout
                    // Spalte 0: Slots 0, 2, 4 (oben, mitte, unten)
                    // Spalte 1: Slots 1, 3, 5 (oben, mitte, unten), leicht nach unten versetzt
                    switch (actualPartySlot) {
                        case 0 -> { // Spalte 0, Zeile 0 (oben)
                            x = partyStartX;
                            y = partyStartY;
                        }
                        case 1 -> { // Spalte 1, Zeile 0 (oben)
                            x = partyStartX + 31;
                            y = partyStartY + 8;
                        }
                        case 2 -> { // Spalte 0, Zeile 1 (mitte)
                            x = partyStartX;
                            y = partyStartY + 31;
                        }
                        case 3 -> { // Spalte 1, Zeile 1 (mitte)
                            x = partyStartX + 31;
                            y = partyStartY + 39;
                        }
                        case 4 -> { // Spalte 0, Zeile 2 (unten)
                            x = partyStartX;
                            y = partyStartY + 62;
                        }
                        case 5 -> { // Spalte 1, Zeile 2 (unten)
                            x = partyStartX + 31;
                            y = partyStartY + 70;
                        }
                        default -> {
                            x = partyStartX;
                            y = partyStartY;
                        }
                    }

                    width = partySlotWidth;
                    height = partySlotHeight;
                }
                case PASTURE_SLOTS -> {
                    // An out-of-range index draws nothing.
                    if (pastureSlot < 0 || pastureSlot >= occupiedPastureSlots.length) {
                        // Ungültiger Slot-Index
                        return;
                    }

                    // Recall-Button der Weide-Zelle in der Liste rechts der Mitte
                    int recallButtonWidth = 14;
                    int recallButtonHeight = 14;
                    int screenCenterX = screenWidth / 2;
                    int screenCenterY = screenHeight / 2;
                    int recallButtonX = screenCenterX + 100;

                    // Die Liste beginnt bei screenCenterY - 70, jede Zelle ist 35 Pixel hoch
                    int pastureListTopY = screenCenterY - 70;
                    int pastureEntryHeight = 35;

                    x = recallButtonX;
                    // Frame y = centre y - 70 + 35 * pastureSlot + 14; with centre y 135 and
                    // pastureSlot 2 that is 65 + 70 + 14 = 149.
                    y = pastureListTopY + (pastureSlot * pastureEntryHeight) + 14;
                    width = recallButtonWidth; // Breite des "Recall"-Buttons
                    height = recallButtonHeight; // Höhe des "Recall"-Buttons
                }
                case BOX_ARROWS -> {
                    // Box-Navigationspfeile oberhalb des Box-Gitters
                    int arrowY = (screenHeight / 2) - 90;
                    int boxCenterX = screenWidth / 2;
                    
                    if (arrowSelection == 0) {
                        // Linker Pfeil (Vorherige Box) bei (X - 60, Y)
                        x = boxCenterX - 60;
                        y = arrowY;
                    } else {
                        // Rechter Pfeil (Nächste Box) bei (X + 42, Y)
                        x = boxCenterX + 42;
                        y = arrowY;
                    }
                    
                    width = 14;
                    height = 12;
                }
                case BOTTOM_BUTTONS -> {
                    // Untere Buttons
                    int btnCenterX = screenWidth / 2;
                    int btnCenterY = screenHeight / 2;
                    // Bottom frames are measured from centre y + 90; on a 270-high window, Back
                    // sits at y = 225 - 5 = 220.
                    int bottomY = btnCenterY + 90;
                    
                    switch (bottomButtonSelection) {
                        case 0 -> {
                            // Slot 0: Button unten mittig
                            x = btnCenterX - 35;
                            y = bottomY - 8;
                            width = 60;
                            height = 10;
                        }
                        case 1 -> {
                            // Slot 1: Zurück-Button unten rechts
                            x = btnCenterX + 148;
                            y = bottomY - 5;
                            width = 23;
                            height = 10;
                        }
                        case 2 -> {
                            // Slot 2: "Recall All"-Button der Weide
                            x = btnCenterX + 95;
                            y = bottomY - 40;
                            width = 80;
                            height = 20;
                        }
                        // Any other bottom index draws nothing.
                        default -> {
                            return;
                        }
                    }
                }
                default -> {
                    return;
                }
            }

            // Zeichne ein Rechteck (Rahmen) um den Slot
            int color = 0xFFFFFFFF; // Weiß
            // The frame is four 2-pixel strips around the target rectangle, so it extends 2 pixels
            // beyond each side and a 22-pixel cell gets a 26-pixel outer frame. The final call
            // fills the inside with 0x30FFFFFF, the same white with alpha 0x30 in the ARGB packing
            // the border uses.
            int thickness = 2;

            // Obere Zeile
            graphics.method_25294(x - thickness, y - thickness, x + width + thickness, y, color);
            // Untere Zeile
            graphics.method_25294(x - thickness, y + height, x + width + thickness, y + height + thickness, color);
            // Linke Kante
            graphics.method_25294(x - thickness, y, x, y + height, color);
            // Rechte Kante
            graphics.method_25294(x + width, y, x + width + thickness, y + height, color);
            
            // Auch eine leicht transparente Füllung hinzufügen
            graphics.method_25294(x, y, x + width, y + height, 0x30FFFFFF);

        } catch (Throwable t) {
            // Ignorieren
        }
    }

    /**
     * Setzt den Navigationszustand zurück
     */
    public static void reset() {
        // Unlike resetSelection, this also clears navigationEnabled and the pasture list, but it
        // leaves wasScreenOpen, the party list and the debounce flags as they are.
        navigationEnabled = false;
        currentSection = Section.BOX_GRID;
        boxSlotX = 0;
        boxSlotY = 0;
        partySlot = 0;
        pastureSlot = 0;
        occupiedPastureSlots = new int[0];
        arrowSelection = 0;
        bottomButtonSelection = 0;
    }

    /**
     * Gibt zurück, ob die Navigation aktuell aktiv ist
     */
    public static boolean isNavigationEnabled() {
        // Reflects the last tick's decision, or an isPCScreen call that has since rejected a
        // pasture screen.
        return navigationEnabled;
    }
    
    /**
     * Gibt zurück, ob wir im Pasture-Modus sind
     */
    public static boolean isPastureMode() {
        // Reports the static flag that isPCScreen sets to false for every accepted screen.
        return isPasture;
    }

    // ── Reflection-Hilfsmethoden ──────────────────────────────────────────────

    /**
     * Holt die aktuelle Box-Nummer aus dem StorageWidget
     */
    private static int getCurrentBox(class_437 screen) {
        try {
            // Versuche das StorageWidget zu finden und die Box zu bekommen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                // The first StorageWidget field decides. If getBox is missing, the exception ends
                // the whole scan, and 0 is returned both for box 0 and for any failure, so callers
                // cannot tell the two apart.
                if (value != null && value.getClass().getName().contains("StorageWidget")) {
                    // Versuche getBox() zu rufen
                    java.lang.reflect.Method getBox = value.getClass().getMethod("getBox");
                    Object box = getBox.invoke(value);
                    if (box instanceof Integer) {
                        return (Integer) box;
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] getCurrentBox failed: {}", t.getMessage());
        }
        return 0; // Fallback
    }

    /**
     * Holt das PC-Storage-Objekt aus dem Screen
     */
    private static Object getPC(class_437 screen) {
        try {
            // Versuche getPc() zu rufen (KotlinProperty -> getPc())
            java.lang.reflect.Method getPc = screen.getClass().getMethod("getPc");
            // getPc must be public on the screen class; its result is passed around as a plain
            // Object and used only through further reflection.
            Object pc = getPc.invoke(screen);
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Got PC storage: {}", pc != null ? pc.getClass().getName() : "null");
            return pc;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getPC failed: {}", t.getMessage());
        }
        return null;
    }

    /**
     * Holt das Party-Storage-Objekt aus dem Screen
     */
    private static Object getParty(class_437 screen) {
        try {
            // Versuche getParty() zu rufen (KotlinProperty -> getParty())
            java.lang.reflect.Method getParty = screen.getClass().getMethod("getParty");
            // Same pattern as getPC; a missing getParty is logged as an error and yields null.
            Object party = getParty.invoke(screen);
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Got Party storage: {}", party != null ? party.getClass().getName() : "null");
            return party;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getParty failed: {}", t.getMessage());
        }
        return null;
    }

    /**
     * Gibt das Pokemon im angegebenen PC-Slot zurück
     */
    private static Object getPokemonAtPCSlot(Object pc, int box, int slot) {
        try {
            // Erstelle PCPosition(box, slot)
            Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
            // Builds a PCPosition(box, slot) and calls the PC's get with it. Any failure,
            // including an unknown class, returns null, which callers treat as an empty slot.
            java.lang.reflect.Constructor<?> constructor = pcPositionClass.getConstructor(int.class, int.class);
            Object pcPosition = constructor.newInstance(box, slot);

            // Rufe get(PCPosition) auf
            java.lang.reflect.Method getMethod = pc.getClass().getMethod("get", pcPositionClass);
            return getMethod.invoke(pc, pcPosition);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] getPokemonAtPCSlot failed: {}", t.getMessage());
            return null;
        }
    }

    /**
     * Gibt das Pokemon im angegebenen Party-Slot zurück
     */
    private static Object getPokemonAtPartySlot(Object party, int slot) {
        try {
            // Versuche, get(int) direkt aufzurufen
            try {
                // get(int) is tried first; only when no such method exists is a PartyPosition
                // built and passed to get. Other failures are logged with a stack trace and return
                // null, once per slot probed.
                java.lang.reflect.Method getMethod = party.getClass().getMethod("get", int.class);
                Object result = getMethod.invoke(party, slot);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Party.get({}) returned: {}", slot, 
                    result != null ? result.getClass().getName() : "null");
                return result;
            } catch (NoSuchMethodException e) {
                // Versuche PartyPosition
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Trying PartyPosition for slot {}", slot);
                Class<?> partyPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyPosition");
                java.lang.reflect.Constructor<?> constructor = partyPositionClass.getConstructor(int.class);
                Object partyPosition = constructor.newInstance(slot);

                java.lang.reflect.Method getMethod = party.getClass().getMethod("get", partyPositionClass);
                Object result = getMethod.invoke(party, partyPosition);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Party.get(PartyPosition({})) returned: {}", slot, 
                    result != null ? result.getClass().getName() : "null");
                return result;
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getPokemonAtPartySlot({}) failed: {}", slot, t.getMessage());
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Findet einen leeren Slot in der Party
     */
    private static int findEmptyPartySlot(Object party) {
        try {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] Looking for empty party slot in: {}", party.getClass().getName());
            // Returns the lowest position 0 to 5 whose probe returns null, or -1 when all six
            // return a Pokémon; since a failed probe also returns null, a failure reads as a free
            // slot.
            for (int i = 0; i < PARTY_SLOTS; i++) {
                Object pokemon = getPokemonAtPartySlot(party, i);
                CobblemonBattleInfoClient.LOGGER.debug("[PCController] Party slot {}: {}", i, pokemon != null ? "occupied" : "empty");
                if (pokemon == null) {
                    CobblemonBattleInfoClient.LOGGER.debug("[PCController] Found empty slot at position {}", i);
                    return i;
                }
            }
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] All {} party slots are occupied", PARTY_SLOTS);
            return -1; // Party ist voll
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] findEmptyPartySlot failed: {}", t.getMessage());
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * Findet einen leeren Slot in der angegebenen Box
     */
    private static int findEmptyPCSlot(Object pc, int box) {
        try {
            // Suche nach leerem Slot (30 Slots pro Box)
            int slotsPerBox = 30;
            // Scans slots 0 to 29 of one box and returns the first null: with slots 0 to 4 filled
            // it returns 5.
            for (int i = 0; i < slotsPerBox; i++) {
                Object pokemon = getPokemonAtPCSlot(pc, box, i);
                if (pokemon == null) {
                    return i;
                }
            }
            return -1; // Box ist voll
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] findEmptyPCSlot failed: {}", t.getMessage());
            return -1;
        }
    }

    /**
     * Gibt die Anzahl der Pokémon in der Party zurück
     */
    private static int getPartyCount(Object party) {
        try {
            // Versuche size() aufzurufen
            try {
                // Tries size(), then getSize(), then counts filled slots; a method that returns
                // something other than an Integer falls through to the next attempt.
                java.lang.reflect.Method sizeMethod = party.getClass().getMethod("size");
                Object result = sizeMethod.invoke(party);
                if (result instanceof Integer) {
                    return (Integer) result;
                }
            } catch (NoSuchMethodException e) {
                // size() nicht vorhanden
            }

            // Versuche getSize()
            try {
                java.lang.reflect.Method sizeMethod = party.getClass().getMethod("getSize");
                Object result = sizeMethod.invoke(party);
                if (result instanceof Integer) {
                    return (Integer) result;
                }
            } catch (NoSuchMethodException e2) {
                // Fallback: zähle Pokémon in allen Slots
            }

            // Fallback: durchsuche alle Slots
            int count = 0;
            for (int i = 0; i < PARTY_SLOTS; i++) {
                if (getPokemonAtPartySlot(party, i) != null) {
                    count++;
                }
            }
            return count;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] getPartyCount failed: {}", t.getMessage());
            // Any other failure reports a full party of 6, which passes the one-Pokémon guard in
            // clickPartySlot.
            return PARTY_SLOTS; // Im Zweifel: Party ist voll
        }
    }

    /**
     * Holt die UUID aus einem Pokemon-Objekt
     */
    private static UUID getPokemonUUID(Object pokemon) {
        try {
            // Requires a public getUuid returning java.util.UUID; anything else yields null.
            java.lang.reflect.Method getUuid = pokemon.getClass().getMethod("getUuid");
            Object uuid = getUuid.invoke(pokemon);
            if (uuid instanceof UUID) {
                return (UUID) uuid;
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("[PCController] getPokemonUUID failed: {}", t.getMessage());
        }
        return null;
    }

    /**
     * Sendet MovePCPokemonToPartyPacket an den Server
     */
    private static void sendMovePCToPartyPacket(UUID pokemonId, int box, int pcSlot, int partySlot) {
        try {
            // Erstelle PCPosition
            Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
            // Positions and the packet are all built by class name and sent through the packet's
            // own sendToServer; a missing class, constructor or method is logged and nothing is
            // sent.
            java.lang.reflect.Constructor<?> pcPosConstructor = pcPositionClass.getConstructor(int.class, int.class);
            Object pcPosition = pcPosConstructor.newInstance(box, pcSlot);

            // Erstelle PartyPosition
            Class<?> partyPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyPosition");
            java.lang.reflect.Constructor<?> partyPosConstructor = partyPositionClass.getConstructor(int.class);
            Object partyPosition = partyPosConstructor.newInstance(partySlot);

            // Erstelle MovePCPokemonToPartyPacket(UUID, PCPosition, PartyPosition)
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket");
            // Constructor order is UUID, PCPosition, PartyPosition.
            java.lang.reflect.Constructor<?> packetConstructor = packetClass.getConstructor(UUID.class, pcPositionClass, partyPositionClass);
            Object packet = packetConstructor.newInstance(pokemonId, pcPosition, partyPosition);

            // Rufe sendToServer() auf
            java.lang.reflect.Method sendToServer = packetClass.getMethod("sendToServer");
            sendToServer.invoke(packet);

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] MovePCPokemonToPartyPacket sent successfully");

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] sendMovePCToPartyPacket failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Sendet MovePartyPokemonToPCPacket an den Server
     * Verschiebt ein Pokemon aus der Party in eine Box im PC
     */
    private static void sendMovePartyToPCPacket(UUID pokemonId, int partySlot, int box, int pcSlot) {
        try {
            // Erstelle PartyPosition
            Class<?> partyPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.party.PartyPosition");
            java.lang.reflect.Constructor<?> partyPosConstructor = partyPositionClass.getConstructor(int.class);
            Object partyPosition = partyPosConstructor.newInstance(partySlot);

            // Erstelle PCPosition
            Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
            java.lang.reflect.Constructor<?> pcPosConstructor = pcPositionClass.getConstructor(int.class, int.class);
            Object pcPosition = pcPosConstructor.newInstance(box, pcSlot);

            // Erstelle MovePartyPokemonToPCPacket(UUID, PartyPosition, PCPosition)
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePartyPokemonToPCPacket");
            // The mirror of the withdraw packet: UUID, then PartyPosition, then PCPosition.
            java.lang.reflect.Constructor<?> packetConstructor = packetClass.getConstructor(UUID.class, partyPositionClass, pcPositionClass);
            Object packet = packetConstructor.newInstance(pokemonId, partyPosition, pcPosition);

            // Rufe sendToServer() auf
            java.lang.reflect.Method sendToServer = packetClass.getMethod("sendToServer");
            sendToServer.invoke(packet);

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] MovePartyPokemonToPCPacket sent successfully");

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] sendMovePartyToPCPacket failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Sendet UnpasturePokemonPacket an den Server (entfernt ein Pokemon von der Weide)
     */
    private static void sendUnpasturePokemonPacket(UUID pastureId, UUID pokemonId) {
        try {
            // Erstelle UnpasturePokemonPacket(pastureId, pokemonId)
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket");
            // This packet takes pastureId first, then pokemonId.
            java.lang.reflect.Constructor<?> packetConstructor = packetClass.getConstructor(UUID.class, UUID.class);
            Object packet = packetConstructor.newInstance(pastureId, pokemonId);

            // Rufe sendToServer() auf
            java.lang.reflect.Method sendToServer = packetClass.getMethod("sendToServer");
            sendToServer.invoke(packet);

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] UnpasturePokemonPacket sent successfully for Pokemon {}", pokemonId);
            
            // Aktualisiere die Pokemon-Liste auf der Weide
            class_310.method_1551().method_18858(() -> {
                // After the refresh the cursor is clamped: pastureSlot 3 with three entries left
                // becomes 2, and an empty pasture sends the cursor back to BOX_GRID.
                updateOccupiedPastureSlots();
                if (pastureSlot >= occupiedPastureSlots.length && occupiedPastureSlots.length > 0) {
                    pastureSlot = occupiedPastureSlots.length - 1;
                } else if (occupiedPastureSlots.length == 0) {
                    currentSection = Section.BOX_GRID;
                }
            });

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] sendUnpasturePokemonPacket failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Sendet UnpastureAllPokemonPacket an den Server (entfernt alle Pokemon von der Weide ohne Confirmation)
     */
    private static void sendUnpastureAllPacket(UUID pastureId) {
        try {
            // Erstelle UnpastureAllPokemonPacket(pastureId)
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket");
            // Takes only the pasture id; the server side decides which Pokémon are recalled.
            java.lang.reflect.Constructor<?> packetConstructor = packetClass.getConstructor(UUID.class);
            Object packet = packetConstructor.newInstance(pastureId);

            // Rufe sendToServer() auf
            java.lang.reflect.Method sendToServer = packetClass.getMethod("sendToServer");
            sendToServer.invoke(packet);

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] UnpastureAllPokemonPacket sent successfully for pasture {}", pastureId);
            
            // Aktualisiere die Pokemon-Liste auf der Weide
            class_310.method_1551().method_18858(() -> {
                // Only the empty case moves the cursor; pastureSlot is not clamped here.
                updateOccupiedPastureSlots();
                if (occupiedPastureSlots.length == 0) {
                    currentSection = Section.BOX_GRID;
                }
            });

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] sendUnpastureAllPacket failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Sendet PasturePokemonPacket an den Server (fügt ein Pokemon vom PC der Weide hinzu)
     */
    private static void sendPasturePokemonPacket(UUID pastureId, UUID pokemonId) {
        try {
            // Erstelle PasturePokemonPacket(pokemonId, pastureId) - Reihenfolge der Parameter beachten!
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket");
            java.lang.reflect.Constructor<?> packetConstructor = packetClass.getConstructor(UUID.class, UUID.class);
            // Both parameters are UUIDs, so either order would compile; this packet takes
            // pokemonId first, the reverse of this method's parameter list and of
            // UnpasturePokemonPacket.
            Object packet = packetConstructor.newInstance(pokemonId, pastureId);

            // Rufe sendToServer() auf
            java.lang.reflect.Method sendToServer = packetClass.getMethod("sendToServer");
            sendToServer.invoke(packet);

            CobblemonBattleInfoClient.LOGGER.debug("[PCController] PasturePokemonPacket sent successfully: pokemonId={}, pastureId={}", pokemonId, pastureId);

            // Aktualisiere die Weide-Slots, um das neue Pokemon zu erkennen
            class_310.method_1551().method_18858(() -> {
                // Refreshed in a task given to method_18858 so that later moves and the highlight
                // see the new count.
                updateOccupiedPastureSlots();
            });

        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] sendPasturePokemonPacket failed: {}", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Holt die Pasture-ID aus dem Screen
     */
    private static UUID getPastureId(class_437 screen) {
        try {
            // Suche nach PasturePCGUIConfiguration im Screen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null && value.getClass().getName().contains("PasturePCGUIConfiguration")) {
                    // The first PasturePCGUIConfiguration field wins; a missing pastureId field or
                    // a value that is not a UUID ends in the catch and returns null.
                    java.lang.reflect.Field pastureIdField = value.getClass().getDeclaredField("pastureId");
                    pastureIdField.setAccessible(true);
                    return (UUID) pastureIdField.get(value);
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getPastureId failed: {}", t.getMessage());
        }
        return null;
    }

    /**
     * Holt das Limit für die Weide (maximale Anzahl Pokemon)
     */
    private static int getPastureLimit(class_437 screen) {
        try {
            // Suche nach PasturePCGUIConfiguration im Screen
            for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);

                if (value != null && value.getClass().getName().contains("PasturePCGUIConfiguration")) {
                    // getInt needs an int-compatible primitive field; any failure, or a screen
                    // without a PasturePCGUIConfiguration field, returns MAX_PASTURE_SLOTS, 16.
                    java.lang.reflect.Field limitField = value.getClass().getDeclaredField("limit");
                    limitField.setAccessible(true);
                    return limitField.getInt(value);
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[PCController] getPastureLimit failed: {}", t.getMessage());
        }
        return MAX_PASTURE_SLOTS; // Fallback
    }

}
