/*
 * Runs a full-screen item panel in one of two modes, chosen by the category passed to the
 * constructor: with -1 it lists the player's own items by tab for selling, otherwise it lists
 * catalog entries from ItemConfig for buying. handleKey reads GameCanvas2.keyState and moves the
 * shared cursor according to the current state, and setState applies transitions. A second switch
 * in handleKey then clamps the cursor and copies it into tabIndex, selectedIndex or quantity.
 * paint redraws the map behind the panel every frame and then the grid, info areas and dialog for
 * the current state. Reaching state -1 releases all images and pops this screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The integer state drives both modes. In bag mode, 0 is the tab row, 1 the item grid, 2 the
 * option menu, 3 the quantity picker and 4 the yes/no dialog. In shop mode, 1 is the grid, 2 the
 * quantity picker and 3 the confirm dialog; state 0 falls straight through to -1.
 */
public final class ItemShop {
    /**
     * Either -1 for bag mode or an index into both ItemConfig.shopIds and ItemConfig.shopShows.
     */
    private int category;
    /**
     * Units chosen for a sale or purchase; copied from cursor while the quantity picker is open.
     */
    private int quantity = 0;
    /**
     * Top-left corner of the panel, centred in the game area by the constructor.
     */
    private int panelX = 0;
    private int panelY = 0;
    /**
     * Every image below is loaded once in the constructor and set to null again when the state
     * reaches -1.
     */
    private Image bigUiImage = null;
    private Image buttonImage = null;
    private Image bgImage = null;
    private Image wordImage = null;
    private Image frameImage = null;
    private Image itemFrameImage = null;
    private Image selectImage = null;
    private Image slotImage = null;
    private Image itemWordImage = null;
    private Image numberImage = null;
    /**
     * Index of the first item shown in the grid; every assignment keeps it a multiple of the
     * column count (8 in both modes).
     */
    private int scrollOffset = 0;
    /**
     * In bag mode it holds StageInfo slots from the player. In shop mode paint casts its elements
     * to ItemEntry.
     */
    private Vector items = null;
    /**
     * Only assigned inside paint in shop mode, so the purchase code in handleKey relies on at
     * least one paint having run since the selection changed.
     */
    private ItemEntry selectedItem = null;
    /**
     * Pixel offset of the scrolling description, advanced once per paint and reset whenever the
     * shop cursor is handled.
     */
    private int textScroll = 0;
    private int state;
    /**
     * Meaning depends on the state: tab number, grid index, option index, quantity, or 0/1 answer
     * in a dialog, where 1 confirms.
     */
    private int cursor;
    private int tabIndex;
    /**
     * One entry per bag tab; tab values other than 3 go to getItemsOfType, while 3 is served by
     * findItemsById with a fixed id list.
     */
    private int[] tabTypes = new int[]{0, 1, 3};
    private int selectedIndex;
    /**
     * Built in setState when the bag menu opens; its length is 1 or 2 depending on the item kind.
     */
    private String[] options;
    private String message = null;
    /**
     * The last command run by handleCommand, compared against the sell string when the bag dialog
     * is confirmed.
     */
    private String currentAction = null;
    private GameScreen game;
    private int panelWidth = 176;
    private int panelHeight = 208;
    /**
     * Bag-mode grid size; the shop grid is hard-coded as 4 rows of 8 in paint and handleKey.
     */
    private int rows = 8;
    private int columns = 8;

    // category -1 opens the player's own bag (selling), any other value opens that shop
    public ItemShop(GameScreen screen, int category) {
        // Bag mode starts on the tab row (state 0), shop mode directly on the grid (state 1).
        this.game = screen;
        this.category = category;
        this.state = 0;
        if (this.category != -1) {
            this.state = 1;
        }

        this.cursor = 0;
        this.tabIndex = 0;
        this.selectedIndex = 0;
        this.bgImage = DrawUtil.loadImage(this.bgImage, "/ui/bg.png");
        this.bigUiImage = DrawUtil.loadImage(this.bigUiImage, "/ui/bigUI.png");
        this.buttonImage = DrawUtil.loadImage(this.buttonImage, "/ui/button.png");
        this.wordImage = DrawUtil.loadImage(this.wordImage, "/ui/mword.png");
        this.frameImage = DrawUtil.loadImage(this.frameImage, "/ui/mkuang.png");
        this.itemFrameImage = DrawUtil.loadImage(this.itemFrameImage, "/ui/itemkuang.png");
        this.selectImage = DrawUtil.loadImage(this.selectImage, "/ui/choose.png");
        this.slotImage = DrawUtil.loadImage(this.slotImage, "/ui/item02.png");
        this.itemWordImage = DrawUtil.loadImage(this.itemWordImage, "/ui/itemword.png");
        // Centres the 176x208 panel, e.g. a 240-wide game area gives panelX = (240 - 176) / 2 =
        // 32.
        this.panelX = (GameScreen.canvas.gameAreaWidth - this.panelWidth) / 2;
        this.panelY = (GameScreen.canvas.gameAreaHeight - this.panelHeight) / 2;
        this.numberImage = DrawUtil.loadImage(this.numberImage, "/ui/num.png");
        // Bag mode fills the list from the first tab; shop mode builds it once from the catalog
        // and never reloads it.
        if (this.category == -1) {
            this.items = this.game.player.getItemsOfType(this.tabTypes[this.tabIndex]);
        } else {
            this.items = collectItems(ItemConfig.shopIds[this.category], this.category);
        }

    }

