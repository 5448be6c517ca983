// Stand-in for MidnightControls' MidnightControlsConfig (the mod only tests that the class exists).
package eu.midnightdust.midnightcontrols.client;

public final class MidnightControlsConfig {
    private MidnightControlsConfig() {
    }
}
