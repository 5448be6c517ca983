/*
 * Draws a compact move tooltip on top of each battle move tile after the tile has rendered.
 * onRender chooses where the tooltip goes, or whether it appears at all. If the mouse is over this
 * tile while the moves menu is open, it goes at the cursor. If the controller has this tile
 * selected and the mouse is over no tile, it goes near the left edge. renderTooltipAtPosition then
 * builds the lines in a fixed order: name, type and category, wrapped description, power,
 * accuracy, PP, effect chance, and effectiveness against the opponent. It passes those lines to
 * CustomTooltipRenderer. The code reads shared battle state from static methods on
 * CustomBattleController and BattleMessageSubscriber. It reaches many values through reflection
 * inside try blocks, so an absent method or field simply drops or replaces a line.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageSubscriber;
import name.modid.client.CustomBattleController;
import name.modid.client.CustomTooltipRenderer;
import name.modid.client.TypeChart;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to render custom COMPACT tooltips for individual move tiles when the
 * mouse hovers over a move button OR when the tile is selected by the
 * controller.
 */
@Environment(EnvType.CLIENT)
@Mixin(BattleMoveSelection.MoveTile.class)
public abstract class MoveTileMixin {

    /**
     * The template of the move this tile shows, bound to the target class's field. It can be null,
     * and renderTooltipAtPosition dereferences it without a check, so onRender tests it before
     * every call.
     */
    @Shadow
    public MoveTemplate moveTemplate;

    /**
     * Bound to the tile's own hit test so this code uses the same bounds as the tile when it
     * decides on mouse hover.
     */
    @Shadow
    public abstract boolean isHovered(double mouseX, double mouseY);

