import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画面：世界渲染与对白文字
public final class GameScreen implements Screen {
    long lastTickTime = 0L;
    long tickTime = 0L;
    static GameCanvas2 canvas = null;
    static SoundManager soundPlayer = null;
    ResourceCache painter = new ResourceCache(this);
    private int lineDelay = 4;
    static Vector messages = new Vector();
    Player2 player;
    Vector bullets = new Vector();
    Vector effectList = new Vector();
    Vector effects2 = new Vector(5);
    Vector items2 = new Vector(5);
    private Vector overlays = new Vector(5);
    private Vector cache;
    private boolean hasPendingLines;
    private int screenMode;
    private static Vector pendingLines = new Vector();
    private static boolean hasContent;
    String[] labels;
    private boolean textShowing;
    private int textStep;
    private int scroll;
    private int textY;
    String captionText;
    private boolean captionDone;
    private int captionLen;
    private int captionSpeed;
    private int captionX;
    private int slideY;
    private static Image tileImage;
    private static Image altTileImage;
    Image backImage;
    private int mapCols;
    private int mapRows;
    int scrollX;
    int scrollY;
    private Image[] slideImages;
    private String[][] slideTexts;
    private int slideIndex;
    private int slideCount;
    private int fadeStep;
    private Animation ringAnimation;
    static int frameCounter = 0;
    private int fadeDirection;

    // 添加对白行（空闲时重置减速计数）
    public final void addLine(String line) {
        if (screenMode == 0) {
            lineDelay = 4;
        }
        cache.addElement(line);
        hasPendingLines = true;
    }

    // 按宽度折行并显示文本
    public final void wrapText(String str, boolean reset) {
        this.textShowing = true;
        labels = DrawUtil.wrapText(str, canvas.gameAreaWidth - 40);
        textStep = 2;
        scroll = 0;
        textY = canvas.gameAreaHeight;
    }

    // 运行时添加过场文本（折行存入待处理队列）
    public static void addPendingLine(String text) {
        pendingLines.addElement(DrawUtil.wrapText(text, canvas.gameAreaWidth - 40));
        hasContent = true;
    }

    // 设置标题（速度 2 px 每帧）
    public final void setCaption(String caption, boolean reset) {
        if (!captionDone || reset) {
            captionDone = true;
            captionText = caption;
            captionLen = GameCanvas2.DEFAULT_FONT.stringWidth(caption);
            captionX = canvas.gameAreaWidth;
            captionSpeed = 2;
        }
    }

    // 用 50x50 的图块平铺全屏，叠加 fadeStep 次形成渐变
    private void drawFadeTiles(Graphics g) {
        if (fadeDirection != 0 && fadeDirection != -1) {
            if (fadeDirection == 1 || fadeDirection == -2) {
                for (int i = 0; i < fadeStep; i++) {
                    for (int tx = 0; tx < (((Displayable) canvas).getWidth() / 50 == 0 ? ((Displayable) canvas).getWidth() / 50
                            : ((Displayable) canvas).getWidth() / 50 + 1); tx++) {
                        for (int ty = 0; ty < (((Displayable) canvas).getHeight() / 50 == 0
                                ? ((Displayable) canvas).getHeight() / 50 : ((Displayable) canvas).getHeight() / 50 + 1); ty++) {
                            g.drawImage(altTileImage, tx * 50, ty * 50, 0);
                        }
                    }
                }
            }
            return;
        }
        for (int i = 0; i < fadeStep; i++) {
            for (int tx = 0; tx < (((Displayable) canvas).getWidth() / 50 == 0 ? ((Displayable) canvas).getWidth() / 50
                    : ((Displayable) canvas).getWidth() / 50 + 1); tx++) {
                for (int ty = 0; ty < (((Displayable) canvas).getHeight() / 50 == 0 ? ((Displayable) canvas).getHeight() / 50
                        : ((Displayable) canvas).getHeight() / 50 + 1); ty++) {
                    g.drawImage(tileImage, tx * 50, ty * 50, 0);
                }
            }
        }
    }

