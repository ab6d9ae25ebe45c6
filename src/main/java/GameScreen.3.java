import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen implements Screen {
    long startTime = 0L;
    long endTime = 0L;
    private static GameScreen instance = null;
    static GameCanvas2 canvas = null;
	static byte gameState = 1;
	static SoundManager soundPlayer = null;
	static boolean paused3 = false;
    TileMap map = new TileMap();
    ResourceCache painter = new ResourceCache(this);
    SpriteUpdater effects = new SpriteUpdater(this);
    private int cameraX = -1;
    private int cameraY = -1;
    static Vector messages = new Vector();
    static int nextId = 1;
    String title = null;
    Player2 player;
    Vector effectList = new Vector();
    Vector items = new Vector(3);
    Vector effects2 = new Vector(5);
    Vector bullets3 = new Vector(5);
    Vector items2 = new Vector(5);
    Vector traps = new Vector(5);
    private MapScriptLoader currentMenu;
    Vector flags;

    static int coins = 2000;
    static int stepCount = 0;
    static int collectCount = 0;
    static int countB = 0;

	private Vector cache;
	private static Vector cache2 = new Vector();

    private void resetLevel() {
    	enterState(nextId, this.player.posX, this.player.posY, this.player.direction % 4, true);
        this.cancelled = true;
        this.player.bonusLevel = 0;
        stepCount = 0;
        countB = 0;
        collectCount = 0;
        countB = 0;
        this.player.questLevel = 0;
        SpriteUpdater.resetScores();
        this.player.mode = 1;
        coins = 1000; // 铜钱 
        this.player.reset();
    }

    private void initSprites() {
        SpriteUpdater.resetScores();
        for (int i = 0; i < this.player.skillIcons.length; i++) {
            LevelData levelData = SkillTable.getSkill(i);
            (this.player.skillIcons[i] = new Unit(instance, levelData.unitIndex, levelData.startLevel, 1)).level = 3;
            if (i >= 5) {
                SpriteUpdater.addScore(levelData.stats[0], levelData.stats[2] * this.player.skillIcons[i].level);
                instance.player.recalcStats();
            }
            SpriteUpdater.applyLevelStats(this.player.skillIcons[i]);
        }
        coins = 10000;
        this.player.quickSlots[0] = 0;
        this.player.quickSlots[1] = 1;
        this.player.quickSlots[2] = 2;
        this.player.quickSlots[3] = 3;
        for (int i2 = 0; i2 < 4; i2++) {
        	this.player.equippedItems[i2] = new StageInfo(i2, 24);
        }
        StageInfo gra2e = new StageInfo(5, 3);
        this.player.addItems(gra2e, 100);
        StageInfo gra2e3 = new StageInfo(5, 7);
        this.player.addItems(gra2e3, 100);
        this.player.equippedSkillSlots[0][0] = 5;
        this.player.equippedSkillSlots[0][1] = 3;
        this.player.equippedSkillSlots[1][0] = 5;
        this.player.equippedSkillSlots[1][1] = 7;
        StageInfo gra2ee = new StageInfo(8, 1);
        this.player.addItems(gra2ee, 5);
        StageInfo gra2ee2 = new StageInfo(8, 2);
        this.player.addItems(gra2ee2, 5);
        StageInfo gra2ee3 = new StageInfo(8, 3);
        this.player.addItems(gra2ee3, 5);
        StageInfo gra3 = new StageInfo(6, 0);
        this.player.addItems(gra3, 1);
        StageInfo gra4 = new StageInfo(6, 1);
        this.player.addItems(gra4, 1);
        StageInfo gra5 = new StageInfo(6, 2);
        this.player.addItems(gra5, 1);
        StageInfo gra6 = new StageInfo(6, 3);
        this.player.addItems(gra6, 1);
        StageInfo gra7 = new StageInfo(6, 4);
        this.player.addItems(gra7, 1);
        this.player.recalcStats();
    }
    private static Image imgWhite;
    private static Image altTileImage;
    static Image hudImage1;
    static Image hudImage2;
    static Image hudImage3;
    static Image backImage;
    static Image imageB;
    static Image arrowIcon;
    private static Animation bannerAnim;
    private static Image imgPage;
    private static Image barImage;
    static Image frameImage;
    Image screenImage;

    static void loadImages() {
        imgWhite = DrawUtil.loadImage(imgWhite, "/white.png");
        altTileImage = DrawUtil.loadImage(altTileImage, "/black.png");
        hudImage1 = DrawUtil.loadImage(hudImage1, "/jiao1.png");
        hudImage2 = DrawUtil.loadImage(hudImage2, "/jiao2.png");
        hudImage3 = DrawUtil.loadImage(hudImage3, "/jiao3.png");
        backImage = DrawUtil.loadImage(backImage, "/arrow.png");
        imageB = DrawUtil.loadImage(imageB, "/smallNum.png");
        barImage = DrawUtil.loadImage(barImage, "/exp.png");
        imgPage = DrawUtil.loadImage(imgPage, "/page.png");
        arrowIcon = DrawUtil.loadImage(arrowIcon, "/finger.png");
        bannerAnim = new Animation("/anniu.ani");
        frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
    }


    static void drawCorners(Graphics g, int corner) {
        switch (corner) {
            case 0: { // 左下角
                DrawUtil.drawImageCell(g, imgPage, 0, canvas.gameAreaHeight - 16, 16, 16, 2);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                DrawUtil.drawImageCell(g, imgPage, 5, canvas.gameAreaHeight - 21, 16, 16, 0);
                DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 21, canvas.gameAreaHeight - 21, 16, 16, 2);
                return;
            }
            case 3: {
                DrawUtil.drawImageCell(g, imgPage, 7, ((Displayable)canvas).getHeight() - 22, 16, 16, 2);
                DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 7 - 17, ((Displayable)canvas).getHeight() - 22, 16, 16, 1);
                return;
            }
            default: {
                return;
            }
        }
		DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 16, canvas.gameAreaHeight - 16, 16, 16, 1);
    }

    private void loadMap(int mapId) {
    	instance.choice = -1;
    	this.cameraX = this.player.posX;
    	this.cameraY = this.player.posY;
        if (this.player.equipSprite != null) {
        	this.player.equipSprite.posX = this.player.posX;
        	this.player.equipSprite.posY = this.player.posY;
        	this.player.equipSprite.setDirection(this.player.direction % 4, 0, -1);
        	this.positionHistory.removeAllElements();
        }
        canvas.clearKeys();
        this.player.clearState();
        StringBuffer pathBuffer = new StringBuffer("/maps/");
        pathBuffer.append(new StringBuffer(String.valueOf(mapId)).append(".map").toString());
        String path = pathBuffer.toString();
        int startX = this.cameraX;
        int startY = this.cameraY;
        int targetX = startX;
        String mapPath = path;
        this.map.load(mapPath);
        int cols = canvas.gameAreaWidth % TileMap.tileWidth != 0 ? 
        		canvas.gameAreaWidth / TileMap.tileWidth + 1 : canvas.gameAreaWidth / TileMap.tileWidth;
        int rows = canvas.gameAreaHeight % TileMap.tileHeight != 0 ? 
        		canvas.gameAreaHeight / TileMap.tileHeight + 1 : canvas.gameAreaHeight / TileMap.tileHeight;
        if (this.map.columns - 2 < cols) {
        	this.mapCols = this.map.columns;
        	this.bufCols = this.map.columns;
        } else {
        	this.mapCols = cols;
        	this.bufCols = this.mapCols + 1;
        }

        if (this.map.rows - 2 < rows) {
        	this.mapRows = this.map.rows;
        	this.bufRows = this.map.rows;
        } else {
        	this.mapRows = rows;
        	this.bufRows = this.mapRows + 1;
        }
        this.buffer = null;
        this.buffer = Image.createImage(TileMap.tileWidth * this.bufCols, TileMap.tileHeight * this.bufRows);
        this.bufferGraphics = this.buffer.getGraphics();

        if (targetX == -1) {
        	this.cameraX = this.map.columns * TileMap.tileWidth / 2 + TileMap.tileWidth;
            if (this.map.columns % 2 != 0) {
            	this.cameraX += TileMap.tileWidth / 2;
            }
        } else {
        	this.cameraX = targetX;
        }

        if (startY == -1) {
        	this.cameraY = this.map.rows * TileMap.tileHeight / 2;
            if (this.map.rows % 2 != 0) {
            	this.cameraY += TileMap.tileHeight / 2;
            }
        } else {
        	this.cameraY = startY;
        }

        this.clampCamera();
        this.bufferFirstCol = this.scrollX % TileMap.tileWidth != 0 ? this.scrollX / TileMap.tileWidth : this.scrollX / TileMap.tileWidth - 1;
        this.bufferFirstRow = this.scrollY % TileMap.tileHeight != 0 ? this.scrollY / TileMap.tileHeight : this.scrollY / TileMap.tileHeight - 1;
        if (this.bufferFirstCol < 0) {
        	this.bufferFirstCol = 0;
        } else if (this.bufferFirstCol > this.map.columns - this.bufCols) {
        	this.bufferFirstCol = this.map.columns - this.bufCols;
        }

        if (this.bufferFirstRow < 0) {
        	this.bufferFirstRow = 0;
        } else if (this.bufferFirstRow > this.map.rows - this.bufRows) {
        	this.bufferFirstRow = this.map.rows - this.bufRows;
        }
        this.flushTiles();
        this.offsetX = -1 * (this.scrollX - this.bufferFirstCol * TileMap.tileWidth) - (this.mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        this.offsetY = -1 * (this.scrollY - this.bufferFirstRow * TileMap.tileHeight) - (this.mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;

        if (gameState == 13) {
        	this.setMode(10, true);
        }
        this.currentMenu.loadMapScript(mapId);
        if (this.map.objects != null && this.map.objects.length != 0) {
            for (int i5 = 0; i5 < this.map.objects.length; ++i5) {
                Tile gra8;
                (gra8 = new Tile(instance, 99, 0, this.map.objects[i5].mapX, this.map.objects[i5].mapY)).mapId = (byte)this.map.objects[i5].mapType;
                gra8.sheet = 5;
                gra8.kind = 0;
                gra8.walkable = true;
                instance.items.addElement(gra8);
            }
        }
        System.gc();
    }

    private void handleAction(int actionId) {
        switch (actionId) {
            case -1: {
                break;
            }
            case 0: {
                Flow.process(actionId);
                break;
            }
            case 1: { // 加20000铜钱
                coins += 20000;
                break;
            }
            case 2: {
                this.player.levelUpTo(3);
                coins += 2000;
                break;
            }
            case 3: {
                if (ShopMenu.lastSelection == 0) {
                    for (int i = 0; i < 2; ++i) {
                        this.giveItems(i, ItemConfig.types[i].values.length - 1, 1, true);
                    }
                    break;
                }
                for (int j = 2; j < 5; ++j) {
                    this.giveItems(j, ItemConfig.types[j].values.length - 1, 1, true);
                }
                break;
            }
            case 4: {
            	instance.player.recalcPositions();
                break;
            }
            case 5: {
                this.bullets3.removeAllElements();
                this.effects2.removeAllElements();
                this.player.resting = true;
                this.player.idle = true;
                this.player.setDirection(this.player.direction % 4, 0, -1);
                this.player.currentHp = this.player.maxHp;
                this.player.currentMp = this.player.maxMp;
                this.player.lockedTarget = -1;
                this.player.hoverTarget = -1;
                this.choice = -1;
                this.player.pendingCount = 75;
                final int count = this.effectList.size();
                for (int i = 0; i < count; ++i) {
                    final Monster gra5;
                    if ((gra5 = (Monster) this.effectList.elementAt(i)).active&&gra5.visible) {
                        gra5.stunned = false;
                        if (gra5.info.level >= 10) {
                            gra5.hp /= 2;
                        } else {
                        	gra5.hp = 0;
                        }
                    }
                    gra5.updateState();
                }
                this.player.attacking = false;
                coins += 2000;
                break;
            }
            case 6: {
                player.bonusOffY += 5;
                player.offsetY2 += 5;
                coins += 2000;
                break;
            }
            case 7:
            case 8: {
                Flow.process(actionId);
                break;
            }
            case 9: {
                Flow.process(actionId);
                break;
            }
            case 10: {
                this.applyToAllUnits(8);
                break;
            }
            case 11: {
                this.applyToAllUnits(12);
                break;
            }
            case 12: {
                this.applyToAllUnits(16);
                break;
            }
            case 13: {
                this.applyToAllUnits(20);
                break;
            }
            default: {
                System.out.print(new StringBuffer("sms error").append(actionId).toString());
                break;
            }
        }
        final GameSaver game;
        (game = new GameSaver(instance, canvas)).saveSlot(0);
    }

    private void applyToAllUnits(int level) {
        for (int i = 0; i < 5; ++i) {
            this.giveItems(i, level, 1, true);
        }
    }

    public final void refreshScreen() {
        String msg = Flow.buildText(Flow.flowState, null);
        final String property = ((MIDlet)canvas.midlet).getAppProperty("jixingID");
        final boolean ok = GameCanvas.runApplication(canvas.midlet, canvas, msg, Flow.appId, 0, true, GameCanvas2.gameName, new StringBuffer("##").append(Flow.idPrefix).append(property).toString());
        Flow.flowPending = false;
        if (ok) {
            this.handleAction(Flow.flowState);
        } else if (Flow.flowState == 5) {
        	cache2.removeAllElements();
        	cache.removeAllElements();
            this.reset();
        }
        Flow.flowState = -1;
        canvas.clearKeys();
    }
    
	boolean cancelled;
    private int moveStreak;
    private long tapStartMs;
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
	private Vector positionHistory;
	private int bufHeadX;
	private int bufHeadY;
    private boolean checkCombo() {
        boolean b = false;
        ++this.moveStreak;
        if (1 == this.moveStreak) {
            this.tapStartMs = System.currentTimeMillis();
        }
        else if (2 == this.moveStreak) {
            if (System.currentTimeMillis() - this.tapStartMs < 800L) {
                b = true;
            }
            this.moveStreak = 0;
        }
        return b;
    }

    static int[][] createGrid(int x, int y, final int width, final int height) {
        int startCol = x / TileMap.tileWidth;
        int endCol = (x % TileMap.tileWidth == 0)?startCol:((x + width) / TileMap.tileWidth);
        int startRow = y / TileMap.tileHeight;
        int endRow = (y % TileMap.tileHeight == 0)?startRow:((y + height) / TileMap.tileHeight);
        int[][] grid = new int[(endCol - startCol + 1) * (endRow - startRow + 1)][2];
        int i = 0;
        for (int j = startCol; j <= endCol; ++j) {
            for (int k = startRow; k <= endRow; ++k) {
                grid[i][0] = j;
                grid[i][1] = k;
                ++i;
            } 
        }
        return grid;
    }
    int choice;
    boolean checkOnly;
	boolean ready;

    private int checkCollision(Walker walker, int x, int y)
    {
        final Rect collisionRect;
        if ((collisionRect = Animation.getCollisionRect(this.painter.getElement(walker.mapId, walker.sheet), walker.frame, walker.sequence)) == null) {
            return 0;
        }
        final Rect collisionRect2 = Animation.getCollisionRect(this.painter.getElement(player.mapId, player.sheet), player.direction, player.sequence);
        collisionRect.x += x;
        collisionRect.y += y;
        collisionRect2.x += this.player.posX;
        collisionRect2.y += this.player.posY;
        if (walker.groupId == 0 && walker.sheet == 1
        		|| !DrawUtil.isNearRect(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, collisionRect2.x, collisionRect2.y, collisionRect2.width, collisionRect2.height)) {
        	if (checkOnly) {
        		return 0;
        	}
	        final int size = this.effectList.size();
	        for (int i = 0; i < size; ++i) {
	            final Monster gra;
	            Rect collisionRect3;
	            if (((gra = (Monster)this.effectList.elementAt(i)).active && !gra.info.passive || gra.actionId != -1)
	            		&& (collisionRect3 = Animation.getCollisionRect(this.painter.getElement(gra.mapId, gra.sheet), gra.frame, gra.sequence)) != null) {
	        		collisionRect3.x += gra.posX;
	        		collisionRect3.y += gra.posY;
	        		if ((walker.groupId != gra.groupId || walker.sheet != 0)
	        				&& DrawUtil.isNearRect(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, collisionRect3.x, collisionRect3.y, collisionRect3.width, collisionRect3.height)) {
	            		return 1;
	        		}
	        		if (checkOnly) {
        				return 0;
	        		}
		        }
	        }
	        final int size2 = this.items.size();
	        for (int j = 0; j < size2; ++j) {
	            final Tile gra2 = (Tile)this.items.elementAt(j);
	            final Rect collisionRect4;
	            if ((collisionRect4 = Animation.getCollisionRect(this.painter.getElement(gra2.mapId, gra2.sheet), gra2.frame, gra2.sequence)) != null) {
		            collisionRect4.x += gra2.posX;
		            collisionRect4.y += gra2.posY;
		            if ((walker.groupId != gra2.groupId || walker.sheet != 3) && gra2.kind != 3 && (gra2.kind != 1 || gra2.active2) && gra2.kind != 5
		            		&& DrawUtil.isNearRect(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, collisionRect4.x, collisionRect4.y, collisionRect4.width, collisionRect4.height)) {
		                return ((gra2.kind == 6) ? 2 : 1);
		            }
		            if (checkOnly) {
		            	return 0;
		            }
	            }
	        }
	        return 0;
        }
        return 1;
    }

    final int tryMove(Walker walker, int dir) {
	    int x = walker.posX;
		int y = walker.posY;
        final Animation animation;
        final Rect collisionRect = Animation.getCollisionRect(animation = this.painter.getElement(walker.mapId, walker.sheet), walker.frame, walker.sequence);
        switch (dir) {// 行走行为
        case 0: {
            y -= walker.stepSize;
            break;
        }
        case 1: {
            y += walker.stepSize;
            break;
        }
        case 2: {
            x -= walker.stepSize;
            break;
        }
        case 3: {
            x += walker.stepSize;
            break;
        }
        case 4: { //  左上
            y -= walker.stepSize;
            x -= walker.stepSize;
            break;
        }
        case 5: {  // 右上
            y -= walker.stepSize;
            x += walker.stepSize;
            break;
        }
        case 6: {  // 左下
            y += walker.stepSize;
            x -= walker.stepSize;
            break;
        }
        case 7: {   // 右下
            y += walker.stepSize;
            x += walker.stepSize;
            break;
        }
        }
        int checkCol = 0;
        int checkCollVal;
        if ((checkCollVal = (checkCol = this.checkCollision(walker, x, y))) == 1) {
            return 1;
        }
        if (checkCollVal == 2) {
            return 0;
        }
        int[][] createGrid = createGrid(x + collisionRect.x, y + collisionRect.y, collisionRect.width, collisionRect.height);
        checkCol = 0;
        while (checkCol < createGrid.length) {
            if (createGrid[checkCol][0] < 0 || createGrid[checkCol][0] >= this.map.columns || createGrid[checkCol][1] < 0 || createGrid[checkCol][1] >= this.map.rows) { // 边界限制
                return 1;
            }
        	for (int b = 0; b < this.map.layers.length - 1; b++) {
        		short tile = this.map.layers[b][createGrid[checkCol][0]][createGrid[checkCol][1]];
        		if (b == 0 && tile == 0) {
        			return 1;
        		} else if (this.map.getMapValue(tile) != 0) {
        			return 1;
        		}
        	}
            checkCol++;
        }
        return 0;
    }
    private int countMatches(Walker walker, int dir) {
    	int x = walker.posX;
		int y = walker.posY;
        switch (dir) {
        case 0:
        case 4:
        case 5:   { y -= 16 ; break; }
        case 1:
        case 6:
        case 7:   { y += 16; break; }
        case 2: { x -= 16; break; }
        case 3: { x += 16; break; }
        }
        Animation animation;
        Rect collisionRect = Animation.getCollisionRect(animation = painter.getElement(walker.mapId, walker.sheet), walker.frame, walker.sequence);
        int checkCol = 0;
        int checkCollVal;
        if ((checkCollVal = (checkCol = this.checkCollision(walker, x, y))) == 1) {
            return 1;
        }
        if (checkCollVal == 2) {
            return 0;
        }
        int[][] createGrid;
        if ((createGrid = createGrid(x + collisionRect.x, y + collisionRect.y, collisionRect.width, collisionRect.height)).length == 1){
            return 0;
        }
        checkCol = 1;
        int note3 = -1;

        for (int i2 = 0; i2 < createGrid.length; i2++) {
            if (createGrid[i2][0] < 0 || createGrid[i2][0] >= this.map.columns || createGrid[i2][1] < 0 || createGrid[i2][1] >= this.map.rows) { // 边界限制
                return 0;
            }
        	for (int b = 0; b < this.map.layers.length - 1; b++) {
        		short tile = this.map.layers[b][createGrid[i2][0]][createGrid[i2][1]];
        		if (b == 0 && tile == 0) {
        			return 0;
        		} else if (this.map.getMapValue(tile) != 0) {
                    if (i2 == 0) {
                        checkCol = 0;
                    } else {
                        note3 = 0;
                    }
        		}
        	}
        }

        if (checkCol != 0) {
            return checkCol;
        }
        if (note3 != 0) {
            return note3;
        }
        return 0;
    }
    
    final int isBlocked(int x, int y) {
        if (x < 0 || y < 0 || x > this.map.columns - 1 || y > this.map.rows - 1) { // 边界限制
            return 1;
        }
        
    	for (int b = 0; b < this.map.layers.length - 1; b++) {
    		short tile = this.map.layers[b][x][y];
    		if (b == 0 && tile == 0) {
    			return 1;
    		} else if (this.map.getMapValue(tile) != 0) {
    			return 1;
    		}
    	}
        return 0;
    }
    
    private void scrollUp(int step) {
        cameraY -= step;
        if (cameraY < 0) {
        	cameraY += step;
            return;
        }
        Rect collisionRect = Animation.getCollisionRect(painter.getElement(player.mapId, player.sheet), player.direction, player.sequence);
        if (cameraY + collisionRect.y < 0) {
        	cameraY += step;
            return;
        }
        clampCamera();
        int edge = cameraY - mapRows * map.tileHeight / 2;
        if (edge >= 0 && edge < map.rows * map.tileHeight - mapRows * map.tileHeight) {
        	int newOffset = offsetY + step;
            if (newOffset > (canvas.gameAreaHeight - mapRows * map.tileHeight) / 2) {
                bufferFirstRow--;
                if (bufferFirstRow < 0) {
                	bufferFirstRow++;
                    return;
                }
                bufHeadY--;
                if (bufHeadY < 0) {
                	bufHeadY = bufRows - 1;
                }
                if (bufferGraphics == null) {
                	bufferGraphics = buffer.getGraphics();
                }
                for (int i = 0; i < bufHeadX; ++i) {
                    map.drawTile(bufferGraphics, i * TileMap.tileWidth, bufHeadY * TileMap.tileHeight, i + bufferFirstCol + (bufCols - bufHeadX), bufferFirstRow);
                }
                for (int j = bufHeadX; j < bufCols; ++j) {
                    map.drawTile(bufferGraphics, j * TileMap.tileWidth, bufHeadY * TileMap.tileHeight, j - bufHeadX + bufferFirstCol, bufferFirstRow);
                }
                bufferGraphics = null;
                offsetY = newOffset - map.tileHeight;
            }
            else {
            	offsetY = newOffset;
            }
        }
    }
    
    private void scrollRight(int scrollSpeed) {
    	cameraX += scrollSpeed;
        if (cameraX > map.columns * map.tileWidth) {
        	cameraX -= scrollSpeed;
            return;
        }
        Rect collisionRect = Animation.getCollisionRect(painter.getElement(player.mapId, player.sheet), player.direction, player.sequence);
        if (cameraX + collisionRect.x + collisionRect.width > map.columns * map.tileWidth) {
        	cameraX -= scrollSpeed;
            return;
        }
        clampCamera();
        int edge = cameraX - mapCols * map.tileWidth / 2;
        if (edge > 0 && edge <= map.columns * map.tileWidth - mapCols * map.tileWidth) {
        	int newOffset = offsetX - scrollSpeed;
            if (newOffset + bufCols * map.tileWidth < canvas.gameAreaWidth - (canvas.gameAreaWidth - mapCols * map.tileWidth) / 2) {
            	int nextCol = bufferFirstCol + 1;
                if (nextCol + bufCols <= map.columns) {
                	bufferFirstCol = nextCol;
	                if (bufferGraphics == null) {
	                	bufferGraphics = buffer.getGraphics();
	                }
	                for (int i = 0; i < bufHeadY; ++i) {
	                	map.drawTile(bufferGraphics, bufHeadX * map.tileWidth, i * map.tileHeight, bufCols - 1 + bufferFirstCol, i + bufferFirstRow + (bufRows - bufHeadY));
	                }
	                for (int j = bufHeadY; j < bufRows; ++j) {
	                	map.drawTile(bufferGraphics, bufHeadX * map.tileWidth, j * map.tileHeight, bufCols - 1 + bufferFirstCol, j - bufHeadY + bufferFirstRow);
	                }
	            	bufHeadX++;
	                if (bufHeadX % bufCols == 0) {
	                	bufHeadX = 0;
	                }
	                bufferGraphics = null;
	                offsetX = newOffset + map.tileWidth;
                }
            }
            else {
            	offsetX = newOffset;
            }
        }
    }
    
    private void scrollDown(int step) {
    	cameraY += step;
        if (cameraY > map.rows * map.tileHeight) {
        	cameraY -= step;
            return;
        }
        if (cameraY > map.rows * map.tileHeight) {
        	cameraY -= step;
            return;
        }
        clampCamera();
        int edge = cameraY - mapRows * map.tileHeight / 2;
        if (edge > 0 && edge <= map.rows * map.tileHeight - mapRows * map.tileHeight) {
        	int newOffset = offsetY - step;
            if (newOffset + bufRows * map.tileHeight < canvas.gameAreaHeight - (canvas.gameAreaHeight - mapRows * map.tileHeight) / 2) {
            	int nextRow = bufferFirstRow + 1;
                if (nextRow + bufRows <= map.rows) {
                	bufferFirstRow = nextRow;
	                if (bufferGraphics == null) {
	                	bufferGraphics = buffer.getGraphics();
	                }
	                for (int i = 0; i < bufHeadX; ++i) {
	                	map.drawTile(bufferGraphics, i * map.tileWidth, bufHeadY * map.tileHeight, i + bufferFirstCol + (bufCols - bufHeadX), bufRows - 1 + bufferFirstRow);
	                }
	                for (int j = bufHeadX; j < bufCols; ++j) {
	                	map.drawTile(bufferGraphics, j * map.tileWidth, bufHeadY * map.tileHeight, j - bufHeadX + bufferFirstCol, bufRows - 1 + bufferFirstRow);
	                }
	            	bufHeadY++;
	                if (bufHeadY % bufRows == 0) {
	                	bufHeadY = 0;
	                }
	                bufferGraphics = null;
	                offsetY = newOffset + map.tileHeight;
                }
            }
            else {
            	offsetY = newOffset;
            }
        }
    }
    
}
