import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    long startTime = 0L;

    long frameTime = 0L;

    static GameCanvas2 canvas = null;

    static byte gameState = 1;

    static SoundManager soundPlayer = null;

    static boolean paused3 = false;

    boolean dirty2;
    TileMap map = new TileMap();
    ResourceCache painter = new ResourceCache(this);
    SpriteUpdater effects = new SpriteUpdater(this);

    private int frameCounter = 4;

    private int cameraX = -1;

    private int cameraY = -1;

    static Vector messages = new Vector();

    static int nextId = 1;

    String title = null;

    Player2 player;

    private boolean busy3;

    private int selectedIndex;

    private String[] labels2;

    private String[] alertLines;

    private Vector cache;

    private boolean linesDirty;

    private int textMode;

    private static Vector cache2 = new Vector();

    private static boolean loaded;

    String[] labels;

    private boolean needsRedraw;

    private int scrollSpeed;

    private int baseDamage;

    private int leftMargin;

    String notice;

    private boolean bannerActive;

    private int attackPower;

    private int bannerWidth;

    private int bannerSpeed;

    private int bannerX;

    private String[] dialogLines;

    private String caption;

    private int cellSize;

    int cols;

    private int captionSide;

    private Image headImage;

    private int lineHeight;

    private int captionCut;

    private int lineIndex;

    private int subState;

    private int bottomY;

    private String[] caption2;

    private int progress;

    private String[] messageLines;

    static Image arrowIcon;

    static Image frameImage;

    private Image imgTop;

    private Image barImage2;

    private Image cursorIcon;

    private Image captionBg;

    private Image moreIcon;

    Image icon;

    private ItemShop scene;

    private ShopMenu cutscene;

    MenuScreen2 listPanel;

    private FusionScreen craftView;

    private FusionScreen2 battleHandler;

    private Animation healthBar;

    private Image bgTile;

    private int rowHeight;

    private int horizontalOffset;

    private int mapCols;

    private int mapRows;

    int scrollX;

    int scrollY;

    private int bufCols;

    private int bufRows;

    private int offsetX;

    private int offsetY;

    private Image buffer;

    private Graphics bufferGraphics;

    private int bufferFirstCol;

    private int bufferFirstRow;

    private int bufHeadX;

    private int bufHeadY;

    private Image[] frames;

    private String[][] frameNames;

    private int cursor;

    private int bannerTimer;

    private int cellOffsetX;

    private int cellOffsetY;

    static int animFrame2 = 0;

    private int level;

    private void scrollLeft(int step) {
        cameraX -= step;
        if (cameraX < 0) {
            cameraX += step;
            return;
        }

        Rect rect = Animation.getCollisionRect(painter.getElement(player.mapId, player.sheet), player.direction,
                player.frame);
        if (cameraX + rect.x < 0) {
            cameraX += step;
            return;
        }

        updateScroll();
        int leftEdge;
        if ((leftEdge = cameraX - mapCols * TileMap.tileWidth / 2) >= 0
                && leftEdge < map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth) {
            int newX = offsetX + step;
            if (newX > (canvas.gameAreaWidth - mapCols * TileMap.tileWidth) / 2) {
                final int newCol;
                if ((newCol = bufferFirstCol - 1) < 0) {
                    return;
                }
                // the buffer is a ring: move its head one column left and redraw that column
                final int col = newCol;
                GameScreen gameScreen = this;
                gameScreen.bufferFirstCol = col;

                gameScreen.bufHeadX--;
                if (gameScreen.bufHeadX < 0) {
                    gameScreen.bufHeadX = gameScreen.bufCols - 1;
                }

                if (gameScreen.bufferGraphics == null) {
                    gameScreen.bufferGraphics = gameScreen.buffer.getGraphics();
                }

                for (int pass = 0; pass <= 0; ++pass) {
                    for (int row = 0; row < gameScreen.bufHeadY; ++row) {
                        gameScreen.map.drawLowerLayers(gameScreen.bufferGraphics,
                                gameScreen.bufHeadX * TileMap.tileWidth,
                                row * TileMap.tileHeight,
                                gameScreen.bufferFirstCol,
                                row + gameScreen.bufferFirstRow + (gameScreen.bufRows
                                        - gameScreen.bufHeadY));
                    }
                }
                for (int pass = 0; pass <= 0; ++pass) {
                    for (int bufferRow = gameScreen.bufHeadY; bufferRow < gameScreen.bufRows; ++bufferRow) {
                        gameScreen.map.drawLowerLayers(gameScreen.bufferGraphics,
                                gameScreen.bufHeadX * TileMap.tileWidth,
                                bufferRow * TileMap.tileHeight,
                                gameScreen.bufferFirstCol,
                                bufferRow - gameScreen.bufHeadY + gameScreen.bufferFirstRow);
                    }
                }
                gameScreen.bufferGraphics = null;

                offsetX = newX - TileMap.tileWidth;
                return;
            }
            offsetX = newX;
        } else {
            return;
        }
    }

    private void redrawBuffer() {
        for (int i = 0; i < bufCols; i++) {
            for (int j = 0; j < bufRows; j++) {
                if (i + bufferFirstCol >= map.columns || j + bufferFirstRow >= map.rows) {
                    break;
                }
                map.drawLowerLayers(
                        bufferGraphics,
                        i * TileMap.tileWidth,
                        j * TileMap.tileHeight,
                        i + bufferFirstCol,
                        j + bufferFirstRow
                );
            }
        }
        bufferGraphics = null;
        bufHeadX = bufHeadY = 0;
    }

    private void updateScroll() {
        scrollX = cameraX - mapCols * TileMap.tileWidth / 2;
        if (scrollX < 0)
            scrollX = 0;
        else
        if (scrollX > map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth)
            scrollX =  map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth;
        scrollY = cameraY - mapRows * TileMap.tileHeight / 2;
        if (scrollY < 0) {
            scrollY = 0;
        } else {
            if (scrollY > map.rows * TileMap.tileHeight - mapRows * TileMap.tileHeight) {
                scrollY =  map.rows * TileMap.tileHeight - mapRows * TileMap.tileHeight;
            }
        }
    }

    final void drawMap(Graphics graphics) {
        int cellOffsetX = this.cellOffsetX;
        int cellOffsetY = this.cellOffsetY;
        if (buffer == null) {
            return;
        }


        if (map.columns * TileMap.tileWidth <= canvas.gameAreaWidth) {
            offsetX = (canvas.gameAreaWidth - (map.columns * TileMap.tileWidth)) >> 1;
        }
        if (map.rows * TileMap.tileHeight <= canvas.gameAreaHeight) {
            offsetY = (canvas.gameAreaHeight - (map.rows * TileMap.tileHeight)) >> 1;
        }

        // the buffer wraps at bufHeadX/bufHeadY, so it is drawn in up to four pieces
        if (bufHeadX == 0 && bufHeadY ==0) {
            graphics.drawImage(buffer, offsetX + cellOffsetX, offsetY + cellOffsetY, 0);
            return;
        } else if (bufHeadX != 0 && bufHeadY == 0) {
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    bufHeadX * TileMap.tileWidth,
                    0,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    bufRows * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY,
                    0,
                    0,
                    bufHeadX * TileMap.tileWidth,
                    bufRows * TileMap.tileHeight
            );
            return;
        } else if (bufHeadX == 0 && bufHeadY != 0) {
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    0,
                    bufHeadY * TileMap.tileHeight,
                    bufCols * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    0,
                    0,
                    bufCols * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
        } else {
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    bufHeadX * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    bufHeadX * TileMap.tileWidth,
                    0,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY,
                    0,
                    bufHeadY * TileMap.tileHeight,
                    bufHeadX * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    0,
                    0,
                    bufHeadX * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
        }
    }

    public final void paint(Graphics g) {
        switch (gameState) {
            case 1:
            case 5:
            case 6:
            case 11:
            case 15:
            case 21:
            case 24:
                if (level == 0) {
                    drawWorld(g);
                    break;
                }
                drawLevelWorld(g);
                break;

            case 4:
                try {
                    if (level == 0) {
                        drawWorld(g);
                    } else {
                        drawLevelWorld(g);
                    }
                    drawHud(g);
                    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    if (bannerTimer > 0) {
                        bannerTimer -= 5;
                        if (bannerTimer < 0) {
                            bannerTimer = 0;
                        }
                    } else if (bannerTimer < 0) {
                        bannerTimer += 5;
                        if (bannerTimer > 0) {
                            bannerTimer = 0;
                        }
                    }
                    int barHeight = barImage2.getHeight();
                    if (headImage != null) {
                        g.drawImage(headImage, (captionSide == 0 ? 0 : canvas.gameAreaWidth - headImage.getWidth()) + bannerTimer, canvas.getHeight() - barHeight - headImage.getHeight(), 0);
                    }
                    int tiles = (canvas.gameAreaWidth - 32) / 16 + 1;
                    g.setClip(16, canvas.getHeight() - barImage2.getHeight(), canvas.gameAreaWidth - 28, barImage2.getHeight());
                    for (int tile = 0; tile < tiles; ++tile) {
                        g.drawRegion(barImage2, 16, 0, 16, 60, 0, 16 + (tile << 4), canvas.getHeight(), 36);
                    }
                    g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                    g.drawRegion(barImage2, 0, 0, 16, 60, 0, 0, canvas.getHeight(), 36);
                    g.drawRegion(barImage2, 0, 0, 16, 60, 2, canvas.gameAreaWidth, canvas.getHeight(), 40);
                    if (!caption.equals("")) {
                        g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                        g.setColor(0);
                        int captionWidth = GameCanvas2.font.stringWidth(caption) + 20;
                        int captionHeight = captionBg.getHeight();
                        int captionX = captionSide != 0 ? 0 : canvas.gameAreaWidth - captionWidth;
                        int captionTiles = captionWidth / 18 + 1;
                        g.setClip(0, canvas.getHeight() - barHeight - captionHeight, captionX + captionWidth, captionHeight);
                        for (int tile = 0; tile < captionTiles; ++tile) {
                            g.drawRegion(captionBg, 18, 0, 18, captionHeight, 0, captionX + 18 + tile * 18, canvas.getHeight() - barHeight, 36);
                        }
                        g.drawRegion(captionBg, 0, 0, 18, captionHeight, 0, captionX, canvas.getHeight() - barHeight, 36);
                        g.drawRegion(captionBg, 0, 0, 18, captionHeight, 2, captionX + captionWidth, canvas.getHeight() - barHeight, 40);
                        g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                        if (headImage != null) {
                            g.drawImage(cursorIcon, captionSide == 0 ? 80 : canvas.gameAreaWidth - 100, canvas.getHeight() - barImage2.getHeight() + 3, 36);
                        }
                        g.drawString(caption, captionX + 10, canvas.getHeight() - barHeight - captionHeight + 4, 20);
                    }
                    if (dialogLines != null) {
                        g.setColor(0);
                        int line = lineIndex;
                        while (true) {
                            if (line > lineHeight) {
                                if (busy3) {
                                    g.drawImage(moreIcon, canvas.gameAreaWidth - 22 + canvas.frameCounter / 3 % 3, canvas.getHeight() - 21, 0);
                                }
                                break;
                            }
                            if (dialogLines[line] == null) {
                                break;
                            }
                            // the line being typed shows only its first captionCut characters
                            DrawUtil.drawColoredText(g, line == lineHeight ? dialogLines[lineHeight].substring(0, captionCut) : dialogLines[line], 13,
                                    canvas.getHeight() + 2 - barHeight + (55 - cols * cellSize) / 2 + cols * (line - lineIndex), 0);
                            ++line;
                        }
                    }
                    break;
                } catch (Exception ex) {
                    break;
                }

            case 7:
                scene.drawPanel(g);
                drawHud(g);
                break;

            case 8:
                {
                    if (level == 0) {
                        drawWorld(g);
                    } else {
                        drawLevelWorld(g);
                    }
                    int boxHeight = labels2.length * cols + 10;

                    NineSlice.drawNineSlice(
                            g,
                            imgTop,
                            0,
                            (canvas.gameAreaHeight - boxHeight) / 2,
                            canvas.gameAreaWidth,
                            boxHeight
                    );

                    for (int i3 = 0; i3 < labels2.length; ++i3) {
                        g.drawString(labels2[i3],
                                (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(labels2[i3])) / 2,
                                (canvas.gameAreaHeight - boxHeight) / 2 + 5 + i3 * cols, 0);
                    }

                    g.drawImage(arrowIcon, canvas.gameAreaWidth / 2 + GameCanvas2.font
                                    .stringWidth(labels2[selectedIndex]) / 2 + 10,
                            (canvas.gameAreaHeight - boxHeight) / 2 + 10 + selectedIndex * cols, 0);
                    break;
                }

            case 9:
                if (level == 0) {
                    drawWorld(g);
                } else {
                    drawLevelWorld(g);
                }
                drawMenuPanel(g);
                break;

            case 10:
                listPanel.paint(g);
                break;

            case 12:
                cutscene.paint(g);
                break;

            case 13:
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);

                    int barY = canvas.gameAreaHeight - 15 + 32;
                    int barWidth = canvas.gameAreaWidth * 100 * progress / 10000;
                    int tileCount = barWidth / 18 + 1;
                    for (int i4 = 0; i4 < tileCount; i4++) {
                        g.drawImage(bgTile, i4 * 18, barY, 0);
                    }

                    Animation.draw(healthBar, g, barWidth, barY + 9, 7, animFrame2 % Animation.frameCount(healthBar, 7), false);

                    int textY = (canvas.gameAreaHeight + 32) / 2;
                    g.setColor(255, 255, 255);
                    if (messageLines != null) {
                        for (int i6 = 0; i6 < messageLines.length; i6++) {
                            DrawUtil.drawColoredText(g, messageLines[i6], canvas.
                                    getWidth() - GameCanvas2.font.stringWidth(messageLines[i6]) >> 1, textY, 0);
                            textY += GameCanvas2.font.getHeight();
                        }
                    }
                    break;
                }

            case 16:
                drawMap(g);
                drawSprites(g);
                craftView.paint(g);
                break;

            case 17:
                drawMap(g);
                drawSprites(g);
                battleHandler.paint(g);
                break;

            case 18:
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    g.setColor(255, 255, 255);
                    int height = GameCanvas2.font.getHeight();
                    for (int i1 = 0; i1 < dialogLines.length; ++i1) {
                        g.drawString(dialogLines[i1], 5, lineHeight + i1 * (height + 3), 0);
                    }
                    g.setColor(0, 0, 0);
                    g.fillRect(0, canvas.gameAreaHeight + 32 - height, canvas.getWidth(), height);
                    g.setColor(255, 255, 255);
                    g.drawString("K\u1ebft th\u00fac", canvas.gameAreaWidth, canvas.gameAreaHeight + 32, 40);
                    break;
                }

            case 19:
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setColor(0);
                g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                switch (subState) {
                    case 0:
                        g.setClip(0, canvas.gameAreaHeight / 6, canvas.gameAreaWidth, (2 * canvas.gameAreaHeight) / 3);
                        // lines fade in as they scroll up past the top third
                        for (int i5 = 0; i5 < caption2.length; i5++) {
                            if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 20) {
                                g.setColor(0);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 14) {
                                g.setColor(5592405);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 10) {
                                g.setColor(8947848);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 5) {
                                g.setColor(12303291);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (canvas.gameAreaHeight / 6) * 2) {
                                g.setColor(15658734);
                            } else {
                                g.setColor(16777215);
                            }
                            if (g.getColor() != 0) {
                                DrawUtil.drawColoredText(g, caption2[i5], 10, bottomY + i5 * GameCanvas2.fontHeight, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 20:
                if (level == 0) {
                    drawWorld(g);
                } else {
                    drawLevelWorld(g);
                }
                drawMenuPanel(g);
                break;

            case 22:
                if (level == 0) {
                    drawWorld(g);
                    break;
                }
                drawLevelWorld(g);
                break;

            case 23:
                drawWorld(g);
                break;

            case 26:
                if (level == 0)
                    drawWorld(g);
                else
                    drawLevelWorld(g);
                drawMenuPanel(g);
                break;

            case 27:
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setColor(0);
                g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
                for (int idx = 0; idx < frameNames[cursor].length; idx++) {
                    if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 20)
                        g.setColor(0);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 14)
                        g.setColor(5592405);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 10)
                        g.setColor(8947848);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 5)
                        g.setColor(12303291);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (canvas.gameAreaHeight / 6) * 2)
                        g.setColor(15658734);
                    else
                        g.setColor(16777215);

                    if (g.getColor() != 0) {
                        DrawUtil.drawColoredText(g, frameNames[cursor][idx], 10, bottomY + idx * GameCanvas2.fontHeight, 0);
                    }
                }

                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.drawImage(frames[cursor], canvas.gameAreaWidth / 2, 0, 17);
                g.setColor(16777215);
                g.drawString("B\u1ecf qua", canvas.gameAreaWidth, canvas.gameAreaHeight + 32, 40);
                break;

            default:
                break;
        }
        if (alertLines != null) {
            if (canvas.frameCounter % 10 < 5) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(170, 170, 170);
            }

            if (frameImage == null) {
                frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
            }
            NineSlice.drawNineSlice(g, frameImage, 0, 0, canvas.gameAreaWidth, (cols + 3) * alertLines.length);
            for (int i = 0; i < alertLines.length; i++) {
                g.drawString(alertLines[i], canvas.gameAreaWidth - 10 - GameCanvas2.font.stringWidth(alertLines[i])
                        >> 1, 3 + i * (cols + 3), 0);
            }
            return;
        }
        if (loaded) {
            if (cache2.isEmpty()) {
                loaded = false;
                return;
            }

            String[] sy = (String[]) cache2.elementAt(0);
            int v = sy.length;
            if (v > rowHeight) {
                v = rowHeight;
            }

            NineSlice.drawNineSlice(g, imgTop, 0, (canvas.gameAreaHeight - cols * v - 10) / 2, canvas.gameAreaWidth,
                    cols * v + 10);
            g.setColor(16777215);
            if ((sy.length - rowHeight) > 0) {
                if (horizontalOffset > sy.length - rowHeight) {
                    horizontalOffset = (sy.length - rowHeight);
                } else
                if (horizontalOffset < 0) {
                    horizontalOffset = 0;
                }
                for (int i = horizontalOffset; i < (horizontalOffset + rowHeight); i++) {
                    DrawUtil.drawColoredText(g, sy[i],
                            GameFlow.currentId != -1 ? 20 :
                                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(sy[i])) / 2,
                            (canvas.gameAreaHeight - ((cols * rowHeight))
                                    - 10) / 2 + 5 + ((i - horizontalOffset) * cols), 0);
                }
            } else {
                for (int i = 0; i < sy.length; i++) {
                    DrawUtil.drawColoredText(g, sy[i],
                            GameFlow.currentId != -1 ? 20 :
                                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(sy[i])) / 2,
                            (canvas.gameAreaHeight - (cols * sy.length)
                                    - 10) / 2 + 5 + i * cols, 0);
                }
            }

            if (sy.length > rowHeight && horizontalOffset != sy.length - rowHeight) {
                g.drawImage(moreIcon, canvas.gameAreaWidth - 25 + canvas.frameCounter / 3 % 3,
                        (canvas.gameAreaHeight + ((cols) * rowHeight)) / 2 - 13, 0);
            }
        }
        if (linesDirty) {
            if (cache.isEmpty()) {
                linesDirty = false;
                return;
            }
            String string = cache.elementAt(0).toString();
            if (frameCounter > 0) {
                textMode = textMode + 2;
                if (textMode > cols + 10) {
                    textMode = cols + 10;
                    --frameCounter;
                }
            } else {
                textMode = textMode - 2;
                if (textMode < 0) {
                    cache.removeElementAt(0);
                    frameCounter = 4;
                    textMode = 0;
                }
            }
            NineSlice.drawNineSlice(g, imgTop, 0, textMode - (cols + 10), canvas.gameAreaWidth,
                    cols + 10);
            g.setColor(0);
            DrawUtil.drawColoredText(g, string,
                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(string)) / 2,
                    textMode - cols - 5,
                    0);
        }
        if (bannerActive) {
            if (notice == null) {
                bannerActive = false;
                return;
            }
            if (bannerX == canvas.gameAreaWidth) {
                attackPower = attackPower + 2;
                if (attackPower > cols + 10) {
                    attackPower = cols + 10;
                    bannerX -= bannerSpeed;
                }
            } else if (bannerX > -(bannerWidth + 10)) {
                bannerX -= bannerSpeed;
            } else {
                bannerX -= bannerSpeed;
                attackPower -= 2;
                if (attackPower < 0) {
                    attackPower = 0;
                    notice = null;
                    bannerActive = false;
                    return;
                }
            }
            if (gameState != 4) {
                if (frameImage == null) {
                    frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
                }
                NineSlice.drawNineSlice(g, frameImage, 0, canvas.gameAreaHeight -
                        attackPower, canvas.gameAreaWidth, cols + 10);
                g.setColor(0);
                g.setClip(10, 0, canvas.gameAreaWidth - 20, canvas.gameAreaHeight);
                DrawUtil.drawColoredText(g, notice, bannerX,
                        canvas.gameAreaHeight - cols - 5, 0);
            }
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }
        if (needsRedraw) {
            if (labels == null) {
                needsRedraw = false;
                return;
            }
            if (baseDamage < (cols * 3) && leftMargin == canvas.gameAreaHeight) {
                baseDamage += 4;
            } else if (leftMargin >= canvas.gameAreaHeight - (labels.length + 3) *
                    (cols + 4)) {
                leftMargin -= scrollSpeed;
            } else {
                baseDamage -= 4;
                if (baseDamage <= 0) {
                    this.labels = null;
                    needsRedraw = false;
                    return;
                }
            }

            NineSlice.drawNineSlice(g, imgTop, 0, canvas.gameAreaHeight - baseDamage,
                    canvas.gameAreaWidth, baseDamage);
            g.setColor(0);
            g.setClip(10, canvas.gameAreaHeight - (cols * 3) + 5, canvas.gameAreaWidth,
                    cols * 3 - 10);
            for (int i = 0; i < labels.length; i++) {
                DrawUtil.drawColoredText(g, labels[i], 10,
                        leftMargin + (cols + 4) * i, 0);
            }

            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
        }
        if (GameFlow.active && GameFlow.currentId != -1) {
            String string;
            if ((string = GameFlow.pollText(GameFlow.currentId, null)) != null) {
                addPendingLine(string);
            }
            g.setColor(0);
            g.fillRect(0, canvas.gameAreaHeight - GameCanvas2.fontHeight, canvas.gameAreaWidth,
                    GameCanvas2.fontHeight);
            g.setColor(16777215);
            g.drawString("Tr\u1edf l\u1ea1i", canvas.gameAreaWidth - GameCanvas2.font.stringWidth("Tr\u1edf l\u1ea1i"),
                    canvas.gameAreaHeight - GameCanvas2.fontHeight, 0);
            g.setColor(16711680);
            g.drawString("C\u1ea7n", 0, canvas.gameAreaHeight - GameCanvas2.fontHeight, 0);
        }
    }

}
