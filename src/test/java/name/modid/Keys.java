package name.modid;

import java.io.IOException;

import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

/** Presses keys on the game window through the X display (xdotool), as a player would. */
public final class Keys {
    private Keys() {
    }

    /** Presses and releases a key (xdotool name, GLFW code), ticking the game while it is held and after. */
    public static void tap(String name, int glfwKey) {
        hold(name, glfwKey, true);
        hold(name, glfwKey, false);
    }

    /** Presses (down) or releases a key and ticks the game until the window reports it. */
    public static void hold(String name, int glfwKey, boolean down) {
        xdotool(down ? "keydown" : "keyup", name);
        long window = StandInGame.client.method_22683().method_4490();
        int wanted = down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        // xdotool can return before GLFW's key state changes, so the game is ticked and polled up
        // to 100 times, about 10 ms apart. That gives roughly a second before failing.
        for (int i = 0; i < 100; i++) {
            StandInGame.tick();
            if (GLFW.glfwGetKey(window, glfwKey) == wanted) {
                return;
            }
            sleep();
        }
        throw new IllegalStateException("the window never saw " + name + (down ? " down" : " up"));
    }

    private static void xdotool(String action, String key) {
        try {
            Process process = new ProcessBuilder("xdotool", action, key).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("xdotool " + action + " " + key + " failed");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees the interrupt after the
            // wrapping exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, but the wait loop in hold keeps going.
            Thread.currentThread().interrupt();
        }
    }
}
