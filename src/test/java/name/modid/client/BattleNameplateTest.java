/*
 * Renders one frame with three Pokémon entities added to the client world, then inspects the
 * recorded world draw operations for the battle nameplate. Only the entity in the battle and close
 * by gets a plate, placed above it. The plate carries the name, gender sign, level, an HP bar
 * scaled to current health and one type icon. No plate is drawn once the config option is off. The
 * finally block restores the option, removes the entities and ends the battle, because
 * StandInGame's client and config are shared by every test.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.RenderSystem.WorldOp;

import net.minecraft.class_1297;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class BattleNameplateTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @Test
    void aBattlingPokemonNearbyGetsAPlateWithNameLevelGenderHpAndTypes() {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        Pokemon squirtle = battle.getSide2().get(0).getPokemonList().get(0).getOriginalPokemon();
        squirtle.setGender(Gender.FEMALE);
        squirtle.setCurrentHealth(12);
        // Three entities are added: squirtle in the battle at (3,0,4); a new level-20 Pokémon of
        // the same species under an unrelated battle id; and squirtle again in the battle but 65
        // away along z. Only the first should get a plate.
        List<class_1297> entities = List.of(
                entity(squirtle, battle.getBattleId(), 3, 0, 4),
                entity(new Pokemon(squirtle.getSpecies(), 20), UUID.randomUUID(), 2, 0, 2),
                entity(squirtle, battle.getBattleId(), 0, 0, 65));
        StandInGame.client.field_1687.entities.addAll(entities);
        try {
            StandInGame.frame();
            List<WorldOp> plates = quads("battle_info_base");
            assertEquals(1, plates.size());
            float[] centre = centre(plates.get(0));
            assertEquals(3f, centre[0], 1e-3f);
            // The plate's centre sits 1.8 + 0.5 = 2.3 above the entity's y of 0.
            assertEquals(0f + 1.8f + 0.5f, centre[1], 1e-3f);
            assertEquals(4f, centre[2], 1e-3f);
            // Text ops are checked in draw order: the name, then the female sign set above, then
            // the level.
            assertEquals(List.of("Squirtle", "\u2640", "Lv.20"), RenderSystem.worldOps("text").stream().map(op -> op.text).toList());
            List<WorldOp> hpBars = RenderSystem.worldOps("quad").stream().filter(op -> "position_color".equals(op.shader)).toList();
            assertEquals(1, hpBars.size());
            // The HP bar is the only untextured quad. Its width over the plate's width should be
            // 99/140 of the health share; with a max of 40, that is 12/40 × 99/140 ≈ 0.212.
            float share = 12f / squirtle.getMaxHealth();
            assertEquals(99f * share / 140f, width(hpBars.get(0)) / width(plates.get(0)), 1e-3f);
            List<WorldOp> types = quads("textures/gui/types.png");
            assertEquals(1, types.size());
            // The fourth value of the first vertex must equal the type's x multiplier × 36 / 648,
            // so the icon's column follows WATER.
            assertEquals(ElementalTypes.WATER.getTextureXMultiplier() * 36 / 648f, types.get(0).vertices[0][3], 1e-4f);

            // Turning the option off in the same world must drop both the plate and all text.
            BattleExtrasConfig.get().enableBattleNameplates = false;
            StandInGame.frame();
            assertTrue(quads("battle_info_base").isEmpty());
            assertTrue(RenderSystem.worldOps("text").isEmpty());
        } finally {
            BattleExtrasConfig.get().enableBattleNameplates = true;
            StandInGame.client.field_1687.entities.removeAll(entities);
            battle.end();
        }
    }

    /**
     * Puts the Pokémon into the given battle at a world position.
     */
    private static PokemonEntity entity(Pokemon pokemon, UUID battleId, double x, double y, double z) {
        PokemonEntity entity = new PokemonEntity(pokemon);
        entity.setBattleId(battleId);
        entity.setPos(x, y, z);
        return entity;
    }

    /** Textured quads drawn with this texture. */
    private static List<WorldOp> quads(String texture) {
        // Only position_tex quads whose texture path contains the string are kept, so the HP bar,
        // drawn with position_color, never matches.
        return RenderSystem.worldOps("quad").stream()
                .filter(op -> "position_tex".equals(op.shader) && op.texture.toString().contains(texture)).toList();
    }

    /**
     * Takes the mean of the corners in x, y and z, dividing each by 4, so it relies on the quad
     * having exactly four vertices.
     */
    private static float[] centre(WorldOp quad) {
        float[] c = new float[3];
        for (float[] v : quad.vertices) {
            for (int i = 0; i < 3; i++) {
                c[i] += v[i] / 4f;
            }
        }
        return c;
    }

    /** Length of the quad's top edge (first to last corner). */
    private static float width(WorldOp quad) {
        // Uses full 3D distance, so the width ratio holds whatever way the quad faces.
        float[] a = quad.vertices[0];
        float[] b = quad.vertices[3];
        return (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }
}