    /**
     * Walks each type id listed for the shop and keeps every entry of that type whose show value
     * appears in the shop's shopShows row. The result follows typeIds order, then entry order. A
     * type id listed twice adds its entries twice, and an empty typeIds array yields an empty
     * Vector.
     */
    private static Vector collectItems(int[] typeIds, int shop) {
        // Starts with capacity 5 and grows in steps of 5.
        Vector result = new Vector(5, 5);

        for(int i = 0; i < typeIds.length; ++i) {
            int typeId = typeIds[i];

            for(int j = 0; j < ItemConfig.types[typeId].items.length; ++j) {
                boolean found = false;

                // Linear search; found only decides membership, so a show value repeated in the
                // row still adds the entry once.
                for(int k = 0; k < ItemConfig.shopShows[shop].length; ++k) {
                    if (ItemConfig.shopShows[shop][k] == ItemConfig.types[typeId].items[j].show) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    result.addElement(ItemConfig.types[typeId].items[j]);
                }
            }
        }

        return result;
    }

    /**
     * With reset true (used by shop mode), the target state's cursor and scroll are simply
     * reinitialised. With reset false (mostly bag mode), the state is set up from the selected
     * item: the menu is built, or the quantity step is skipped, or the dialog message is composed.
     * Either path ends by closing the screen if the new state is -1.
     */
    private void setState(int newState, boolean reset) {
        this.state = newState;
        if (reset) {
            // Shop grid: returns to the first item and top row, so after a purchase or a back step
            // the selection restarts at index 0.
            if (this.state == 1) {
                this.scrollOffset = 0;
                this.cursor = 0;
            } else if (this.state == 0) {
                this.selectedIndex = 0;
                this.cursor = this.tabIndex;
                this.scrollOffset = 0;
            } else if (this.state == 2) {
                this.cursor = 1;
                this.quantity = 1;
            }
        } else {
            this.options = null;
            if (this.state == 1) {
                // An empty bag tab cannot show a grid selection, so the state falls back to the
                // tab row.
                if (this.items.size() == 0) {
                    --this.state;
                }

                this.message = null;
                // Restores the grid cursor to the item last selected before the menu or dialog
                // opened.
                this.cursor = this.selectedIndex;
            } else if (this.state == 0) {
                this.selectedIndex = 0;
                this.cursor = this.tabIndex;
                this.scrollOffset = 0;
                this.state = 0;
            } else if (this.state == 2) {
                StageInfo slot = (StageInfo)this.items.elementAt(this.selectedIndex);
                this.options = null;
                // Items of kind 3 get only the detail option; others get the sell string first and
                // the detail string last, which is why the detail string is written to the final
                // slot.
                if (ItemConfig.types[slot.typeIndex].kind != 3) {
                    this.options = new String[2];
                    this.options[0] = "Thoát ra";
                } else {
                    this.options = new String[1];
                }

                this.options[this.options.length - 1] = "Giới thiệu chi tiết";
                this.cursor = 0;
                this.quantity = 0;
            } else if (this.state == 3) {
                StageInfo slot = (StageInfo)this.items.elementAt(this.selectedIndex);
                // Kinds 0 and 2 skip the quantity picker and go straight to the dialog with
                // quantity 1. Other kinds stay in state 3 so the player can choose a quantity.
                if (ItemConfig.types[slot.typeIndex].kind == 0 || ItemConfig.types[slot.typeIndex].kind == 2) {
                    ++this.state;
                    this.quantity = 1;
                    this.message = ItemConfig.getEntry(slot).name + " Tổng " + this.calcPrice(this.selectedIndex) + "Ma tinh, đồng ý ?";
                }
            } else if (this.state == 4) {
                StageInfo slot = (StageInfo)this.items.elementAt(this.selectedIndex);
                this.cursor = 1;
                // A quantity of 1 gives the shorter message; larger quantities add the count
                // before the total.
                if (this.quantity == 1) {
                    this.message = ItemConfig.getEntry(slot).name + " Tổng " + this.calcPrice(this.selectedIndex) + "Ma tinh, đồng ý ?";
                } else {
                    this.message = ItemConfig.getEntry(slot).name + " *" + this.quantity + "/个 " + " Tổng " + this.calcPrice(this.selectedIndex) + "Ma tinh, đồng ý ?";
                }
            }
        }

        // Checked after both branches, so any step back below state 0 releases the images, the
        // list and the cached ItemConfig images, then pops this screen.
        if (this.state == -1) {
            ItemConfig.clearImages();
            this.bgImage = null;
            this.wordImage = null;
            this.itemFrameImage = null;
            this.selectImage = null;
            this.bigUiImage = null;
            this.items = null;
            this.numberImage = null;
            this.frameImage = null;
            this.buttonImage = null;
            this.slotImage = null;
            this.itemWordImage = null;
            GameScreen.popState();
        }

    }

