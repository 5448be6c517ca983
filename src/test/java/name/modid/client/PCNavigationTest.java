/*
 * Checks keyboard navigation on the PC screen, with the party and PC box filled by each test.
 * Arrows move a translucent frame across box slots and into the party column, and Return moves the
 * framed Pokémon between box and party. q and e change the box, and BackSpace closes the screen.
 * The second test checks that the last party Pokémon cannot be deposited, and that with the option
 * off the keys pass to the screen. cleanUp closes the screen, ticks, restores the option and
 * empties both stores, because every test reaches them through the same player UUID.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import name.modid.Keys;

import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class PCNavigationTest {
    /**
     * Maps each key name to the key code that Keys.tap sends with it.
     */
    private static final Map<String, Integer> CODES = Map.of("Right", 262, "s", 83, "Return", 257, "q", 81, "e", 69,
            "BackSpace", 259);
    /**
     * The stores are looked up by the fixed player UUID, so the screen opened below reads the same
     * data.
     */
    private final PCStore pc = PCStore.forPlayer(StandInGame.PLAYER_UUID);
    private final PartyStore party = PartyStore.forPlayer(StandInGame.PLAYER_UUID);

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @AfterEach
    void cleanUp() {
        StandInGame.client.method_1507(null);
        StandInGame.tick();
        BattleExtrasConfig.get().enablePCNavigation = true;
        pc.clear();
        party.clear();
    }

    @Test
    void arrowsMoveTheFrameConfirmWithdrawsAndDepositsQAndEChangeTheBoxBackspaceCloses() {
        Pokemon pikachu = pokemon("Pikachu");
        Pokemon bulbasaur = pokemon("Bulbasaur");
        party.set(new PartyPosition(0), pikachu);
        party.set(new PartyPosition(2), pokemon("Eevee"));
        pc.set(new PCPosition(0, 1), bulbasaur);
        PCGUI gui = PCGUI.open();
        StandInGame.tick();
        // The frame starts on box slot 0; expected corners come from StorageWidget for the
        // screen's field_22789 and field_22790.
        assertArrayEquals(StorageWidget.boxSlotPosition(0, gui.field_22789, gui.field_22790), highlight());

        press("Right");
        assertArrayEquals(StorageWidget.boxSlotPosition(1, gui.field_22789, gui.field_22790), highlight());
        // Return on slot 1 withdraws Bulbasaur into party index 1, the only gap, since 0 and 2 are
        // filled.
        press("Return");
        assertSame(bulbasaur, gui.getParty().get(1));
        assertNull(gui.getPc().get(new PCPosition(0, 1)));

        // Five Rights from box slot 1 reach party slot 0.
        press("Right", "Right", "Right", "Right", "Right");
        assertArrayEquals(StorageWidget.partySlotPosition(0, gui.field_22789, gui.field_22790), highlight());
        press("s");
        assertArrayEquals(StorageWidget.partySlotPosition(1, gui.field_22789, gui.field_22790), highlight());
        // Depositing puts Bulbasaur in box slot 0, which is now the first empty slot.
        press("Return");
        assertSame(bulbasaur, gui.getPc().get(new PCPosition(0, 0)));
        assertNull(gui.getParty().get(1));
        // None of these keys reached the screen's own key handling.
        assertEquals(List.of(), gui.keysReceived);

        // e goes to box 1. Two q presses go back to box 0 and then wrap to box 29.
        press("e");
        assertEquals(1, gui.getStorageWidget().getBox());
        press("q", "q");
        assertEquals(29, gui.getStorageWidget().getBox());
        press("BackSpace");
        assertNull(StandInGame.client.field_1755);
    }

    @Test
    void theLastPartyPokemonStaysAndWithTheOptionOffKeysReachTheScreen() {
        Pokemon pikachu = pokemon("Pikachu");
        Pokemon bulbasaur = pokemon("Bulbasaur");
        party.set(new PartyPosition(0), pikachu);
        pc.set(new PCPosition(0, 0), bulbasaur);
        PCGUI gui = PCGUI.open();
        StandInGame.tick();
        // Six Rights from box slot 0 reach party slot 0, which matches five from slot 1 in the
        // other test.
        press("Right", "Right", "Right", "Right", "Right", "Right");
        assertArrayEquals(StorageWidget.partySlotPosition(0, gui.field_22789, gui.field_22790), highlight());
        // Return on Pikachu, the only party member, must leave it in place and must not fill the
        // next box slot.
        press("Return");
        assertSame(pikachu, gui.getParty().get(0));
        assertNull(gui.getPc().get(new PCPosition(0, 1)));
        StandInGame.client.method_1507(null);

        // With navigation off, the screen receives both key codes in order, nothing moves and no
        // frame is drawn.
        BattleExtrasConfig.get().enablePCNavigation = false;
        gui = PCGUI.open();
        StandInGame.tick();
        press("Right", "Return");
        assertEquals(List.of(262, 257), gui.keysReceived);
        assertSame(bulbasaur, gui.getPc().get(new PCPosition(0, 0)));
        assertSame(pikachu, gui.getParty().get(0));
        assertNull(gui.getParty().get(1));
        assertNull(highlight());
    }

    /**
     * Makes a level-10 Pokémon of a new Normal-type species with the given name.
     */
    private static Pokemon pokemon(String name) {
        return new Pokemon(new Species(name, 45, ElementalTypes.NORMAL, null), 10);
    }

    private static void press(String... keys) {
        for (String key : keys) {
            Keys.tap(key, CODES.get(key));
        }
    }

    /** Top-left corner of the navigation frame's translucent fill in a new frame, or null if none is drawn. */
    private static int[] highlight() {
        // The first fill in that colour wins, so any other fill of the same colour would be taken
        // for the frame.
        for (class_332.Op op : StandInGame.frame().ops) {
            if (op.kind.equals("fill") && op.color == 0x30FFFFFF) {
                return new int[] { op.x, op.y };
            }
        }
        return null;
    }
}
