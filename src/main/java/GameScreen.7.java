import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    long timeStart = 0L;
    long timeLast = 0L;
    private static GameScreen instance = null;
    static GameCanvas2 canvas = null;
    static byte gameState = 1;
    private static int[] counters = new int[5];
    static SoundPlayer soundPlayer = null;
    static boolean stateFlag = false;
    boolean visible;
    ScreenState screenState = new ScreenState();
    ScreenController controller = new ScreenController(this);
    EffectManager effects = new EffectManager(this);
    private int frameCounter = 4;
    private int cameraX = -1;
    private int cameraY = -1;
    static Vector sharedList = new Vector<>();
    static int nextId = 1;
    Player player;
    Vector actors = new Vector<>();
    Vector objects = new Vector<>();
    Vector messages = new Vector<>(5);
    private Vector messageBuffer = new Vector<>(5);
    Vector enemies2 = new Vector<>();
    Vector items2 = new Vector<>(5);
    Vector itemBuffer = new Vector<>(5);
    private Vector overlays = new Vector<>(5);
    int[][] cells;
    private Popup popup;
    private Vector activeMenu;
    private Vector pendingMenu;
    private ScriptStep currentStep;
    public boolean firstFlag;
    public boolean secondFlag;
    static int collectCount = 0;
    static int totalCount = 0;
    boolean paused;
    private boolean busy3;
    private int menuIndex;
    private int[] menuOptions;
    private int blinkTimer;
    private String[] alertLines;
    private Vector cache;
    private static Vector cache2 = new Vector<>();
    private static boolean loaded;
    String[] labels;
    private boolean shown;
    private String[] dialogLines;
    private int cellSize;
    private int speakerId;
    private int lineHeight;
    private int captionCut;
    private int lineIndex;
    private int subState;
    private int bottomY;
    private String[] caption2;
    static Image sharedImage;
    int active;
    Image image;
    private Scene scene;
    private ShopMenu cutscene;
    MenuScreen2 listPanel;
    private CraftView craftView;
    private BattleHandler battleHandler;
    private int horizontalOffset;
    private boolean layoutReady;
    boolean cancelled;
    private int[] lastKeys;
    private int holdCounter;
    private Image[] frames;
    private String[][] frameNames;
    private int cursor;
    private int blinkCounter;
    static int animFrame2 = 0;
    private int blinkState;
    int castTimer;
    private int moveStep;
    int chargeTime;
    boolean ready;

	 public final void update() {
	        if (currentStep != null && (currentStep.kind == 71)) {
	            if (alertLines == null) {
	                refreshScreen();
	            }
	            if (alertLines != null && GameCanvas2.keyState == (1<<blinkTimer)) {
	                alertLines = null;
	                currentStep = null;
	                advanceScript();
	            } else {
	                canvas.clearKeys();
	                return;
	            }
	        }
	        handleKeys: {
	        if (GameCanvas2.keyState != 0) {
	            if (Flow.action == 2012) {
	                switch (GameCanvas2.keyState) {
	                    case 16:
	                    case 32:
	                    case 64:
	                    case 4096:
	                        cache2.removeAllElements();
	                        this.cache.removeAllElements();
	                        this.reset();
	                        break;
	                    default:
	                        break;
	                }
	            } else if (Flow.action != -1) {
	                switch (GameCanvas2.keyState) {
	                    case 1:
	                    case 512:
	                        this.horizontalOffset--;
	                        canvas.clearKeys();
	                        break handleKeys;
	                    case 32768:
	                    case 2:
	                        this.horizontalOffset++;
	                        canvas.clearKeys();
	                        break handleKeys;
	                    case 32:
	                        if (Flow.progress < Flow.goal) {
	                            cache2.removeAllElements();
	                            addPendingLine("Xin ch\u1edd........");
	                            canvas.repaint();
	                            canvas.serviceRepaints();
	                            if (Flow.isDone()) {
	                                Flow.progress++;
	                                addPendingLine("G\u1eedi th\u00e0nh c\u00f4ng");
	                                GameSaver saver = new GameSaver(instance, canvas);
	                                saver.saveSlot(0);
	                            } else {
	                                Flow.failed = true;
	                                cache2.removeAllElements();
	                                String message = Flow.errorFor(Flow.action, (String) null);
	                                if (message != null) {
	                                    addPendingLine(message);
	                                }
	                                canvas.clearKeys();
	                                break handleKeys;
	                            }
	                        }
	                        if (Flow.progress >= Flow.goal) {
	                            Flow.progress -= Flow.goal;
	                            cache2.removeAllElements();
	                            addPendingLine("Mua th\u00e0nh c\u00f4ng");
	                            this.handleAction(Flow.action);
	                            if (Flow.playSound) {
	                                soundPlayer.play((byte) -99, 0);
	                            }
	                            Flow.action = -1;
	                        } else {
	                            Flow.failed = true;
	                            cache2.removeAllElements();
	                            String message = Flow.errorFor(Flow.action, (String) null);
	                            if (message != null) {
	                                addPendingLine(message);
	                            }
	                        }
	                        canvas.clearKeys();
	                        break handleKeys;
	                    case 64:
	                        switch (Flow.action) {
	                            case 5:
	                                cache2.removeAllElements();
	                                this.cache.removeAllElements();
	                                this.reset();
	                                break;
	                            default:
	                                break;
	                        }
	                        if (Flow.playSound) {
	                            soundPlayer.play((byte) -99, 0);
	                        }
	                        Flow.action = -1;
	                        break;
	                    default:
	                        break handleKeys;
	                }
	            }
	            if (loaded) {
	                switch (GameCanvas2.keyState) {
	                    case 1:
	                    case 512:
	                        this.horizontalOffset--;
	                        break;
	                    case 32768:
	                    case 2:
	                        this.horizontalOffset++;
	                        break;
	                    case 16:
	                    case 64:
	                    case 4096:
	                        if (!cache2.isEmpty()) {
	                            cache2.removeElementAt(0);
	                        }
	                        if (cache2.isEmpty()) {
	                            loaded = false;
	                        }
	                        Flow.action = -1;
	                        break;
	                    default:
	                        break;
	                }
	                canvas.clearKeys();
	            } else if (!canvas.inputLocked && gameState == 1 && this.activeMenu != null && this.blinkTimer == -1) {
	                canvas.clearKeys();
	            } else {
	                stateSwitch: switch (gameState) {
	                    case 1:
	                        this.player.selectedIndex = -1;
	                        // a repeated press toward the facing direction starts charging
	                        switch (GameCanvas2.keyDown) {
	                            case 1:
	                            case 512:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.direction % 4, 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[0] == 1 && this.player.direction % 4 == 0) {
	                                    this.ready = this.tryCharge();
	                                } else {
	                                    this.holdCounter = 0;
	                                }
	                                this.lastKeys = new int[] {1, 0, 0, 0};
	                                break;
	                            case 2:
	                            case 32768:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[1] == 1 && this.player.getDirection() == 1) {
	                                    this.ready = this.tryCharge();
	                                } else {
	                                    this.holdCounter = 0;
	                                }
	                                this.lastKeys = new int[] {0, 1, 0, 0};
	                                break;
	                            case 4:
	                            case 2048:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[2] == 1 && this.player.getDirection() == 2) {
	                                    this.ready = this.tryCharge();
	                                } else {
	                                    this.holdCounter = 0;
	                                }
	                                this.lastKeys = new int[] {0, 0, 1, 0};
	                                break;
	                            case 8:
	                            case 8192:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[3] == 1 && this.player.getDirection() == 3) {
	                                    this.ready = this.tryCharge();
	                                } else {
	                                    this.holdCounter = 0;
	                                }
	                                this.lastKeys = new int[] {0, 0, 0, 1};
	                                break;
	                            case 16:
	                            case 4096:
	                                if (this.ready) {
	                                    this.chargeTime = 0;
	                                    this.ready = false;
	                                    this.player.setDirection(this.player.direction % 4, 6, 1);
	                                    this.player.bonusActive = true;
	                                    this.moveStep = 0;
	                                    break stateSwitch;
	                                }
	                                break;
	                            default:
	                                break;
	                        }
	                        switch (GameCanvas2.keyState) {
	                            case 1:
	                            case 512: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 0) {
	                                    this.player.setDirection(0, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(0, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollUp(this.player.moveStep);
	                                    this.player.posX += f - cameraX;
	                                    this.player.posY -= ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 2) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollColumn(this.player.moveStep);
	                                            this.player.posX -= f - cameraX;
	                                            this.player.posY += ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 3) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX += cameraX - f;
	                                        this.player.posY += ff - cameraY;
	                                    }
	                                }
	                                break;
	                            }
	                            case 2:
	                            case 32768: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 1) {
	                                    this.player.setDirection(1, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(1, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollDown(this.player.moveStep);
	                                    this.player.posX += f - cameraX;
	                                    this.player.posY += cameraY - ff;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 2) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollColumn(this.player.moveStep);
	                                            this.player.posX -= f - cameraX;
	                                            this.player.posY += ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 3) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX += cameraX - f;
	                                        this.player.posY += ff - cameraY;
	                                    }
	                                }
	                                break;
	                            }
	                            case 4:
	                            case 2048: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 2) {
	                                    this.player.setDirection(2, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(2, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollColumn(this.player.moveStep);
	                                    this.player.posX -= f - cameraX;
	                                    this.player.posY += ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 0) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollUp(this.player.moveStep);
	                                            this.player.posX += f - cameraX;
	                                            this.player.posY -= ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 1) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.player.posX += f - cameraX;
	                                        this.player.posY += cameraY - ff;
	                                    }
	                                }
	                                break;
	                            }
	                            case 5:
	                            case 2560:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 2) {
	                                        this.player.setDirection(2, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 4) == 0) {
	                                        this.player.setDirection(2, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollUp(this.player.moveStep);
	                                        this.scrollColumn(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 6:
	                            case 34816:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 2) {
	                                        this.player.setDirection(2, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 6) == 0) {
	                                        this.player.setDirection(2, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.scrollColumn(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 8:
	                            case 8192: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 3) {
	                                    this.player.setDirection(3, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(3, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollRight(this.player.moveStep);
	                                    this.player.posX += cameraX - f;
	                                    this.player.posY += ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (this.tryMove(this.player, 0) == 0) {
	                                        if (side == 1) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollUp(this.player.moveStep);
	                                            this.player.posX += f - cameraX;
	                                            this.player.posY -= ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 1) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.player.posX += f - cameraX;
	                                        this.player.posY += cameraY - ff;
	                                    }
	                                }
	                                break;
	                            }
	                            case 9:
	                            case 8704:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 3) {
	                                        this.player.setDirection(3, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 5) == 0) {
	                                        this.player.setDirection(3, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollUp(this.player.moveStep);
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 10:
	                            case 40960:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 3) {
	                                        this.player.setDirection(3, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 7) == 0) {
	                                        this.player.setDirection(3, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 16:
	                            case 4096:
	                                if (this.busy3) {
	                                    this.busy3 = false;
	                                }
	                                if (!this.player.attacking) {
	                                    int len = this.enemies2.size();
	                                    boolean picked = false;
	                                    for (int i = 0; i < len; i++) {
	                                        Bullet bol = (Bullet) this.enemies2.elementAt(i);
	                                        if (DrawUtil.isNearRect(bol.x, bol.y, 16, 16, instance.player.posX,
	                                                instance.player.posY, 16, 16)) {
	                                            if (bol.kind == 2) {
	                                                this.items2.addElement(new int[]{
	                                                        GameScreen.nextId,
	                                                        bol.value
	                                                });
	                                                this.enemies2.removeElementAt(i);
	                                                if (bol.event == -99) rewardCoins(bol.param, false);
	                                                else giveItems(bol.event, bol.param, bol.extra, false);
	                                                GameScreen.collectCount++;
	                                                picked = true;
	                                            }
	                                            break;
	                                        }
	                                    }
	                                    if (!picked) {
	                                        if (this.pendingMenu == null) {
	                                            Player hero = this.player;
	                                            if (!hero.isFacing(1) && !hero.isFacing(0)) {
	                                                if (hero.isFacing(2)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 3, 1);
	                                                } else if (hero.isFacing(3)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 4, 1);
	                                                } else if (hero.isFacing(4)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 5, 1);
	                                                } else if (hero.isFacing(5)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 6, 1);
	                                                    hero.bonusActive = true;
	                                                }
	                                            } else {
	                                                hero.setDirection(hero.getDirection(), 2, 1);
	                                            }
	                                        } else {
	                                            this.activeMenu = this.pendingMenu;
	                                            canvas.clearKeys();
	                                        }
	                                    } else {
	                                        canvas.clearKeys();
	                                    }
	                                }
	                                break;
	                            case 32:
	                                if (this.listPanel == null) {
	                                    this.listPanel = new MenuScreen2(this);
	                                }
	                                canvas.gameAreaHeight = canvas.getHeight() - 32;
	                                this.listPanel.open();
	                                canvas.clearKeys();
	                                pushState((byte) 10);
	                                break;
	                            case 64:
	                                if (Flow.ready && this.cancelled) {
	                                    if (this.cutscene == null) {
	                                        this.cutscene = new ShopMenu(this);
	                                    }
	                                    this.cutscene.resetState();
	                                    canvas.clearKeys();
	                                    pushState((byte) 12);
	                                }
	                                break;
	                            case 128:
	                                if (!this.player.canAct()) {
	                                    if (this.player.companion == null) {
	                                        addPendingLine("Tinh linh ch\u01b0a xu\u1ea5t chi\u1ebfn");
	                                    } else {
	                                        this.player.skillSprites[this.player.equippedItems[5].slot].level = this.player.equippedItems[5].value;
	                                        Unit spriteSetup = this.player.skillSprites[this.player.equippedItems[5].slot];
	                                        SkillTable.getSkill(10 + this.player.equippedItems[5].slot);
	                                        this.player.lastTick = this.player.equippedItems[5].slot;
	                                        if (spriteSetup.count != 0) {
	                                            this.player.game.addLine("K\u1ef9 n\u0103ng ch\u01b0a chu\u1ea9n b\u1ecb xong");
	                                        } else {
	                                            this.player.selectedIndex = spriteSetup.skillId;
	                                            this.player.lastSelect = spriteSetup.level;
	                                            LevelData data = SkillTable.getSkill(spriteSetup.skillId);
	                                            this.player.paused5 = true;
	                                            boolean enough = false;
	                                            if (this.player.game.player.mp >= spriteSetup.cost) {
	                                                enough = true;
	                                            } else {
	                                                this.player.game.addLine("Kh\u00f4ng \u0111\u1ee7 ma l\u1ef1c");
	                                            }
	                                            if (enough) {
	                                                spriteSetup.count = data.charges;
	                                                this.player.attacking = true;
	                                                this.player.setDirection(this.player.getDirection(), 16, 1);
	                                                this.player.game.active = 0;
	                                                if (data.kind == 11) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 13, 1);
	                                                } else if (data.kind == 17 || data.kind == 19) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 14, 1);
	                                                } else if (data.kind == 5) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 14, 1);
	                                                }
	                                                this.player.game.effects.spawnSprites(spriteSetup, this.player);
	                                                if (this.player.game.player.mp >= spriteSetup.cost) {
	                                                    this.player.game.player.mp -= spriteSetup.cost;
	                                                }
	                                            }
	                                        }
	                                    }
	                                }
	                                canvas.clearKeys();
	                                break;
	                            case 256:
	                            case 1024:
	                            case 16384:
	                            case 65536: {
	                                Player hero = this.player;
	                                int pressed = GameCanvas2.keyState;
	                                if (!hero.canAct() && !hero.attacking) {
	                                    int slot = -1;
	                                    switch (pressed) {
	                                        case 256:
	                                            if (hero.hotkeys[0] != -1) {
	                                                slot = hero.hotkeys[0];
	                                            }
	                                            break;
	                                        case 1024:
	                                            if (hero.hotkeys[1] != -1) {
	                                                slot = hero.hotkeys[1];
	                                            }
	                                            break;
	                                        case 16384:
	                                            if (hero.hotkeys[2] != -1) {
	                                                slot = hero.hotkeys[2];
	                                            }
	                                            break;
	                                        case 65536:
	                                            if (hero.hotkeys[3] != -1) {
	                                                slot = hero.hotkeys[3];
	                                            }
	                                            break;
	                                        default:
	                                            break;
	                                    }
	                                    if (slot == -1) {
	                                        hero.game.addLine("H\u00e3y chu\u1ea9n b\u1ecb k\u1ef9 n\u0103ng");
	                                    } else {
	                                        Unit skill = hero.skills[slot];
	                                        if (skill.count != 0) {
	                                            hero.game.addLine("K\u1ef9 n\u0103ng ch\u01b0a chu\u1ea9n b\u1ecb xong");
	                                        } else {
	                                            hero.selectedIndex = skill.skillId;
	                                            hero.lastSelect = skill.level;
	                                            LevelData data = SkillTable.getSkill(skill.skillId);
	                                            if (data.kind == -1) {
	                                                hero.game.addLine("Kh\u00f4ng th\u1ec3 kh\u1edfi \u0111\u1ed9ng k\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng");
	                                            } else {
	                                                hero.paused5 = true;
	                                                boolean paid = false;
	                                                if (data.costType == 0) {
	                                                    if (hero.game.player.hp > skill.cost) {
	                                                        hero.game.player.hp -= skill.cost;
	                                                        paid = true;
	                                                    } else {
	                                                        hero.game.addLine("Kh\u00f4ng \u0111\u1ee7 m\u00e1u");
	                                                    }
	                                                } else if (hero.game.player.mp > skill.cost) {
	                                                    hero.game.player.mp -= skill.cost;
	                                                    paid = true;
	                                                } else {
	                                                    hero.game.addLine("Kh\u00f4ng \u0111\u1ee7 ma l\u1ef1c");
	                                                }
	                                                if (paid) {
	                                                    skill.count = SkillTable.getSkill(slot).charges;
	                                                    hero.attacking = true;
	                                                    hero.setDirection(hero.getDirection(), 16, 1);
	                                                    hero.game.active = 0;
	                                                    if (data.kind == 0) {
	                                                        hero.scheduleDirection(hero.getDirection(), 9, 1);
	                                                    } else if (data.kind == 2) {
	                                                        hero.scheduleDirection(hero.getDirection(), 10, 1);
	                                                        hero.game.castTimer = 0;
	                                                    } else if (data.kind == 1) {
	                                                        hero.scheduleDirection(hero.getDirection(), 8, 1);
	                                                        hero.game.chargeTime = 0;
	                                                        hero.game.ready = true;
	                                                    }
	                                                    hero.game.effects.spawnSprites(skill, hero);
	                                                }
	                                            }
	                                        }
	                                    }
	                                }
	                                canvas.clearKeys();
	                                break;
	                            }
	                            case 131072:
	                                this.player.changeSelection(true);
	                                break;
	                            case 262144:
	                                this.player.changeSelection(false);
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    case 4:
	                        if (GameCanvas2.keyState == 16 || GameCanvas2.keyState == 4096 || GameCanvas2.keyState == 64) {
	                            if (this.captionCut < this.dialogLines[this.lineHeight].length() - 1) {
	                                this.captionCut = this.dialogLines[this.lineHeight].length() - 1;
	                            } else if (this.lineIndex + this.cellSize < this.dialogLines.length) {
	                                this.lineIndex++;
	                            } else {
	                                if (this.speakerId != 0) {
	                                    int size = this.actors.size();
	                                    for (int i = 0; i < size; i++) {
	                                        Actor actor = (Actor) this.actors.elementAt(i);
	                                        if (actor.id == this.speakerId) {
	                                            actor.dialogState = -1;
	                                            break;
	                                        }
	                                    }
	                                } else {
	                                    this.player.dialogState = -1;
	                                }
	                                popState();
	                                this.advanceScript();
	                            }
	                        }
	                        canvas.clearKeys();
	                        break;
	                    case 7:
	                        this.scene.handleKey();
	                        if (gameState != 7) {
	                            this.scene = null;
	                        }
	                        break;
	                    case 8:
	                        switch (GameCanvas2.keyState) {
	                            case 1:
	                            case 4:
	                            case 512:
	                            case 2048:
	                                this.menuIndex--;
	                                if (this.menuIndex < 0) {
	                                    this.menuIndex = this.menuOptions.length - 1;
	                                }
	                                break;
	                            case 2:
	                            case 8:
	                            case 8192:
	                            case 32768:
	                                this.menuIndex++;
	                                if (this.menuIndex > this.menuOptions.length - 1) {
	                                    this.menuIndex = 0;
	                                }
	                                break;
	                            case 16:
	                            case 4096:
	                                this.selectMenuOption(this.menuOptions[this.menuIndex]);
	                                popState();
	                                break;
	                            default:
	                                break;
	                        }
	                        canvas.clearKeys();
	                        break;
	                    case 10:
	                        this.listPanel.handleInput();
	                        if (gameState != 10) {
	                            this.listPanel = null;
	                        }
	                        break;
	                    case 12:
	                        this.cutscene.handleInput();
	                        if (gameState != 12) {
	                            this.cutscene = null;
	                        }
	                        break;
	                    case 16:
	                        this.craftView.onKeyPressed();
	                        if (gameState != 16) {
	                            this.craftView = null;
	                        }
	                        break;
	                    case 17:
	                        this.battleHandler.update();
	                        if (gameState != 17) {
	                            this.battleHandler = null;
	                        }
	                        break;
	                    case 18:
	                        if (GameCanvas2.keyState == 64) {
	                            GameCanvas2.quitRequest = 1;
	                            canvas.clearKeys();
	                            break;
	                        }
	                        canvas.clearKeys();
	                        break;
	                    case 19:
	                        switch (this.subState) {
	                            case 0:
	                                switch (GameCanvas2.keyState) {
	                                    case 16:
	                                    case 4096:
	                                        this.bottomY -= 2;
	                                        break;
	                                    default:
	                                        break;
	                                }
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    case 27:
	                        switch (GameCanvas2.keyState) {
	                            case 16:
	                            case 4096:
	                                this.bottomY -= 2;
	                                break;
	                            case 64:
	                                this.advanceDialogue();
	                                canvas.clearKeys();
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                this.blinkTimer = -1;
	            }
	        } else if (player != null && player.isFacing(1) && gameState == 1) {
	            player.stopWalking();
	        }
	        }
	        if (loaded && (!canvas.inputLocked || currentStep == null || (currentStep.kind != 61 && currentStep.kind != 29))) {
	            return;
	        }
	        animFrame2++;
	        if (animFrame2 > 1000) animFrame2 = 0;
	        switch (gameState) {
	            case 1:
	                updateFrame();
	                if (layoutReady && (currentStep == null || currentStep.kind != 19)) {
	                    layoutReady = false;
	                    canvas.inputLocked = false;
	                }
	                break;
	            case 4:
	                frameCounter--;
	                if (this.frameCounter <= 0) {
	                    this.frameCounter = 3;
	                    this.captionCut++;
	                    if (this.dialogLines != null && this.captionCut > this.dialogLines[this.lineHeight].length()) {
	                        if (this.lineHeight == this.dialogLines.length - 1 || this.lineHeight == this.cellSize + this.lineIndex - 1) {
	                            this.captionCut = this.dialogLines[this.lineHeight].length();
	                            this.busy3 = true;
	                        } else {
	                            this.lineHeight++;
	                            this.captionCut = 0;
	                        }
	                    }
	                }
	                break;
	            case 5:
	                if (this.cameraX - this.currentStep.posX > 0) {
	                    this.scrollColumn(this.currentStep.amount);
	                } else if (this.cameraX - this.currentStep.posX < 0) {
	                    this.scrollRight(this.currentStep.amount);
	                }
	                if (this.cameraY - this.currentStep.posY > 0) {
	                    this.scrollUp(this.currentStep.amount);
	                } else if (this.cameraY - this.currentStep.posY < 0) {
	                    this.scrollDown(this.currentStep.amount);
	                }
	                if (this.cameraY == this.currentStep.posY && this.cameraX == this.currentStep.posX) {
	                    popState();
	                    this.advanceScript();
	                }
	                break;
	            case 6:
	                updateMovesAlt();
	                break;
	            case 7:
	                if (this.scene != null) {
	                    Scene current = this.scene;
	                }
	                break;
	            case 9:
	                advancePulse();
	                break;
	            case 10:
	                if (this.listPanel != null) {
	                    MenuScreen2 current = this.listPanel;
	                }
	                break;
	            case 11:
	                updateAnimation();
	                break;
	            case 15:
	                checkArrival();
	                break;
	            case 16:
	                if (this.craftView != null) {
	                    CraftView current = this.craftView;
	                }
	                break;
	            case 17:
	                if (this.battleHandler != null) {
	                    BattleHandler current = this.battleHandler;
	                }
	                break;
	            case 18:
	                this.lineHeight--;
	                int backRep = GameCanvas2.font.getHeight();
	                if (this.lineHeight < -this.dialogLines.length * backRep) {
	                    this.lineHeight = canvas.getHeight();
	                }
	                break;
	            case 19:
	                switch (this.subState) {
	                    case 0:
	                        this.bottomY--;
	                        if (this.bottomY < canvas.gameAreaHeight / 6 - (this.caption2.length * GameCanvas2.fontHeight)) {
	                            popState();
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                break;
	            case 20:
	            case 26:
	                if (this.gameState == 26) {
	                    if (this.blinkState == 0 || this.blinkState == 1) {
	                        this.blinkCounter++;
	                    } else if (this.blinkState == -2 || this.blinkState == -1) {
	                        this.blinkCounter--;
	                    }
	                    if (this.blinkState == 1 && this.blinkCounter >= 10) {
	                        this.blinkState = -2;
	                    }
	                    if (this.blinkState == -2 && this.blinkCounter == 0) {
	                        this.enterState(GameScreen.nextId, this.player.posX, this.player.posY,
	                                this.player.getDirection(), false);
	                        popState();
	                    }
	                } else {
	                    if (this.blinkState == 0 || this.blinkState == 1) {
	                        this.blinkCounter++;
	                    } else if (this.blinkState == -2 || this.blinkState == -1) {
	                        this.blinkCounter--;
	                    }
	                    if (this.blinkState == 0 && this.blinkCounter >= 10 || this.blinkState == 1
	                            && this.blinkCounter >= 10 || this.blinkState == -1
	                            && this.blinkCounter == 0 || this.blinkState == -2
	                            && this.blinkCounter == 0) {
	                        popState();
	                        break;
	                    }
	                }
	                break;
	            case 21:
	                updateMoves();
	                break;
	            case 22:
	            	if (!overlays.isEmpty()) {
	                    this.updateFrame();
	                    if (layoutReady && (currentStep == null || currentStep.kind != 19)) {
	                        layoutReady = false;
	                        canvas.inputLocked = false;
	                    }
	                } else {
	                    popState();
	                }
	                break;
	            case 23:
	                popState();
	                break;
	            case 24:
	                popState();
	                break;
	            case 27:
	                this.bottomY--;
	                if (this.bottomY < this.frames[this.cursor].getHeight() - (this.frameNames[this.cursor].length * GameCanvas2.fontHeight)) {
	                    this.advanceDialogue();
	                }
	                break;
	            default:
	                break;
	        }
	        if(this.activeMenu != null && this.currentStep == null) {
	        	this.nextScriptStep();
	        }
	        if (gameState == 1 || gameState == 16 || gameState == 17
	                || gameState == 10 || gameState == 12 || gameState == 7) {
	            this.refreshScreen();
	        } else if ((gameState == 16 || gameState == 17 || gameState == 10
	                || gameState == 12 || gameState == 7)
	                && currentStep != null
	                && (currentStep.kind == 29 || currentStep.kind == 52
	                || currentStep.kind == 53 || currentStep.kind == 21)) {
	            this.refreshScreen();
	        }
	    }
}