    public final void paint(Graphics graphics) {
        // The map and tiles are redrawn under the panel on every frame.
        this.game.drawMap(graphics);
        this.game.paintTiles(graphics);
        int screenWidth = GameScreen.canvas.gameAreaWidth;
        int screenHeight = GameScreen.canvas.gameAreaHeight;
        NineSlice.drawNineSlice(graphics, this.bigUiImage, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        // Button image centred horizontally and placed 3 px above the panel's bottom edge.
        graphics.drawImage(this.buttonImage, (GameScreen.canvas.gameAreaWidth - this.buttonImage.getWidth()) / 2, this.panelY + this.panelHeight - this.buttonImage.getHeight() - 3, 0);
        int cursorX = 0;
        int cursorY = 0;
        if (this.category == -1) {
            int count = this.items.size();
            // Scroll thumb position: 159 px divided by the number of rows, times the index of the
            // top row. E.g. 20 items give 20 / 8 + 1 = 3 rows, 159 / 3 = 53, and scrollOffset 8
            // (row 1) puts the thumb 53 px down the track.
            int barOffset = 159 / (this.items.size() / this.columns + 1) * (this.scrollOffset / this.columns);
            graphics.setColor(-7779820);
            graphics.fillRect(this.panelX + 166, this.panelY + 25, 2, 160);
            graphics.setColor(255, 255, 0);
            graphics.fillRect(this.panelX + 166, this.panelY + 25 + 2 + barOffset, 2, 7);

            int index;
            for(index = 0; index < this.rows; ++index) {
                for(int col = 0; col < this.columns; ++col) {
                    graphics.drawImage(this.itemFrameImage, this.panelX + 6 + col * 20, this.panelY + 25 + index * 21, 0);
                    // Frames are drawn for every cell, icons only for cells that map to an
                    // existing item, so a short list leaves empty frames.
                    if (index * this.columns + col + this.scrollOffset < count) {
                        ItemConfig.drawItem((StageInfo)this.items.elementAt(index * this.columns + col + this.scrollOffset), graphics, this.panelX + 6 + col * 20, this.panelY + 25 + 1 + index * 21, true);
                    }

                    // Records the selected cell relative to the panel; if the selection is
                    // scrolled out of view, the position stays at 0,0.
                    if (index * this.columns + col + this.scrollOffset == this.selectedIndex) {
                        cursorX = 6 + 1 + col * 20;
                        cursorY = 25 + (-1) + index * 21;
                    }
                }
            }

            graphics.setColor(-7779820);
            graphics.fillRect(this.panelX + 3, this.panelY + 5, this.panelWidth - 6, 15);

            for(index = 0; index < 3; ++index) {
                // Three tab slots centred as a group that is 3 slot widths plus two 1 px gaps
                // wide. The itemWord strip is cut into three equal-height cells, and the cell
                // index equals the tab index.
                graphics.drawImage(this.slotImage, (GameScreen.canvas.gameAreaWidth - this.slotImage.getWidth() * 3 - 2) / 2 + (index * (this.slotImage.getWidth() + 1)), this.panelY + 7, 0);
                DrawUtil.drawImageCell(graphics, this.itemWordImage, (GameScreen.canvas.gameAreaWidth - this.slotImage.getWidth() * 3 - 2) / 2 + ((this.slotImage.getWidth() + 1) * index + 13), this.panelY + 7, this.itemWordImage.getWidth(), this.itemWordImage.getHeight() / 3, index);
                // The current tab gets a 48x18 nine-slice highlight drawn over it.
                if (this.tabIndex == index) {
                    NineSlice.drawNineSlice(graphics, this.selectImage, (GameScreen.canvas.gameAreaWidth - this.slotImage.getWidth() * 3 - 2) / 2 + ((this.slotImage.getWidth() + 1) * index), this.panelY + 4, 48, 18);
                }
            }

            if (this.state == 1) {
                graphics.drawImage(this.selectImage, this.panelX + cursorX - 3, this.panelY + cursorY - 1, 0);
                return;
            }

            if (this.state == 2) {
                // The option menu is anchored 10 px right of and below the selected grid cell.
                cursorX += this.panelX + 10;
                cursorY += this.panelY + 10;
                DrawUtil.drawFrame(graphics, cursorX, cursorY, (this.game.charWidth << 2) + 15, this.game.fontHeight * this.options.length + 10, true, 3);
                graphics.setColor(0);

                for(index = 0; index < this.options.length; ++index) {
                    graphics.drawString(this.options[index], cursorX + 5, cursorY + 5 + index * this.game.fontHeight, 0);
                }

                // The arrow follows the selected option's text and shifts 0, 1 or 2 px, changing
                // every three frames, to animate.
                graphics.drawImage(GameScreen.arrowIcon, cursorX + this.options[this.cursor].length() * (this.game.charWidth + 2) + GameScreen.frameTick / 3 % 3, cursorY + 10 + this.cursor * this.game.fontHeight - 6, 0);
                return;
            }

            if (this.state == 3) {
                // The quantity box is right-aligned to panelX + 120 and bottom-aligned to panelY +
                // 110, sized for four characters.
                DrawUtil.drawFrame(graphics, this.panelX + 120 - ((GameCanvas2.fontCharWidth << 2) + 10), this.panelY + 110 - (GameCanvas2.fontHeight + 10), (GameCanvas2.fontCharWidth << 2) + 10, GameCanvas2.fontHeight + 10, true, 2);
                DrawUtil.drawColoredText(graphics, "@Số lượng/ " + this.quantity, this.panelX + 120 - ((GameCanvas2.fontCharWidth << 2) + 10) + 5, this.panelY + 110 - (GameCanvas2.fontHeight + 10) + 5, 0);
                return;
            }

            if (this.state == 4 && this.message != null) {
                // drawDialog returns the arrow position for the current answer; the same bounce
                // offset as in the menu is added.
                int[] arrowPos = DrawUtil.drawDialog(this.game, this.message, graphics, this.cursor);
                graphics.drawImage(GameScreen.arrowIcon, arrowPos[0] + GameScreen.frameTick / 3 % 3, arrowPos[1] - 6, 0);
                return;
            }
        } else {
            graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
            int count = this.items.size();
            // Same thumb formula as bag mode with a 71 px range and an 80 px track, e.g. 40 items
            // with scrollOffset 16 give 71 / 6 * 2 = 22.
            int barOffset = 71 / (this.items.size() / 8 + 1) * (this.scrollOffset / 8);
            graphics.setColor(-7779820);
            graphics.fillRect(this.panelX + 166, this.panelY + 8, 2, 80);
            graphics.setColor(255, 255, 0);
            graphics.fillRect(this.panelX + 166, this.panelY + 10 + barOffset, 2, 7);

            ItemEntry entry;
            for(int row = 0; row < 4; ++row) {
                for(int col = 0; col < 8; ++col) {
                    graphics.drawImage(this.itemFrameImage, this.panelX + 6 + col * 20, this.panelY + 8 + row * 21, 0);
                    // (row << 3) + col is the cell's index within the 8-wide grid; adding
                    // scrollOffset gives the list index.
                    if ((row << 3) + col + this.scrollOffset < count) {
                        entry = (ItemEntry)this.items.elementAt((row << 3) + col + this.scrollOffset);
                        // Catalog entries are drawn through a StageInfo built from their type and
                        // entry indices.
                        ItemConfig.drawItem(new StageInfo(entry.typeIndex, entry.entryIndex), graphics, this.panelX + 7 + col * 20, this.panelY + 9 + row * 21, true);
                        // In state 0 no item is selected, so selectedItem keeps whatever it held
                        // before.
                        if ((row << 3) + col + this.scrollOffset == this.selectedIndex && this.state != 0) {
                            this.selectedItem = entry;
                        }

                        String name = entry.name;
                        if (name.indexOf("/") != -1) {
                            GameCanvas2.font.stringWidth("#/");
                        }
                    }
                }
            }

            // Second pass so the selection frame is drawn on top of every cell frame rather than
            // under a later one.
            for(int row = 0; row < 4; ++row) {
                for(int col = 0; col < 8; ++col) {
                    if ((row << 3) + col + this.scrollOffset == this.selectedIndex && this.state != 0) {
                        graphics.drawImage(this.selectImage, this.panelX + 4 + col * 20, this.panelY + 6 + row * 21, 0);
                    }
                }
            }

            graphics.setColor(-7779820);
            graphics.fillRect(this.panelX + 3, this.panelY + 95, this.panelWidth - 6, 15);
            // The word image is cut into four equal-height cells; cells 1 and 2 label the two
            // halves of the info bar.
            DrawUtil.drawImageCell(graphics, this.wordImage, this.panelX + 15, this.panelY + 97, this.wordImage.getWidth(), this.wordImage.getHeight() / 4, 1);
            DrawUtil.drawImageCell(graphics, this.wordImage, this.panelX + 90, this.panelY + 97, this.wordImage.getWidth(), this.wordImage.getHeight() / 4, 2);
            graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
            String money = "" + GameScreen.coins;
            // The coin count is shifted left by half of five pixels per digit, e.g. "1234" starts
            // at panelX + 55 - 10 = panelX + 45.
            DrawUtil.drawImageDigits(graphics, this.numberImage, this.panelX + 55 - money.length() * 5 / 2, this.panelY + 98, money, 2, false);
            NineSlice.drawNineSlice(graphics, this.frameImage, this.panelX + 5, this.panelY + 115, 165, 70);
            if (this.selectedItem != null) {
                // The unit price of the selected entry is shown only while browsing the grid.
                if (this.state == 1) {
                    DrawUtil.drawImageDigits(graphics, this.numberImage, this.panelX + 121, this.panelY + 98, "" + this.selectedItem.price, 2, false);
                }

                String description = ItemConfig.describe(ItemConfig.createSlot(this.selectedItem.typeIndex, this.selectedItem.entryIndex));
                String[] lines = DrawUtil.wrapText(description, 152);
                graphics.setClip(this.panelX + 10, this.panelY + 120, 152, 60);
                graphics.setColor(0);

                // description text scrolls upward and restarts after the last line
                for(int line = 0; line < lines.length; ++line) {
                    // Each line starts 60 px lower, at the bottom of the 60 px clip, and rises one
                    // pixel per paint as textScroll grows.
                    DrawUtil.drawColoredText(graphics, lines[line], this.panelX + 10, this.panelY + 120 + line * (this.game.fontHeight + 2) - this.textScroll + 60, 0);
                }

                ++this.textScroll;
                // Wraps once every line has scrolled out, e.g. fontHeight 12 and 3 lines give a
                // limit of 14 * 3 + 41 = 83, so the 84th paint restarts the text.
                if (this.textScroll > (this.game.fontHeight + 2) * lines.length + 41) {
                    this.textScroll = 0;
                }

                graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
            }

            graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
            if (this.state == 2) {
                // Quantity box right-aligned to panelX + 140 and sized for four characters, above
                // the description frame.
                NineSlice.drawNineSlice(graphics, this.bigUiImage, this.panelX + 140 - ((GameCanvas2.fontCharWidth << 2) + 10), this.panelY + 117 - (GameCanvas2.fontHeight + 10), (GameCanvas2.fontCharWidth << 2) + 10, GameCanvas2.fontHeight + 10);
                DrawUtil.drawColoredText(graphics, "@Số lượng/ " + this.quantity, this.panelX + 140 - ((GameCanvas2.fontCharWidth << 2) + 10) + 5, this.panelY + 117 - (GameCanvas2.fontHeight + 10) + 5, 0);
                graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
                return;
            }

            if (this.state == 3) {
                // The total shown is quantity times the full entry price, the same amount
                // handleKey deducts on confirm.
                String question = "C\u00f3 mua kh\u00f4ng" + this.quantity + "个 " + this.selectedItem.name + " C\u1ea7n " + this.quantity * this.selectedItem.price + "Ma tinh ?";
                int[] arrowPos = DrawUtil.drawDialog(this.game, question, graphics, this.cursor);
                graphics.drawImage(GameScreen.arrowIcon, arrowPos[0] + GameScreen.frameTick / 3 % 3, arrowPos[1] - 6, 0);
                return;
            }
        }

    }

    /**
     * Called from bag state 2 just before handleKey steps the state forward, so its own step back
     * cancels that advance. The detail command lowers the state to 1 here and the caller raises it
     * back to 2, which rebuilds and reopens the menu. The sell command leaves the state at 2, so
     * the caller moves on to 3, where setState either opens the quantity picker or skips to the
     * dialog.
     */
    private void handleCommand(String command) {
        this.currentAction = command;
        this.message = null;
        // Bag mode only: items holds StageInfo slots here.
        StageInfo selected = (StageInfo)this.items.elementAt(this.selectedIndex);
        String description;
        if (command.equals("Giới thiệu chi tiết")) {
            description = ItemConfig.describe(selected);
            GameScreen.addPendingLine(description);
            this.setState(--this.state, false);
        } else if (command.equals("Thoát ra")) {
            ItemConfig.getEntry(selected);
            if (ItemConfig.types[selected.typeIndex].kind == 3) {
                GameScreen.addPendingLine("Vật phẩm nhiệm vụ không thể bán");
                this.setState(--this.state, false);
            }
        }

    }

    // selling price: a tenth of the entry price per unit
    private int calcPrice(int index) {
        // Integer arithmetic, e.g. price 25 and quantity 3 give 75 / 10 = 7 coins.
        StageInfo slot = (StageInfo)this.items.elementAt(index);
        ItemEntry entry = ItemConfig.getEntry(slot);
        int units = 1 * this.quantity;
        // Kind 0 ignores quantity and sells every whole use held, e.g. count 10 with useCount 5
        // gives 2 units.
        if (ItemConfig.types[slot.typeIndex].kind == 0) {
            units = slot.count / entry.useCount;
        }

        return units * entry.price / 10;
    }

    /**
     * Processes one key event. The first switch moves the cursor or changes the state for the
     * current mode and state; each case pairs two key codes that are handled alike. The second
     * switch then clamps the cursor and copies it into the field that the new state uses.
     */
    public final void handleKey() {
        if (this.category == -1) {
            switch(GameCanvas2.keyState) {
                case 1:
                case 512:
                    if (this.state == 0) {
                        // The tab row wraps at both ends.
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.tabTypes.length - 1;
                        }
                    } else if (this.state == 1) {
                        // Moves up one row, or to the first item from inside the first row.
                        if (this.cursor >= this.columns) {
                            this.cursor -= this.columns;
                        } else if (this.cursor > 0) {
                            this.cursor = 0;
                        }

                        // Scrolls so the row holding the cursor becomes the top row, e.g. cursor
                        // 13 gives scrollOffset 8.
                        if (this.cursor - this.scrollOffset < 0) {
                            this.scrollOffset = this.cursor / this.columns * this.columns;
                        }

                        this.selectedIndex = this.cursor;
                    } else if (this.state == 2) {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.options.length - 1;
                        }
                    } else if (this.state == 3) {
                        // In the quantity picker this key raises the count, capped at the slot's
                        // held count.
                        if (this.cursor < ((StageInfo)this.items.elementAt(this.selectedIndex)).count) {
                            ++this.cursor;
                        }
                    } else {
                        // In the dialog this key selects answer 0; the opposite key selects 1.
                        this.cursor = 0;
                    }
                    break;
                case 2:
                case 32768:
                    if (this.state == 0) {
                        ++this.cursor;
                        if (this.cursor > this.tabTypes.length - 1) {
                            this.cursor = 0;
                        }
                    } else if (this.state == 1) {
                        // Moves down one row, or to the last item if less than a full row remains
                        // below.
                        if (this.cursor < this.items.size() - this.columns) {
                            this.cursor += this.columns;
                        } else if (this.cursor < this.items.size() - 1) {
                            this.cursor = this.items.size() - 1;
                        }

                        // Scrolls so the cursor's row becomes the bottom visible row, e.g. cursor
                        // 64 with offset 0 gives ((64 - 63) / 8 + 1) * 8 = 8.
                        if (this.cursor - this.scrollOffset > this.columns * this.rows - 1) {
                            this.scrollOffset = ((this.cursor - (this.columns * this.rows - 1)) / this.columns + 1) * this.columns;
                        }

                        this.selectedIndex = this.cursor;
                    } else if (this.state == 2) {
                        ++this.cursor;
                        if (this.cursor > this.options.length - 1) {
                            this.cursor = 0;
                        }
                    } else if (this.state == 3) {
                        // Lowers the quantity but never below 1.
                        if (this.cursor > 1) {
                            --this.cursor;
                        }
                    } else {
                        this.cursor = 1;
                    }
                    break;
                case 4:
                case 2048:
                    if (this.state == 0) {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.tabTypes.length - 1;
                        }
                    } else if (this.state == 1) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }

