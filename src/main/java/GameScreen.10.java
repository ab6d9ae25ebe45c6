import java.util.Vector;
import javax.microedition.lcdui.Image;

// 游戏场景
// 管理关卡加载、角色移动、对话与事件脚本等逻辑
public final class GameScreen implements Screen {

    long startTime = 0L;

    long endTime = 0L;

    private static GameScreen instance = null;

    static GameCanvas2 canvas = null;

    // 当前游戏状态
    static byte gameState = 1;

    // 状态栈，0 表示空位
    private static int[] pageIndexes = new int[5];

    static SoundManager soundPlayer = null;

    static boolean paused3 = false;

    ResourceCache painter = new ResourceCache(this);

    private int cameraX = -1;

    private int cameraY = -1;

    static Vector messages = new Vector();

    static int nextId = 1;

    String title = null;

    Player2 player;

    Vector bullets2 = new Vector();

    Vector effectList = new Vector();

    Vector items = new Vector(3);

    Vector effects2 = new Vector(5);

    Vector bullets3 = new Vector(5);

    Vector enemies2 = new Vector();

    private Vector overlays = new Vector(5);

    int[][] grid;

    Vector enemies;

    Vector bullets;

    private Vector activeMenu;

    Vector doneList;

    Vector flags;

    Vector monsters;

    Vector drops;

    public static Vector recentEvents = new Vector();

    // 当前执行的脚本步骤
    private ItemData currentStep;

    private int shakeOffset;

    private boolean busy2;

    public boolean paused;

    public boolean busy;

    int[] cooldowns;

    static int coins = 2000;

    static int collectCount = 0;

    static int countB = 0;

    static int stepCount = 0;

    boolean dirty;

    int actionId;

    private int[] activeIds;

    private Vector cache;

    String[] labels;

    private String[] dialogLines;

    private String caption;

    private int captionSide;

    private Image headImage;

    private int lineHeight;

    private int captionCut;

    private int lineIndex;

    private int phase;

    private int cellWidth;

    private int cellCount;

    private int[] cellOffsets;

    private int cellHeight;

    static Image backImage;

    private Animation bonusAnimA;

    private Animation bonusAnimB;

    private int cursorX;

    private int animFrame3;

    MenuScreen2 listPanel;

    private Animation healthBar;

    private Image bgTile;

    private int blinkCounter;

    private int bannerTimer;

    private boolean resetDone;

    private int blinkState;

    boolean ready;

    private void initLayout() {
        if (this.busy2) {
            this.busy2 = false;
        }
        this.phase = this.currentStep.index;
        this.cellHeight = 0;
        if (this.phase % 2 == 0) {
            this.blinkState = 1;
            this.blinkCounter = 0;
        } else {
            this.blinkState = -2;
            this.blinkCounter = 10;
        }
        switch (this.phase) {
            case 0:
                this.cellWidth = 0;
                this.cellHeight = 20;
                break;
            case 1:
                this.cellWidth = 20;
                this.cellHeight = 20;
                break;
            case 2:
            case 4:
                this.cellWidth = 0;
                this.cellHeight = 16;
                break;
            case 3:
            case 5:
                this.cellWidth = 16;
                this.cellHeight = 16;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                if (this.phase % 2 == 0) {
                    this.blinkState = 1;
                    this.blinkCounter = 0;
                } else {
                    this.blinkState = -2;
                    this.blinkCounter = 10;
                }
                this.cellWidth = 20;
                this.cellHeight = 20;
                break;
            default:
                break;
        }
        this.cellCount = canvas.gameAreaWidth / (this.cellWidth == 0 ? this.cellHeight : this.cellWidth) + 1;
        if (this.phase == 6 || this.phase == 7 || this.phase == 8 || this.phase == 9) {
            this.cellOffsets = new int[this.cellCount];
        }
        if (this.phase == 7 || this.phase == 9) {
            for (int i = 0; i < this.cellOffsets.length; i++) {
                this.cellOffsets[i] = this.cellWidth;
            }
        }
        int areaHeight = canvas.gameAreaHeight;
        if (this.cellWidth == 0) {
            int size = this.cellHeight;
        } else {
            int size = this.cellWidth;
        }
        pushState((byte) 9);
    }

