/*
 * Draws small type icons beside each active battler on the client HUD during a Cobblemon battle,
 * with the player's battlers in a left column and the opponent's in a right column. init registers
 * a HUD callback that calls renderTypeIcons. That method works out which battle side is the
 * player's, then asks getDisplayTypes for each active battler's types and hands them to a row
 * renderer, and to renderMegaIcon when the battler has mega-evolved. getDisplayTypes lays battle
 * effects read from BattleMessageSubscriber, each looked up by species name, over base types read
 * by reflection, and returns null to mean a Stellar tera type. Each draw fades icons to the battle
 * opacity and then resets the shader colour to opaque.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * All members are static, and the class keeps no per-battle state of its own: battle effects are
 * read from BattleMessageSubscriber on every call.
 */
@Environment(EnvType.CLIENT)
public class TypeIconRenderer {

    /**
     * Type icons come from one horizontal sprite sheet; a type's column starts at its texture x
     * multiplier times ICON_WIDTH, and the sheet is ICON_HEIGHT tall, so the source v is always 0.
     */
    private static final class_2960 TYPE_SPRITE_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    /**
     * Tera icons are separate files under this prefix, named by the lowercased type name plus
     * .png, e.g. a Fire tera type loads .../tera_types/fire.png.
     */
    private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Mega badge texture, stored MEGA_ICON_SIZE square and drawn at MEGA_ICON_DISPLAY_SIZE.
     */
    private static final class_2960 MEGA_ICON = class_2960.method_60654("cobblemon_battle_extras:textures/gui/mega_icon.png");
    private static final int MEGA_ICON_SIZE = 64;
    private static final int MEGA_ICON_DISPLAY_SIZE = 8;
    /**
     * Tuning offsets added after renderMegaIcon's base placement next to the type row; they are
     * not final, but the shown code only reads them.
     */
    private static int MEGA_ICON_OFFSET_X_PLAYER = -30;
    private static int MEGA_ICON_OFFSET_Y_PLAYER = -10;
    private static int MEGA_ICON_OFFSET_X_OPPONENT = 33;
    private static int MEGA_ICON_OFFSET_Y_OPPONENT = -10;
    /**
     * Size of one type's region in the sprite sheet; SPRITE_SHEET_WIDTH and SPRITE_SHEET_HEIGHT
     * give the full texture size that the draw call scales against.
     */
    private static final int ICON_WIDTH = 36;
    private static final int ICON_HEIGHT = 36;
    private static final int SPRITE_SHEET_WIDTH = 648;
    private static final int SPRITE_SHEET_HEIGHT = 36;
    /**
     * Edge of the square tera textures, which are drawn whole.
     */
    private static final int TERA_ICON_SIZE = 32;
    /**
     * Every type, tera and Stellar icon is drawn 14 by 14 on screen, with ICON_SPACING between
     * neighbours, so each icon moves the row along by 15.
     */
    private static final int DISPLAY_SIZE = 14;
    private static final int ICON_SPACING = 1;

