import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    long startTime = 0, frameTime = 0;
    private static GameScreen instance = null;
    static GameCanvas2 canvas = null;
    static byte gameState = 1;
    static boolean paused2 = false;
    static Popup activePopup = null;
    static boolean paused3 = false;
    TileMap map = new TileMap();
    ResourceCache painter = new ResourceCache(this);
    SpriteUpdater effects = new SpriteUpdater(this);
    ActorUpdater hud = new ActorUpdater(this);
    private int cameraX = -1;
    private boolean attacking = false;
    static Vector messages = new Vector();
    static int nextId = 1;
    String title = null;
    Player2 player;
    Vector bullets2 = new Vector(), effectList = new Vector(), items = new Vector(3), effects2 = new Vector(5), bullets3 = new Vector(5);
    private Vector pendingOps = new Vector(5);
    Vector enemies2 = new Vector(), items2 = new Vector(5), traps = new Vector(5);
    private Vector overlays = new Vector(5);
    int[][] grid;
    private MapScriptLoader currentMenu;
    Vector enemies, bullets;
    private Vector activeMenu, candidateAction;
    Vector doneList, flags;
    private ItemData currentStep;
    public boolean busy;
    private int lastX;
    boolean dirty;
    int actionId;
    private int lastY;
    private boolean busy3;
    private static Vector cache2 = new Vector();
    private static boolean cacheLoaded;
    String[] labels;
    private int optLeft, optRight;
    String caption;
    private boolean bannerActive;
    int activeIndex, flashFrames, comboShake;
    private String[] dialogLines;
    static Image backImage, frameImage;
    private Animation buttonLeft, buttonRight, appearAni;
    int animFrame;
    private Animation buttonDown, boxAni, bonusAnimA, aidMagicAni, bonusAnimB;
    private Image imgTop, barImage2, cursorIcon;
    private Image delayIcon, damageDigits, damageBackground, imgStar, bottomBar, bottomLeftImage, bottomRightImage, imgFrame, imgGlow, icon;
    Image buffer;
    private Vector positionHistory;
    private Image overlayImage;
    int animFillRight;
    static int globalCounter = 0;
    int moveStep;
    private int animFillLeft;
    int active;
    boolean ready;
    private boolean centerBanner;

    private void updateFrame() {
        attacking = false;
        if (!player.hasStatus(16)) {
            player.timeStopped = false;
            player.skillActive = false;
        }
        if (player.hasStatus(6) && animFillLeft == 0 && player.dashPending) {
            int[] movements = new int[]{16, 8, 4, 0, 0, 0, 0};
            if (moveStep < movements.length) {
                if (canvas.frameCount % 2 == 0) {
                    movePlayer(movements[moveStep]);
                    if (++moveStep >= movements.length) {
                        player.dashPending = false;
                        moveStep = 0;
                        animFillLeft = 1;
                    }
                }
            }
        }

        if (player.hasStatus(11)) {
            int[] movements = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 8, 4, 0, 0};
            if (canvas.frameCount % 2 == 0) {
                movePlayer(movements[moveStep++]);
            }
            if (moveStep >= movements.length || player.isAction(0)) {
                moveStep = 0;
                animFillLeft = 1;
            }
        }
        if (player.hasStatus(6)) {
            animFillLeft = 0;
        }
        if (player.hasStatus(13)) {
            if (player.action == 7 || player.action == 8 || player.action == 9 || player.action == 10 || player.action == 11) {
                animFillRight = 3;
            } else {
                animFillRight = -1;
            }
        }
        if (ready && !player.hasStatus(16)) {
            int[] movements = new int[]{16, 16, 16, 16, 16, 8, 8, 8, 4};
            if (canvas.frameCount % 2 == 0) {
                movePlayer(movements[active++]);
            }
            if (active >= movements.length) {
                active = 0;
                ready = false;
            }
        }
        if (player.pose > 7 && player.pose < 28 || player.pose >= 32 && player.pose < 48) {
            attacking = true;
        }
        if (activeIndex > 0) {
            if (++flashFrames > 25) {
                activeIndex = 0;
            }
        }
        if (player.cooldown > 0) {
            --player.cooldown;
        }
        for (int i = 0; i < player.quickSlots.length; i++) {
            if (player.quickSlots[i] == -1) {
                continue;
            }
            Unit data = instance.player.skillIcons[player.quickSlots[i]];
            if (data != null && data.count > 0)
                data.count--;
        }
        Vector list = new Vector();
        for (int i = 0, j = enemies2.size(); i < j; ++i) {
            Bullet harm = (Bullet) enemies2.elementAt(i);
            if (harm.kind == 0 || harm.kind == 1) {
                list.addElement(harm);
            }
        }
        if (list.size() != 0) {
            for (int i = 0, j = list.size(); i < j; ++i) {
                Bullet harm = (Bullet) list.elementAt(i);
                if (!DrawUtil.isNearRect(harm.x, harm.y, 16, 16, instance.player.x - 40, instance.player.y - 40, 80, 80)) {
                    continue;
                }
                int moveTile = 4;
                if (harm.y > instance.player.y) {
                    harm.y -= moveTile;
                    if (harm.y < instance.player.y) {
                        harm.y = instance.player.y;
                    }
                } else if (harm.y < instance.player.y) {
                    harm.y += moveTile;
                    if (harm.y > instance.player.y) {
                        harm.y = instance.player.y;
                    }
                }
                if (harm.x > instance.player.x) {
                    harm.x -= moveTile;
                    if (harm.x < instance.player.x) {
                        harm.x = instance.player.x;
                    }
                } else if (harm.x < instance.player.x) {
                    harm.x += moveTile;
                    if (harm.x > instance.player.x) {
                        harm.x = instance.player.x;
                    }
                }
                if (DrawUtil.isNearRect(harm.x, harm.y, 16, 16, instance.player.x, instance.player.y, 16, 16)) {
                    if (harm.kind == 1) {
                        rewardCoins(harm.value, false);
                    } else {
                        giveItems(harm.value, harm.extra, 1, false);
                    }
                    list.removeElement(harm);
                    enemies2.removeElement(harm);
                    --i;
                    --j;
                }
            }
        }
        hud.updateActors();
        recordPath();
        if (player.hp > 0 && player.autoPotion) {
            if (player.hp < player.maxHp / 3) {
                player.usePotion(0);
            }
            if (player.mp < player.maxMp / 3) {
                player.usePotion(1);
            }
        }
        player.updateStatus();
        if (player.hasStatus(10) && player.action == 0 && player.actionFrame == 1) {
            positionHistory.removeAllElements();
            if (player.pet != null) {
                player.pet.x = player.x;
                player.pet.y = player.y;
            }
        }
        if (player.hasStatus(9) && player.action == 0 && player.actionFrame == 1) {
            movePlayer(80);
            positionHistory.removeAllElements();
            if (player.pet != null) {
                player.pet.x = player.x;
                player.pet.y = player.y;
            }
        }
        player.update();
        for (int i = 0, j = bullets2.size(); i < j; ++i) {
            Walker bot = (Walker) bullets2.elementAt(i);
            if (bot.paused4) {
                int oldDir = bot.pose % 4;
                if ((bot.y > bot.alignedY + 50 && oldDir == 1
                        || bot.y < bot.alignedY - 50 && oldDir == 0
                        || bot.x > bot.alignedX + 50 && oldDir == 3
                        || bot.x < bot.alignedX - 50 && oldDir == 2)
                        && bot.hasStatus(1)) {
                    bot.setMotion(oldDir, 0, -1);
                }
                if (!bot.tryMove(2, true) && bot.hasStatus(1)) {
                    bot.setMotion(oldDir, 0, -1);
                }
                if (bot.hasStatus(0)) { // đứng yên thì có cơ hội quay đầu đi tiếp
                    if (bot.lastDirection2 == 0) {
                        oldDir = DrawUtil.toOddNeighbor(oldDir);
                    }
                    if (bot.lastDirection2 <= 10) {
                        bot.lastDirection2++;
                    }
                    if (bot.lastDirection2 > 10) {
                        if (DrawUtil.randomInt(100) > 50) {
                            oldDir = DrawUtil.randomInt(4);
                        }
                        bot.setMotion(oldDir, 1, -1);
                        bot.lastDirection2 = 0;
                    }
                }
            }
            bot.update();
        }
        if (!player.timeStopped) {
            for (int i = 0, j = effectList.size(); i < j; ++i) {
                Monster quai = (Monster) effectList.elementAt(i);
                if (quai.elite && !quai.keepAlive) {
                    effectList.removeElementAt(i);
                    j--;
                    --i;
                } else if (!quai.spawner.active && !quai.keepAlive) {
                    effectList.removeElementAt(i);
                    j--;
                    --i;
                } else {
                    quai.updateAI();
                }
            }
        }
        if (!overlays.isEmpty()) {
            for (int i = 0, j = overlays.size(); i < j; i++) {
                Entity object = (Entity) overlays.elementAt(i);
                object.update();
                if (object.lifeTime == 0) {
                    overlays.removeElementAt(i);
                    --i;
                    j = overlays.size();
                }
            }
        }
        Vector needUpdateAni = mergeLists(bullets3, effects2);
        if (needUpdateAni.size() != 0) {
            effects.updateSprites();
        }
        candidateAction = null;
        if (activeMenu == null && currentStep == null) {
            activeMenu = findActionEntry(0, 0);
            if (activeMenu == null) {
                activeMenu = chooseAction();
                if (activeMenu != null) {
                    player.stop();
                    animFillRight = -1;
                }
            }
            if (activeMenu == null) {
                for (int i = 0, len = enemies.size(); i < len; ++i) {
                    int spriteId;
                    int action;
                    Spawn object = (Spawn) enemies.elementAt(i);
                    Entity eA = player;
                    int aX = eA.x;
                    int aY = eA.y;
                    Rect rA = Animation.getCollisionRect(painter.getElement(eA.spriteSet, eA.spriteIndex), eA.action, eA.pose);
                    spriteId = aX + rA.x;
                    action = aY + rA.y;
                    boolean collide = DrawUtil.isNearRect(spriteId, action, rA.width, rA.height, object.x, object.y, object.width, object.height);
                    if (collide && (object.direction == ((Player2) eA).pose % 4 || object.direction == 4)) {
                        candidateAction = findActionEntry(1, object.id);
                        break;
                    }
                }
                if (candidateAction == null) {
                    for (int i = 0, len = bullets2.size(); i < len; ++i) {
                        Walker object = (Walker) bullets2.elementAt(i);
                        Entity eA = player;
                        int rect1X = eA.x;
                        int rect1Y = eA.y;
                        Rect rA = Animation.getCollisionRect(painter.getElement(eA.spriteSet, eA.spriteIndex), eA.action, eA.pose);
                        int rect2X = object.x;
                        int rect2Y = object.y;
                        Rect rB = Animation.getCollisionRect(painter.getElement(object.spriteSet, object.spriteIndex), object.action, object.pose);
                        boolean collide = false;
                        if (rA != null && rB != null) {
                            // vùng chạm được nới thêm 15 mỗi phía, theo chiều ngang hoặc chiều dọc
                            if (DrawUtil.isNearRect(rect1X + rA.x - 15, rect1Y + rA.y, rA.width + 30, rA.height, rect2X + rB.x, rect2Y + rB.y, rB.width, rB.height)
                                    || DrawUtil.isNearRect(rect1X + rA.x, rect1Y + rA.y - 15, rA.width, rA.height + 30, rect2X + rB.x, rect2Y + rB.y, rB.width, rB.height)) {
                                int dx = object.x - eA.x;
                                int dy = object.y - eA.y;
                                int dir;
                                if (Math.abs(dy) < Math.abs(dx)) {
                                    dir = dx > 0 ? 3 : 2;
                                } else {
                                    dir = dy > 0 ? 1 : 0;
                                }
                                collide = ((Player2) eA).pose % 4 == dir;
                            }
                        }
                        if (collide && object.talkable) {
                            candidateAction = findActionEntry(0, object.id);
                            break;
                        }
                    }
                }
            }
        }
        if (candidateAction != null && activeMenu == null) {
            int type = Integer.parseInt(candidateAction.elementAt(3).toString());
            if (type == 0) {
                activeMenu = candidateAction;
            } else {
                Integer.parseInt(candidateAction.elementAt(1).toString());
                busy3 = true;
                centerBanner = true;
            }
        }
        if (candidateAction == null) {
            busy3 = false;
        }
    }

    private Vector chooseAction() {
        Vector willDie = null;
        if (player.hp <= 0 && player.isAction(0) && player.dead) {
            willDie = findActionEntry(2, 0);
            if (willDie == null) {
                if (GameFlow.state == 8) {
                    return null;
                }
                if (GameFlow.enabled) {
                    GameFlow.changeState(5);
                } else {
                    GameFlow.state = 2012;
                    addPendingLine("Đã trọng thương, bấm xác nhận để trở về !");
                }
            }
            return willDie;
        }
        if (dirty && actionId == 0) {
            dirty = false;
            willDie = findActionEntry(2, 3);
            return willDie;
        }
        int type;
        willDie = findActionEntry(2, 4);
        if (willDie != null) {
            type = ((int[]) willDie.elementAt(3))[0];
            if (type == 0) {
                if ((player.maxHp * ((int[]) willDie.elementAt(3))[2] / 100) > player.hp) {
                    return willDie;
                }
            } else if (type == 1) {
                for (int i = 0, len = instance.effectList.size(); i < len; ++i) {
                    Monster object = (Monster) instance.effectList.elementAt(i);
                    if (object.id == ((int[]) willDie.elementAt(3))[1] && (object.maxHp * ((int[]) willDie.elementAt(3))[2] / 100) > object.hp) {
                        return willDie;
                    }
                }
            }
        }
        willDie = findActionEntry(2, 1);
        if (willDie != null) {
            int modX = ((int[]) willDie.elementAt(3))[0];
            int ox = ((int[]) willDie.elementAt(3))[1];
            int limit = ((int[]) willDie.elementAt(3))[2];
            if (player.checkCondition(modX, ox, limit)) {
                return willDie;
            }
        }
        willDie = findActionEntry(2, 2);
        if (willDie != null) {
            int mapId = ((int[]) willDie.elementAt(3))[1];
            int completeDegree = ((int[]) willDie.elementAt(3))[2];
            for (int i = 0; i < grid.length; ++i) {
                if (grid[i][0] != mapId) {
                    continue;
                }
                if (grid[i][1] >= completeDegree) {
                    return willDie;
                }
            }
        }
        return null;
    }

    private Vector findActionEntry(int type, int id) {
        for (int i = 0, j = bullets.size(); i < j; ++i) {
            Vector recode = (Vector) bullets.elementAt(i);
            if (Integer.parseInt(recode.elementAt(0).toString()) == type && Integer.parseInt(recode.elementAt(1).toString()) == id) {
                return recode;
            }
        }
        return null;
    }

    public final void reset() {
        dialogLines = null;
        bullets2 = null;
        effectList = null;
        items = null;
        effects2 = null;
        bullets3 = null;
        pendingOps = null;
        enemies2 = null;
        items2 = null;
        traps = null;
        overlays = null;
        map = null;
        painter.releaseAll();
        bonusAnimA = null;
        aidMagicAni = null;
        grid = null;
        currentMenu = null;
        enemies = null;
        bullets = null;
        activeMenu = null;
        candidateAction = null;
        doneList = null;
        flags = null;
        buttonLeft = null;
        buttonRight = null;
        appearAni = null;
        buttonDown = null;
        boxAni = null;
        bonusAnimA = null;
        imgTop = null;
        barImage2 = null;
        cursorIcon = null;
        frameImage = null;
        bonusAnimB = null;
        delayIcon = null;
        damageDigits = null;
        damageBackground = null;
        imgStar = null;
        bottomBar = null;
        bottomLeftImage = null;
        bottomRightImage = null;
        imgFrame = null;
        imgGlow = null;
        icon = null;
        buffer = null;
        overlayImage = null;
        instance = null;
    }

    public final void pointerPressed(int x, int y) {
        int touch = 0;
        if (gameState == 1) {
            for (int i = 0; i < 2; i++) {
                if (touch != 0) {
                    canvas.addKeyDown(131072);
                    return;
                }
                if (DrawUtil.isInRect(canvas.screenWidth / 2 + 48 + i * 17, ((Displayable) canvas).getHeight() - 25, 16, 16, x, y)) {
                    switch (i) {
                        case 1:
                            touch = 262144;
                            break;
                        case 0:
                        default:
                            touch = 131072;
                            break;
                    }
                }
            }
            for (int i = 0; i < 4; i++) {
                if (touch != 0) {
                    canvas.addKeyDown(touch);
                    return;
                }
                if (DrawUtil.isInRect(canvas.screenWidth / 2 - 14 + i * 17, ((Displayable) canvas).getHeight() - 25, 16, 16, x, y)) {
                    switch (i) {
                        case 0:
                            touch = 256;
                            break;
                        case 1:
                            touch = 1024;
                            break;
                        case 2:
                            touch = 16384;
                            break;
                        case 3:
                            touch = 65536;
                            break;
                    }
                }
            }
            if (touch != 0) {
                canvas.addKeyDown(touch);
                return;
            }
            if (instance.player != null && instance.player.pet != null && DrawUtil.isInRect(0, 0, 25, 25, x, y)) {
                touch = 128;
            }
        }
        if (touch == 0) {
            touch = 4096;
        }
        canvas.addKeyDown(touch);
    }
}