    private void rewardCoins(final int n, final boolean b) {
        coins += n;
        StringBuffer sb;
        (sb = new StringBuffer("Nh\u1eadn \u0111\u01b0\u1ee3c #")).append(n);
        sb.append("/ma tinh");
        if (b) {
            addPendingLine(sb.toString());
            return;
        }
        addLine(sb.toString());
    }

    public final void giveItems(final int type, final int id, final int count, final boolean pending) {
        int remaining = count;
        if (type <= 6 && type != 5 || type == 10 || type == 11) {
            for (int j = 0; j < count; ++j) {
                final StageInfo item = ItemConfig.createSlot(type, id);
                this.player.addItem(item);
            }
        } else {
            // 可堆叠物品每组最多 50 个
            while (remaining > 0) {
                final StageInfo item = ItemConfig.createSlot(type, id);
                if (remaining > 50) {
                    item.rewardCount = 50;
                    remaining -= 50;
                } else {
                    item.rewardCount = remaining;
                    remaining -= item.rewardCount;
                }
                this.player.addItem(item);
            }
        }
        StringBuffer sb;
        (sb = new StringBuffer("Nh\u1eadn \u0111\u01b0\u1ee3c @")).append(ItemConfig.getEntry(type, id).name);
        if (count == 1) {
            sb.append("/");
        } else {
            sb.append("/ x ");
            sb.append(count);
        }
        if (pending) {
            addPendingLine(sb.toString());
            return;
        }
        addLine(sb.toString());
    }

    private void chooseBranch() {
        for (int i = 0; i < this.grid.length; ++i) {
            if (this.grid[i][0] == this.currentStep.index) {
                if (this.grid[i][1] >= this.currentStep.bonus) {
                    this.chooseSkill(this.currentStep.posX);
                    return;
                }
                this.chooseSkill(this.currentStep.posY);
                return;
            }
        }
        this.chooseSkill(this.currentStep.posY);
    }

    private void applyEvents() {
        final int size = this.bullets2.size();
        for (int i = 0; i < this.currentStep.grid.length; ++i) {
            int[][] steps = this.currentStep.grid;
            if (this.currentStep.grid[i][0] != 0) {
                for (int j = 0; j < size; ++j) {
                    final Walker walker;
                    if (this.currentStep.grid[i][0] == (walker = (Walker) this.bullets2.elementAt(j)).typeId) {
                        walker.setDirection(this.currentStep.grid[i][1], 0, -1);
                    }
                }
            } else {
                this.player.setDirection(this.currentStep.grid[i][1], 0, -1);
            }
        }
    }

