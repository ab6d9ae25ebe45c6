/*
 * Runs the title menu as a frame-driven state machine: show loads the images and starts a fade-in
 * (state 0) and a black and white flash (state 1) that lead to the selectable list (state 99).
 * Each update handles GameCanvas2.keyState and then advances animations. It checks the exit-link
 * overlay first, then the scrolling intro notice, then the main list and finally the open submenu,
 * and paint follows the same priority. While a submenu is open, selected names it, subIndex is its
 * cursor and items holds its rows. Pointer taps are passed to host.addKeyDown as key codes.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
    private GameCanvas2 host = null;
    private String url = "";
    /**
     * Holds -1 before show, and show sets 0 (fade-in). The fade-in moves to 1 (flash) and then to
     * 99, the main list; update and paint also have steps for 2 to 5.
     */
    private byte state = (byte)-1;
    /**
     * Highlighted main-menu row, from 0 to maxIndex. It stays set while that row's submenu is open
     * and becomes 2012 for the exit confirmation.
     */
    private int selected;
    /**
     * Cursor inside the open submenu: the save row, the sound line (0 for the toggle, 1 for the
     * volume) or the position in the help and about lists.
     */
    private int subIndex;
    /**
     * Number of rows stacked vertically in menutext.png; show divides the image height by it to
     * get rowHeight.
     */
    private int rowCount = 7;
    /**
     * Last reachable row. With 7 rows it is 6 when GameCanvas2.hasUrl is set and 5 otherwise, so
     * row 6 can be selected only when a URL exists.
     */
    private int maxIndex;
    private Image textImage = null;
    private Image backgroundImage = null;
    private Image musicImage = null;
    private Image arrowImage = null;
    private Image tgImage = null;
    private int rowHeight;
    private int rowWidth;
    private boolean inSubmenu = false;
    /**
     * Rows of the open submenu: save labels for row 1, or wrapped help or about text for rows 3
     * and 4. It is nulled when a submenu closes.
     */
    private String[] items = null;
    private static int frameCounter = 0;
    private boolean soundOn;
    /**
     * The sound submenu keeps this between 0 and 100 in steps of 10, and it is applied only when
     * that submenu is confirmed.
     */
    private int volume = 20;
    private boolean showingNotice = false;
    /**
     * Becomes 1 after the intro notice has been shown for more than 100 updates, which stops its
     * timer from counting further.
     */
    private int pendingKey = 0;
    private int fillColor = 0;
    /**
     * Shared step counter used by the flash, the intro notice and the state 3 and 4 countdowns.
     * Transitions that start a new phase set it to 0 or to a start value.
     */
    private int timer = 2;
    /**
     * Fade strength passed to DrawUtil.drawFade; it starts at 240 and falls by 2 per update in
     * state 0.
     */
    private int fadeLevel;
    /**
     * Y of the first text line in the notice and the overlay. It starts at the screen height and
     * drops by one per update, so the text scrolls upward.
     */
    private int scrollY;
    private Image noticeImage = null;
    
    // Parallel arrays for the exit notices: target URL, text and image path
    static String[] links;
    static String[] descriptions;
    static String[] imagePaths;
    
    /**
     * Wrapped text lines of the intro notice or the exit-link overlay, whichever was prepared
     * last.
     */
    private String[] lines;
    private static MenuScreen instance = null;
    private boolean showingOverlay = false;
    /**
     * True while the empty-slot box is shown in the load submenu; it blocks cursor moves and back
     * until confirm closes it.
     */
    private boolean confirming = false;
    /**
     * Decides what back does in the overlay: true exits the MIDlet, false returns to the menu.
     * Back in the main list clears it, and closing the overlay sets it again.
     */
    private boolean exitOnBack = true;

    public MenuScreen() {
    }

    /**
     * Drops the menu images and the submenu state and returns state to -1. Update calls it when
     * code 64 dismisses the intro notice.
     */
    public final void reset() {
        this.subIndex = 0;
        this.selected = 0;
        this.state = (byte)-1;
        this.items = null;
        this.tgImage = null;
        this.textImage = null;
        this.inSubmenu = false;
        this.backgroundImage = null;
        this.musicImage = null;
    }

    /**
     * Lazy singleton: the host passed on the first call is kept, and later arguments are ignored.
     */
    public static MenuScreen getInstance(GameCanvas2 host) {
        if(instance == null) {
           instance = new MenuScreen(host);
        }
        return instance;
    }

    private MenuScreen(GameCanvas2 host) {
        this.host = host;
    }

    /**
     * Prepares the menu each time it is shown: it returns to the fade-in state, loads the images
     * and sizes one text row from menutext.png.
     */
    public final void show() {
        this.fadeLevel = 240;
        this.showingOverlay = false;
        this.state = 0;
        this.selected = 0;
        this.musicImage = DrawUtil.loadImage(this.musicImage, "/music.png");
        // Example: rowCount 7 gives maxIndex 6 with a URL, so row 6 can open it, and 5 without
        // one. The decrement below turns the count into a last index.
        if(GameCanvas2.hasUrl) {
           this.maxIndex = this.rowCount;
        } else {
           this.maxIndex = this.rowCount - 1;
        }

        --this.maxIndex;
        this.textImage = DrawUtil.loadImage(this.textImage, "/menu/menutext.png");
        this.arrowImage = DrawUtil.loadImage(this.arrowImage, "/menu/imgArrow.png");
        // Dividing the strip's height by 7 gives the height of one row, and drawImageCell picks
        // that row by selected.
        this.rowHeight = this.textImage.getHeight() / this.rowCount;
        this.rowWidth = this.textImage.getWidth();
        if(GameCanvas2.hasExitLinks) {
           this.tgImage = DrawUtil.loadImage(this.tgImage, "/tg.png");
        }

        this.backgroundImage = DrawUtil.loadImage(this.backgroundImage, "/menu/menubg.png");
        // The menu uses the whole canvas as its game area.
        this.host.gameAreaWidth = this.host.getWidth();

        this.host.gameAreaHeight = this.host.getHeight();
        this.timer = 0;
    }

    /**
     * Runs once per update: key handling first, then animation. The first true condition among
     * showingOverlay, showingNotice and !inSubmenu picks the key handler, so an overlay or notice
     * takes every key even while inSubmenu is set.
     */
    public final void update() {
        ++frameCounter;
        if(GameCanvas2.keyState != 0) {
           if(this.showingOverlay) {
              this.openLinkOrBack();
           } else if(this.showingNotice) {
              switch(GameCanvas2.keyState) {
              // Code 64 leaves the intro: it sets GameCanvas2.nextScreen to 0 and resets the menu.
              // Other keys are ignored, and keyState is not cleared in this branch.
              case 64:
                 GameCanvas2.nextScreen = 0;
                 this.showingNotice = false;
                 this.reset();
              default:
              }
           } else if(!this.inSubmenu) {
              // Outside the list state, a confirm code skips the intro animation and goes straight
              // to the list.
              if(this.state != 99) {
                 switch(GameCanvas2.keyState) {
                 case 16:
                 case 32:
                 case 4096:
                    this.state = 99;
                    this.timer = 0;
                 default:
                    break;
                 }
              } else {
                 switch(GameCanvas2.keyState) {
                 case 1:
                 case 4:
                 case 512:
                 case 2048:
                    // Moving past either end wraps: up from 0 goes to maxIndex, and down from
                    // maxIndex goes to 0.
                    this.selected--;
                    if(this.selected < 0) {
                       this.selected = this.maxIndex;
                    }
                    break;
                 case 2:
                 case 8:
                 case 8192:
                 case 32768:
                    this.selected++;
                    if(this.selected > this.maxIndex) {
                       this.selected = 0;
                    }
                    break;
                 case 16:
                 case 32:
                 case 4096:
                    // setupSubmenu runs before inSubmenu is set. For row 0 it also sets
                    // showingNotice, and for row 5 it either switches selected to 2012 or opens
                    // the overlay; both then take priority.
                    this.setupSubmenu();
                    this.inSubmenu = true;
                    break;
                 // With exit links, back in the list opens a random overlay whose back key returns
                 // to the menu instead of exiting. Without exit links it does nothing.
                 case 64:
                    if(GameCanvas2.hasExitLinks) {
                       this.showRandomNotice();
                       this.exitOnBack = false;
                    }
                 }
              }

              this.host.clearKeys();
           } else if(this.selected != 1 && this.selected != 3 && this.selected != 4) {
              if(this.selected == 2) {
                 switch(GameCanvas2.keyState) {
                 case 1:
                 case 512:
                    --this.subIndex;
                    break;
                 case 2:
                 case 32768:
                    ++this.subIndex;
                    break;
                 case 4:
                 case 2048:
                    // Left and right on the first line flip sound on or off. On the volume line
                    // they move the volume by 10, and it is clamped to 0-100 later in update.
                    if(this.subIndex == 0) {
                       if(this.soundOn) {
                          this.soundOn = false;
                       } else {
                          this.soundOn = true;
                       }
                    } else {
                       this.volume -= 10;
                    }
                    break;
                 case 8:
                 case 8192:
                    if(this.subIndex == 0) {
                       if(this.soundOn) {
                          this.soundOn = false;
                       } else {
                          this.soundOn = true;
                       }
                    } else {
                       this.volume += 10;
                    }
                    break;
                 case 16:
                 case 32:
                 case 4096:
                    // Confirm applies the choices: the volume goes to SoundManager and the flag to
                    // GameScreen. soundPlayer.play then gets 0 when sound is on and -1 when it is
                    // off, with -1 as the second argument in both cases.
                    SoundManager.setVolume(this.volume);
                    GameScreen.soundOn = this.soundOn;
                    if(this.soundOn) {
                       GameScreen.soundPlayer.play((byte)0, -1);
                    } else {
                       GameScreen.soundPlayer.play((byte)-1, -1);
                    }

                    this.inSubmenu = false;
                    this.items = null;
                    break;
                 default:
                    break;
                 // Back closes without writing soundOn to GameScreen; the next open copies
                 // GameScreen.soundOn again.
                 case 64:
                    this.inSubmenu = false;
                    this.items = null;
                 }
              } else if(this.selected == 2012) {
                 switch(GameCanvas2.keyState) {
                 case 16:
                 case 32:
                 case 4096:
                    this.host.exitMidlet();
                    break;
                 case 64:
                    this.selected = 5;
                    this.inSubmenu = false;
                 default:
                 }
              } else if(this.selected == 6 && GameCanvas2.keyState == 64) {
                 this.inSubmenu = false;
              }

              this.host.clearKeys();
           } else {
              // Handles the load (1), help (3) and about (4) submenus.
              switch(GameCanvas2.keyState) {
              case 1:
              case 4:
              case 512:
              case 2048:
                 if(!this.confirming) {
                    --this.subIndex;
                    // Only the load list wraps. For help and about, paint hands the cursor to
                    // DrawUtil.drawScrollList and stores the value it returns.
                    if(this.selected == 1 && this.subIndex < 0) {
                       this.subIndex = this.items.length - 1;
                    }

                    this.host.clearKeys();
                 }
                 break;
              case 2:
              case 8:
              case 8192:
              case 32768:
                 if(!this.confirming) {
                    ++this.subIndex;
                    if(this.selected == 1 && this.subIndex > this.items.length - 1) {
                       this.subIndex = 0;
                    }

                    this.host.clearKeys();
                 }
                 break;
              case 16:
              case 32:
              case 4096:
                 if(this.selected == 1) {
                    // With autosave the rows are autosave, slot 1 and slot 2, so subIndex indexes
                    // timeLabels directly and becomes slotToLoad; for example, subIndex 2 loads
                    // slot 2.
                    if(Flow.autoSaveEnabled) {
                       // A label ending in "Không" marks an empty slot. Confirm then toggles the
                       // box drawn by paint instead of loading, so a second confirm dismisses it.
                       if(this.host.timeLabels[this.subIndex].endsWith("Không")) {
                          this.confirming = !this.confirming;
                          this.host.clearKeys();
                          break;
                       }

                       GameCanvas2.nextScreen = 0;
                       if(Flow.autoSaveEnabled) {
                          GameCanvas2.slotToLoad = this.subIndex;
                          this.host.clearKeys();
                          break;
                       }

                       GameCanvas2.slotToLoad = this.subIndex + 1;
                       this.host.clearKeys();
                       break;
                    }

                    // Without autosave the rows are slots 1 and 2, so timeLabels and slotToLoad
                    // are offset by one: subIndex 0 checks label 1 and loads slot 1.
                    if(this.host.timeLabels[this.subIndex + 1].endsWith("Không")) {
                       this.confirming = !this.confirming;
                       this.host.clearKeys();
                       break;
                    }

                    GameCanvas2.nextScreen = 0;
                    if(Flow.autoSaveEnabled) {
                       GameCanvas2.slotToLoad = this.subIndex;
                       this.host.clearKeys();
                       break;
                    }

                    GameCanvas2.slotToLoad = this.subIndex + 1;
                 }

                 this.host.clearKeys();
                 break;
              case 64:
                 // Back is ignored while the empty-slot box is open; otherwise it closes the
                 // submenu and resets the cursor.
                 if(!this.confirming) {
                    this.inSubmenu = false;
                    this.items = null;
                    this.subIndex = 0;
                    this.host.clearKeys();
                 }
                 break;
              default:
                 this.host.clearKeys();
              }
           }
        }

        // Animation runs after key handling. The notice and the overlay only scroll, while the
        // menu advances its intro states.
        if(this.showingOverlay) {
           this.scrollNotice();
        } else if(this.showingNotice) {
           this.scrollNotice();
           if(this.pendingKey != 1) {
              ++this.timer;
              if(this.timer > 100) {
                 this.pendingKey = 1;
              }
           }
        } else {
           switch(this.state) {
           case 0:
              // Fade-in goes from 240 down by 2 per update and reaches 50 after 95 updates. The
              // flash then starts from black.
              this.fadeLevel -= 2;
              if(this.fadeLevel <= 50) {
                 DrawUtil.clearFade();
                 this.fadeLevel = 240;
                 this.state = 1;
                 this.fillColor = 0;
                 this.timer = 0;
              }
              break;
           case 1:
              // During the flash, timer rises every second host frame. The screen is black at 0-1,
              // white from 2 and black again from 4, and the list appears at 6, after about 12
              // host frames.
              if(this.host.frameCounter % 2 == 0) {
                 ++this.timer;
              }

              if(this.timer == 2) {
                 this.fillColor = 16777215;
              }

              if(this.timer == 4) {
                 this.fillColor = 0;
              } else if(this.timer == 6) {
                 this.state = 99;
                 this.timer = 0;
              }
              break;
           case 2:
              if(this.host.frameCounter % 2 == 0) {
                 ++this.timer;
              }
              break;
           case 3:
              if(this.host.frameCounter % 4 == 0) {
                 ++this.timer;
              }

              // State 3 waits until timer reaches 10, counting every fourth host frame. State 4
              // then counts down from the area height by 20 per update to 0 and moves to 5.
              if(this.timer >= 10) {
                 this.timer = this.host.gameAreaHeight;
                 this.state = 4;
              }
              break;
           case 4:
              this.timer -= 20;
              if(this.timer <= 0) {
                 this.timer = 0;
                 this.state = 5;
              }
              break;
           default:
              break;
           }
           
           // Sound submenu limits: the cursor wraps between its two lines and the volume is
           // clamped to 0-100, so +10 at 100 stays at 100.
           if(this.inSubmenu && this.selected == 2) {
              if(this.subIndex < 0) {
                 this.subIndex = 1;
              } else if(this.subIndex > 1) {
                 this.subIndex = 0;
              }

              if(this.volume < 0) {
                 this.volume = 0;
              } else {
                 if(this.volume > 100) {
                    this.volume = 100;
                 }

              }
           }

        }

    }

    /**
     * Draws the same layer that update handled: the overlay, the intro notice, an intro or list
     * state, or the open submenu over a dimmed background.
     */
    public final void paint(Graphics graphics) {
        if(this.showingOverlay) {
           int color = graphics.getColor();
           graphics.setColor(0, 0, 0);
           graphics.fillRect(0, 0, this.host.getWidth(), this.host.getHeight());
           graphics.setColor(255, 255, 255);
           int lineHeight = GameCanvas2.font.getHeight();

           for(int line = 0; line < this.lines.length; ++line) {
              graphics.drawString(this.lines[line], 5, this.scrollY + line * (lineHeight + 3), 0);
           }

           graphics.setColor(0, 0, 0);
           // A black 60-pixel band at the top hides text scrolling up behind the centered notice
           // image.
           graphics.fillRect(0, 0, this.host.gameAreaWidth, 60);
           if(this.noticeImage != null) {
              graphics.drawImage(this.noticeImage, (this.host.gameAreaWidth - this.noticeImage.getWidth()) / 2, 0, 0);
           }

           // The bottom bar covers the scrolling text; the left label and the right-aligned back
           // label are drawn on it.
           graphics.fillRect(0, this.host.gameAreaHeight - lineHeight, this.host.getWidth(), lineHeight);
           graphics.setColor(255, 255, 255);
           graphics.drawString("Xem", 0, this.host.gameAreaHeight - lineHeight, 0);
           String backLabel = "Trở lại";
           // The back label matches exitOnBack, which decides in openLinkOrBack whether back exits
           // or returns.
           if(this.exitOnBack) {
              backLabel = "Thoát ra";
           }

           graphics.drawString(backLabel, this.host.gameAreaWidth - GameCanvas2.font.stringWidth(backLabel), this.host.gameAreaHeight - lineHeight, 0);
           graphics.setColor(color);
        } else if(this.showingNotice) {
           int color = graphics.getColor();
           graphics.setColor(0, 0, 0);
           graphics.fillRect(0, 0, this.host.getWidth(), this.host.getHeight());
           graphics.setColor(255, 255, 255);
           int lineHeight = GameCanvas2.font.getHeight();

           for(int line = 0; line < this.lines.length; ++line) {
              graphics.drawString(this.lines[line], 5, this.scrollY + line * (lineHeight + 3), 0);
           }

           graphics.setColor(0, 0, 0);
           graphics.fillRect(0, this.host.gameAreaHeight - lineHeight, this.host.getWidth(), lineHeight);
           graphics.setColor(255, 255, 255);
           graphics.drawString("Bỏ qua", this.host.gameAreaWidth - GameCanvas2.font.stringWidth("Bỏ qua"), this.host.gameAreaHeight - lineHeight, 0);
           graphics.setColor(color);
        } else if(!this.inSubmenu) {
           switch(this.state) {
           case 0:
              graphics.setColor(0);
              graphics.fillRect(0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight);
              graphics.drawImage(this.backgroundImage, 0, 0, 0);
              DrawUtil.drawFade(graphics, 0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight, 0, this.fadeLevel);
              return;
           case 1:
              graphics.setColor(this.fillColor);
              graphics.fillRect(0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight);
              return;
           case 2:
              graphics.setColor(0);
              graphics.fillRect(0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight);
              graphics.drawImage(this.backgroundImage, 0, 0, 0);
              return;
           case 3:
              graphics.setColor(0);
              graphics.fillRect(0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight);
              return;
           case 4:
              graphics.drawImage(this.backgroundImage, 0, 0, 0);
              return;
           case 5:
              graphics.drawImage(this.backgroundImage, 0, 0, 0);
              return;
           case 99:
              graphics.drawImage(this.backgroundImage, 0, 0, 0);
              // Draws only the row of the text strip given by selected, centered and 41 pixels
              // above the bottom.
              DrawUtil.drawImageCell(graphics, this.textImage, (this.host.gameAreaWidth - this.rowWidth) / 2, this.host.gameAreaHeight - 41, this.rowWidth, this.rowHeight, this.selected);
              // Arrows bob outward by frameCounter % 8, so 0 to 7 pixels. Anchor 24 is TOP|RIGHT,
              // so the left arrow ends at the row's left edge.
              graphics.drawImage(this.arrowImage, (this.host.gameAreaWidth - this.rowWidth) / 2 - this.host.frameCounter % 8, this.host.gameAreaHeight - 41, 24);
              // The right arrow is the same image with transform 2 (TRANS_MIRROR) and anchor 20
              // (TOP|LEFT), placed at the row's right edge.
              graphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, this.host.gameAreaWidth / 2 + this.rowWidth / 2 + this.host.frameCounter % 8, this.host.gameAreaHeight - 41, 20);
              DrawUtil.drawStarfield(graphics, this.host.gameAreaWidth, this.host.gameAreaHeight);
              if(GameCanvas2.hasExitLinks) {
                 graphics.drawImage(this.tgImage, this.host.gameAreaWidth - this.tgImage.getWidth(), this.host.gameAreaHeight - this.tgImage.getHeight(), 0);
                 return;
              }
           default:
              return;
           }
        } else {
           graphics.drawImage(this.backgroundImage, 0, 0, 0);
           DrawUtil.drawStarfield(graphics, this.host.gameAreaWidth, this.host.gameAreaHeight);
           // A fade of strength 150 dims the background behind every submenu.
           DrawUtil.drawFade(graphics, 0, 0, this.host.gameAreaWidth, this.host.gameAreaHeight, 0, 150);
           switch(this.selected) {
           case 1:
              DrawUtil.drawButtons(this.items, graphics, this.subIndex, 10, 10, this.host.gameAreaWidth - 20, this.host.gameAreaHeight - 20, true);
              GameScreen.drawCorners(graphics, 0);
              // The empty-slot box is drawn over the list while confirming is set.
              if(this.confirming) {
                 DrawUtil.drawFrame(graphics, 0, (this.host.gameAreaHeight - (GameCanvas2.fontHeight + 10)) / 2, this.host.gameAreaWidth, GameCanvas2.fontHeight + 10, true, 3);
                 graphics.setColor(0);
                 graphics.drawString("Không có lưu trữ", (this.host.gameAreaWidth - GameCanvas2.font.stringWidth("Không có lưu trữ")) / 2, (this.host.gameAreaHeight - GameCanvas2.fontHeight) / 2, 0);
              }
              break;
           case 2:
              graphics.setColor(16777215);
              // White highlight behind the current choice: the left half when soundOn is true, the
              // right half when it is false.
              graphics.fillRect((this.host.gameAreaWidth / 2 - GameCanvas2.fontCharWidth * 5) / 2 + (this.soundOn?0:this.host.gameAreaWidth / 2), (this.host.gameAreaHeight / 2 - GameCanvas2.fontHeight) / 2 - 2, GameCanvas2.fontCharWidth * 5, GameCanvas2.fontHeight + 4);
              if(this.subIndex == 1) {
                 // A second highlight marks the volume line when the cursor is on it.
                 graphics.fillRect((this.host.gameAreaWidth / 2 - (GameCanvas2.fontCharWidth << 2)) / 2, this.host.gameAreaHeight / 2 - GameCanvas2.fontHeight / 2 - 2, GameCanvas2.fontCharWidth << 2, GameCanvas2.fontHeight + 4);
              }

              graphics.setColor(0);
              DrawUtil.drawOutlinedText(graphics, "Mở âm thanh", (this.host.gameAreaWidth / 2 - GameCanvas2.fontCharWidth * 3) / 2, (this.host.gameAreaHeight / 2 - GameCanvas2.fontHeight) / 2, 0, 0, 16777215);
              DrawUtil.drawOutlinedText(graphics, "Tắt âm thanh", (this.host.gameAreaWidth / 2 - GameCanvas2.fontCharWidth * 3) / 2 + this.host.gameAreaWidth / 2, (this.host.gameAreaHeight / 2 - GameCanvas2.fontHeight) / 2, 0, 0, 16777215);
              DrawUtil.drawOutlinedText(graphics, "Âm lượng", (this.host.gameAreaWidth / 2 - (GameCanvas2.fontCharWidth << 1)) / 2, this.host.gameAreaHeight / 2 - GameCanvas2.fontHeight / 2, 0, 0, 16777215);
              graphics.setColor(16777215);
              // Ten bars rise from left to right. For example, volume 30 gives filledBars 3: bars
              // 0-2 are white, bar 3 is red (0xFF0000) and bars 4-9 are outlined; at 100 all ten
              // are white.
              int filledBars = this.volume / 10;
              // Bars are one twentieth of the width less margins, placed every two bar widths.
              // With width 240, barWidth is 11 and the bars start at x 15, 37, 59 and so on, all
              // ending 10 pixels above the bottom.
              int barWidth = (this.host.gameAreaWidth - 20) / 20;
              int barStep = (this.host.gameAreaHeight - 20) / 22;

              for(int bar = 0; bar < 10; ++bar) {
                 if(bar < filledBars) {
                    graphics.fillRect(barWidth / 2 + 10 + (barWidth * bar << 1), this.host.gameAreaHeight - 20 - barStep * bar, barWidth, barStep * bar + 10);
                 } else if(bar == filledBars) {
                    graphics.setColor(16711680);
                    graphics.fillRect(barWidth / 2 + 10 + (barWidth * bar << 1), this.host.gameAreaHeight - 20 - barStep * bar, barWidth, barStep * bar + 10);
                    graphics.setColor(16777215);
                 } else {
                    graphics.drawRect(barWidth / 2 + 10 + (barWidth * bar << 1), this.host.gameAreaHeight - 20 - barStep * bar, barWidth, barStep * bar + 10);
                 }
              }

              GameScreen.drawCorners(graphics, 0);
              break;
           case 3:
           case 4:
              graphics.setColor(16777215);
              // drawScrollList returns the cursor, which is stored back into subIndex.
              this.subIndex = DrawUtil.drawScrollList(this.host, graphics, this.items, this.subIndex, 10, 10, this.host.gameAreaWidth - 20, this.host.gameAreaHeight - 20, false);
              GameScreen.drawCorners(graphics, 1);
              break;
           case 2012:
              graphics.setColor(16777215);
              // Anchor 33 is BOTTOM|HCENTER; 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT for the
              // two corner labels.
              graphics.drawString("Xác nhận thoát trò chơi ?", this.host.gameAreaWidth / 2, this.host.gameAreaHeight / 2, 33);
              graphics.drawString("Xác nhận", 0, this.host.gameAreaHeight - 2, 36);
              graphics.drawString("Trở lại", this.host.gameAreaWidth, this.host.gameAreaHeight - 2, 40);
           }
        }

    }

    /**
     * Picks one random index shared by imagePaths, links and descriptions, so links and
     * descriptions must be at least as long as imagePaths. The text is wrapped to the screen width
     * minus 20 and starts scrolling from the bottom.
     */
    private void showRandomNotice() {
        int pick = DrawUtil.randomInt(imagePaths.length);
        this.scrollY = this.host.getHeight();
        this.noticeImage = DrawUtil.loadImage(this.noticeImage, imagePaths[pick]);
        this.url = links[pick];
        String description = descriptions[pick];
        int textWidth = this.host.getWidth() - 20;
        this.lines = DrawUtil.wrapText(description, textWidth);
        this.showingOverlay = true;
    }

    /**
     * Scrolls one pixel per update and restarts from the bottom once the text block is gone. With
     * 10 lines and a 12-pixel font, it restarts when scrollY drops below -120.
     */
    private void scrollNotice() {
        --this.scrollY;
        int lineHeight = GameCanvas2.font.getHeight();
        if(this.scrollY < -this.lines.length * lineHeight) {
           this.scrollY = this.host.getHeight();
        }

    }

    /**
     * Key handling while the overlay is shown: confirm asks the platform to open the overlay's
     * URL, and back exits or returns according to exitOnBack.
     */
    private void openLinkOrBack() {
        switch(GameCanvas2.keyState) {
        case 16:
        case 32:
        case 4096:
           try {
              // Music is stopped before the request, and any exception from that step is ignored
              // so the request is still made.
              this.host.stopMusic();
           } catch (Exception ignored) {
           }

           try {
              // If the request throws ConnectionNotFoundException, the overlay stays up.
              this.host.midlet.platformRequest(this.url);
              return;
           } catch (ConnectionNotFoundException ignored) {
              return;
           }
        case 64:
           if(this.exitOnBack) {
              this.host.exitMidlet();
              return;
           }

           // When returning to the menu, the overlay flags are cleared and exitOnBack is restored
           // for the next overlay.
           this.noticeImage = null;
           this.inSubmenu = false;
           this.showingOverlay = false;
           this.exitOnBack = true;
           this.host.clearKeys();
        default:
        }
    }

    /**
     * Prepares the submenu for the selected row. Update sets inSubmenu right after, so each case
     * fills only its own state.
     */
    private void setupSubmenu() {
        switch(this.selected) {
        case 0:
           this.scrollY = this.host.getHeight();
           String introRaw = this.host.readResourceText("/intro");
           // The first character of the resource text is dropped, so the text needs at least one
           // character. The rest is wrapped to the screen width minus 10.
           String introText = introRaw.substring(1, introRaw.length());
           int introWidth = this.host.getWidth() - 10;
           this.lines = DrawUtil.wrapText(introText, introWidth);
           this.showingNotice = true;
           return;
        case 1:
           this.items = null;
           // Save rows come from host.timeLabels, with the autosave row listed only when autosave
           // is on; the confirm handler in update relies on this order.
           if(Flow.autoSaveEnabled) {
              this.items = new String[3];
              this.items[0] = "Tự động lưu trữ";
              this.items[1] = this.host.timeLabels[1];
              this.items[2] = this.host.timeLabels[2];
              return;
           }

           this.items = new String[2];
           this.items[0] = this.host.timeLabels[1];
           this.items[1] = this.host.timeLabels[2];
           return;
        case 2:
           // The sound submenu starts from the game's current flag, while volume keeps this
           // screen's last value.
           this.soundOn = GameScreen.soundOn;
           return;
        case 3:
           String helpRaw = this.host.readResourceText("/help");
           String helpText = helpRaw.substring(1, helpRaw.length());
           int helpWidth = this.host.gameAreaWidth - 40;
           this.items = DrawUtil.wrapText(helpText, helpWidth);
           return;
        case 4:
           String aboutText = this.host.aboutText;
           int aboutWidth = this.host.gameAreaWidth - 40;
           this.items = DrawUtil.wrapText(aboutText, aboutWidth);
           return;
        case 5:
           // Without exit links, row 5 becomes the exit confirmation 2012. With them it opens a
           // random overlay whose back key exits.
           if(!GameCanvas2.hasExitLinks) {
              this.selected = 2012;
              return;
           }

           this.showRandomNotice();
           return;
        case 6:
           // Row 6 asks the platform to open GameCanvas2.url at once; exceptions from stopMusic
           // and ConnectionNotFoundException are ignored.
           try {
              this.host.stopMusic();
           } catch (Exception ignored) {
           }

           try {
              this.host.midlet.platformRequest(GameCanvas2.url);
              return;
           } catch (ConnectionNotFoundException ignored) {
              return;
           }
        default:
           return;
        }
    }

    /**
     * A tap on the text row sends 32 (confirm), a tap in the 40 pixels left of it sends 4
     * (previous) and one in the 40 pixels right of it sends 8 (next), matching the arrows. Each
     * band covers the bottom 41 pixels.
     */
    public final void pointerPressed(int x, int y) {
        if(DrawUtil.isInBar(x, y, (this.host.gameAreaWidth - this.rowWidth) / 2, this.host.gameAreaHeight - 41, this.rowWidth, 41)) {
           this.host.addKeyDown(32);
        } else if(DrawUtil.isInBar(x, y, (this.host.gameAreaWidth - this.rowWidth) / 2 - 40, this.host.gameAreaHeight - 41, 40, 41)) {
           this.host.addKeyDown(4);
        } else if(DrawUtil.isInBar(x, y, this.host.gameAreaWidth / 2 + this.rowWidth / 2, this.host.gameAreaHeight - 41, 40, 41)) {
           this.host.addKeyDown(8);
        }
    }
}
