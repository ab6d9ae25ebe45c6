import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen
{
    static GameCanvas2 canvas = null;       // tham chiếu lên canvas điều khiển
    static byte gameState = 1;
    long startTime = 0;
    long frameTime = 0;
    private static GameScreen instance = null;
    private static int[] pageIndexes = new int[5];
    TileMap map = new TileMap();
    Player2 player; // nhân vật do người chơi điều khiển
    Vector enemies;
    Vector projectiles = new Vector();
    Vector effectList = new Vector();
    Vector effects2 = new Vector(5);
    static Vector cache2 = new Vector();
    Vector items2 = new Vector(5);
    static SoundManager soundPlayer = null;
    private static boolean loaded;
    private boolean needsRedraw;
    private static Vector messages = new Vector();
    static Image backImage;
    private static Image barImage;
    private Image delayIcon;
    private Image imgStar;
    private Image bottomBar;
    private Image bottomLeftImage;
    private Image bottomRightImage;
    private Image imgFrame;
    private Image expBar;
    Image icon;
    static boolean paused3 = false;
    static int animFrame2 = 0;
    static int nextId = 1;
    public boolean busy;
    private int scrollSpeed;
    private int baseDamage;
    private int leftMargin;
    boolean dirty2;

    boolean cancelled;
    boolean checkOnly;
    boolean ready;
    int scrollX;
    private int bufCols;         // số cột trong các ô của vùng đệm ngói
    private int bufRows;             // số hàng trong các ô của vùng đệm ngói
    private int offsetX;         // toạ độ X mà bộ đệm bắt đầu dán
    private int offsetY;             // Toạ độ Y mà bộ đệm bắt đầu dán vào
    private int bufferFirstCol;      // cột ô đầu tiên đang được vẽ
    private int bufferFirstRow;      // hàng ô đầu tiên đang được vẽ
    private int cellOffsetX;             // độ lệch X từ trong ô đệm bên trong ô
    private int cellOffsetY; // offset Y từ bên trong bộ đệm trong các ô chữ nhật
    private Image itemFrame;            // hình ảnh khung vật phẩm
    private Image jingLingIcon;            // icon của item JingLing

    public final void paintHud(Graphics graphics) {
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.setColor(-7779820);
        graphics.fillRect(0, canvas.getHeight() - 32, canvas.getWidth(), 32);
        LevelData skillLevel;
        if (instance.player.equipSprite != null) {
            skillLevel = SkillTable.getSkill(instance.player.lastTick + 10);
            if (skillLevel != null) {
                if (instance.player.skillSprites[instance.player.lastTick] == null) {
                    instance.player.initSkill(instance.player.lastTick);
                }

                Unit skillSprite = instance.player.skillSprites[instance.player.lastTick];
                if (skillSprite != null) {
                    if (skillSprite.count > 0) {
                        skillSprite.count--;
                    }

                    itemFrame = DrawUtil.loadImage(itemFrame, "/ui/itemkuang.png");
                    jingLingIcon = DrawUtil.loadImage(jingLingIcon, "/itempng/JingLing.png");
                    delayIcon = DrawUtil.loadImage(delayIcon, "/delay.png");
                    graphics.drawImage(itemFrame, 5, 5, 20);
                    DrawUtil.drawImageCell(graphics, jingLingIcon, 8, 8, 10, 10, instance.player.lastTick);
                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    DrawUtil.drawImageClipped(graphics, delayIcon, 5, 5 + (16 - 16 * skillSprite.count / (skillLevel.maxLevel + 1)), 0, 16 - 16 * skillSprite.count / (skillLevel.maxLevel + 1), 16, 16 * skillSprite.count / (skillLevel.maxLevel + 1));
                }
            }
        }

        Unit skillSprite;
        for (int i = 0; i < 4; ++i) {
            if (player.quickSlots[i] != -1) {
                skillLevel = SkillTable.getSkill(player.quickSlots[i]);
                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                SkillTable.drawIcon(skillLevel.iconId, graphics, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 74 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8);
                skillSprite = instance.player.skillIcons[player.quickSlots[i]];
                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                DrawUtil.drawImageClipped(graphics, delayIcon, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 74 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8 + (16 - 16 * skillSprite.count / (skillLevel.maxLevel + 1)), 0, 16 - 16 * skillSprite.count / (skillLevel.maxLevel + 1), 16, 16 * skillSprite.count / (skillLevel.maxLevel + 1));
            }
        }

        for (int i = 0; i < 2; ++i) {
            if (player.equippedSkillSlots[i][0] != -1) {
                StageInfo levelInfo = ItemConfig.createSlot(player.equippedSkillSlots[i][0], player.equippedSkillSlots[i][1]);
                if (player.hasItem(levelInfo.stageIndex, levelInfo.levelIndex, 1)) {
                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    ItemConfig.drawItem(levelInfo, graphics, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 140 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8, false);
                } else {
                    player.equippedSkillSlots[i][0] = -1;
                }
            }
        }

        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(bottomBar, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2, canvas.getHeight() - bottomBar.getHeight(), 0);
        graphics.drawImage(bottomLeftImage, 0, canvas.getHeight() - bottomLeftImage.getHeight(), 0);
        graphics.drawImage(bottomRightImage, canvas.gameAreaWidth - bottomRightImage.getWidth(), canvas.getHeight() - bottomRightImage.getHeight(), 0);
        graphics.drawImage(imgFrame, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2, canvas.getHeight() - bottomBar.getHeight() - imgFrame.getHeight(), 0);
        if (player.activeMenu != null && instance.player.pendingLevelUps < 100) {
            instance.player.pendingLevelUps++;
            DrawUtil.drawShadowText(graphics, player.activeMenu.template.name, 0, 45, 16724736, 0);
            DrawUtil.drawDigits(graphics, 0, canvas.fontHeight + 2 + 45, player.activeMenu.hp + "/" + player.activeMenu.maxHp, 2, false);
            DrawUtil.drawImageCell(graphics, barImage, 0, canvas.fontHeight + 10 + 45, 24, 7, 3);
            DrawUtil.drawDigits(graphics, 20, canvas.fontHeight + 10 + 45, player.activeMenu.reward + "", 0, false);
        }

        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawUtil.drawImageNumber(graphics, imgStar, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 30, canvas.getHeight() - bottomBar.getHeight() - imgFrame.getHeight() + 4, player.coins + "", 0, 5, 8);
        int hpWidth = 50 * player.hp / player.maxHp;
        int mpWidth = 50 * player.mp / player.maxMp;
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.setColor(0);
        graphics.fillRect((canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 22 + hpWidth, canvas.getHeight() - bottomBar.getHeight() + 7, 50 - hpWidth, 4);
        graphics.fillRect((canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 22 + mpWidth, canvas.getHeight() - bottomBar.getHeight() + 16, 50 - mpWidth, 4);
        graphics.setClip((canvas.gameAreaWidth - expBar.getWidth()) / 2, canvas.getHeight() - expBar.getHeight(), expBar.getWidth() * player.exp / player.maxExp, expBar.getHeight());
        graphics.drawImage(expBar, (canvas.gameAreaWidth - expBar.getWidth()) / 2, canvas.getHeight() - expBar.getHeight(), 0);
        graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        if (gameState == 12 || gameState == 7 || gameState == 10) {
            graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            graphics.setColor(130, 70, 17);
            graphics.fillRect(5, canvas.getHeight() - 26, 21, 21);
            graphics.fillRect(canvas.gameAreaWidth - 5 - 22, canvas.getHeight() - 26, 21, 21);
            drawCorners(graphics, 3);
        }
    }

    final void paintTiles(Graphics graphics) {
        for (int col = bufferFirstCol; col < bufferFirstCol + bufCols; col++) {
            for (int row = bufferFirstRow; row < bufferFirstRow + bufRows; row++) {
                map.drawUpperLayer(graphics, offsetX + cellOffsetX + (col - bufferFirstCol) * TileMap.tileWidth, offsetY + cellOffsetY + (row - bufferFirstRow) * TileMap.tileHeight, col, row);
            }
        }
    }

    private Monster findEffect(int typeId) {
        int size = effectList.size();
        for (int i = 0; i < size; i++) {
            if (((Monster) effectList.elementAt(i)).typeId == typeId) {
                return (Monster) effectList.elementAt(i);
            }
        }
        return null;
    }

    private Walker findItem(int typeId) {
        int size = projectiles.size();
        for (int i = 0; i < size; i++) {
            if (((Walker) projectiles.elementAt(i)).typeId == typeId) {
                return (Walker) projectiles.elementAt(i);
            }
        }
        return null;
    }

    // sắp xếp theo posY: các thực thể không paused trước, paused sau
    private Vector sortByPriority(Vector v) {
        Vector priority = new Vector();
        Vector back = new Vector();
        int size = v.size();
        int i;
        Entity e;
        int relativeIndex;
        int c;
        for (i = 0; i < size; i++) {
            if (!(e = (Entity) v.elementAt(i)).paused) {
                if (((relativeIndex = priority.size()) == 0) || e.posY > ((Entity) priority.elementAt(relativeIndex - 1)).posY) {
                    priority.addElement(e);
                } else {
                    c = e.posY;
                    for (relativeIndex = 0; relativeIndex < priority.size(); relativeIndex++) {
                        if (c <= ((Entity) priority.elementAt(relativeIndex)).posY) {
                            priority.insertElementAt(e, relativeIndex);
                            break;
                        }
                    }
                }
            }
        }
        for (i = 0; i < size; i++) {
            if ((e = (Entity) v.elementAt(i)).paused) {
                if (((relativeIndex = back.size()) == 0) || e.posY > ((Entity) back.elementAt(relativeIndex - 1)).posY) {
                    back.addElement(e);
                } else {
                    c = e.posY;
                    for (relativeIndex = 0; relativeIndex < back.size(); relativeIndex++) {
                        if (c <= ((Entity) back.elementAt(relativeIndex)).posY) {
                            back.insertElementAt(e, relativeIndex);
                            break;
                        }
                    }
                }
            }
        }

        return concatFrames(priority, back);
    }

    public static Vector mergeLists(Vector list1, Vector list2) {
        Vector mergedList = new Vector();
        int i;
        if (list1 != null) {
            for (i = 0; i < list1.size(); ++i) {
                mergedList.addElement((Unit)list1.elementAt(i));
            }
        }

        if (list2 != null) {
            for (i = 0; i < list2.size(); ++i) {
                mergedList.addElement((Unit)list2.elementAt(i));
            }
        }

        return mergedList;
    }

    private static Vector concatFrames(Vector list1, Vector list2) {
        Vector mergedList = new Vector();
        int i;
        if (list1 != null) {
            for (i = 0; i < list1.size(); ++i) {
                mergedList.addElement((Entity)list1.elementAt(i));
            }
        }

        if (list2 != null) {
            for (i = 0; i < list2.size(); ++i) {
                mergedList.addElement((Entity)list2.elementAt(i));
            }
        }

        return mergedList;
    }
}
