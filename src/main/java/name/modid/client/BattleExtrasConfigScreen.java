/*
 * Builds a settings screen of on/off toggles, one for each boolean field of the object returned by
 * BattleExtrasConfig.get(), laid out in a scrolling list between a 32-pixel header and a 32-pixel
 * footer. Each row pairs a name key and a tooltip key with a getter lambda and a setter lambda
 * over that object. A row's button is created on its first render and flips the value on each
 * click. Mouse input goes to the list before the screen's own handling. Both the Done button and
 * method_25419 call BattleExtrasConfig.save() and then hand control back to the parent given to
 * the constructor, so edits stay only in the config object until one of them runs.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class BattleExtrasConfigScreen extends class_437 {
    
    /**
     * Kept so that Done and method_25419 can return to it through method_1507.
     */
    private final class_437 parent;
    /**
     * Assigned in method_25426; the render and mouse overrides below rely on that having run
     * first.
     */
    private OptionsList optionsList;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Row pitch of the list; with BUTTON_HEIGHT of 20 this leaves 5 pixels between toggle buttons.
     */
    private static final int ITEM_HEIGHT = 25;
    /**
     * Rows are confined between HEADER_HEIGHT from the top and FOOTER_HEIGHT from the bottom. This
     * leaves the top band for the title drawn at y 10 and the bottom band for the Done button.
     */
    private static final int HEADER_HEIGHT = 32;
    private static final int FOOTER_HEIGHT = 32;
    
    public BattleExtrasConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.cobblemon-battle-extras.title"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Create options list
        optionsList = new OptionsList(this.field_22787, this.field_22789, this.field_22790, HEADER_HEIGHT, this.field_22790 - FOOTER_HEIGHT, ITEM_HEIGHT);
        
        // Every getter and setter lambda below captures this one object, so a click changes its
        // field at once; nothing is saved until Done or method_25419 runs.
        var config = BattleExtrasConfig.get();
        
        // Add all config options
        optionsList.addOption("config.cobblemon-battle-extras.type_icons",
            "config.cobblemon-battle-extras.type_icons.tooltip",
            () -> config.enableTypeIcons,
            val -> config.enableTypeIcons = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.stat_stages",
            "config.cobblemon-battle-extras.stat_stages.tooltip",
            () -> config.enableStatStages,
            val -> config.enableStatStages = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.ability_popups",
            "config.cobblemon-battle-extras.ability_popups.tooltip",
            () -> config.enableAbilityPopups,
            val -> config.enableAbilityPopups = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.weather_terrain",
            "config.cobblemon-battle-extras.weather_terrain.tooltip",
            () -> config.enableWeatherTerrain,
            val -> config.enableWeatherTerrain = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.entry_hazards",
            "config.cobblemon-battle-extras.entry_hazards.tooltip",
            () -> config.enableEntryHazards,
            val -> config.enableEntryHazards = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.screens_display",
            "config.cobblemon-battle-extras.screens_display.tooltip",
            () -> config.enableScreensDisplay,
            val -> config.enableScreensDisplay = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.volatile_status_icons",
            "config.cobblemon-battle-extras.volatile_status_icons.tooltip",
            () -> config.enableVolatileStatusIcons,
            val -> config.enableVolatileStatusIcons = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.move_tooltips",
            "config.cobblemon-battle-extras.move_tooltips.tooltip",
            () -> config.enableMoveTooltips,
            val -> config.enableMoveTooltips = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.switch_tooltips",
            "config.cobblemon-battle-extras.switch_tooltips.tooltip",
            () -> config.enableSwitchTooltips,
            val -> config.enableSwitchTooltips = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.battle_nameplates",
            "config.cobblemon-battle-extras.battle_nameplates.tooltip",
            () -> config.enableBattleNameplates,
            val -> config.enableBattleNameplates = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.controller_navigation",
            "config.cobblemon-battle-extras.controller_navigation.tooltip",
            () -> config.enableControllerNavigation,
            val -> config.enableControllerNavigation = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.pc_navigation",
            "config.cobblemon-battle-extras.pc_navigation.tooltip",
            () -> config.enablePCNavigation,
            val -> config.enablePCNavigation = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.auto_expand_log",
            "config.cobblemon-battle-extras.auto_expand_log.tooltip",
            () -> config.enableAutoExpandLog,
            val -> config.enableAutoExpandLog = val);
        
        optionsList.addOption("config.cobblemon-battle-extras.instant_npc_forfeit",
            "config.cobblemon-battle-extras.instant_npc_forfeit.tooltip",
            () -> config.enableInstantNPCForfeit,
            val -> config.enableInstantNPCForfeit = val);

        optionsList.addOption("config.cobblemon-battle-extras.battle_log_chat",
            "config.cobblemon-battle-extras.battle_log_chat.tooltip",
            () -> config.enableBattleLogChatMessages,
            val -> config.enableBattleLogChatMessages = val);

        optionsList.addOption("config.cobblemon-battle-extras.instant_wild_run",
            "config.cobblemon-battle-extras.instant_wild_run.tooltip",
            () -> config.enableInstantWildRun,
            val -> config.enableInstantWildRun = val);

        optionsList.addOption("config.cobblemon-battle-extras.turn_counter",
            "config.cobblemon-battle-extras.turn_counter.tooltip",
            () -> config.enableTurnCounter,
            val -> config.enableTurnCounter = val);

        // Rows appear in the order of these addOption calls. A new setting needs its boolean field
        // plus a name key and a tooltip key passed here.
        optionsList.addOption("config.cobblemon-battle-extras.pokemon_count",
            "config.cobblemon-battle-extras.pokemon_count.tooltip",
            () -> config.enablePokemonCount,
            val -> config.enablePokemonCount = val);

        // Registers the finished list as a child, though the overrides below still render it and
        // feed it mouse events themselves. The Done button added next is 200 wide at x = width/2 -
        // 100, so it is centred. It sits at height - 27 and ends 7 pixels above the bottom, inside
        // the 32-pixel footer.
        this.method_25429(optionsList);

        // Add Done button at bottom
        this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> {
            // Same save-then-return sequence as method_25419, so Done and the other way of leaving
            // behave alike.
            BattleExtrasConfig.save();
            this.field_22787.method_1507(this.parent);
        })
            .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 27, 200, BUTTON_HEIGHT)
            .method_46431());
    }
    
    /**
     * Replaces the inherited background with one fill over the whole screen in ARGB 0xD0101010, a
     * mostly opaque near-black.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Simple dark background instead of the vanilla one
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0101010);
    }
    
    /**
     * Draw order matters: the inherited pass first, then the list, then the title centred at y 10.
     * The tooltip is drawn last so it lies over everything else.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Render options list
        optionsList.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Render title
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
        
        // Render tooltips for hovered buttons
        optionsList.renderTooltip(graphics, this.field_22793, mouseX, mouseY);
    }
    
    /**
     * Each mouse handler below offers the event to the list first and falls back to the inherited
     * handling only when the list returns false.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (optionsList.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (optionsList.method_25406(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (optionsList.method_25403(mouseX, mouseY, button, deltaX, deltaY)) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }
    
    /**
     * Scroll amounts, horizontal and vertical, reach the list unchanged under the same list-first
     * rule.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (optionsList.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
    
    /**
     * Mirrors the Done button: saves first, then restores the parent, so leaving this way keeps
     * changes too.
     */
    @Override
    public void method_25419() {
        BattleExtrasConfig.save();
        this.field_22787.method_1507(this.parent);
    }
    
    /**
     * Takes nothing and returns a primitive boolean; each row uses one to read its flag.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    interface BooleanSupplier {
        boolean get();
    }
    
    /**
     * Receives a row's new primitive boolean when its button is clicked.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    interface BooleanConsumer {
        void accept(boolean value);
    }
    
    /**
     * Scrolling list of toggle rows. It keeps its own entries list alongside the inherited one so
     * that renderTooltip can scan the rows in insertion order.
     */
    @Environment(EnvType.CLIENT)
    private class OptionsList extends class_4265<OptionsList.OptionEntry> {
        private final List<OptionEntry> entries = new ArrayList<>();
        
        /**
         * Only bottom - top is passed on as the list's height. For a 240-pixel screen, top 32 and
         * bottom 208 give a 176-pixel list starting at y 32.
         */
        public OptionsList(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
            super(client, width, bottom - top, top, itemHeight);
        }
        
        /**
         * Adds the row both to entries and to the inherited list, so the two keep the same order.
         * Name and tooltip are translation keys, not display text.
         */
        public void addOption(String name, String tooltip, 
                            BooleanSupplier getter, BooleanConsumer setter) {
            OptionEntry entry = new OptionEntry(name, tooltip, getter, setter);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * Row width is capped at 310 and kept 40 narrower than the list: a list 854 wide gives
         * 310, and one 300 wide gives 260.
         */
        @Override
        public int method_25322() {
            return Math.min(310, this.field_22758 - 40);
        }
        
        /**
         * X position four pixels past the right edge of a method_25322-wide row centred in the
         * list. For width 854 that is 427 + 155 + 4 = 586.
         */
        @Override
        protected int method_25329() {
            return this.field_22758 / 2 + (this.method_25322() / 2) + 4;
        }
        
        /**
         * Draws the translated tooltip of the first row whose button reports method_49606 true.
         * Rows not yet rendered have no button and are skipped, and the break limits it to one
         * tooltip per frame.
         */
        public void renderTooltip(class_332 graphics, class_327 textRenderer, int mouseX, int mouseY) {
            for (OptionEntry entry : entries) {
                if (entry.button != null && entry.button.method_49606()) {
                    graphics.method_51438(textRenderer, class_2561.method_43471(entry.tooltip), mouseX, mouseY);
                    break;
                }
            }
        }
        
        @Override
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }

        /**
         * One toggle row. Its button is built lazily on first render, because only then are the
         * row's left, top and width supplied.
         */
        @Environment(EnvType.CLIENT)
        private class OptionEntry extends class_4265.class_4266<OptionEntry> {
            private final String name;
            private final String tooltip;
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            /**
             * Null until the first method_25343 call; every method of this row checks for that.
             */
            private class_4185 button;
            
            public OptionEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
                this.name = name;
                this.tooltip = tooltip;
                this.getter = getter;
                this.setter = setter;
            }
            
            /**
             * Rebuilds the label from the current getter value on each call: the translated name,
             * then ": ", then the on or off text. The label therefore follows the stored flag.
             */
            private class_2561 getButtonText() {
                boolean enabled = getter.get();
                class_2561 status = enabled ? 
                    class_2561.method_43471("config.cobblemon-battle-extras.option.on") :
                    class_2561.method_43471("config.cobblemon-battle-extras.option.off");
                return class_2561.method_43471(name).method_27693(": ").method_10852(status);
            }
            
            /**
             * Called with the row's current position. The first call builds the button with height
             * BUTTON_HEIGHT.
             */
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, 
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                if (button == null) {
                    button = class_4185.method_46430(getButtonText(), btn -> {
                        // Inverts whatever the getter returns now rather than a cached value, so
                        // the label and the stored flag cannot drift apart.
                        boolean newValue = !getter.get();
                        setter.accept(newValue);
                        // Relabels after the setter has run, so the text shows the new value.
                        btn.method_25355(getButtonText());
                    }).method_46434(left, top, width, BUTTON_HEIGHT).method_46431();
                } else {
                    // Row coordinates change as the list scrolls, so the existing button is moved
                    // and resized instead of rebuilt.
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                }
                
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            /**
             * This and method_37025 both expose the button as the row's only element once built,
             * and an empty list before the first render.
             */
            @Override
            public java.util.List<? extends class_364> method_25396() {
                return button != null ? java.util.List.of(button) : java.util.List.of();
            }
            
            @Override
            public java.util.List<? extends class_6379> method_37025() {
                return button != null ? java.util.List.of(button) : java.util.List.of();
            }
            
            /**
             * Forwards a press only when it lands inside the button's bounds. The int parameter
             * shadows the field, hence this.button.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int button) {
                if (this.button != null && this.button.method_25405(mouseX, mouseY)) {
                    // Returns the button's own result, so the row reports the click handled only
                    // if the button did.
                    return this.button.method_25402(mouseX, mouseY, button);
                }
                return false;
            }
        }
    }
}
