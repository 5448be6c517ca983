/*
 * Checks that Controlify and MidnightControls run normally on an ordinary screen but are kept out
 * of the battle screen and the PC screen. A controller with the stick pushed right and down and
 * confirm held is installed. One tick on a confirm dialog must advance both mods' tick counters
 * and let Controlify's screen processor and virtual mouse act. assertKeptOut then repeats the
 * checks on each screen that should be left alone, expecting no effect. The finally block ends the
 * battle, closes screens and clears the controller, then ticks so the shared client settles.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import dev.isxander.controlify.Controlify;
import dev.isxander.controlify.controller.ControllerEntity;
import dev.isxander.controlify.screenop.ScreenProcessor;
import dev.isxander.controlify.virtualmouse.VirtualMouseHandler;
import eu.midnightdust.midnightcontrols.client.MidnightControlsClient;
import eu.midnightdust.midnightcontrols.client.compat.ControlsMode;
import eu.midnightdust.midnightcontrols.client.compat.MidnightControlsCompat;

import net.minecraft.class_2561;
import net.minecraft.class_410;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class ControllerModsTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @Test
    void controllerModsDoNothingOnBattleAndPcScreensAndRunElsewhere() throws Exception {
        // The stick is fully right and down with confirm pressed, so any processing step that runs
        // leaves a trace in the counters or the mouse position.
        ControllerEntity pad = new ControllerEntity();
        pad.stickX = 1f;
        pad.stickY = 1f;
        pad.confirm = true;
        Controlify.instance().setCurrentController(pad);
        PokemonBattle battle = null;
        try {
            class_437 other = new class_410(answer -> { }, class_2561.method_43470("Sure?"), class_2561.method_43470(""));
            StandInGame.client.method_1507(other);
            // Counters are read before the tick, so only the change is compared, not totals left
            // by other tests.
            int controlifyTicks = Controlify.instance().ticks;
            int midnightTicks = MidnightControlsClient.ticks;
            StandInGame.tick();
            assertEquals(controlifyTicks + 1, Controlify.instance().ticks);
            assertEquals(midnightTicks + 1, MidnightControlsClient.ticks);
            assertFalse(MidnightControlsClient.mouseRequired);
            ScreenProcessor processor = Controlify.instance().screenProcessor();
            assertSame(other, processor.screen);
            // One update, focus moved to index 1 and one button press show that each processor
            // step ran once for the held input.
            assertEquals(List.of(1, 1, 1), List.of(processor.updates, processor.focusIndex, processor.buttonPresses));
            // The virtual mouse starts at the middle of the screen's field_22789 and moves right
            // by one SPEED step.
            assertEquals(other.field_22789 / 2.0 + VirtualMouseHandler.SPEED, Controlify.instance().virtualMouseHandler().mouseX);

            battle = StandInGame.battle(ActorType.NPC);
            // The battle screen is expected to require the mouse in MidnightControls' compat
            // answer; the PC screen is not.
            assertKeptOut(StandInGame.client.field_1755, pad, true);
            assertKeptOut(PCGUI.open(), pad, false);
        } finally {
            if (battle != null) {
                battle.end();
            }
            StandInGame.client.method_1507(null);
            Controlify.instance().setCurrentController(null);
            StandInGame.tick();
        }
    }

    /**
     * On this screen (the virtual mouse moving right): a tick runs neither mod; Controlify's screen steps and
     * virtual-mouse steps, called as Controlify calls them, do nothing; the compat answers hold.
     */
    private static void assertKeptOut(class_437 screen, ControllerEntity pad, boolean requireMouse) throws Exception {
        Controlify controlify = Controlify.instance();
        VirtualMouseHandler mouse = controlify.virtualMouseHandler();
        int controlifyTicks = controlify.ticks;
        int midnightTicks = MidnightControlsClient.ticks;
        // No mod ticks on this screen, so both counters stay unchanged.
        StandInGame.tick();
        assertEquals(controlifyTicks, controlify.ticks);
        assertEquals(midnightTicks, MidnightControlsClient.ticks);

        // A new processor for this screen has its steps called in the order Controlify calls them;
        // all three counters must stay at zero.
        ScreenProcessor processor = new ScreenProcessor(screen);
        processor.onControllerUpdate(pad);
        processor.handleComponentNavigation(pad);
        processor.handleButtons(pad);
        assertEquals(List.of(0, 0, 0), List.of(processor.updates, processor.focusIndex, processor.buttonPresses));
        // The mouse is set to 50 and the stick turned left. If handleControllerInput read the
        // stick, a later updateMouse would move the mouse left.
        mouse.mouseX = 50;
        pad.stickX = -1f;
        mouse.handleControllerInput(pad);
        // The stick is set back to the right, so a leftward move could only come from input stored
        // by the earlier call.
        pad.stickX = 1f;
        mouse.updateMouse();
        mouse.onScreenChanged();
        assertEquals(50, mouse.mouseX);
        // With the screen closed, updateMouse runs normally and moves right by SPEED. This shows
        // the leftward input was never stored.
        StandInGame.client.method_1507(null);
        mouse.updateMouse();
        assertEquals(50 + VirtualMouseHandler.SPEED, mouse.mouseX, "the stick turned left on that screen was not read");

        // The method is looked up by reflection on the screen's runtime class, and it must report
        // ControlsMode.NONE for this screen.
        assertSame(ControlsMode.NONE, screen.getClass().getMethod("midnightcontrols$getControlsMode").invoke(screen));
        assertEquals(requireMouse, MidnightControlsCompat.requireMouseOnScreen(screen));
    }
}
