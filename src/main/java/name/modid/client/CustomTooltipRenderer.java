package name.modid.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Custom tooltip renderer that creates a beautiful tinted tooltip.
 * Mimics item tooltip style with borders, background, and type-based colors.
 */
@Environment(EnvType.CLIENT)
public class CustomTooltipRenderer {
    
    // Minecraft-style colors
    private static final int DEFAULT_BACKGROUND = 0xE0100818;
    private static final int DEFAULT_BORDER_START = 0xFF5050FF;
    private static final int DEFAULT_BORDER_END = 0xFF8040C0;
    
    /**
     * Renders a tooltip at the given position with Minecraft-native style and type-based border color.
     * 
     * @param graphics The graphics context for rendering
     * @param lines The lines of text to display
     * @param mouseX The X position where the tooltip should appear
     * @param mouseY The Y position where the tooltip should appear
     * @param borderColor ARGB border color to accent the tooltip (typically based on move type)
     */
    public static void renderTooltip(class_332 graphics, List<class_2561> lines, 
                                     int mouseX, int mouseY, int borderColor) {
        // Empty input draws nothing, including no box.
        if (lines.isEmpty()) return;
        
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        
        // Calculate tooltip dimensions
        int maxWidth = 0;
        for (class_2561 line : lines) {
            int width = font.method_27525(line);
            if (width > maxWidth) maxWidth = width;
        }
        
        int tooltipWidth = maxWidth + 8;  // padding
        int tooltipHeight = lines.size() * 10 + 8;  // line height + padding
        // These 2 px match the extra gap after the first line in the text loop.
        if (lines.size() > 1) tooltipHeight += 2;  // extra space for title separation
        
        // Position tooltip to avoid going off-screen
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        
        // Placed 12 px right of and above the cursor. If it would overflow the right edge, it
        // flips to 4 px left of the cursor.
        int x = mouseX + 12;
        int y = mouseY - 12;
        
        if (x + tooltipWidth > screenWidth) {
            x = mouseX - tooltipWidth - 4;
        }
        if (y + tooltipHeight > screenHeight) {
            y = screenHeight - tooltipHeight;
        }
        // Applied after the bottom clamp, so when a tooltip is taller than the screen its top
        // stays at 4.
        if (y < 4) {
            y = 4;
        }
        
        // Enable blending for transparency
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // Draw background and borders - Minecraft-style with nuanced gradients
        int borderStart = borderColor;
        // Alpha is kept and RGB is scaled by 0.6: 0xFF5050FF becomes 0xFF303099.
        int borderEnd = darkenColor(borderColor, 0.6f);
        int bgColor = 0xD8100820; // Slightly purple-tinted background
        
        // Draw with z-depth to render on top
        drawGradientTooltipBox(graphics, x, y, tooltipWidth, tooltipHeight, 
                               bgColor, borderStart, borderEnd);
        
        // Render text with shadow for better readability
        graphics.method_51448().method_22903();
        // Text is drawn after the box, so it lies over the box. The push/pop pair keeps this
        // translation from leaking to later drawing.
        graphics.method_51448().method_46416(0, 0, 400); // Move z forward for text
        
        int textY = y + 4;
        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            graphics.method_51439(font, line, x + 4, textY, 0xFFFFFFFF, true);
            textY += 10;
            
            // Add extra spacing after title if there are multiple lines
            if (i == 0 && lines.size() > 1) {
                textY += 2;
            }
        }
        
        graphics.method_51448().method_22909();
        
        // Blending is turned off afterwards regardless of its state before the call.
        RenderSystem.disableBlend();
    }
    
    /**
     * Renders a tooltip with a color based on move type.
     * Uses Minecraft-native style.
     * 
     * @param graphics The graphics context
     * @param lines The text lines
     * @param mouseX Mouse X position
     * @param mouseY Mouse Y position
     * @param typeColor The RGB color for the move type
     */
    public static void renderMoveTooltip(class_332 graphics, List<class_2561> lines, 
                                         int mouseX, int mouseY, int typeColor) {
        // Force full alpha on the RGB type color
        int borderColor = 0xFF000000 | (typeColor & 0x00FFFFFF);
        // Alpha is forced to 0xFF, so 0x00FF8800 becomes 0xFFFF8800; otherwise a zero-alpha type
        // color would hide the border.
        renderTooltip(graphics, lines, mouseX, mouseY, borderColor);
    }
    
    /**
     * Draws a Minecraft-style tooltip box with gradient borders and background.
     */
    private static void drawGradientTooltipBox(class_332 graphics, int x, int y, 
                                               int width, int height, 
                                               int backgroundColor, 
                                               int borderStart, int borderEnd) {
        // Push matrix to render on top
        int z = 400;
        // The z translation is local to this box and undone by the pop at the end.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0, 0, z);
        
        // Main background fill
        int bgColor = 0xD8100820;
        // The fill is inset by 1 px so the border can occupy the outer ring. The edges stop 1 px
        // short of each corner, so the four corners are filled separately.
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);
        
        // Top border (single pixel, gradient from start to end color)
        graphics.method_25296(x + 1, y, x + width - 1, y + 1, 
                              borderStart, borderEnd);
        
        // Bottom border
        graphics.method_25296(x + 1, y + height - 1, x + width - 1, y + height, 
                              borderEnd, borderStart);
        
        // Left border
        graphics.method_25296(x, y + 1, x + 1, y + height - 1, 
                              borderStart, borderEnd);
        
        // Right border  
        graphics.method_25296(x + width - 1, y + 1, x + width, y + height - 1, 
                              borderEnd, borderStart);
        
        // Corner highlights
        graphics.method_25294(x, y, x + 1, y + 1, borderStart);              // Top-left
        graphics.method_25294(x + width - 1, y, x + width, y + 1, 
                              mixColors(borderStart, borderEnd, 0.5f));      // Top-right
        graphics.method_25294(x, y + height - 1, x + 1, y + height, 
                              mixColors(borderStart, borderEnd, 0.5f));      // Bottom-left
        graphics.method_25294(x + width - 1, y + height - 1, 
                              x + width, y + height, borderEnd);             // Bottom-right
        
        graphics.method_51448().method_22909();
    }
    
    /**
     * Darken a color by a factor.
     */
    private static int darkenColor(int color, float factor) {
        // Factor is meant to be at most 1; above that a channel can exceed 255 and spill into the
        // next byte.
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Mix two colors together.
     */
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        // Ratio 0 gives color1 and 1 gives color2. Channels truncate: 0x50 and 0x80 at 0.5 give
        // 0x68.
        int a = (int) (a1 * (1 - ratio) + a2 * ratio);
        int r = (int) (r1 * (1 - ratio) + r2 * ratio);
        int g = (int) (g1 * (1 - ratio) + g2 * ratio);
        int b = (int) (b1 * (1 - ratio) + b2 * ratio);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
