// Stand-in for the controls-mode enum the mod looks up as MidnightControls' client.compat.ControlsMode (NONE = screen not driven by MidnightControls).
package eu.midnightdust.midnightcontrols.client.compat;

public enum ControlsMode {
    NONE
}
