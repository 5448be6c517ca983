// Stand-in for Controlify's ControllerEntity: one connected controller and its current input state.
package dev.isxander.controlify.controller;

public class ControllerEntity {
    /** Stick position, each -1..1 (y positive = down). */
    public float stickX;
    public float stickY;
    /** The A (confirm) button is held. */
    public boolean confirm;
}