    /**
     * Injecting at TAIL runs this after the tile's own render body, so the tooltip is drawn over
     * the tile rather than under it. With remap=false, the descriptor string is matched exactly as
     * written against the target method, which takes a class_332 and two ints and a float.
     */
    @Inject(method = "render(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"), remap = false)
    public void onRender(class_332 context, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // The config check comes first, so a disabled setting costs no hover test, controller
        // query or reflection on any frame.
        if (!BattleExtrasConfig.isMoveTooltipsEnabled()) {
            return;
        }

        // Check if mouse is hovering over this tile
        boolean isMouseHovered = isHovered(mouseX, mouseY);

        // Check if controller has this tile selected
        boolean isControllerSelected = CustomBattleController.isTileControllerSelected(this);

        // Priority: mouse hover takes precedence when entering moves submenu
        boolean isInMovesMenu = CustomBattleController.isMovesSelectionActive();

        // The branch order sets precedence. A mouse hover inside the moves menu wins. A hover
        // outside the menu shows nothing, even if the controller also selects this tile.
        // Controller selection counts only while no move tile is under the mouse, so a hovered
        // tile and a controller-selected tile never both draw in the same frame.
        if (isMouseHovered && isInMovesMenu) {
            // Mouse hovering in moves submenu
            if (moveTemplate == null) {
                // Returning here keeps a null template away from renderTooltipAtPosition, whose
                // first statement would otherwise fail and be swallowed by its catch.
                return;
            }
            // The cursor coordinates become the tooltip origin as they are. Any offset or clamping
            // is left to CustomTooltipRenderer.
            renderTooltipAtPosition(context, mouseX, mouseY);
        } else if (isMouseHovered && !isInMovesMenu) {
            // Mouse hovering but not in moves submenu - don't show compact tooltip
            return;
        } else if (isControllerSelected && !CustomBattleController.isMouseHoveringAnyMoveTile()) {
            // Controller selected - render near the left edge (only if mouse isn't hovering)
            if (moveTemplate == null) {
                return;
            }

            // Only index 1 of the returned array is read, as the tile's y. Together with the
            // index, this comes from controller state rather than from this tile, and the guard
            // below skips drawing when either is missing (null array or negative index).
            int[] tilePos = CustomBattleController.getSelectedTilePosition();
            int tileIndex = CustomBattleController.getSelectedTileIndex();

            if (tilePos != null && tileIndex >= 0) {
                int tooltipX, tooltipY;

                // Indices 0 and 1 lift the tooltip 140 above the tile's y, and higher indices lift
                // it 150. Both use x = 8. For example, a tile at y = 200 with index 2 gives
                // tooltipY = 50. A tile at y = 120 with index 0 gives -20, which the clamp below
                // raises to 10.
                if (tileIndex <= 1) {
                    tooltipX = 8;
                    tooltipY = tilePos[1] - 140;
                } else {
                    tooltipX = 8;
                    tooltipY = tilePos[1] - 150;
                }

                // Keeps the tooltip's top at y 10 or lower on screen, so a tile near the top
                // cannot push it to a negative y.
                if (tooltipY < 10) {
                    tooltipY = 10;
                }

                renderTooltipAtPosition(context, tooltipX, tooltipY);
            }
        } else {
            // Neither hovering nor controller selected - don't show tooltip
            return;
        }
    }

    /**
     * Helper method to render tooltip at specified position
     */
    private void renderTooltipAtPosition(class_332 context, int tooltipX, int tooltipY) {
        // Catching Throwable around the whole build means any failure at any step drops this
        // frame's tooltip without letting the error escape into the tile's render call.
        try {

            // Build tooltip lines
            List<class_2561> tooltip = new ArrayList<>();
            // The type hue is read once. It colours the name line and is also handed to
            // renderMoveTooltip at the end.
            int typeColor = moveTemplate.getElementalType().getHue();

            // Move name with type color
            String moveName;
            try {
                // getDisplayName is looked up by reflection and its result turned into a string
                // through a reflective getString. A null result or any reflection failure falls
                // back to formatting the raw template name, so "icebeam" becomes "Ice Beam".
                Object displayNameComponent = moveTemplate.getClass().getMethod("getDisplayName").invoke(moveTemplate);
                if (displayNameComponent != null) {
                    moveName = displayNameComponent.getClass().getMethod("getString").invoke(displayNameComponent).toString();
                } else {
                    moveName = formatMoveName(moveTemplate.getName());
                }
            } catch (Exception e) {
                moveName = formatMoveName(moveTemplate.getName());
            }
            // The name is the first line and is always added before anything that can fail further
            // down. It is styled with the type hue through method_36139 and with
            // method_10982(true).
            tooltip.add(class_2561.method_43470(moveName)
                    .method_27694(style -> style.method_36139(typeColor).method_10982(true)));

            // Type | Category (gray, compact) - use display names, fallback to capitalize
            String typeName;
            try {
                // This uses the same reflective pattern as the name. If getDisplayName returns
                // null, the getString lookup throws, the catch is reached, and the fallback
                // capitalizes the raw type name, so "FIRE" becomes "Fire".
                Object typeDisplayName = moveTemplate.getElementalType().getClass().getMethod("getDisplayName").invoke(moveTemplate.getElementalType());
                typeName = typeDisplayName.getClass().getMethod("getString").invoke(typeDisplayName).toString();
            } catch (Exception e) {
                typeName = capitalize(moveTemplate.getElementalType().getName());
            }

            String category;
            try {
                // Same approach for the damage category: a display name if reachable, otherwise
                // the capitalized raw category name.
                Object categoryDisplayName = moveTemplate.getDamageCategory().getClass().getMethod("getDisplayName").invoke(moveTemplate.getDamageCategory());
                category = categoryDisplayName.getClass().getMethod("getString").invoke(categoryDisplayName).toString();
            } catch (Exception e) {
                category = capitalize(moveTemplate.getDamageCategory().getName());
            }

            // Type and category share one line joined by " | ", for example "Fire | Special",
            // styled with class_124.field_1080.
            tooltip.add(
                class_2561.method_43470(typeName + " | " + category)
                    .method_27692(class_124.field_1080)
            );

            // Description (if it exists)
            try {
                // Try to get description from moveTemplate
                Object descComponent = moveTemplate.getClass().getMethod("getDescription").invoke(moveTemplate);
                // The reflective result is cast to class_2561. If it is some other type, the cast
                // throws and the outer catch drops the description. The spacer line is added only
                // when the description text is non-empty, so no stray blank line appears without
                // one.
                if (descComponent != null) {
                    String description = ((class_2561) descComponent).getString();
                    if (description != null && !description.isEmpty()) {
                        // Wrap description into lines of ~35 characters
                        tooltip.add(class_2561.method_43473()); // Empty line for spacing

                        // Wrapping at 35 characters happens per word, so a single word longer than
                        // 35 still gets a line of its own rather than being split.
                        List<String> wrappedLines = wrapText(description, 35);
                        for (String line : wrappedLines) {
                            tooltip.add(class_2561.method_43470(line)
                                .method_27695(class_124.field_1068, class_124.field_1056));
                        }
                    }
                }
            } catch (Exception e) {
                    // Silently ignore - descriptions might not be available
            }

            // Check if this is a status move
            boolean isStatus = (moveTemplate.getDamageCategory() == DamageCategories.INSTANCE.getSTATUS());

            // Power and Accuracy
            double power = moveTemplate.getPower();
            // Power and accuracy are doubles but are cast to int for display, so a fraction such
            // as 92.5 shows as 92.
            double accuracy = moveTemplate.getAccuracy();

            // This spacer is always added, since at least the accuracy line follows.
            tooltip.add(class_2561.method_43473()); // Empty line for spacing

            // Power
            if (power > 0) {
                // Power above zero shows its value. Zero or less shows the "none" key, but only
                // for non-status moves, so a status move with no power gets no power line at all.
                tooltip.add(
                    class_2561.method_43469("move.battleinfo.power", (int) power)
                        .method_27692(class_124.field_1061)
                );
            } else if (!isStatus) {
                tooltip.add(
                    class_2561.method_43471("move.battleinfo.power.none")
                        .method_27692(class_124.field_1063)
                );
            }

            // Accuracy
            if (accuracy > 0) {
                // Unlike power, accuracy has no status exception: any value of zero or less shows
                // the "none" key for every category.
                tooltip.add(
                    class_2561.method_43469("move.battleinfo.accuracy", (int) accuracy)
                        .method_27692(class_124.field_1078)
                );
            } else {
                tooltip.add(
                    class_2561.method_43471("move.battleinfo.accuracy.none")
                        .method_27692(class_124.field_1063)
                );
            }

            // PP display
            try {
                // Access the move field from MoveTile via reflection
                BattleMoveSelection.MoveTile tile = (BattleMoveSelection.MoveTile) (Object) this;
                // At runtime the mixin's code runs as part of the tile, so the double cast through
                // Object yields the tile itself. getDeclaredField looks only at the tile's exact
                // runtime class. If the field "move" is not declared there, the exception is
                // caught and the PP line is left out, and setAccessible allows the read whatever
                // the field's access modifier.
                java.lang.reflect.Field moveField = tile.getClass().getDeclaredField("move");
                moveField.setAccessible(true);
                com.cobblemon.mod.common.battles.InBattleMove inBattleMove =
                    (com.cobblemon.mod.common.battles.InBattleMove) moveField.get(tile);

                if (inBattleMove != null) {
                    // Both values come from the in-battle move, so PP reflects current battle use
                    // rather than the template.
                    int pp = inBattleMove.getPp();
                    int maxPP = inBattleMove.getMaxpp();

                    // Color based on PP amount
                    class_124 ppColor;
                    if (pp == 0) {
                        ppColor = class_124.field_1061; // Red when 0 PP
                    } else if (pp <= maxPP / 4) {
                        ppColor = class_124.field_1065; // Gold when low PP (25% or less)
                    } else {
                        ppColor = class_124.field_1060; // Green when healthy PP
                    }

                    tooltip.add(
                        class_2561.method_43469("move.battleinfo.pp", pp, maxPP)
                            .method_27692(ppColor)
                    );
                }
            } catch (Exception e) {
                // Silently fail if we can't get PP
            }

            // Effect chance (if move has one)
            try {
                // Try multiple approaches to get effect chance
                double effectChance = 0;

                // Method 1: Try getEffectChance method
                try {
                    // The first of three sources for the effect chance, each tried only while the
                    // chance is still 0. A result that is not a Number is ignored, so the next
                    // source is tried.
                    java.lang.reflect.Method getEffectChanceMethod = moveTemplate.getClass().getMethod("getEffectChance");
                    Object result = getEffectChanceMethod.invoke(moveTemplate);
                    if (result instanceof Number) {
                        effectChance = ((Number) result).doubleValue();
                    }
                } catch (Exception e1) {
                    // Method not found
                }

                // Method 2: Try accessing effectChance field directly
                if (effectChance == 0) {
                    try {
                        // getDeclaredField sees only fields declared on the template's exact
                        // runtime class. A missing field or a failed read leaves the chance at 0.
                        java.lang.reflect.Field effectChanceField = moveTemplate.getClass().getDeclaredField("effectChance");
                        effectChanceField.setAccessible(true);
                        Object result = effectChanceField.get(moveTemplate);
                        if (result instanceof Number) {
                            effectChance = ((Number) result).doubleValue();
                        }
                    } catch (Exception e2) {
                        // Field not found
                    }
                }

                // Method 3: Fall back to a hardcoded list of known moves
                if (effectChance == 0) {
                    // The last source is the name-keyed table. Unknown names return 0, which hides
                    // the effect line entirely.
                    effectChance = getKnownEffectChance(moveTemplate.getName());
                }

                // The guessed description is appended after the effect text and already starts
                // with a space, so the two read as one phrase. An empty guess falls back to the
                // chance alone. Both forms are styled with class_124.field_1076.
                if (effectChance > 0) {
                    // Guess the effect description from the move's name
                    String effectDescription = getEffectDescriptionFromMove(moveTemplate);

                    if (effectDescription != null && !effectDescription.isEmpty()) {
                        tooltip.add(
                            class_2561.method_43469("move.battleinfo.effect", (int) effectChance)
                                .method_10852(class_2561.method_43470(effectDescription))
                                .method_27692(class_124.field_1076)
                        );
                    } else {
                        // Fallback to showing just the chance
                        tooltip.add(
                            class_2561.method_43469("move.battleinfo.effect", (int) effectChance)
                                .method_27692(class_124.field_1076)
                        );
                    }
                }
            } catch (Exception e) {
                // Silently fail if move doesn't have effect chance or can't access it
            }

            // Effectiveness against opponent
            var battle = CobblemonClient.INSTANCE.getBattle();
            // Effectiveness is skipped outside a battle and for status moves, so neither gets the
            // spacer line or a verdict.
            if (battle != null && !isStatus) {
                // Get opponent's Pokemon (side 2 for single battles)
                var side2 = battle.getSide2();
                // Only side 2's first actor and that actor's first active slot are rated. With
                // several opposing Pokémon, only that one is compared against the move.
                var actors = side2.getActors();
                if (!actors.isEmpty()) {
                    var firstActor = actors.get(0);

                    // Access active Pokemon via getActivePokemon() list
                    var activePokemonList = firstActor.getActivePokemon();
                    if (!activePokemonList.isEmpty()) {
                        var activeSlot = activePokemonList.get(0);
                        // A null battle Pokémon ends the section quietly, and no spacer is added.
                        ClientBattlePokemon battlePokemon = activeSlot.getBattlePokemon();

                        if (battlePokemon != null) {
                            // Use .create() to get read-only Pokemon object which has getSpecies()
                            com.cobblemon.mod.common.pokemon.Pokemon readOnlyPokemon = battlePokemon.getProperties().create();

                            // The species name is the key for every BattleMessageSubscriber lookup
                            // below, so it must match whatever that class stores.
                            String opponentName = readOnlyPokemon.getSpecies().getName();
                            ElementalType primaryType = readOnlyPokemon.getPrimaryType();
                            ElementalType secondaryType = readOnlyPokemon.getSecondaryType();

                            // Check for special transformations FIRST
                            float effectiveness;
                            // TypeChart's string-based calls take the move type in lower case. The
                            // mega and tera strings are passed as stored.
                            String moveTypeLower = moveTemplate.getElementalType().getName().toLowerCase();

                            // Priority 1: Terastallization (overrides everything)
                            String teraType = BattleMessageSubscriber.getTeraType(opponentName);
                            // The five sources are tried in order, and each later one is consulted
                            // only when every earlier lookup returned null or an empty value. A
                            // tera or transformed type is checked as the only type, and mega types
                            // replace the base pair.
                            if (teraType != null && !teraType.isEmpty()) {
                                // Use Tera type as single type
                                effectiveness = TypeChart.getEffectivenessAgainstTypes(moveTypeLower, teraType, null);
                            }
                            // Priority 2: Transformed type (replaces all types)
                            else {
                                String transformedType = BattleMessageSubscriber.getTransformedType(opponentName);
                                if (transformedType != null && !transformedType.isEmpty()) {
                                    effectiveness = TypeChart.getEffectivenessAgainstTypes(moveTypeLower, transformedType, null);
                                }
                                // Priority 3: Mega Evolution (uses the Mega form's types)
                                else {
                                    java.util.List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(opponentName);
                                    if (megaTypes != null && !megaTypes.isEmpty()) {
                                        // Use the Mega form's types
                                        String type1 = megaTypes.get(0);
                                        String type2 = megaTypes.size() > 1 ? megaTypes.get(1) : null;
                                        // A single-entry mega list passes null as the second type,
                                        // the same way the tera and transformed cases do.
                                        effectiveness = TypeChart.getEffectivenessAgainstTypes(moveTypeLower, type1, type2);
                                    }
                                    // Priority 4: Added type (stacks with existing types)
                                    else {
                                        String addedType = BattleMessageSubscriber.getAddedType(opponentName);
                                        // Here an added type stacks as a third factor instead of
                                        // replacing anything. A missing primary or secondary type
                                        // counts as 1.0. For example, factors 2.0, 1.0 and 0.5
                                        // multiply to 1.0, which shows as neutral.
                                        if (addedType != null && !addedType.isEmpty()) {
                                            // Check against actual types and the added type separately
                                            String actualType1 = primaryType != null ? primaryType.getName().toLowerCase() : null;
                                            String actualType2 = secondaryType != null ? secondaryType.getName().toLowerCase() : null;

                                            // Multiply effectiveness against each type found
                                            float eff1 = actualType1 != null ? TypeChart.getEffectivenessAgainstTypes(moveTypeLower, actualType1, null) : 1.0f;
                                            float eff2 = actualType2 != null ? TypeChart.getEffectivenessAgainstTypes(moveTypeLower, actualType2, null) : 1.0f;
                                            float eff3 = TypeChart.getEffectivenessAgainstTypes(moveTypeLower, addedType, null);
                                            effectiveness = eff1 * eff2 * eff3;
                                        }
                                        // Priority 5: No special transformation - use actual types
                                        else {
                                            // With no recorded change, the template and the
                                            // ElementalType objects go to TypeChart directly,
                                            // instead of lower-cased names.
                                            effectiveness = TypeChart.getEffectiveness(moveTemplate, primaryType, secondaryType);
                                        }
                                    }
                                }
                            }

                            // Reached on every effectiveness path, so the verdict line is always
                            // preceded by a blank line.
                            tooltip.add(class_2561.method_43473()); // Empty line for spacing

                            // Display effectiveness message
                            if (effectiveness == 0.0f) {
                                // Verdicts use exact comparisons. Exactly 0 is immune, below 1 is
                                // not effective, and exactly 1 is neutral with a bullet prefix.
                                // Anything above 1 is super effective, and exactly 4.0 takes
                                // class_124.field_1065 instead of field_1060, so 2.0 and 8.0 share
                                // a colour.
                                tooltip.add(
                                    class_2561.method_43471("move.battleinfo.immune")
                                        .method_27695(class_124.field_1063, class_124.field_1067) // Dark gray + Bold
                                );
                            } else if (effectiveness < 1.0f) {
                                tooltip.add(
                                    class_2561.method_43471("move.battleinfo.not_effective")
                                        .method_27692(class_124.field_1080) // Gray
                                );
                            } else if (effectiveness == 1.0f) {
                                tooltip.add(
                                    class_2561.method_43470("• ")
                                        .method_10852(class_2561.method_43471("move.battleinfo.normal_effective"))
                                        .method_27692(class_124.field_1080) // Gray
                                );
                            } else {
                                // Super effective - color based on magnitude
                                tooltip.add(
                                    class_2561.method_43471("move.battleinfo.super_effective")
                                        .method_27695(
                                            effectiveness == 4.0f ? class_124.field_1065 : class_124.field_1060, // Gold for 4x, Green otherwise
                                            class_124.field_1067 // Bold
                                        )
                                );
                            }
                        }
                    }
                }
            }

            // Render the tooltip at the position passed in from onRender
            if (!tooltip.isEmpty()) {
                // The type hue is passed along with the lines and the chosen coordinates. How they
                // are laid out is left to CustomTooltipRenderer.
                CustomTooltipRenderer.renderMoveTooltip(context, tooltip, tooltipX, tooltipY, typeColor);
            }

        } catch (Throwable t) {
                // Silently fail if we can't create tooltip
        }
    }

    /**
     * Guesses the effect description from keywords in the move's name
     */
    private String getEffectDescriptionFromMove(com.cobblemon.mod.common.api.moves.MoveTemplate move) {
        // Checks run in a fixed order against the lower-cased name, and the first group containing
        // a matching substring wins. For example, "thunderpunch" gives " Paralyze" and
        // "sludgebomb" gives " Poison". Each result starts with a space so it can be appended
        // directly to the effect line, and an empty string means no guess.
        String moveName = move.getName().toLowerCase();

        // Match common patterns
        if (moveName.contains("thunder") || moveName.contains("spark") || moveName.contains("bolt") ||
            moveName.contains("zap") || moveName.contains("shock") || moveName.contains("nuzzle")) {
            return " Paralyze";
        }
        if (moveName.contains("fire") || moveName.contains("flame") || moveName.contains("burn") ||
            moveName.contains("ember") || moveName.contains("blaze") || moveName.contains("scald") ||
            moveName.contains("lava") || moveName.contains("inferno") || moveName.contains("heat")) {
            return " Burn";
        }
        if (moveName.contains("ice") || moveName.contains("freeze") || moveName.contains("blizzard") ||
            moveName.contains("frost") || moveName.contains("cold")) {
            return " Freeze";
        }
        if (moveName.contains("poison") || moveName.contains("toxic") || moveName.contains("sludge") ||
            moveName.contains("venom") || moveName.contains("smog")) {
            return " Poison";
        }
        if (moveName.contains("sleep") || moveName.contains("hypnosis") || moveName.contains("yawn") ||
            moveName.contains("spore") || moveName.contains("sing") || moveName.contains("rest")) {
            return " Sleep";
        }
        if (moveName.contains("confuse") || moveName.contains("confusion") || moveName.contains("dizzy")) {
            return " Confuse";
        }
        if (moveName.contains("flinch") || moveName.contains("bite") || moveName.contains("headbutt") ||
            moveName.contains("stomp") || moveName.contains("rockslide") || moveName.contains("ironhead")) {
            return " Flinch";
        }
        if (moveName.contains("growl") || moveName.contains("leer") || moveName.contains("charm")) {
            return " Stat ↓";
        }
        if (moveName.contains("swords") || moveName.contains("dragondance") || moveName.contains("nastyplot")) {
            return " Stat ↑";
        }

        return ""; // No specific effect found
    }

    /**
     * Fallback method to get effect chances for known moves
     * This handles moves where we can't access the effect chance through normal means
     */
    private double getKnownEffectChance(String moveName) {
        // Names are normalized by lower-casing and removing underscores, spaces and hyphens, so
        // "Will-O-Wisp", "will_o_wisp" and "willowisp" all match "willowisp". Values are
        // percentages, and the first equal name returns.
        String lowerName = moveName.toLowerCase().replace("_", "").replace(" ", "").replace("-", "");

        // Effect chances of common moves
        // This is a fallback since we can't access the effectChance field directly
        if (lowerName.equals("willowisp")) return 100.0;
        if (lowerName.equals("thunderwave")) return 100.0;
        if (lowerName.equals("toxic")) return 100.0;
        if (lowerName.equals("poisonpowder")) return 100.0;
        if (lowerName.equals("sleeppowder")) return 100.0;
        if (lowerName.equals("spore")) return 100.0;
        if (lowerName.equals("hypnosis")) return 100.0;
        if (lowerName.equals("sing")) return 100.0;
        if (lowerName.equals("grasswhistle")) return 100.0;
        if (lowerName.equals("lovelykiss")) return 100.0;
        if (lowerName.equals("darkvoid")) return 100.0;
        if (lowerName.equals("yawn")) return 100.0;

        // High damage moves with paralysis/burn/etc
        if (lowerName.equals("flamethrower")) return 10.0;
        if (lowerName.equals("fireblast")) return 10.0;
        if (lowerName.equals("lavaplume")) return 30.0;
        if (lowerName.equals("scald")) return 30.0;
        if (lowerName.equals("icebeam")) return 10.0;
        if (lowerName.equals("blizzard")) return 10.0;
        if (lowerName.equals("thunderbolt")) return 10.0;
        if (lowerName.equals("thunder")) return 30.0;
        if (lowerName.equals("discharge")) return 30.0;
        if (lowerName.equals("sludgebomb")) return 30.0;
        if (lowerName.equals("poisonjab")) return 30.0;
        if (lowerName.equals("gunkshot")) return 30.0;
        if (lowerName.equals("airslash")) return 30.0;
        if (lowerName.equals("ironhead")) return 30.0;
        if (lowerName.equals("zenheadbutt")) return 20.0;
        if (lowerName.equals("darkpulse")) return 20.0;
        if (lowerName.equals("waterfall")) return 20.0;
        if (lowerName.equals("rockslide")) return 30.0;
        if (lowerName.equals("triattack")) return 20.0;
        if (lowerName.equals("psychic")) return 10.0;
        if (lowerName.equals("energyball")) return 10.0;
        if (lowerName.equals("shadowball")) return 20.0;
        if (lowerName.equals("focusblast")) return 10.0;
        if (lowerName.equals("earthpower")) return 10.0;
        if (lowerName.equals("flashcannon")) return 10.0;

        // Special moves with their effect chances
        if (lowerName.equals("flareblitz")) return 10.0;
        if (lowerName.equals("sacredfire")) return 50.0;
        if (lowerName.equals("blueflare")) return 20.0;
        if (lowerName.equals("freezedry")) return 10.0;
        if (lowerName.equals("ancientpower")) return 10.0;
        if (lowerName.equals("silverwind")) return 10.0;
        if (lowerName.equals("ominouswind")) return 10.0;

        // Other moves with their effect chances
        if (lowerName.equals("ember")) return 10.0;
        if (lowerName.equals("firepunch")) return 10.0;
        // An explicit 0.0 entry behaves the same as an unknown name, because the caller shows an
        // effect only when the chance is above 0.
        if (lowerName.equals("flameburst")) return 0.0;
        if (lowerName.equals("heatwave")) return 10.0;
        if (lowerName.equals("inferno")) return 100.0;
        if (lowerName.equals("firespin")) return 0.0;
        if (lowerName.equals("icepunch")) return 10.0;
        if (lowerName.equals("iceshard")) return 0.0;
        if (lowerName.equals("aurorabeam")) return 10.0;
        if (lowerName.equals("thunderpunch")) return 10.0;
        if (lowerName.equals("spark")) return 30.0;
        if (lowerName.equals("voltswitch")) return 0.0;
        if (lowerName.equals("thundershock")) return 10.0;
        if (lowerName.equals("nuzzle")) return 100.0;
        if (lowerName.equals("bodyslam")) return 30.0;
        if (lowerName.equals("lick")) return 30.0;
        if (lowerName.equals("bounce")) return 30.0;
        if (lowerName.equals("forcepalm")) return 30.0;
        if (lowerName.equals("bite")) return 30.0;
        if (lowerName.equals("crunch")) return 20.0;
        if (lowerName.equals("headbutt")) return 30.0;
        if (lowerName.equals("stomp")) return 30.0;
        if (lowerName.equals("snore")) return 30.0;
        if (lowerName.equals("extrasensory")) return 10.0;
        if (lowerName.equals("astonish")) return 30.0;
        if (lowerName.equals("fakeout")) return 100.0;
        if (lowerName.equals("twister")) return 20.0;
        if (lowerName.equals("skyattack")) return 30.0;
        if (lowerName.equals("dragonrush")) return 20.0;
        if (lowerName.equals("irontail")) return 30.0;
        if (lowerName.equals("rocksmash")) return 50.0;
        if (lowerName.equals("crushclaw")) return 50.0;
        if (lowerName.equals("razorshell")) return 50.0;
        if (lowerName.equals("needlearm")) return 30.0;
        if (lowerName.equals("twineedle")) return 20.0;
        if (lowerName.equals("crosspoison")) return 10.0;
        if (lowerName.equals("poisonsting")) return 30.0;
        if (lowerName.equals("sludge")) return 30.0;
        if (lowerName.equals("smog")) return 40.0;
        if (lowerName.equals("acid")) return 10.0;
        if (lowerName.equals("mudslap")) return 100.0;
        if (lowerName.equals("octazooka")) return 50.0;
        if (lowerName.equals("mirrorshot")) return 30.0;
        if (lowerName.equals("muddywater")) return 30.0;
        if (lowerName.equals("confusion")) return 10.0;

        // Moves that append effects to hit
        if (lowerName.equals("firelash")) return 100.0;
        // Entries are checked one by one in order, so a name appearing twice would return its
        // first value.
        if (lowerName.equals("chargebeam")) return 70.0;

        // A 0 result is also how the caller recognizes that all three sources came up empty.
        return 0.0; // Default: no effect or unknown
    }

    /**
     * Helper method to wrap text into lines of max characters
     */
    private List<String> wrapText(String text, int maxCharsPerLine) {
        // Words come from splitting on single spaces, so runs of spaces add empty words that
        // contribute only a separator space.
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            // The running line holds a trailing space after each word, and the "+ 1" counts the
            // space that would follow this word. With max 10 and "aaaa bbbb cccc": "aaaa " (5)
            // plus 4 plus 1 is 10, which is not above 10, so "bbbb" joins the line. Then 10 plus 4
            // plus 1 is 15, so "aaaa bbbb" is flushed and "cccc" starts a new line. Requiring a
            // non-empty line means an over-long first word is never flushed as an empty line.
            if (currentLine.length() + word.length() + 1 > maxCharsPerLine && currentLine.length() > 0) {
                lines.add(currentLine.toString().trim());
                currentLine = new StringBuilder();
            }
            // Appending the space after every word keeps the length check consistent. trim()
            // removes the trailing space on flush.
            currentLine.append(word).append(" ");
        }

        // Flushes the last partial line, which the loop never emits itself.
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString().trim());
        }

        return lines;
    }

    /**
     * Format move names that are stored as lowercase (like "drainpunch" -> "Drain Punch")
     * using a word dictionary
     */
    private String formatMoveName(String name) {
        // Null or empty names come back unchanged, so the caller gets back exactly what it passed
        // in.
        if (name == null || name.isEmpty()) {
            return name;
        }

        // If it already has spaces, just capitalize each word
        if (name.contains(" ")) {
            // Names that already contain spaces skip all splitting, and each word is capitalized
            // with the rest lower-cased, so "ICE beam" becomes "Ice Beam".
            return capitalizeWords(name);
        }

        // Handle snake_case (underscores)
        if (name.contains("_")) {
            // Snake case turns underscores into spaces first, so "ice_beam" becomes "Ice Beam".
            return capitalizeWords(name.replace("_", " "));
        }

        // Handle camelCase
        String result = name.replaceAll("([a-z])([A-Z])", "$1 $2");
        // The regex puts a space at every lower-to-upper case boundary, so "iceBeam" becomes "ice
        // Beam" and then "Ice Beam". A name with no such boundary falls through to dictionary
        // splitting.
        if (result.contains(" ")) {
            return capitalizeWords(result);
        }

        // Convert to lowercase for processing
        String lowerName = name.toLowerCase();

        // Single-word move names that must not be split
        String[] completeNames = {
                "ingrain", "agility", "amnesia", "attract", "barrier", "bide", "blizzard",
                "disable", "embargo", "encore", "endure", "entrainment", "explosion",
                "facade", "fissure", "flatter", "foresight", "frustration", "growl",
                "guillotine", "harden", "hypnosis", "imprison", "incinerate", "inferno",
                "magnitude", "meditate", "memento", "metronome", "mimic", "minimize",
                "moonlight", "nightmare", "outrage", "overheat", "payback", "protect",
                "psych", "psychic", "pursuit", "quiver", "rage", "recover", "recycle",
                "reflect", "refresh", "rest", "retaliate", "return", "revenge", "roar",
                "safeguard", "screech", "selfdestruct", "sharpen", "sketch", "snore",
                "splash", "spore", "stockpile", "stomp", "strength", "struggle",
                "substitute", "swagger", "swallow", "switcheroo", "synthesis", "tackle",
                "tailwind", "taunt", "teleport", "thrash", "tickle", "torment", "toxic",
                "transform", "uproar", "venoshock", "whirlpool", "withdraw", "yawn"
        };

        // Check if the entire name matches a single-word move
        for (String move : completeNames) {
            // A full-name match returns before splitting. That keeps names such as "selfdestruct"
            // as the single word "Selfdestruct" instead of cutting them into dictionary pieces.
            if (lowerName.equals(move)) {
                return capitalize(move);
            }
        }

        // Word dictionary for splitting
        String[] words = {
                "chip", "away", "leer", "tackle", "scratch", "pound", "slam", "stomp", "kick", "punch",
                "slap", "strike", "smash", "crush", "bash", "whack", "swipe", "slash", "cut", "chop",
                "hack", "rend", "tear", "rip", "bite", "crunch", "chomp", "gnaw", "fang", "claw",
                "horn", "tusk", "peck", "drill", "stab", "pierce", "thrust", "lunge", "charge", "rush",
                "dash", "quick", "swift", "rapid", "speed", "agility", "haste", "throw", "fling", "toss",
                "hurl", "launch", "shoot", "fire", "blast", "gun", "beam", "ray", "pulse", "wave",
                "burst", "explosion", "boom", "bang", "spin", "roll", "tumble", "flip", "twist", "whirl",
                "twirl", "gyro", "jump", "leap", "hop", "bounce", "spring", "vault", "soar", "fly",
                "dive", "plunge", "drop", "fall", "crash", "land", "wrap", "bind", "squeeze", "constrict",
                "coil", "trap", "snare", "grab", "hold", "grip", "seize", "catch", "snatch", "steal",
                "thief", "block", "guard", "shield", "protect", "defend", "barrier", "wall", "dodge", "evade",
                "avoid", "escape", "flee", "run", "retreat", "vine", "whip", "razor", "leaf", "petal",
                "seed", "spore", "powder", "grass", "plant", "flower", "bloom", "blossom", "garden", "forest",
                "jungle", "water", "aqua", "hydro", "surf", "splash", "bubble", "foam", "rain", "drizzle",
                "storm", "flood", "torrent", "cascade", "waterfall", "flame", "blaze", "scorch", "sear", "ember",
                "inferno", "heat", "warm", "hot", "lava", "magma", "volcano", "eruption", "ice", "freeze",
                "frost", "cold", "chill", "snow", "hail", "blizzard", "icicle", "glacier", "arctic", "polar",
                "winter", "frozen", "electric", "thunder", "lightning", "bolt", "shock", "spark", "zap", "volt",
                "static", "magnetic", "electro", "plasma", "current", "ground", "earth", "rock", "stone", "boulder",
                "pebble", "sand", "mud", "dirt", "soil", "quake", "tremor", "fissure", "earthquake", "psychic",
                "psych", "mind", "mental", "brain", "telekinesis", "telepathy", "confusion", "hypnosis", "dream", "sleep",
                "rest", "wake", "nightmare", "ghost", "shadow", "shade", "spirit", "soul", "haunt", "curse",
                "hex", "dark", "night", "black", "evil", "wicked", "sinister", "foul", "nasty", "dragon",
                "draconic", "draco", "rage", "rampage", "outrage", "fury", "fairy", "charm", "cute", "sweet",
                "lovely", "beauty", "grace", "elegant", "steel", "iron", "metal", "chrome", "silver", "gold",
                "bronze", "copper", "poison", "toxic", "venom", "acid", "sludge", "smog", "gas", "fume",
                "bug", "insect", "beetle", "spider", "web", "string", "silk", "cocoon", "flying", "air",
                "wind", "gust", "breeze", "tornado", "hurricane", "cyclone", "fighting", "combat", "battle", "martial",
                "karate", "judo", "normal", "basic", "simple", "plain", "regular", "standard", "common", "attack",
                "defense", "special", "accuracy", "evasion", "power", "force", "strength", "might", "energy", "aura",
                "chi", "ki", "boost", "raise", "increase", "enhance", "buff", "up", "rise", "grow",
                "lower", "reduce", "decrease", "weaken", "debuff", "down", "heal", "recover", "restore", "cure",
                "remedy", "medicine", "potion", "damage", "hurt", "harm", "pain", "wound", "injure", "destroy",
                "demolish", "status", "condition", "effect", "state", "mode", "form", "change", "paralyze", "confuse",
                "attract", "super", "hyper", "ultra", "mega", "giga", "tera", "max", "extreme", "double",
                "triple", "multi", "twin", "dual", "combo", "chain", "link", "cross", "plus", "minus",
                "zero", "one", "two", "three", "four", "five", "first", "second", "third", "last",
                "final", "ultimate", "supreme", "solar", "lunar", "sun", "moon", "star", "cosmic", "space",
                "galaxy", "light", "bright", "shine", "glow", "flash", "gleam", "sparkle", "glitter", "head",
                "body", "tail", "arm", "leg", "wing", "fin", "tentacle", "eye", "ear", "nose",
                "mouth", "tongue", "tooth", "teeth", "jaw", "roar", "growl", "howl", "screech", "scream",
                "cry", "yell", "shout", "sing", "song", "melody", "tune", "music", "sound", "noise",
                "echo", "dance", "sway", "groove", "rhythm", "beat", "tempo", "move", "motion", "ball",
                "bomb", "canon", "cannon", "shot", "arrow", "spear", "sword", "axe", "hammer", "mallet",
                "club", "staff", "wand", "rod", "stick", "tail", "wing", "claw", "fang", "bite",
                "sting", "horn", "tusk", "flare", "nova", "comet", "meteor", "asteroid", "orbit", "void",
                "scald", "steam", "mist", "fog", "haze", "cloud", "sky", "heaven", "hell", "abyss",
                "void", "null", "empty", "full", "half", "part", "whole", "complete", "total", "partial",
                "minor", "major", "critical", "secret", "hidden", "stealth", "sneak", "ambush", "surprise", "trap",
                "toxic", "spit", "spray", "jet", "stream", "geyser", "fountain", "needle", "spine", "thorn",
                "barb", "spike", "point", "edge", "blade", "reversal", "revenge", "payback", "return", "retaliate",
                "counter", "bulk", "mass", "weight", "heavy", "light", "feather", "float", "sink", "anchor",
                "lock", "key", "door", "gate", "portal", "warp", "teleport", "psycho", "mind", "will",
                "spirit", "heart", "core", "center", "focus", "aurora", "veil", "screen", "reflect", "safeguard",
                "wish", "trick", "room", "tailwind", "weather", "terrain", "zone", "field", "arena", "court",
                "sword", "shield", "armor", "shell", "protect", "detect", "endure", "follow", "pursuit", "chase",
                "hunt", "track", "search", "find", "seek", "sucker", "fake", "feint", "bait", "lure",
                "decoy", "taunt", "encore", "disable", "imprison", "spite", "grudge", "destiny", "bond", "perish",
                "assist", "copy", "mimic", "sketch", "metronome", "transform", "ditto", "baton", "pass", "relay",
                "switch", "pivot", "uturn", "volt", "close", "mach", "bullet", "vacuum", "extreme", "priority",
                "aqua", "jet", "accel", "rock", "detect", "mat", "block", "wide", "breaking", "swipe",
                "surging", "strikes", "make", "it", "rain", "stomping", "tantrum", "plot", "smack"
        };


        // Split into known words (greedy, longest match at each position)
        StringBuilder resultBuilder = new StringBuilder();
        // This is a greedy scan. At each position the longest dictionary word starting there is
        // taken, and on equal length the word listed first stays, so duplicate entries make no
        // difference. For example, "icebeam" matches "ice" at 0 and "beam" at 3, giving "Ice
        // Beam". A position with no match emits one character and advances by one.
        int i = 0;

        while (i < lowerName.length()) {
            String bestMatch = null;
            int bestLength = 0;

            // Try to match any word at current position
            for (String word : words) {
                // Check if this word matches at position i (greedy - prefer longer words)
                if (lowerName.startsWith(word, i) && word.length() > bestLength) {
                    bestMatch = word;
                    bestLength = word.length();
                }
            }

            // Each matched word is capitalized and separated by a space from whatever came before,
            // including loose characters.
            if (bestMatch != null) {
                // Found a word, add it with space before (except for first word)
                if (resultBuilder.length() > 0) {
                    resultBuilder.append(" ");
                }
                resultBuilder.append(capitalize(bestMatch));
                i += bestLength; // Skip past the word we found
            } else {
                // No word found at this position, add character as-is with proper capitalization
                char c = lowerName.charAt(i);
                // An unmatched character is upper-cased only at the start or right after a space,
                // so runs of unmatched letters stay together as one word. For example, "xbeam"
                // becomes "X Beam".
                if (resultBuilder.length() == 0) {
                    // First character - capitalize
                    resultBuilder.append(Character.toUpperCase(c));
                } else if (resultBuilder.charAt(resultBuilder.length() - 1) == ' ') {
                    // After a space - capitalize
                    resultBuilder.append(Character.toUpperCase(c));
                } else {
                    // Middle of word - keep lowercase
                    resultBuilder.append(c);
                }
                i++;
            }
        }

        // Any characters between matches keep their place in order, so the output contains every
        // input letter.
        return resultBuilder.toString();
    }

    /**
     * Capitalize each word in a space-separated string
     */
    private String capitalizeWords(String str) {
        // Splitting on single spaces keeps empty pieces, and capitalize returns them unchanged, so
        // double spaces survive: "ice  beam" becomes "Ice  Beam".
        String[] words = str.split(" ");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) result.append(" ");
            result.append(capitalize(words[i]));
        }
        return result.toString();
    }

    /**
     * Capitalize first letter of a word
     */
    private String capitalize(String str) {
        // Null or empty input is returned as is. Otherwise the first character is upper-cased and
        // the rest lower-cased, so "tHUNDER" becomes "Thunder".
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
    }
}