                        if (this.cursor - this.scrollOffset < 0) {
                            this.scrollOffset = this.cursor / this.columns * this.columns;
                        }

                        this.selectedIndex = this.cursor;
                    } else if (this.state == 2) {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.options.length - 1;
                        }
                    } else if (this.state == 3) {
                        if (this.cursor < ((StageInfo)this.items.elementAt(this.selectedIndex)).count) {
                            ++this.cursor;
                        }
                    } else {
                        this.cursor = 1;
                    }
                    break;
                case 8:
                case 8192:
                    if (this.state == 0) {
                        ++this.cursor;
                        if (this.cursor > this.tabTypes.length - 1) {
                            this.cursor = 0;
                        }
                    } else if (this.state == 1) {
                        if (this.cursor < this.items.size() - 1) {
                            ++this.cursor;
                        }

                        if (this.cursor - this.scrollOffset > this.columns * this.rows - 1) {
                            this.scrollOffset = ((this.cursor - (this.columns * this.rows - 1)) / this.columns + 1) * this.columns;
                        }

                        this.selectedIndex = this.cursor;
                    } else if (this.state == 2) {
                        ++this.cursor;
                        if (this.cursor > this.options.length - 1) {
                            this.cursor = 0;
                        }
                    } else if (this.state == 3) {
                        if (this.cursor > 1) {
                            --this.cursor;
                        }
                    } else {
                        this.cursor = 0;
                    }
                    break;
                case 16:
                case 32:
                case 4096:
                    if (this.state == 4) {
                        if (this.cursor == 1) {
                            String action = this.currentAction;
                            if (action.equals("Thoát ra")) {
                                // calcPrice runs before the item is removed, so the payout and the
                                // logged amount both use the slot as it was before the sale.
                                GameScreen.coins += this.calcPrice(this.selectedIndex);
                                this.game.addLine("Thu được" + this.calcPrice(this.selectedIndex) + "Ma tinh");
                                StageInfo sold = (StageInfo)this.items.elementAt(this.selectedIndex);
                                // Kinds 0 and 2 lose the whole slot; other kinds lose only the
                                // chosen quantity.
                                if (ItemConfig.types[sold.typeIndex].kind != 0 && ItemConfig.types[sold.typeIndex].kind != 2) {
                                    this.game.player.consumeItems(sold.typeIndex, sold.entryIndex, this.quantity);
                                    if (this.selectedIndex > 0) {
                                        --this.selectedIndex;
                                    }
                                } else {
                                    this.game.player.removeOne(sold);
                                    if (this.selectedIndex > 0) {
                                        --this.selectedIndex;
                                    }
                                }
                            }

                            // The list is reloaded for the current tab after every confirmed
                            // answer, so the grid reflects the removal.
                            if (this.tabTypes[this.tabIndex] == 3) {
                                this.items = this.game.player.findItemsById(new int[]{6, 7, 8, 9, 10, 11});
                            } else {
                                this.items = this.game.player.getItemsOfType(this.tabTypes[this.tabIndex]);
                            }

                            if (!action.equals("Thoát ra")) {
                                this.setState(--this.state, false);
                            }
                        }

                        // Any answer returns to the grid, falling back to the tab row if the tab
                        // is now empty.
                        this.setState(1, false);
                        if (this.items.size() == 0) {
                            this.setState(0, false);
                        }
                    } else if (this.state == 2) {
                        // See handleCommand for how this pair of state changes lands on the menu,
                        // picker or dialog.
                        this.handleCommand(this.options[this.cursor]);
                        this.setState(++this.state, false);
                    } else {
                        // Confirm from tabs, grid or picker advances one state: tab row to grid,
                        // grid to menu, picker to dialog.
                        this.setState(++this.state, false);
                    }
                    break;
                case 64:
                    // Back from the tab row reaches -1, which closes the screen.
                    this.setState(--this.state, false);
            }

            switch(this.state) {
                case 0:
                    // The tab follows the cursor and the list is reloaded on every key press while
                    // the tab row is active.
                    this.tabIndex = this.cursor;
                    if (this.tabIndex < 0) {
                        this.tabIndex = 0;
                    }

                    if (this.tabIndex >= this.tabTypes.length - 1) {
                        this.tabIndex = this.tabTypes.length - 1;
                    }

                    if (this.tabTypes[this.tabIndex] == 3) {
                        this.items = this.game.player.findItemsById(new int[]{6, 7, 8, 9, 10, 11});
                    } else {
                        this.items = this.game.player.getItemsOfType(this.tabTypes[this.tabIndex]);
                    }

                    this.game.caption = null;
                    break;
                case 1:
                    // The caption describes the item under the cursor while browsing.
                    this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                    break;
                case 2:
                    this.game.caption = null;
                    break;
                case 3:
                    if (this.cursor <= 0) {
                        this.cursor = 1;
                    }

                    // The picker never allows a quantity below 1.
                    this.quantity = this.cursor;
            }
        } else {
            switch(GameCanvas2.keyState) {
                case 1:
                case 512:
                    // In the quantity picker, the row keys change the count; in the grid they move
                    // by one row of 8.
                    if (this.state == 2) {
                        ++this.cursor;
                    } else if (this.state == 1) {
                        this.cursor -= 8;
                    } else {
                        --this.cursor;
                    }
                    break;
                case 2:
                case 32768:
                    if (this.state == 2) {
                        --this.cursor;
                    } else if (this.state == 1) {
                        this.cursor += 8;
                    } else {
                        ++this.cursor;
                    }
                    break;
                case 4:
                case 2048:
                    --this.cursor;
                    break;
                case 8:
                case 8192:
                    if (this.state == 2) {
                        ++this.cursor;
                    } else {
                        ++this.cursor;
                    }
                    break;
                case 16:
                case 32:
                case 4096:
                    StringBuffer buffer;
                    if (this.state == 3) {
                        if (this.cursor == 1) {
                            // The message text is assembled first and only posted if the purchase
                            // succeeds.
                            buffer = new StringBuffer("Mua *" + this.quantity + "/个#");
                            buffer.append(this.selectedItem.name);
                            // The entry's sw value must not exceed game.cooldowns[0]; that check
                            // comes before the coin check.
                            if (this.selectedItem.sw > this.game.cooldowns[0]) {
                                GameScreen.addPendingLine("Cần" + this.selectedItem.sw + "Cống hiến");
                            } else if (this.selectedItem.price * this.quantity <= GameScreen.coins) {
                                GameScreen.coins -= this.selectedItem.price * this.quantity;
                                this.game.player.addItems(ItemConfig.slotOf(this.selectedItem), this.quantity);
                                buffer.append("/ 成功");
                                GameScreen.addPendingLine(buffer.toString());
                            } else {
                                GameScreen.addPendingLine("Ma tinh không đủ");
                            }
                        }

                        // Every answer returns to the grid with the cursor and scroll reset to the
                        // first item.
                        this.setState(1, true);
                    } else {
                        this.setState(++this.state, true);
                    }
                    break;
                case 64:
                    // Stepping back from the grid reaches state 0, which the switch below turns
                    // into -1 and closes the shop.
                    this.setState(--this.state, true);
            }

            switch(this.state) {
                case 0:
                    this.tabIndex = this.cursor;
                    // Shop mode has no tab row, so state 0 immediately steps down to -1.
                    this.setState(--this.state, false);
                    break;
                case 1:
                    this.textScroll = 0;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                    }

                    // Keeps the cursor inside the list after the ±1 and ±8 moves above.
                    if (this.cursor >= this.items.size()) {
                        this.cursor = this.items.size() - 1;
                    }

                    // The shop grid shows 32 cells; e.g. cursor 32 with offset 0 gives ((32 - 31)
                    // / 8 + 1) << 3 = 8.
                    if (this.cursor - this.scrollOffset > 31) {
                        this.scrollOffset = (this.cursor - 31) / 8 + 1 << 3;
                    } else if (this.cursor - this.scrollOffset < 0) {
                        this.scrollOffset = this.cursor / 8 << 3;
                    }

                    this.selectedIndex = this.cursor;
                    break;
                case 2:
                    if (this.cursor <= 0) {
                        this.cursor = 1;
                    }

                    // The picker never allows a quantity below 1.
                    this.quantity = this.cursor;
                    break;
                case 3:
                    // The yes/no cursor wraps: below 0 goes to 1 and above 1 goes to 0. On
                    // entering this state the cursor still holds the quantity, so quantity 1 lands
                    // on 1 and any larger quantity on 0.
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }

                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
            }
        }

        // The key state is cleared on every path, after both modes' handling.
        GameScreen.canvas.clearKeys();
    }
}