    /**
     * Call once at client start: each call registers another HUD listener, so a second call would
     * draw every icon twice. When Cobblemon is not loaded it only logs and registers nothing.
     */
    public static void init() {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            CobblemonBattleInfoClient.LOGGER.debug("Cobblemon not found, type icons disabled");
            return;
        }
        // The callback swallows every Throwable from renderTypeIcons, so a failure while reading
        // battle data skips that draw and does not propagate out of the HUD render event.
        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> {
            try {
                renderTypeIcons(guiGraphics);
            } catch (Throwable e) {

            }
        });
        CobblemonBattleInfoClient.LOGGER.debug("Type icon renderer initialized");
    }

    /**
     * Runs on each HUD callback and rebuilds everything from the current battle; nothing is cached
     * between calls.
     */
    private static void renderTypeIcons(class_332 gui) {

        // Returns before any lookup when the feature is off or no battle is active, so outside
        // battles the callback costs only these checks.
        if (!BattleExtrasConfig.isTypeIconsEnabled()) return;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        // Opacity is read once and applied to every icon drawn in this pass.
        float opacity = BattleOpacityHelper.getBattleOpacity();

        class_310 mc = class_310.method_1551();
        // Only the width is used, to anchor the opponent column 15 px in from the right edge.
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        ClientBattleSide side1 = battle.getSide1();
        ClientBattleSide side2 = battle.getSide2();

        // Side 1 is the player's side if it owns the pending request, or if there is no request at all
        SingleActionRequest request = battle.getFirstUnansweredRequest();
        // The match compares references, so the request's actor must be the same object that side1
        // lists; when it is found on neither side, side2 is taken as the player's.
        boolean side1IsPlayer = false;
        if (request != null) {
            ClientBattleActor requestActor = request.getActivePokemon().getActor();
            for (ClientBattleActor actor : side1.getActors()) {
                if (actor == requestActor) {
                    side1IsPlayer = true;
                    break;
                }
            }
        } else {
            side1IsPlayer = true;
        }

        ClientBattleSide playerSide = side1IsPlayer ? side1 : side2;
        ClientBattleSide opponentSide = side1IsPlayer ? side2 : side1;

        // Slots count only actives that have a battle Pokemon, across all actors on the side, so
        // the column has no gaps: slot 0 sits at y 50 and slot 1 at y 100.
        int playerSlot = 0;
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    String pokemonName = battlePokemon.getSpecies().getName();
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName);

                    // Player icons start at x 12 and extend rightwards.
                    int baseX = 12;
                    int baseY = 50 + (playerSlot * 50);

                    // These flags and every type lookup take only the species name, so two
                    // battlers of the same species get the same answers here.
                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized(pokemonName);
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(pokemonName);

                    CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] PLAYER Pokemon: {} - Mega: {}, Types: {}",
                            pokemonName, isMegaEvolved, displayTypes != null ? displayTypes.size() : 0);

                    // A null list is the Stellar marker from getDisplayTypes; the mega badge is
                    // then placed as if a single icon were shown.
                    if (displayTypes == null) {
                        renderStellarType(gui, baseX, baseY, opacity);
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, 1);
                        }
                    } else {
                        renderTypesRow(gui, displayTypes, baseX, baseY, opacity, isTerastallized);
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, displayTypes.size());
                        }
                    }
                    playerSlot++;
                }
            }
        }

        // Mirrors the player pass, but anchors at the right edge and draws leftwards; its slot
        // counter is separate, so both columns start at y 50.
        int opponentSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    String pokemonName = battlePokemon.getSpecies().getName();
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName);

                    // Worked number: with a width of 400, baseX is 385 and a two-type row covers x
                    // 356 up to 385.
                    int baseX = screenWidth - 15;
                    int baseY = 50 + (opponentSlot * 50);

                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized(pokemonName);
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(pokemonName);

                    CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] OPPONENT Pokemon: {} - Mega: {}, Types: {}",
                            pokemonName, isMegaEvolved, displayTypes != null ? displayTypes.size() : 0);

                    if (displayTypes == null) {
                        renderStellarTypeReversed(gui, baseX, baseY, opacity);
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, 1);
                        }
                    } else {
                        renderTypesRowReversed(gui, displayTypes, baseX, baseY, opacity, isTerastallized);
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, displayTypes.size());
                        }
                    }
                    opponentSlot++;
                }
            }
        }
    }

    /**
     * Returns the types from the first source that yields any, in a fixed order: tera type, soaked
     * state, transformed type, reflect type target, mega types, Meloetta form, then base types
     * read by reflection, filtered for roosted, burned up or double shocked and extended by an
     * added type. Returns null only for a Stellar tera type; otherwise it returns a new list that
     * may be empty. The parameter is an Object because every base-type read goes through
     * reflection.
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName) {

        List<ElementalType> result = new ArrayList<>();

        String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
        // A tera name that does not resolve falls through to the later checks and does not produce
        // an empty list.
        if (teraType != null && !teraType.isEmpty()) {
            // A null result signals the Stellar tera type
            if (teraType.equalsIgnoreCase("Stellar")) return null;
            ElementalType teraElementType = stringToElementalType(teraType);
            if (teraElementType != null) {
                result.add(teraElementType);
                return result;
            }
        }

        // Being soaked replaces all types with Water alone, ignoring any added type.
        if (BattleMessageSubscriber.isSoaked(pokemonName)) {
            ElementalType waterType = stringToElementalType("Water");
            if (waterType != null) {
                result.add(waterType);
                return result;
            }
        }

        // A transformed type takes priority over mega and base types, and only the added type is
        // layered on it; duplicates are skipped, e.g. transformed Grass plus added Grass stays a
        // single Grass.
        String transformedType = BattleMessageSubscriber.getTransformedType(pokemonName);
        if (transformedType != null && !transformedType.isEmpty()) {
            ElementalType transformType = stringToElementalType(transformedType);
            if (transformType != null) {
                result.add(transformType);
                CobblemonBattleInfoClient.LOGGER.debug("Found transformed type {} for Pokemon '{}'", transformedType, pokemonName);
                String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
                if (addedType != null && !addedType.isEmpty()) {
                    ElementalType addType = stringToElementalType(addedType);
                    if (addType != null && !result.contains(addType)) {
                        result.add(addType);
                    }
                }
                return result;
            }
        } else {
            CobblemonBattleInfoClient.LOGGER.debug("No transformed type found for Pokemon '{}'", pokemonName);
        }

        // getTargetTypes returns only the target's added type, so the target's base types are not
        // read here; an empty result falls through to the next checks.
        String reflectTarget = BattleMessageSubscriber.getReflectTypeTarget(pokemonName);
        if (reflectTarget != null && !reflectTarget.isEmpty()) {
            List<ElementalType> targetTypes = getTargetTypes(reflectTarget);
            if (targetTypes != null && !targetTypes.isEmpty()) {
                result.addAll(targetTypes);
                return result;
            }
        }

        // Mega type names are taken in order, and names that fail to resolve are dropped; if none
        // resolve, the chain continues. Being roosted removes Flying here as well, e.g. Fire and
        // Flying become just Fire and a pure Flying list becomes Normal. Added types are not
        // applied on this path.
        List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(pokemonName);
        if (megaTypes != null && !megaTypes.isEmpty()) {
            for (String typeName : megaTypes) {
                ElementalType megaType = stringToElementalType(typeName);
                if (megaType != null) {
                    result.add(megaType);
                }
            }
            if (!result.isEmpty()) {
                if (BattleMessageSubscriber.isRoosted(pokemonName)) {
                    result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                    if (result.isEmpty()) {
                        ElementalType normalType = stringToElementalType("Normal");
                        if (normalType != null) {
                            result.add(normalType);
                        }
                    }
                }
                return result;
            }
        }

        // Both a stored form and a name containing meloetta, ignoring case, are required; any form
        // other than pirouette or aria falls through to base types.
        String meloettaForm = BattleMessageSubscriber.getMeloettaForm(pokemonName);
        if (meloettaForm != null && pokemonName.toLowerCase().contains("meloetta")) {
            if (meloettaForm.equals("pirouette")) {
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType fightingType = stringToElementalType("Fighting");
                if (normalType != null) result.add(normalType);
                if (fightingType != null) result.add(fightingType);
                return result;
            } else if (meloettaForm.equals("aria")) {
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType psychicType = stringToElementalType("Psychic");
                if (normalType != null) result.add(normalType);
                if (psychicType != null) result.add(psychicType);
                return result;
            }
        }

        // Up to four sources are tried, each only while this list is still empty: the form named
        // by getProperties, the wrapped Pokemon's form, battlePokemon.getForm(), then the species'
        // types. Only ElementalType elements are kept, and results that are not Iterable are
        // ignored.
        List<ElementalType> baseTypes = new ArrayList<>();

        // Base types are looked up reflectively, trying several sources in turn
        try {
            java.lang.reflect.Method getProperties = battlePokemon.getClass().getMethod("getProperties");
            Object properties = getProperties.invoke(battlePokemon);

            if (properties != null) {

                java.lang.reflect.Method getFormMethod = properties.getClass().getMethod("getForm");
                Object formName = getFormMethod.invoke(properties);

                java.lang.reflect.Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpeciesMethod.invoke(battlePokemon);

                // The toString() of formName is the lookup key; getForm(String) matches it as
                // given, while the fallback below compares form names ignoring case.
                if (formName != null && species != null) {
                    String formNameStr = formName.toString();
                    CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Found form '{}' for {}", formNameStr, pokemonName);

                    try {
                        java.lang.reflect.Method getFormByName = species.getClass().getMethod("getForm", String.class);
                        Object form = getFormByName.invoke(species, formNameStr);

                        if (form != null) {
                            java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                            Object types = getTypes.invoke(form);

                            if (types instanceof Iterable) {
                                for (Object type : (Iterable<?>) types) {
                                    if (type instanceof ElementalType) {
                                        baseTypes.add((ElementalType) type);
                                    }
                                }
                            }
                            CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got {} types from species.getForm('{}') for {}", baseTypes.size(), formNameStr, pokemonName);
                        }
                    } catch (NoSuchMethodException e) {
                        // Reached when either getForm(String) or the form's getTypes() does not
                        // exist, since both throw NoSuchMethodException inside the inner try; any
                        // other failure goes to the outer catch and skips this source.
                        try {
                            java.lang.reflect.Method getForms = species.getClass().getMethod("getForms");
                            Object forms = getForms.invoke(species);

                            if (forms instanceof Iterable) {
                                for (Object form : (Iterable<?>) forms) {
                                    java.lang.reflect.Method getName = form.getClass().getMethod("getName");
                                    String name = getName.invoke(form).toString();

                                    if (name.equalsIgnoreCase(formNameStr)) {

                                        java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                                        Object types = getTypes.invoke(form);

                                        if (types instanceof Iterable) {
                                            for (Object type : (Iterable<?>) types) {
                                                if (type instanceof ElementalType) {
                                                    baseTypes.add((ElementalType) type);
                                                }
                                            }
                                        }
                                        CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got {} types from iterating forms for {}", baseTypes.size(), pokemonName);
                                        // Stops at the first name match, even when that form
                                        // yielded no types.
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable e2) {
                            CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Failed to iterate forms: {}", e2.getMessage());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Failed to get form from properties: {}", e.getMessage());
        }

        if (baseTypes.isEmpty()) {

            Object pokemon = null;
            // Getters are tried in order and the first that exists and returns non-null wins;
            // missing methods and thrown errors are skipped without logging.
            String[] pokemonGetterMethods = {"getEffectedPokemon", "effectedPokemon", "getPokemon", "pokemon", "getOriginalPokemon"};

            for (String methodName : pokemonGetterMethods) {
                try {
                    java.lang.reflect.Method method = battlePokemon.getClass().getMethod(methodName);
                    pokemon = method.invoke(battlePokemon);
                    if (pokemon != null) {
                        CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got Pokemon via {} for {}", methodName, pokemonName);
                        break;
                    }
                } catch (Throwable e) {

                }
            }

            if (pokemon != null) {
                try {
                    java.lang.reflect.Method getForm = pokemon.getClass().getMethod("getForm");
                    Object form = getForm.invoke(pokemon);
                    if (form != null) {
                        java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                        Object types = getTypes.invoke(form);

                        if (types instanceof Iterable) {
                            for (Object type : (Iterable<?>) types) {
                                if (type instanceof ElementalType) {
                                    baseTypes.add((ElementalType) type);
                                }
                            }
                        }
                        CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got {} types from Pokemon.getForm().getTypes() for {}", baseTypes.size(), pokemonName);
                    }
                } catch (Throwable e) {
                    CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Failed to get form types from Pokemon: {}", e.getMessage());
                }
            }
        }

        // Third source, reached only when the first two left the list empty.
        if (baseTypes.isEmpty()) {
            try {
                java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);

                if (form != null) {
                    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);

                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got {} types from battlePokemon.getForm() for {}", baseTypes.size(), pokemonName);
            } catch (Throwable e) {
                CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Failed to get form types from battlePokemon: {}", e.getMessage());
            }
        }

        // Last source: the species' own types, without regard to form.
        if (baseTypes.isEmpty()) {
            try {
                java.lang.reflect.Method getSpecies = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(battlePokemon);

                if (species != null) {

                    java.lang.reflect.Method getTypes = species.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(species);

                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Got {} types from species for {}", baseTypes.size(), pokemonName);
            } catch (Throwable e) {
                CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Failed to get species types for {}: {}", pokemonName, e.getMessage());
            }
        }

        // Only one of roosted, burned up and double shocked applies, checked in that order. Each
        // rebuilds the result from baseTypes without the removed type, then appends any added type
        // that is not already present.
        if (BattleMessageSubscriber.isRoosted(pokemonName)) {
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("flying")) {
                    result.add(type);
                }
            }
            // Only the roosted case falls back to Normal when removal empties the list, e.g. a
            // pure Flying base becomes Normal. The added type is appended after that, so Normal
            // plus an added Grass is possible.
            if (result.isEmpty()) {
                ElementalType normalType = stringToElementalType("Normal");
                if (normalType != null) {
                    result.add(normalType);
                }
            }

            String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }

        // No Normal fallback here: a pure Fire base with no added type gives an empty list, and
        // the row then draws nothing.
        if (BattleMessageSubscriber.hasBurnedUp(pokemonName)) {
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("fire")) {
                    result.add(type);
                }
            }
            String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }

        if (BattleMessageSubscriber.hasDoubleShocked(pokemonName)) {
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("electric")) {
                    result.add(type);
                }
            }
            String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }

        // With no effect active, the added type extends the base types, e.g. base Water and Ground
        // plus an added Grass gives three icons; an added type already present is not repeated.
        String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
        if (addedType != null && !addedType.isEmpty()) {
            CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Adding {} type to {} - baseTypes size: {}, baseTypes: {}", addedType, pokemonName, baseTypes.size(), baseTypes);
            result.addAll(baseTypes);
            ElementalType addType = stringToElementalType(addedType);
            if (addType != null && !result.contains(addType)) {
                result.add(addType);
            }
            CobblemonBattleInfoClient.LOGGER.debug("[TypeIconRenderer] Final types for {} with added type: {}", pokemonName, result);
            return result;
        }

        // The base list is returned as is; it is built fresh on each call and is empty when every
        // reflective source failed.
        return baseTypes;
    }

    /**
     * Reads only the added type recorded under the given name and returns it as a one-item list,
     * or an empty list when there is none or it does not resolve; it never returns null.
     */
    private static List<ElementalType> getTargetTypes(String pokemonName) {
        List<ElementalType> result = new ArrayList<>();
        String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
        if (addedType != null && !addedType.isEmpty()) {
            ElementalType addType = stringToElementalType(addedType);
            if (addType != null) {
                result.add(addType);
            }
        }
        return result;
    }

    /**
     * Resolves a type name through ElementalTypes.get by reflection, lowercasing it first, e.g.
     * "Water" is looked up as "water". The class is looked up again on every call, and get is
     * invoked with a null receiver, as for a static method. Returns null for null or empty input,
     * for any result that is not an ElementalType, and on any thrown error, which is logged at
     * debug level.
     */
    private static ElementalType stringToElementalType(String typeName) {
        if (typeName == null || typeName.isEmpty()) return null;
        try {
            Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
            java.lang.reflect.Method getMethod = elementalTypesClass.getMethod("get", String.class);
            Object result = getMethod.invoke(null, typeName.toLowerCase());
            return (result instanceof ElementalType) ? (ElementalType) result : null;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.debug("Could not resolve type: {}", typeName);
            return null;
        }
    }

    /**
     * Draws the types left to right from x, moving 15 px per icon, e.g. at x 12 the icons start at
     * 12 and 27. Blending is enabled and the shader alpha set to opacity before drawing, then
     * reset to opaque so later HUD drawing is not faded. When terastallized, every type in the
     * list uses its tera texture in place of the sprite sheet.
     */
    private static void renderTypesRow(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized) {
        int offsetX = 0;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);

        for (ElementalType type : types) {
            if (isTerastallized) {
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, x + offsetX, y, DISPLAY_SIZE, DISPLAY_SIZE, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // E.g. a texture x multiplier of 3 selects the column that starts at 108 in the
                // sheet.
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, x + offsetX, y, DISPLAY_SIZE, DISPLAY_SIZE, textureX, 0.0F, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }

            offsetX += DISPLAY_SIZE + ICON_SPACING;
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Mirror of renderTypesRow for the right column: x is the right edge, and each icon's left is
     * x minus DISPLAY_SIZE minus the running offset. With x 385 and types A then B, B lands at 371
     * and A at 356.
     */
    private static void renderTypesRowReversed(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        int offsetX = 0;

        // Drawn right to left from x, so the first type ends up leftmost
        for (int i = types.size() - 1; i >= 0; i--) {
            ElementalType type = types.get(i);
            if (isTerastallized) {
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, x - DISPLAY_SIZE - offsetX, y, DISPLAY_SIZE, DISPLAY_SIZE, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, x - DISPLAY_SIZE - offsetX, y, DISPLAY_SIZE, DISPLAY_SIZE, textureX, 0.0F, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }
            offsetX += DISPLAY_SIZE + ICON_SPACING;
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the single Stellar tera icon with its left edge at x. It ignores the terastallized
     * flag, because a null type list already implies Stellar.
     */
    private static void renderStellarType(class_332 gui, int x, int y, float opacity) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        class_2960 stellarIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + "stellar.png");
        gui.method_25293(stellarIcon, x, y, DISPLAY_SIZE, DISPLAY_SIZE, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Shifts left by one icon so the right edge meets x, the same place a one-icon reversed row
     * would occupy.
     */
    private static void renderStellarTypeReversed(class_332 gui, int x, int y, float opacity) {
        renderStellarType(gui, x - DISPLAY_SIZE, y, opacity);
    }

    /**
     * Places the badge just past the end of the type row and then adds the side's tuning offsets;
     * typeCount is the number of icons in that row. Worked example: two types give a row width of
     * 29, so on the player side at x 12 and y 50 the badge lands at x 12 + 29 + 3 - 30 = 14 and y
     * 50 - 1 - 10 = 39.
     */
    private static void renderMegaIcon(class_332 gui, int x, int y, float opacity, boolean isPlayerSide, int typeCount) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);

        // Callers pass 1 for Stellar and the list size otherwise; a size of 0 gives a width of -1.
        int typeIconsWidth = typeCount * DISPLAY_SIZE + (typeCount - 1) * ICON_SPACING;

        int iconX;
        int iconY;

        if (isPlayerSide) {

            iconX = x + typeIconsWidth + 3 + MEGA_ICON_OFFSET_X_PLAYER;
            iconY = y - 1 + MEGA_ICON_OFFSET_Y_PLAYER;
        } else {

            // Opponent rows extend leftwards, so the base position is left of the row; at x 385
            // with two types this gives x 385 - 29 - 8 - 3 + 33 = 378.
            iconX = x - typeIconsWidth - MEGA_ICON_DISPLAY_SIZE - 3 + MEGA_ICON_OFFSET_X_OPPONENT;
            iconY = y - 1 + MEGA_ICON_OFFSET_Y_OPPONENT;
        }

        gui.method_25293(MEGA_ICON, iconX, iconY, MEGA_ICON_DISPLAY_SIZE, MEGA_ICON_DISPLAY_SIZE, 0.0F, 0.0F, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