    private void loadStepStates() {
        final int size = this.bullets2.size();
        this.activeIds = new int[this.currentStep.grid.length];
        for (int i = 0; i < this.currentStep.grid.length; ++i) {
            final int[] array = this.currentStep.grid[i];
            this.activeIds[i] = array[0];
            if (array[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.bullets2.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.bullets2.elementAt(j)).repeats = array[2];
                        ((Walker) this.bullets2.elementAt(j)).direction = array[1];
                        break;
                    }
                }
            } else {
                this.player.repeats = array[2];
                this.player.direction = array[1];
            }
        }
    }

    private void enableStates() {
        final int size = this.bullets2.size();
        for (int i = 0; i < this.currentStep.grid.length; ++i) {
            final int[] array;
            if ((array = this.currentStep.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.bullets2.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.bullets2.elementAt(j)).looping = true;
                        ((Walker) this.bullets2.elementAt(j)).tileX = array[1];
                        ((Walker) this.bullets2.elementAt(j)).tileY = array[2];
                        ((Walker) this.bullets2.elementAt(j)).speed = array[3];
                        break;
                    }
                }
            } else {
                this.player.looping = true;
                this.player.tileX = array[1];
                this.player.tileY = array[2];
                this.player.speed = array[3];
            }
        }
    }

    private void resetStates() {
        this.cursorX = (this.animFrame3 = 0);
        this.resetDone = true;
        final int size = this.bullets2.size();
        for (int i = 0; i < this.currentStep.grid.length; ++i) {
            final int[] array;
            if ((array = this.currentStep.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.bullets2.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.bullets2.elementAt(j)).solid = false;
                        ((Walker) this.bullets2.elementAt(j)).finished = true;
                        break;
                    }
                }
            } else {
                this.player.solid = false;
                this.player.finished = true;
            }
        }
    }

    private void applyStepValues() {
        final int size = this.bullets2.size();
        for (int i = 0; i < this.currentStep.grid.length; ++i) {
            final int[] array;
            if ((array = this.currentStep.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.bullets2.elementAt(j)).typeId == array[0]) {
                        // -99 表示沿用玩家坐标
                        if (array[1] == -99) {
                            ((Walker) this.bullets2.elementAt(j)).posX = this.player.posX;
                        } else {
                            ((Walker) this.bullets2.elementAt(j)).posX = array[1];
                        }
                        if (array[2] == -99) {
                            ((Walker) this.bullets2.elementAt(j)).posY = this.player.posY;
                        } else {
                            ((Walker) this.bullets2.elementAt(j)).posY = array[2];
                        }
                        ((Walker) this.bullets2.elementAt(j)).setDirection(array[3], 0, -1);
                        break;
                    }
                }
            } else {
                this.player.posX = array[1];
                this.player.posY = array[2];
                this.player.setDirection(array[3], 0, -1);
            }
        }
    }

    private Walker findSpriteById(final int n) {
        if (n == 0) {
            return this.player;
        }
        for (int size = this.bullets2.size(), i = 0; i < size; ++i) {
            if (((Walker) this.bullets2.elementAt(i)).typeId == n) {
                return (Walker) this.bullets2.elementAt(i);
            }
        }
        return null;
    }

    private void chooseSkill(final int value) {
        this.clearScript();
        Vector found = null;
        final int size = this.bullets.size();
        for (int i = 0; i < size; ++i) {
            if (Integer.parseInt(((Vector) this.bullets.elementAt(i)).elementAt(2).toString()) == value) {
                found = (Vector) this.bullets.elementAt(i);
            }
        }
        this.activeMenu = found;
    }

    private void addDoneStep() {
        final int[] e = {this.currentStep.limit, this.currentStep.index};
        final int size = this.doneList.size();
        for (int i = 0; i < size; ++i) {
            final int[] array;
            if ((array = (int[]) this.doneList.elementAt(i))[0] == e[0] && array[1] == e[1]) {
                return;
            }
        }
        this.doneList.addElement(e);
        if (this.currentStep.limit == GameScreen.nextId) {
            final int size2 = this.bullets.size();
            for (int j = 0; j < size2; ++j) {
                final Vector vector;
                if (Integer.parseInt((String) (vector = (Vector) this.bullets.elementAt(j)).elementAt(2)) == this.currentStep.index) {
                    this.bullets.removeElementAt(j);
                    return;
                }
            }
        }
    }

    private void removeDoneStep() {
        final int size = this.doneList.size();
        for (int i = 0; i < size; ++i) {
            final int[] array;
            if ((array = (int[]) this.doneList.elementAt(i))[0] == this.currentStep.limit && array[1] == this.currentStep.index) {
                this.doneList.removeElementAt(i);
                return;
            }
        }
    }

    private void loadStepContent() {
        instance.effects2.removeAllElements();
        this.player.selectTarget = -1;
        instance.bullets3.removeAllElements();
        if (this.cache != null) {
            this.cache.removeAllElements();
        }
        if (this.labels != null) {
            this.labels = null;
        }
        final String note = this.currentStep.note;
        final int width = canvas.gameAreaWidth - 24;
        final GameCanvas2 canvas1 = GameScreen.canvas;
        this.dialogLines = DrawUtil.wrapText(note, width);
        if (this.dialogLines == null) {
            popState();
        }
        this.caption = NpcInfo.entries[this.currentStep.extra].name;
        this.captionSide = this.currentStep.extra;
        if (this.captionSide != 0) {
            for (int size = this.bullets2.size(), j = 0; j < size; ++j) {
                final Walker walker;
                if ((walker = (Walker) this.bullets2.elementAt(j)).typeId == this.captionSide) {
                    walker.target = 1;
                    if (this.currentStep.facePlayer) {
                        walker.setDirection(walker.directionTo(this.player.posX, this.player.posY, true), 0, -1);
                    }
                    this.bannerTimer = 30;
                    break;
                }
            }
        } else {
            this.player.target = 1;
            this.bannerTimer = -30;
        }
        this.headImage = null;
        if (NpcInfo.entries[this.captionSide].head.equals("")) {
            this.headImage = null;
        } else {
            this.headImage = DrawUtil.loadImage(this.headImage,
                    DrawUtil.appendTo(new StringBuffer("/head/"),
                    new StringBuffer(String.valueOf(NpcInfo.entries[this.captionSide].head)).append(".png").toString()));
        }
        this.lineHeight = 0;
        this.captionCut = 0;
        this.lineIndex = 0;
    }

    private static void pushState(final byte state) {
        for (int i = 0; i < GameScreen.pageIndexes.length; ++i) {
            if (GameScreen.pageIndexes[i] == 0) {
                GameScreen.pageIndexes[i] = GameScreen.gameState;
                break;
            }
        }
        gameState = state;
    }

    public static void popState() {
        for (int i = GameScreen.pageIndexes.length - 1; i >= 0; --i) {
            if (GameScreen.pageIndexes[i] != 0) {
                gameState = (byte) GameScreen.pageIndexes[i];
                GameScreen.pageIndexes[i] = 0;
                return;
            }
        }
    }

    private void enterState(final int mapId, final int posX, final int posY, final int direction, final boolean b) {
        canvas.clearKeys();
        if (GameScreen.gameState == 10) {
            this.listPanel.release();
            this.listPanel = null;
        }
        GameScreen.nextId = mapId;
        this.overlays.removeAllElements();
        this.painter.releaseAll();
        this.bonusAnimA = null;
        this.bonusAnimB = null;
        this.enemies.removeAllElements();
        this.bullets.removeAllElements();
        this.bullets2.removeAllElements();
        this.enemies2.removeAllElements();
        this.effectList.removeAllElements();
        if (GameScreen.gameState == 13) {
            setMode(10, false);
        }
        this.items.removeAllElements();
        this.cache.removeAllElements();
        this.effects2.removeAllElements();
        this.player.selectTarget = -1;
        this.bullets3.removeAllElements();
        // 坐标对齐到 4 像素
        this.player.posX = posX / 4 << 2;
        this.player.posY = posY / 4 << 2;
        this.player.setDirection(direction, 0, -1);
        if (GameScreen.gameState == 13) {
            setMode(10, false);
        }
        loadMap(mapId);
        if (this.title != null && b) {
            addLine(this.title);
        }
        if (GameScreen.gameState == 13) {
            this.healthBar = null;
            this.bgTile = null;
            popState();
        }
    }

    private void advanceScript() {
        this.currentStep = null;
        if (this.activeMenu == null) {
            return;
        }
        this.currentStep = (ItemData) this.activeMenu.elementAt(this.shakeOffset);
        ++this.shakeOffset;
        if (this.activeMenu.size() == this.shakeOffset) {
            this.clearScript();
        }
    }

    private void nextScriptStep() {
        this.currentStep = (ItemData) this.activeMenu.elementAt(this.shakeOffset);
        ++this.shakeOffset;
        if (this.activeMenu.size() == this.shakeOffset) {
            this.clearScript();
        }
    }

    // 脚本步骤从第 4 个元素开始读取
    private void clearScript() {
        this.activeMenu = null;
        this.shakeOffset = 4;
    }

    private void movePlayer(final int distance) {
        for (int j = 0; j < distance / 4; ++j) {
            int moved = 0;
            switch (this.player.direction % 4) {
                case 0: {
                    if (this.tryMove(this.player, 0) == 0) {
                        final int prevY = this.cameraY;
                        this.scrollUp(4);
                        if (prevY - this.cameraY > 0) {
                            moved = 1;
                        }
                        this.player.posY -= prevY - this.cameraY;
                    }
                    break;
                }
                case 1: {
                    if (this.tryMove(this.player, 1) == 0) {
                        final int prevY = this.cameraY;
                        this.scrollDown(4);
                        this.player.posY += this.cameraY - prevY;
                        if (this.cameraY - prevY > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                case 2: {
                    if (this.tryMove(this.player, 2) == 0) {
                        final int prevX = this.cameraX;
                        this.scrollColumn(4);
                        this.player.posX -= prevX - this.cameraX;
                        if (prevX - this.cameraX > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                case 3: {
                    if (this.tryMove(this.player, 3) == 0) {
                        final int prevX = this.cameraX;
                        this.scrollRight(4);
                        this.player.posX += this.cameraX - prevX;
                        if (this.cameraX - prevX > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // 镜头未能移动时停止
            if (moved == 0) {
                return;
            }
        }
    }
}
