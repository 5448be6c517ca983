/*
 * Client screen that lists stored battle logs on the left and shows the selected log's lines,
 * colour-coded, on the right, with buttons to open the log folder, delete the selected log and
 * close. Initialization loads the entries from BattleLogger and works out the panel geometry and
 * how many rows and lines fit; rendering, clicks, scrolling and keys all read that shared geometry
 * and the two scroll offsets. Choosing an entry, by click or arrow key, goes through selectLog,
 * which loads its lines and resets the content scroll. Deleting removes the file through
 * BattleLogger and then reselects a neighbouring entry.
 */
package name.modid.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Desktop;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class BattleLogScreen extends class_437 {

    /**
     * Height in pixels of one list row; the highlight covers only the top 22 px, leaving a 2 px
     * gap between rows.
     */
    private static final int LIST_ITEM_HEIGHT = 24;
    private static final int LOG_VIEW_WIDTH = 400;

    /**
     * Entries shown in the left list, in the order BattleLogger returns them; indices into this
     * list are what selectedLogIndex and listScrollOffset refer to.
     */
    private List<BattleLogger.BattleLogEntry> logs = new ArrayList<>();
    /**
     * Lines of the selected log drawn in the right panel; empty when nothing is selected or the
     * log has no lines.
     */
    private List<String> currentLogContent = new ArrayList<>();

    /**
     * -1 means no selection, which keeps the delete button inactive and shows the placeholder
     * text.
     */
    private int selectedLogIndex = -1;
    /**
     * Index of the first entry drawn in the list; scrolling keeps it between 0 and logs.size() -
     * maxVisibleListItems.
     */
    private int listScrollOffset = 0;
    /**
     * Counted in lines, not pixels; each line is 12 px tall, so the text is shifted up by offset *
     * 12.
     */
    private int contentScrollOffset = 0;
    /**
     * Both capacities are recomputed from the panel height during initialization.
     */
    private int maxVisibleListItems = 10;
    private int maxVisibleContentLines = 20;

    private int listX, listY, listWidth, listHeight;
    private int contentX, contentY, contentWidth, contentHeight;

    private class_4185 openFolderButton;
    private class_4185 deleteButton;
    private class_4185 closeButton;

    public BattleLogScreen() {
        super(class_2561.method_43471("gui.cobblemon-battle-extras.battle_logs.title"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // The entry list is reloaded each time this runs, but the selection index and scroll
        // offsets are fields and keep their values.
        logs = BattleLogger.getAllLogs();

        int padding = 20;
        int centerGap = 10;

        listWidth = 200;
        // Example: a screen height of 240 gives 240 - 40 - 50 = 150 px, so 150 / 24 = 6 list rows
        // and 150 / 12 = 12 content lines fit.
        listHeight = this.field_22790 - padding * 2 - 50;
        listX = padding;
        listY = padding + 30;

        contentX = listX + listWidth + centerGap;
        contentY = listY;
        // The content panel takes the width left after the list; with a screen width of 640 it
        // starts at 20 + 200 + 10 = 230 and is 640 - 230 - 20 = 390 px wide.
        contentWidth = this.field_22789 - contentX - padding;
        contentHeight = listHeight;

        maxVisibleListItems = listHeight / LIST_ITEM_HEIGHT;
        maxVisibleContentLines = contentHeight / 12;

        // The buttons sit in a row 38 px above the bottom edge, below both panels.
        int buttonY = this.field_22790 - padding - 18;
        int buttonWidth = 100;
        int buttonSpacing = 10;

        this.openFolderButton = class_4185.method_46430(
                        class_2561.method_43471("gui.cobblemon-battle-extras.battle_logs.open_folder"),
                        button -> openLogsFolder())
                .method_46434(listX, buttonY, buttonWidth, 20)
                .method_46431();
        this.method_37063(openFolderButton);

        this.deleteButton = class_4185.method_46430(
                        class_2561.method_43471("gui.cobblemon-battle-extras.battle_logs.delete"),
                        button -> deleteSelectedLog())
                .method_46434(listX + buttonWidth + buttonSpacing, buttonY, 80, 20)
                .method_46431();
        // The delete button is active only while an entry is selected; selectLog and
        // deleteSelectedLog switch it on and off afterwards.
        this.deleteButton.field_22763 = (selectedLogIndex >= 0);
        this.method_37063(deleteButton);

        this.closeButton = class_4185.method_46430(
                        class_2561.method_43471("gui.cobblemon-battle-extras.battle_logs.close"),
                        button -> this.method_25419())
                .method_46434(this.field_22789 - padding - 80, buttonY, 80, 20)
                .method_46431();
        this.method_37063(closeButton);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // Fills the whole screen with one opaque colour instead of drawing the default background.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0A0A1A);
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // The superclass render is not called, so the background, panels and the three registered
        // buttons are all drawn here by hand, with the buttons last so they sit on top.
        method_25420(graphics, mouseX, mouseY, partialTicks);

        graphics.method_25300(this.field_22793, "Battle Logs", this.field_22789 / 2, 10, 0xFFFFFF);

        graphics.method_25294(listX - 2, listY - 2, listX + listWidth + 2, listY + listHeight + 2, 0xFF333355);
        graphics.method_25294(listX, listY, listX + listWidth, listY + listHeight, 0xFF1A1A2E);

        graphics.method_25303(this.field_22793, "Recent Battles (" + logs.size() + ")", listX + 5, listY - 15, 0xFFAAAAFF);

        // If the offset ever goes past the end of the list this is zero or negative and the loop
        // draws nothing.
        int visibleItems = Math.min(maxVisibleListItems, logs.size() - listScrollOffset);
        for (int i = 0; i < visibleItems; i++) {
            int logIndex = i + listScrollOffset;
            if (logIndex >= logs.size()) break;

            BattleLogger.BattleLogEntry log = logs.get(logIndex);
            int itemY = listY + i * LIST_ITEM_HEIGHT;

            // Selection takes priority over hover, so a selected row keeps its colour under the
            // mouse.
            if (logIndex == selectedLogIndex) {
                graphics.method_25294(listX, itemY, listX + listWidth, itemY + LIST_ITEM_HEIGHT - 2, 0xFF4455AA);
            } else if (isMouseOverListItem(mouseX, mouseY, itemY)) {
                graphics.method_25294(listX, itemY, listX + listWidth, itemY + LIST_ITEM_HEIGHT - 2, 0xFF333366);
            }

            // Example: a 30-character title becomes its first 19 characters plus "...", 22
            // characters in all.
            String title = truncateString(log.getDisplayTitle(), 22);
            String date = log.getShortDate();

            graphics.method_25303(this.field_22793, title, listX + 5, itemY + 3, 0xFFFFFFFF);
            graphics.method_25303(this.field_22793, date, listX + 5, itemY + 13, 0xFFAAAAAA);

            if (log.result != null && !log.result.isEmpty()) {
                int resultColor = 0xFFAAAAAA;
                // The win check runs first, so a result containing both "win" and "lose" gets the
                // green dot.
                if (log.result.toLowerCase().contains("win") || log.result.toLowerCase().contains("victory")) {
                    resultColor = 0xFF55FF55;
                } else if (log.result.toLowerCase().contains("lose") || log.result.toLowerCase().contains("defeat")) {
                    resultColor = 0xFFFF5555;
                }
                graphics.method_25303(this.field_22793, "●", listX + listWidth - 15, itemY + 8, resultColor);
            }
        }

        if (listScrollOffset > 0) {
            graphics.method_25300(this.field_22793, "▲", listX + listWidth / 2, listY - 10, 0xFFAAAAFF);
        }
        // The down marker shows only while entries remain below the visible window; e.g. 10
        // entries with 6 rows shows it until the offset reaches 4.
        if (listScrollOffset + maxVisibleListItems < logs.size()) {
            graphics.method_25300(this.field_22793, "▼", listX + listWidth / 2, listY + listHeight + 2, 0xFFAAAAFF);
        }

        graphics.method_25294(contentX - 2, contentY - 2, contentX + contentWidth + 2, contentY + contentHeight + 2, 0xFF333355);
        graphics.method_25294(contentX, contentY, contentX + contentWidth, contentY + contentHeight, 0xFF1A1A2E);

        if (selectedLogIndex >= 0 && selectedLogIndex < logs.size()) {
            BattleLogger.BattleLogEntry log = logs.get(selectedLogIndex);
            String vsHeader = log.playerName + " VS " + log.opponentName;
            graphics.method_25300(this.field_22793, vsHeader, contentX + contentWidth / 2, contentY - 15, 0xFFFFAA55);
        } else {
            graphics.method_25303(this.field_22793, "Select a battle to view", contentX + 5, contentY - 15, 0xFF888888);
        }

        if (!currentLogContent.isEmpty()) {
            // Clips the log text to the content panel; the GUI coordinates are multiplied by the
            // window's scale factor, and the vertical origin is measured from the bottom edge.
            RenderSystem.enableScissor(
                    contentX * (int) this.field_22787.method_22683().method_4495(),
                    (this.field_22790 - contentY - contentHeight) * (int) this.field_22787.method_22683().method_4495(),
                    contentWidth * (int) this.field_22787.method_22683().method_4495(),
                    contentHeight * (int) this.field_22787.method_22683().method_4495()
            );

            // Example: with a content offset of 3 the first line is drawn 36 px above contentY +
            // 5, so it falls outside the drawing window and is skipped.
            int lineY = contentY + 5 - contentScrollOffset * 12;
            for (int i = 0; i < currentLogContent.size(); i++) {
                // Lines up to 12 px above the panel are still drawn so that a partly visible top
                // line appears and is cut by the scissor.
                if (lineY >= contentY - 12 && lineY < contentY + contentHeight) {
                    String line = currentLogContent.get(i);
                    int color = getLineColor(line);
                    graphics.method_25303(this.field_22793, line, contentX + 5, lineY, color);
                }
                lineY += 12;
            }
            RenderSystem.disableScissor();

            if (contentScrollOffset > 0) {
                graphics.method_25300(this.field_22793, "▲", contentX + contentWidth / 2, contentY - 10, 0xFFAAAAFF);
            }
            if (contentScrollOffset + maxVisibleContentLines < currentLogContent.size()) {
                graphics.method_25300(this.field_22793, "▼", contentX + contentWidth / 2, contentY + contentHeight + 2, 0xFFAAAAFF);
            }
        } else if (selectedLogIndex < 0) {
            graphics.method_25300(this.field_22793, "Click a battle on the left", contentX + contentWidth / 2, contentY + 50, 0xFF666666);
            graphics.method_25300(this.field_22793, "to view its log", contentX + contentWidth / 2, contentY + 65, 0xFF666666);
        }

        this.openFolderButton.method_25394(graphics, mouseX, mouseY, partialTicks);
        this.deleteButton.method_25394(graphics, mouseX, mouseY, partialTicks);
        this.closeButton.method_25394(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Checks run in order and the first match wins, so a line containing both "Turn " and
     * "fainted" is red, not yellow.
     */
    private int getLineColor(String line) {
        if (line.contains("═") || line.contains("─")) {
            return 0xFF6688FF;
        }
        if (line.contains("BATTLE START") || line.contains("BATTLE END")) {
            return 0xFFFFAA00;
        }
        // Result lines check for win or victory before lose or defeat, the same order used for the
        // list dots.
        if (line.startsWith("Result:")) {
            if (line.toLowerCase().contains("win") || line.toLowerCase().contains("victory")) {
                return 0xFF55FF55;
            } else if (line.toLowerCase().contains("lose") || line.toLowerCase().contains("defeat")) {
                return 0xFFFF5555;
            }
            return 0xFFFFFFFF;
        }
        if (line.toLowerCase().contains("super effective")) {
            return 0xFF55FF55;
        }
        if (line.toLowerCase().contains("not very effective")) {
            return 0xFFFF8855;
        }
        if (line.toLowerCase().contains("fainted") || line.toLowerCase().contains("was knocked out")) {
            return 0xFFFF5555;
        }
        if (line.contains("Turn ")) {
            return 0xFFFFFF55;
        }
        if (line.startsWith("  •")) {
            return 0xFFAAAAFF;
        }
        if (line.startsWith("---") || line.startsWith("Date:") || line.startsWith("Duration:")) {
            return 0xFFAAAAAA;
        }
        return 0xFFFFFFFF;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The clickable height is whole rows only, so with a 150 px list just the top 6 × 24 =
            // 144 px select entries.
            if (mouseX >= listX && mouseX < listX + listWidth && mouseY >= listY && mouseY < listY + maxVisibleListItems * LIST_ITEM_HEIGHT) {
                // Example: a click 50 px below listY with offset 2 hits row 50 / 24 = 2, which is
                // entry 4.
                int clickedIndex = (int)((mouseY - listY) / LIST_ITEM_HEIGHT) + listScrollOffset;
                if (clickedIndex >= 0 && clickedIndex < logs.size()) {
                    selectLog(clickedIndex);
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= listX && mouseX < listX + listWidth && mouseY >= listY && mouseY < listY + listHeight) {
            if (scrollY > 0) {
                listScrollOffset = Math.max(0, listScrollOffset - 1);
            } else if (scrollY < 0) {
                // Each wheel notch moves the list by one entry, clamped so the last page stays
                // full; with fewer entries than rows the limit is 0.
                listScrollOffset = Math.min(Math.max(0, logs.size() - maxVisibleListItems), listScrollOffset + 1);
            }
            return true;
        } else if (mouseX >= contentX && mouseX < contentX + contentWidth && mouseY >= contentY && mouseY < contentY + contentHeight) {
            if (scrollY > 0) {
                contentScrollOffset = Math.max(0, contentScrollOffset - 3);
            } else if (scrollY < 0) {
                // The content scrolls three lines per notch, clamped the same way against the
                // number of lines that fit.
                contentScrollOffset = Math.min(Math.max(0, currentLogContent.size() - maxVisibleContentLines), contentScrollOffset + 3);
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC
            this.method_25419();
            return true;
        } else if (keyCode == 265 && selectedLogIndex > 0) { // Up arrow
            selectLog(selectedLogIndex - 1);
            if (selectedLogIndex < listScrollOffset) {
                listScrollOffset = selectedLogIndex;
            }
            return true;
        } else if (keyCode == 264 && selectedLogIndex < logs.size() - 1) { // Down arrow
            selectLog(selectedLogIndex + 1);
            if (selectedLogIndex >= listScrollOffset + maxVisibleListItems) {
                // Scrolls just enough to show the new selection as the bottom row; e.g. 6 rows,
                // offset 0, selecting entry 6 sets the offset to 1.
                listScrollOffset = selectedLogIndex - maxVisibleListItems + 1;
            }
            return true;
        } else if (keyCode == 266) { // Page Up
            // Page Up and Page Down move the content by one panel of lines, clamped like wheel
            // scrolling.
            contentScrollOffset = Math.max(0, contentScrollOffset - maxVisibleContentLines);
            return true;
        } else if (keyCode == 267) { // Page Down
            contentScrollOffset = Math.min(Math.max(0, currentLogContent.size() - maxVisibleContentLines),
                    contentScrollOffset + maxVisibleContentLines);
            return true;
        } else if (keyCode == 261 && selectedLogIndex >= 0) { // Delete key
            deleteSelectedLog();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void selectLog(int index) {
        if (index >= 0 && index < logs.size()) {
            selectedLogIndex = index;
            contentScrollOffset = 0;

            BattleLogger.BattleLogEntry log = logs.get(index);
            // Entries with a file name are read from disk through BattleLogger; otherwise a copy
            // of the entry's in-memory messages is shown.
            if (log.fileName != null && !log.fileName.isEmpty()) {
                currentLogContent = BattleLogger.loadBattleLog(log.fileName);
            } else {
                currentLogContent = new ArrayList<>(log.messages);
            }

            this.deleteButton.field_22763 = true;
        }
    }

    private void openLogsFolder() {
        try {
            // If the desktop cannot open the folder, the fallback passes the directory path to a
            // client helper and, when a player is present, posts a chat message keyed as path
            // copied.
            Desktop.getDesktop().open(BattleLogger.getLogDirectory().toFile());
        } catch (Exception e) {
            if (this.field_22787 != null) {
                this.field_22787.field_1774.method_1455(BattleLogger.getLogDirectory().toString());
                if (this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_7353(
                            class_2561.method_43469("gui.cobblemon-battle-extras.battle_logs.path_copied",
                                    BattleLogger.getLogDirectory()),
                            false);
                }
            }
        }
    }

    private void deleteSelectedLog() {
        if (selectedLogIndex >= 0 && selectedLogIndex < logs.size()) {
            BattleLogger.BattleLogEntry log = logs.get(selectedLogIndex);

            // The list entry is removed only when BattleLogger reports the file was deleted;
            // otherwise the screen is unchanged.
            if (BattleLogger.deleteLog(log.fileName)) {
                logs.remove(selectedLogIndex);

                if (logs.isEmpty()) {
                    selectedLogIndex = -1;
                    currentLogContent.clear();
                    this.deleteButton.field_22763 = false;
                } else if (selectedLogIndex >= logs.size()) {
                    selectLog(logs.size() - 1);
                } else {
                    // After removal the same index points at the entry that followed, or at the
                    // new last entry if the deleted one was last, and selectLog reloads its lines.
                    selectLog(selectedLogIndex);
                }
            }
        }
    }

    private boolean isMouseOverListItem(int mouseX, int mouseY, int itemY) {
        // The 2 px gap below each row is excluded, matching the highlight rectangle.
        return mouseX >= listX && mouseX < listX + listWidth &&
                mouseY >= itemY && mouseY < itemY + LIST_ITEM_HEIGHT - 2;
    }

    private String truncateString(String str, int maxLength) {
        if (str == null) return "";
        if (str.length() <= maxLength) return str;
        return str.substring(0, maxLength - 3) + "...";
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    public static void open() {
        // Always shows a new instance, so selection and scroll positions start fresh.
        class_310.method_1551().method_1507(new BattleLogScreen());
    }
}
