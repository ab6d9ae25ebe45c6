/*
 * A two-page menu drawn over the live map: page 0 lists four options and page 1 a two-entry sub
 * list. handleInput moves a wrapping selection, passes choices to Flow.unlock and posts a result
 * line. paint draws the map, the HUD, a tiled background and the menu for the current page. The
 * two methods share selection and page.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu
{
    private String[] menuItems = {"Song bội phụ trợ", "Mua thêm Ma tinh", "Tăng cấp", "Trang bị cao cấp"};
    private String[] subMenuItems = {"Sáo trang (Bộ trang bị cấp cao)", "Sáo trang ( Bộ trang bị cấp thấp )\n"};
    private GameScreen owner = null;
    private int selection = 0;
    /**
     * 0 is the main list, and 1 is the sub list opened by main entry 3.
     */
    private int page = 0;
    /**
     * Static copy of the sub-list choice, stored just before Flow.unlock(3) is called.
     */
    static int lastSelection = 0;
    private Image background = null;
    
    public ShopMenu(GameScreen screen) {
        owner = screen;
    }
    
    public final void resetState() {
        selection = 0;
        background = DrawUtil.loadImage(background, "/ui/bg.png");
    }
    
    public final void paint(Graphics g) {
        owner.drawMap(g);
        owner.paintTiles(g);
        owner.paintHud(g);
        // One extra 32-pixel tile per axis covers any remainder, so a width of 240 gives 8
        // columns, 256 pixels.
        int tilesX = GameScreen.canvas.gameAreaWidth / 32 + 1;
        int tilesY = GameScreen.canvas.gameAreaHeight / 32 + 1;
        for(int col = 0; col < tilesX; ++col) {
            for(int row = 0; row < tilesY; ++row) {
                g.drawImage(background, col << 5, row << 5, 0);
            }
        }
        DrawUtil.drawButtons(menuItems, g, selection, 0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight, page == 0);
        if (page == 1) {
            // The sub panel is centered vertically with 5 pixels of padding above and below, and
            // the arrow sits just right of the selected centered line.
            int panelHeight = subMenuItems.length * owner.fontHeight + 10;
            DrawUtil.drawFrame(g, 0, (GameScreen.canvas.gameAreaHeight - panelHeight) / 2, GameScreen.canvas.gameAreaWidth, panelHeight, true, 2);
            for(int row = 0; row < subMenuItems.length; ++row) {
                g.drawString(subMenuItems[row], (GameScreen.canvas.gameAreaWidth - GameCanvas2.font.stringWidth(subMenuItems[row])) / 2, (GameScreen.canvas.gameAreaHeight - panelHeight) / 2 + 5 + row * owner.fontHeight, 0);
            }
            g.drawImage(GameScreen.arrowIcon, GameScreen.canvas.gameAreaWidth / 2 + GameCanvas2.font.stringWidth(subMenuItems[selection]) / 2 + 10, (GameScreen.canvas.gameAreaHeight - panelHeight) / 2 + 10 + selection * owner.fontHeight, 0);
        }
    }
    
    public final void handleInput() {
        // Key codes come in groups: the first decrements the selection, the second increments it,
        // the third confirms and 64 goes back. The selection wraps at both ends of the current
        // page's list.
        switch(GameCanvas2.keyState) {
            case 1:
            case 4:
            case 512:
            case 2048:
                if (page == 0) {
                    --selection;
                    if (selection < 0) {
                        selection = menuItems.length - 1;
                    }
                } else if (page == 1) {
                    --selection;
                    if (selection < 0) {
                        selection = subMenuItems.length - 1;
                    }
                }
                break;
            case 2:
            case 8:
            case 8192:
            case 32768:
                if (page == 0) {
                    ++selection;
                    if (selection > menuItems.length - 1) {
                        selection = 0;
                    }
                } else if (page == 1) {
                    ++selection;
                    if (selection > subMenuItems.length - 1) {
                        selection = 0;
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                // Confirming in the sub list stores the choice and unlocks entry 3. Main entry 3
                // only opens the sub list, and entry 2 posts a refusal at Flow.maxLevel.
                if (page == 1) {
                    lastSelection = selection;
                    Flow.unlock(3);
                } else if (selection == 3) {
                    if (page == 0) {
                        selection = 0;
                        page = 1;
                    }
                } else if (selection == 2) {
                    if (owner.player.level >= Flow.maxLevel) {
                        StringBuffer message = new StringBuffer("Đã đạt cấp cao nhất");
                        GameScreen.addPendingLine(message.toString());
                        owner.caption = null;
                    } else {
                        if (Flow.unlock(selection)) {
                            StringBuffer message = new StringBuffer("Đã mở");
                            message.append(menuItems[selection]);
                            GameScreen.addPendingLine(message.toString());
                        }
                        owner.caption = null;
                    }
                } else if (Flow.unlock(selection)) {
                    StringBuffer message = new StringBuffer("Đã mở");
                    message.append(menuItems[selection]);
                    GameScreen.addPendingLine(message.toString());
                }
                owner.caption = null;
                break;
            // Back leaves the menu from page 0, or returns from the sub list to page 0.
            case 64:
                if (page == 0) {
                    owner.caption = null;
                    owner.popState();
                } else {
                    --page;
                    selection = 0;
                    break;
                }
                break;
        }
        // Key state is cleared after every call, so one key state is never handled twice.
        GameScreen.canvas.clearKeys();
    }
}