    // 翻到下一张过场图，全部播完后释放资源
    private void nextSlide() {
        slideIndex++;
        slideY = canvas.gameAreaHeight;
        if (slideIndex >= slideCount) {
            for (int i = 0; i < slideCount; i++) {
                slideImages[i] = null;
                slideTexts[i] = null;
            }
            slideTexts = null;
            slideImages = null;
            slideY = canvas.gameAreaHeight;
            slideIndex = 0;
            slideCount = 0;
            finishSlideshow();
        }
    }

    // 绘制地图层（实体 + 覆盖动画）
    private void drawWorld(Graphics g) {
        // 黑色背景填充区域外空隙
        g.setColor(0);
        g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);

        int offsetX = (mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        int offsetY = (mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;

        // 收集实体
        Vector toRender = new Vector(5, 3);
        Vector b1 = concatFrames(bullets, effectList);
        Vector b2 = concatFrames(b1, toRender);
        Vector allEntities = concatFrames(b2, effects2);
        allEntities.addElement(player);
        if (player.icon != null) {
            allEntities.addElement(player.icon);
        }

        // 排序
        Vector ordered = sortByPriority(allEntities);
        int count = ordered.size();

        Rect playerBounds = Animation.computeBounds(painter.getElement(player.mapId, player.sheet), player.direction, player.frame);
        playerBounds.x += player.posX - scrollX - offsetX;
        playerBounds.y += player.posY - scrollY - offsetY;

        // 只绘制处于屏幕内、sheet 为 1 的实体
        for (int i = 0; i < count; i++) {
            Entity tmp;
            if ((tmp = (Entity) ordered.elementAt(i)).solid) {
                int[] b = Animation.getBounds(painter.getElement(tmp.mapId, tmp.sheet == 4 ? 0 : tmp.sheet), tmp.direction, tmp.frame);
                if (tmp.posX - scrollX - offsetX + b[0] / 2 >= 0
                        && tmp.posX - scrollX - offsetX - b[0] / 2 <= canvas.gameAreaWidth
                        && tmp.posY - scrollY - offsetY >= 0
                        && tmp.posY - scrollY - offsetY - b[1] <= canvas.gameAreaHeight
                        && tmp.sheet == 1) {
                    Animation.draw(painter.getElement(tmp.mapId, tmp.sheet == 4 ? 0 : tmp.sheet), g,
                            tmp.posX - scrollX + tmp.offsetX - offsetX,
                            tmp.posY - scrollY + tmp.offsetY - offsetY,
                            tmp.direction, tmp.frame, false);
                }
            }
        }

        // 渐变到第 10 级时整屏涂黑
        if (fadeDirection == 0 && fadeStep == 10) {
            g.setColor(0);
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        } else if (fadeDirection == 1 && fadeStep == 10) {
            g.setColor(0);
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }

        // 覆盖动画
        if (!overlays.isEmpty()) {
            int count2 = overlays.size();
            for (int i = 0; i < count2; i++) {
                Entity entity = (Entity) overlays.elementAt(i);
                Animation.draw(painter.getElement(entity.mapId, entity.sheet), g,
                        entity.posX - scrollX - offsetX,
                        entity.posY - scrollY - offsetY,
                        entity.direction, entity.frame, false);
            }
        }
    }

    // 绘制光圈动画，每两帧前进一格，播完回到第 0 格
    private void drawAnimation(Monster obj, int x, int y, Graphics g) {
        if (ringAnimation == null) {
            ringAnimation = new Animation("/quanquan.ani");
        }
        if (frameCounter % 2 == 0) {
            obj.extra++;
        }
        Animation.draw(ringAnimation, g, x, y, 0, obj.extra, false);
        if (Animation.frameCount(ringAnimation, 0) - 1 == obj.extra) {
            obj.extra = 0;
        }
    }
}
