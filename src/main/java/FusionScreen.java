/*
 * Runs a two-slot fusion screen: the player fills one slot with an item of type 6 and the other
 * with an item of type 9, picked from a filtered inventory list, then confirms to start an
 * animation that consumes both and grants a new type-6 item. loadAssets must run before paint or
 * onKeyPressed, since it creates the slot array and the item list both of them read. onKeyPressed
 * moves between four modes (slot selection, inventory browsing, removal dialog, placement dialog)
 * that paint renders. Once fusion starts, paint itself advances the animation state one step per
 * call while key input is ignored, and the final step rolls the result, removes the inputs and
 * adds the reward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FusionScreen {

    private GameScreen game;
    /**
     * Top-left corner of the background image, centred in the game area. Every other drawing
     * position is an offset from it.
     */
    private int originX, originY;
    private Image bgImage;
    private Image frameImage;
    private Image slotImage;
    private Image titleImage;
    private Image buttonImage;
    private Image buttonBgImage;
    /**
     * Inventory items matching requiredTypes. It is rebuilt after each fusion so consumed items
     * drop out and the new one appears.
     */
    private Vector items = null;

    private int selectedSlot = 0;  // 0=槽位1, 1=槽位2, 2=合成按钮
    private int actionIndex = 0;   // 确认对话框中选择
    private int cursor = 0;        // 背包物品光标
    private int mode = 0;          // 0=槽位选择 1=背包浏览 2=移除确认对话框 3=选中物品确认
    /**
     * The two input slots. Index 0 is drawn above index 1, and selectedSlot indexes this array
     * directly when it is 0 or 1.
     */
    private StageInfo[] slots = null;
    private int scrollOffset = 0;
    private boolean animating = false;
    /**
     * The phases run 0, 1, 2, 3 and then jump to 8. Phase 3 lasts one frame, and phase 8 is the
     * result sliding down.
     */
    private int animPhase = 0;
    private int[] requiredTypes = new int[]{6, 9};  // 6=宠物蛋, 9=魂晶
    /**
     * Counts down once per paint. While it is positive, the pressed frame of the fusion button is
     * drawn.
     */
    private int flashTimer = 0;
    private StageInfo resultItem = null;
    /**
     * Starts at 370 and is never reset. Phase 1 stops exactly at 370 because all steps are
     * multiples of 10, so the next fusion starts from the same angle.
     */
    private int angle = 370;
    /**
     * Offset of slot 1 from the midpoint between the slots. Slot 0 uses the negated offset, so the
     * two circle each other.
     */
    private int orbitX = 0;
    private int orbitY = 20;
    /**
     * Vertical slide of the result cell in phase 8, growing by 3 pixels per frame.
     */
    private int resultOffset = 0;

    public FusionScreen(GameScreen screen) {
        this.game = screen;
    }

    /**
     * Resets the slots to empty and selects the first slot, but leaves mode, cursor and scroll
     * unchanged.
     */
    public final void loadAssets() {
        this.slots = new StageInfo[2];
        this.selectedSlot = 0;
        this.bgImage = DrawUtil.loadImage(this.bgImage, "/ui/bigUI.png");
        this.frameImage = DrawUtil.loadImage(this.frameImage, "/ccshop/hcui.png");
        this.slotImage = DrawUtil.loadImage(this.slotImage, "/ccshop/sc.png");
        this.titleImage = DrawUtil.loadImage(this.titleImage, "/ccshop/titleF.png");
        this.buttonImage = DrawUtil.loadImage(this.buttonImage, "/ccshop/buttonF.png");
        this.buttonBgImage = DrawUtil.loadImage(this.buttonBgImage, "/ccshop/buttonbg.png");
        this.originX = (GameScreen.canvas.gameAreaWidth - this.bgImage.getWidth()) / 2;
        this.originY = (GameScreen.canvas.gameAreaHeight - this.bgImage.getHeight()) / 2;
        // Only items whose type is listed in requiredTypes feed the browser grid and the "at least
        // two items" check.
        this.items = this.game.player.findItemsById(this.requiredTypes);
    }

    /**
     * Draws cell index of the slot strip as the frame, so slot 0 and slot 1 get different frames,
     * and then the item inset by one pixel if the slot is filled.
     */
    private void drawSlot(Graphics g, int x, int y, int index) {
        DrawUtil.drawImageCell(g, this.slotImage, x, y, 18, 18, index);
        if (this.slots[index] != null) {
            ItemConfig.drawItem(this.slots[index], g, x + 1, y + 1, false);
        }
    }

    /**
     * Also drives the fusion animation: while animating, each call advances animPhase and the
     * orbit offsets, so the animation's speed follows the paint rate.
     */
    public final void paint(Graphics g) {
        int i;
        g.drawImage(this.bgImage, this.originX, this.originY, 0);
        g.drawImage(this.frameImage, this.originX + 32, this.originY + 33, 0);
        g.setColor(0);
        g.fillRect(this.originX + 32, this.originY + 114, 120, 72);
        g.setColor(4799539);
        g.fillRect(this.originX + 34, this.originY + 116, 116, 68);
        g.setColor(6574663);
        g.fillRect(this.originX + 36, this.originY + 118, 112, 64);
        g.setColor(0);
        g.fillRect(this.originX + 144, this.originY + 118, 3, 63);
        
        DrawUtil.drawImageCell(g, this.titleImage, this.originX + 109, this.originY + 37, 34, 20, 1);
        DrawUtil.drawImageCell(g, this.slotImage, this.originX + 102, this.originY + 63, 18, 18, 2);
        if (!this.animating) {
            for (i = 0; i < 2; ++i) {
                this.drawSlot(g, this.originX + 62, this.originY + 43 + i * 40, i);
            }
        } else {
            // Centre point halfway between the two slot cells (y+43 and y+83), plus 9 to reach the
            // middle of an 18-pixel cell.
            int slotX = this.originX + 62 + 9;
            int slotY = this.originY + 43 + 20 + 9;
            // Phase 0 sweeps angle from 370 down to 0 in 37 steps, and phase 1 sweeps it back up.
            // This moves the slots around a circle of radius 20.
            if (this.animPhase == 0) {
                this.angle -= 10;
                this.orbitX = (int)(20.0 * Math.sin(Math.toRadians(this.angle)));
                this.orbitY = (int)(20.0 * Math.cos(Math.toRadians(this.angle)));
                if (this.angle <= 0) this.animPhase++;
            } else if (this.animPhase == 1) {
                this.angle += 10;
                this.orbitX = (int)(20.0 * Math.sin(Math.toRadians(this.angle)));
                this.orbitY = (int)(20.0 * Math.cos(Math.toRadians(this.angle)));
                if (this.angle >= 370) this.animPhase++;
            } else if (this.animPhase == 2) {
                // Phase 1 ends at 370 degrees, where (int)(20*cos) is 19. Phase 2 lowers orbitY by
                // one per frame until the slots meet at the centre after 19 frames.
                this.orbitX = 0;
                this.orbitY--;
                if (this.orbitY == 0) this.animPhase++;
            } else if (this.animPhase == 3) {
                for (int k = 0; k < 2; ++k) {
                    int result;
                    // The reward is rolled from whichever slot holds the type-9 item, whatever its
                    // position.
                    if (this.slots[k].typeIndex != 9) continue;
                    // roll is below 100, so the results are: 0 for rolls 0–29, 1 for 30–54, 2 for
                    // 55–74, 3 for 75–84, 4 for 85–94 and 5 for 95–99.
                    int roll = DrawUtil.randomInt(100);
                    if (roll >= 30) {
                        if (roll >= 55) {
                            if (roll >= 75) {
                                if (roll >= 85) {
                                    if (roll >= 95) {
                                        if (roll >= 100) {
                                            result = 0;
                                        } else result = 5;
                                    } else result = 4;
                                } else result = 3;
                            } else result = 2;
                        } else result = 1;
                    } else result = 0;
                    // The entry index depends on the roll tier and on the type-9 item's entry. For
                    // example, roll 60 gives result 2, and with a type-9 entryIndex of 1 that
                    // yields entry 2*3+1+1 = 8.
                    this.resultItem = ItemConfig.createSlot(6, result * 3 + 1 + this.slots[k].entryIndex);
                    break;
                }
                // Both inputs leave the inventory before the reward is added in phase 8. The slots
                // are cleared so that the drawSlot calls below draw empty frames from now on.
                this.game.player.removeOne(this.slots[0]);
                this.game.player.removeOne(this.slots[1]);
                this.slots[0] = null;
                this.slots[1] = null;
                this.resultOffset = 0;
                this.animPhase = 8;
                this.orbitX = 0;
                this.orbitY = 20;
            } else if (this.animPhase == 8) {
                // The result cell starts at the button position and slides down 3 pixels per
                // frame.
                DrawUtil.drawImageCell(g, this.slotImage, this.originX + 102, this.originY + 63 + this.resultOffset, 18, 18, 2);
                ItemConfig.drawItem(this.resultItem, g, this.originX + 103, this.originY + 64 + this.resultOffset, false);
                this.resultOffset += 3;
                // After 31 frames the offset reaches 93 and passes 90. Only then is the item
                // added, the list refreshed and the message queued, which ends the animation.
                if (this.resultOffset > 90) {
                    this.animating = false;
                    this.animPhase = 0;
                    this.game.player.addItem(this.resultItem);
                    this.items = null;
                    this.items = this.game.player.findItemsById(this.requiredTypes);
                    StringBuffer msg = new StringBuffer("Chúc mừng ngươi nhận được *");
                    msg.append(ItemConfig.getEntry(this.resultItem.typeIndex, this.resultItem.entryIndex).name);
                    GameScreen.addPendingLine(msg.toString());
                }
            }
            // The moving line is drawn in phases 0–3 only. Its y cycles through offsets 0, 7, 14
            // and 21, changing every two ticks.
            if (this.animPhase <= 7) {
                g.setColor(16726171);
                g.drawLine(this.originX + 135, this.originY + 63 + 7 * (GameScreen.frameTick / 2 % 4), this.originX + 150, this.originY + 63 + 7 * (GameScreen.frameTick / 2 % 4));
            }
            // With orbitX and orbitY at zero, both slots are drawn on top of each other at the
            // centre.
            this.drawSlot(g, slotX + this.orbitX - 9, slotY + this.orbitY - 9, 1);
            this.drawSlot(g, slotX - this.orbitX - 9, slotY - this.orbitY - 9, 0);
        }

        int highlightX = 0;
        int highlightY = 0;
        switch (this.mode) {
            case 0: { // 槽位选择
                if (this.selectedSlot == 0) {
                    highlightX = this.originX + 60;
                    highlightY = this.originY + 41;
                } else if (this.selectedSlot == 1) {
                    highlightX = this.originX + 60;
                    highlightY = this.originY + 81;
                } else if (this.selectedSlot == 2 && this.flashTimer <= 0) {
                    DrawUtil.drawImageCell(g, this.buttonBgImage, this.originX + 108, this.originY + 94, 36, 12, 0);
                }
                break;
            }
            case 1: { // 背包浏览
                // Converts the cursor to a visible cell in the 5-column grid with 21-pixel
                // spacing. For example, cursor 7 with scrollOffset 0 is column 2, row 1.
                int cell = this.cursor - this.scrollOffset;
                highlightX = this.originX + 36 + cell % 5 * 21;
                highlightY = this.originY + 117 + cell / 5 * 21;
                break;
            }
        }

        // Runs in every mode, so the pressed-button frame shows for three frames after fusion
        // starts, whatever the highlight.
        if (this.flashTimer > 0) {
            DrawUtil.drawImageCell(g, this.buttonBgImage, this.originX + 108, this.originY + 94, 36, 12, 1);
            --this.flashTimer;
        }
        DrawUtil.drawImageCell(g, this.buttonImage, this.originX + 116, this.originY + 95, 21, 10, 1);

        int totalItems = this.items.size();
        // Draws a 5x3 window of 15 cells starting at scrollOffset. Cells past the end of the list
        // stay empty.
        for (int j = 0; j < 15; ++j) {
            g.fillRect(this.originX + 37 + j % 5 * 21, this.originY + 119 + j / 5 * 21, 20, 20);
            if (this.scrollOffset + j >= totalItems) continue;
            ItemConfig.drawItem((StageInfo)this.items.elementAt(this.scrollOffset + j),
                    g, this.originX + 38 + j % 5 * 21, this.originY + 119 + j / 5 * 21, true);
        }

        int scrollY = 118;
        if (totalItems > 15) {
            // Moves the scroll thumb by rows using integer division. For example, with 20 items,
            // 58/4 = 14, so a scrollOffset of 5 puts the thumb at 118+14 = 132.
            scrollY = 118 + 58 / (totalItems / 5) * (this.scrollOffset / 5);
        }
        g.setColor(0);
        g.fillRect(this.originX + 142, this.originY + scrollY, 7, 7);
        g.setColor(16747265);
        g.fillRect(this.originX + 144, this.originY + scrollY + 2, 3, 3);

        // Mode 3 names the browsed item being placed, and mode 2 names the slot item being
        // removed. actionIndex selects the highlighted choice.
        if (this.mode == 2 || this.mode == 3) {
            StringBuffer prompt = new StringBuffer("Có cầm không *");
            if (this.mode == 3) {
                prompt.append(ItemConfig.getEntry(((StageInfo)this.items.elementAt(this.cursor)).typeIndex,
                        ((StageInfo)this.items.elementAt(this.cursor)).entryIndex).name);
                prompt.append("/Trang bị");
            } else {
                prompt.append(ItemConfig.getEntry(this.slots[this.selectedSlot].typeIndex,
                        this.slots[this.selectedSlot].entryIndex).name);
                prompt.append("/Tháo xuống");
            }
            int[] dlg = DrawUtil.drawDialog(this.game, prompt.toString(), g, this.actionIndex);
            g.drawImage(GameScreen.arrowIcon, dlg[0] + 5 + GameScreen.frameTick / 3 % 3, dlg[1] - 6, 0);
        }

        // The square highlight is drawn only on slots 0 and 1 in mode 0, or on the grid in mode 1.
        // The button uses its own highlight frame instead.
        if ((this.mode != 0 || this.selectedSlot != 2) && (this.mode == 0 || this.mode == 1)) {
            g.setColor(12058369);
            g.drawRect(highlightX, highlightY, 21, 21);
            g.drawRect(highlightX + 1, highlightY + 1, 19, 19);
        }
    }

    /**
     * Handles one key per call and clears keys at the end, so a held key is not processed again by
     * the same call path.
     */
    public final void onKeyPressed() {
        // Input is ignored during the fusion animation so the slots cannot change while paint is
        // consuming them.
        if (this.animating) {
            GameScreen.canvas.clearKeys();
            return;
        }
        if (this.mode == 0) { // 槽位选择模式
            switch (GameCanvas2.keyState) {
                // Cycles through the two slots and the button with wrap-around: moving back from 0
                // goes to 2, and moving forward from 2 goes to 0.
                case 1: case 8: case 512: case 8192:
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 2;
                    }
                    break;
                case 2: case 4: case 2048: case 32768:
                    ++this.selectedSlot;
                    if (this.selectedSlot > 2) {
                        this.selectedSlot = 0;
                    }
                    break;
                case 16: case 4096: // 确认
                    // Choosing a filled slot opens the removal dialog. Choosing an empty slot
                    // opens the inventory browser, but only if at least two matching items exist.
                    if (this.selectedSlot != 2) {
                        if (this.slots[this.selectedSlot] != null) {
                            this.mode = 2; // 已有物品，询问是否移除
                        } else if (this.items == null || this.items.size() < 2) {
                            GameScreen.addPendingLine("Vật liệu trong balô không đủ");
                            GameScreen.canvas.clearKeys();
                            return;
                        } else {
                            this.cursor = 0;
                            this.scrollOffset = 0;
                            this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                            ++this.mode;
                        }
                    } else {
                        if (this.slots[0] == null || this.slots[1] == null) {
                            GameScreen.addPendingLine("Mời đặt Item vào trước");
                            break;
                        }
                        // Fusion needs exactly one type 6 and one type 9, in either order.
                        // Otherwise the message depends on slot 0's type, so two type-6 items
                        // report a missing type 9, and the reverse.
                        if (this.slots[0].typeIndex == 6 && this.slots[1].typeIndex == 9 ||
                                this.slots[0].typeIndex == 9 && this.slots[1].typeIndex == 6) {
                            this.animating = true;
                            this.animPhase = 0;
                            this.flashTimer = 3;
                        } else if (this.slots[0].typeIndex == 6) {
                            GameScreen.addPendingLine("Thiếu Hồn tinh, không thể hợp thành");
                        } else if (this.slots[0].typeIndex == 9) {
                            GameScreen.addPendingLine("Thiếu trứng thú nuôi, không thể hợp thành");
                        }
                    }
                    break;
                case 64: // 返回 - 退出
                    GameScreen.popState();
                    break;
            }
        } else if (this.mode == 1) { // 背包浏览模式
            switch (GameCanvas2.keyState) {
                case 1: case 512: // 上
                    // Moving up from the first row is undone. If the cursor is now above the
                    // window, the window snaps to the cursor's row.
                    this.cursor -= 5;
                    if (this.cursor < 0) {
                        this.cursor += 5;
                    }
                    if (this.cursor - this.scrollOffset < 0) {
                        this.scrollOffset = this.cursor / 5 * 5;
                    }
                    this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                    break;
                case 2: case 32768: // 下
                    this.cursor += 5;
                    // Moving down past the end stays in place, unless a shorter last row lies
                    // below. In that case it jumps to the last item; for example, with 12 items,
                    // cursor 8 becomes 11.
                    if (this.cursor >= this.items.size()) {
                        this.cursor -= 5;
                        if (this.cursor / 5 < this.items.size() / 5) {
                            this.cursor = this.items.size() - 1;
                        }
                    }
                    // Scrolls so the cursor's row becomes the third visible row. For example,
                    // cursor 15 gives ((15-14)/5+1)*5 = 5, which shows items 5–19.
                    if (this.cursor - this.scrollOffset > 14) {
                        this.scrollOffset = (this.cursor - 14) / 5 + 1;
                        this.scrollOffset *= 5;
                    }
                    this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                    break;
                case 4: case 2048: // 左
                    --this.cursor;
                    // Left and right step through the list in order and cross row boundaries,
                    // clamped at the first and last item.
                    if (this.cursor < 0) {
                        this.cursor = 0;
                    }
                    if (this.cursor - this.scrollOffset < 0) {
                        this.scrollOffset = this.cursor / 5 * 5;
                    }
                    this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                    break;
                case 8: case 8192: // 右
                    ++this.cursor;
                    if (this.cursor >= this.items.size()) {
                        --this.cursor;
                    }
                    if (this.cursor - this.scrollOffset > 14) {
                        this.scrollOffset = (this.cursor - 14) / 5 + 1;
                        this.scrollOffset *= 5;
                    }
                    this.game.setCaption(ItemConfig.describe((StageInfo)this.items.elementAt(this.cursor)), true);
                    break;
                case 16: case 4096: // 确认 - 选中
                    // Opens the placement dialog for the item under the cursor. The caption is
                    // cleared because the dialog covers the grid.
                    this.mode = 3;
                    this.game.caption = null;
                    break;
                case 64: // 返回槽位选择
                    this.mode = 0;
                    this.game.caption = null;
            }
        } else if (this.mode == 2 || this.mode == 3) { // 确认对话框模式
            switch (GameCanvas2.keyState) {
                case 1: case 4: case 512: case 2048: // 上/左
                    --this.actionIndex;
                    if (this.actionIndex < 0) {
                        this.actionIndex = 1;
                    }
                    break;
                case 2: case 8: case 8192: case 32768: // 下/右
                    ++this.actionIndex;
                    if (this.actionIndex > 1) {
                        this.actionIndex = 0;
                    }
                    break;
                case 16: case 4096: // 确认
                    // Choice 1 carries out the action. Choice 0 cancels, returning to the browser
                    // with the cursor kept (mode 3) or to slot selection (mode 2).
                    if (this.actionIndex == 1) { // 确认操作
                        if (this.mode == 3) {
                            StageInfo sel = (StageInfo)this.items.elementAt(this.cursor);
                            // An egg whose entryIndex is 0 is rejected. Other items of type 6 or 9
                            // go into the selected slot, and any other type is refused with a
                            // message.
                            if (sel.typeIndex == 6 && sel.entryIndex == 0) {
                                GameScreen.addPendingLine("Trứng thú nuôi thiếu dinh dưỡng không thể nở được");
                            } else if (sel.typeIndex == 9 || sel.typeIndex == 6) {
                                this.slots[this.selectedSlot] = sel;
                            } else {
                                GameScreen.addPendingLine("Không thể thả thú nuôi");
                            }
                        } else {
                            this.slots[this.selectedSlot] = null;
                        }
                        // After any confirmed action the dialog closes and browsing starts over
                        // from the first item.
                        this.actionIndex = 0;
                        this.mode = 0;
                        this.cursor = 0;
                        this.scrollOffset = 0;
                    } else {
                        if (this.mode == 3) {
                            this.mode = 1;
                        } else {
                            this.actionIndex = 0;
                            this.mode = 0;
                        }
                    }
            }
        }
        // Clearing here applies to every branch that did not return early, including the no-op
        // keys.
        GameScreen.canvas.clearKeys();
    }
}
