import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    long startTime = 0L;
    long lastTime = 0L;
    private static GameScreen instance = null;
    static GameCanvas2 canvas = null;
    static byte gameState = 1;
    static boolean started = false;
    static SoundManager soundPlayer = null;
    static boolean ready = false;
    boolean pendingRefresh;
    TileMap map = new TileMap();
    ResourceCache painter = new ResourceCache(this);
    SpriteUpdater effects = new SpriteUpdater(this);
    private boolean attacking = false;
    static Vector messages = new Vector<>();
    static int nextId = 1;
    String title = null;
    Player player;
    Vector bullets2 = new Vector<>();
    Vector itemDrops = new Vector<>(3, 3);
    Vector effectList = new Vector<>();
    Vector tiles = new Vector<>(3);
    Vector effects2 = new Vector<>(5);
    Vector bullets3 = new Vector<>(5);
    private Vector queued = new Vector<>(5);
    Vector bullets = new Vector<>();
    Vector decorations = new Vector<>(5);
    Vector particles = new Vector<>(5);
    private Vector overlays = new Vector<>(5);
    int[][] killCounts;
    private Map2 currentMap;
    Vector enemies;
    Vector activeMenu;
    private Vector candidateAction;
    private Vector items2;
    Vector events;
    Vector markers;
    Vector regions;
    public static Vector recentEvents = new Vector<>();
    private int shakeOffset;
    private boolean busy;
    public boolean paused;
    public boolean busy2;
    int[] cooldowns;
    static int coins = 2000;
    static int collectCount = 0;
    boolean timerVisible;
    int actionId;
    private int lastY;
    private boolean busy3;
    private String[] labels2;
    private int[] frameCounters;
    private int[] activeIds;
    private int blinkTimer;
    private Vector cache;
    private static Vector cache2 = new Vector<>();
    private static boolean loaded;
    private int baseDamage;
    private int attackPower;
    private Image digitImage;
    private Image fontImage;
    int activeIndex;
    int comboShake;
    private Image backgroundImage;
    private Animation animation;
    private boolean loadingScreen;
    static Image backImage;
    private static Animation bannerAnim;
    private static Image barImage;
    static Image frameImage;
    private Animation buttonLeft;
    private Animation buttonRight;
    private Animation appearAni;
    private Animation deathAni;
    private Animation levelUpAnim;
    int animFrame;
    private Animation buttonDown;
    private Animation boxAni;
    private Animation bonusAnimA;
    private Animation bonusAnimB;
    private Animation aidMagicAni;
    private Animation damageAnim;
    private Image damageDigits;
    private Image damageBackground;
    private Image imgGlow;
    Image icon;
    private int cursorX;
    private int animFrame3;
    private int mapCols;
    private int mapRows;
    int scrollX;
    int scrollY;
    private int blinkCounter;
    private Rect hitBox;
    int choice;
    private int cellOffsetX;
    private int cellOffsetY;
    static int animFrame2 = 0;
    private int blinkState;
    boolean checkOnly;
    int attackTimer;
    int active;
    boolean comboArmed;
    private boolean centerBanner;

    private void paintWorld(Graphics graphics) {
        if (this.busy) {
            return;
        }
        if (this.loadingScreen) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, (canvas.gameAreaWidth - this.backgroundImage.getWidth()) / 2, (canvas.gameAreaHeight - this.backgroundImage.getHeight()) / 2, 0);
            }
            if (this.animation != null) {
                Animation.draw(this.animation, graphics, canvas.gameAreaWidth / 2, canvas.gameAreaHeight / 2, 0, animFrame2 % Animation.frameCount(this.animation, 0), false);
            }
            return;
        }
        // Screen shake: jitter the camera on every other frame while active
        if (this.choice != -1) {
            if (this.cellOffsetX == 0 && this.cellOffsetY == 0) {
                this.cellOffsetX -= this.choice << 1;
                this.cellOffsetX += DrawUtil.randomInt(this.choice << 2);
                this.cellOffsetY -= this.choice << 1;
                this.cellOffsetY += DrawUtil.randomInt(this.choice << 2);
            } else {
                this.cellOffsetX = 0;
                this.cellOffsetY = 0;
            }
        } else {
            this.cellOffsetX = 0;
            this.cellOffsetY = 0;
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        if (!this.player.paused5) {
            this.drawMap(graphics);
        }
        int mapOffsetX = (this.mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        int mapOffsetY = (this.mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;
        int cameraX = mapOffsetX + this.cellOffsetX;
        int cameraY = mapOffsetY + this.cellOffsetY;
        graphics.setColor(0, 0, 0);
        int bulletCount = this.bullets.size();
        for (int idx = 0; idx < bulletCount; idx++) {
            Bullet bullet = (Bullet) this.bullets.elementAt(idx);
            Animation.draw(this.boxAni, graphics, bullet.x - this.scrollX - cameraX, bullet.y - this.scrollY - cameraY, bullet.kind, animFrame2 / 3 % Animation.frameCount(this.boxAni, bullet.kind), false);
        }
        int enemyCount = this.enemies.size();
        for (int idx = 0; idx < enemyCount; idx++) {
            Spawn spawn;
            if ((spawn = (Spawn) this.enemies.elementAt(idx)).kind != 4) {
                Animation.draw(this.buttonRight, graphics, spawn.x + spawn.width / 2 - this.scrollX - cameraX, spawn.y + spawn.height / 2 - this.scrollY - cameraY, spawn.kind, animFrame2 / 3 % Animation.frameCount(this.buttonRight, spawn.kind),
                        false);
            }
        }
        int itemCount = this.tiles.size();
        Vector drawList = new Vector<>(5, 3);
        for (int idx = 0; idx < itemCount; idx++) {
            Tile tile = (Tile) this.tiles.elementAt(idx);
            Entity entity = tile;
            if (tile.walkable) {
                drawList.addElement(entity);
            } else {
                Animation.draw(this.painter.getElement(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
        }
        Vector listA;
        Vector listB;
        Vector listC;
        (listC = concatFrames(listB = concatFrames(listA = concatFrames(this.bullets2, this.effectList), drawList), this.effects2)).addElement(this.player);
        if (this.player.equipSprite != null) {
            listC.addElement(this.player.equipSprite);
        }
        Vector sorted;
        int sortedCount = (sorted = sortByPriority(listC)).size();
        Rect heroBox = Animation.getCollisionRect(this.painter.getElement(this.player.mapId, this.player.sheet), this.player.direction, this.player.frame);
        Rect heroBox1 = heroBox;
        heroBox.x += this.player.posX - this.scrollX - cameraX;
        heroBox1.y += this.player.posY - this.scrollY - cameraY;
        Object placeholder = null;
        for (int idx = 0; idx < sortedCount; idx++) {
            Entity entity;
            if ((entity = (Entity) sorted.elementAt(idx)).active) {
                if (entity.sheet == 0 && !this.checkOnly) {
                    Monster monster;
                    if ((monster = findEffect(entity.typeId)).template.markerId != -1 && monster.solid) {
                        graphics.drawImage(this.icon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                    }
                    if (monster.elite) {
                        drawAnimation(monster, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, graphics);
                    }
                } else if (entity.sheet == 4 && !this.checkOnly) {
                    graphics.drawImage(this.icon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                } else if (entity.sheet == 1) {
                    graphics.drawImage(this.icon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                }
                if (entity.solid) {
                    int[] bounds;
                    if ((bounds = Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), entity.direction, entity.frame)) == null) {
                        System.out.println(new StringBuffer("id").append(entity.typeId).append("tempAni.type == ").append(entity.sheet)
                                .append("tempAni.id == ").append(entity.mapId).toString());
                    }
                    if (entity.posX - this.scrollX - cameraX + bounds[0] / 2 >= 0 && entity.posX - this.scrollX - cameraX - bounds[0] / 2 <= canvas.gameAreaWidth && entity.posY - this.scrollY - cameraY >= 0
                            && entity.posY - this.scrollY - cameraY - bounds[1] <= canvas.gameAreaHeight) {
                        if (this.player.isAction(16) && entity.mapId == 0 && entity.sheet == 1) {
                            Animation.draw(this.levelUpAnim, graphics, entity.posX - this.scrollX + entity.offsetX - cameraX, entity.posY - this.scrollY + entity.offsetY - cameraY - 20, 0, this.animFrame, false);
                            if (this.animFrame < Animation.frameCount(this.levelUpAnim, 0)) {
                                this.animFrame++;
                            }
                        }
                        if (!this.checkOnly) {
                            Animation.draw(this.painter.getElement(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX,
                                    entity.posY - this.scrollY + entity.offsetY - cameraY, entity.direction, entity.frame, false);
                        } else if (entity.sheet != 0 && entity.sheet != 4) {
                            Animation.draw(this.painter.getElement(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX,
                                    entity.posY - this.scrollY + entity.offsetY - cameraY, entity.direction, entity.frame, false);
                        }
                    } else if (!this.player.paused5) {
                        Animation.draw(this.painter.getElement(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX, entity.posY - this.scrollY + entity.offsetY - cameraY,
                                entity.direction, entity.frame, false);
                    }
                } else if (gameState == 11 && entity.sheet == 1) {
                    Animation.draw(this.buttonDown, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, this.cursorX, this.animFrame3, false);
                }
                if (entity.sheet == 1 && !this.player.hideLabels) {
                    if (entity.typeId == 0) {
                        if (this.attacking && this.player.attackState == 1) {
                            this.hitBox = Animation.getSourceRect(this.painter.getElement(entity.mapId, entity.sheet), entity.direction, entity.frame);
                            if (this.hitBox != null) {
                                this.hitBox.x += entity.posX - this.scrollX - cameraX;
                                this.hitBox.y += entity.posY - this.scrollY - cameraY;
                            }
                        } else {
                            this.hitBox = null;
                        }
                        int dropCount = this.itemDrops.size();
                        for (int idx2 = 0; idx2 < dropCount; idx2++) {
                            int[] bounds;
                            if ((bounds = (int[]) this.itemDrops.elementAt(idx2))[0] == 0) {
                                Animation.draw(this.damageAnim, graphics, entity.posX - this.scrollX - cameraX,
                                        entity.posY - this.scrollY - cameraY - Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 5, bounds[1],
                                        animFrame2 / 3 % Animation.frameCount(this.damageAnim, bounds[1]), false);
                                break;
                            }
                        }
                    } else {
                        Entity entity2 = findItem(entity.typeId);
                        int dropCount = this.itemDrops.size();
                        for (int idx2 = 0; idx2 < dropCount; idx2++) {
                            int[] bounds;
                            if ((bounds = (int[]) this.itemDrops.elementAt(idx2))[0] == entity2.typeId) {
                                Animation.draw(this.damageAnim, graphics, entity.posX - this.scrollX - cameraX,
                                        entity.posY - this.scrollY - cameraY - Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 5, bounds[1],
                                        animFrame2 / 3 % Animation.frameCount(this.buttonLeft, bounds[1]), false);
                                break;
                            }
                        }
                    }
                } else if (entity.sheet == 0 && !this.checkOnly) {
                    Monster monster = findEffect(entity.typeId);
                    Animation frameAnim = this.painter.getElement(entity.mapId, entity.sheet);
                    if (monster.dodging) {
                        int[] steps;
                        int facing = (steps = new int[]{4, 2, 1})[monster.lastHitCount];
                        Player hero;
                        monster.moveSteps((hero = instance.player).direction % 4, facing);
                        monster.lastHitCount++;
                        if (monster.lastHitCount >= steps.length) {
                            monster.lastHitCount = 0;
                            monster.dodging = false;
                        }
                    }
                    if (monster.blocked) {
                        int[] steps;
                        int facing = (steps = new int[]{4, 2, 1})[monster.pendingTicks];
                        Player hero;
                        monster.moveSteps((hero = instance.player).direction % 4, facing);
                        monster.pendingTicks++;
                        if (monster.pendingTicks >= steps.length) {
                            monster.blocked = false;
                            monster.pendingTicks = 0;
                        }
                    }
                    int[] bounds = Animation.getBounds(frameAnim, 0, 0);
                    if (gameState == 1 && !loaded) {
                        int px = entity.posX - this.scrollX - cameraX;
                        int py = entity.posY - this.scrollY - cameraY;
                        int pxCopy = px;
                        Graphics drawTarget = graphics;
                        Walker walker = monster;
                        GameScreen screen = this;
                        if (walker.dyUp > 0) {
                            if (walker.dyDown < 0) {
                                walker.dyUp = -1;
                            } else {
                                walker.dyDown--;
                                Animation.draw(screen.aidMagicAni, drawTarget, pxCopy, py, walker.dyUp - 1, walker.dyDown / 2 % Animation.frameCount(screen.aidMagicAni, walker.dyUp - 1), false);
                            }
                        }
                        if (monster.hitFrom >= 0 && this.attacking && monster.hitFrom != 4) {
                            if (this.bonusAnimA == null) {
                                this.bonusAnimA = new Animation("/beiji01.ani");
                            }
                            if (this.bonusAnimB == null) {
                                this.bonusAnimB = new Animation("/beiji02.ani");
                            }
                            Player hero;
                            int frameIdx;
                            if ((frameIdx = ((monster.hitFrom > 5 ? monster.hitFrom - 2 : monster.hitFrom) << 2) + (hero = this.player).direction % 4) >= 3) {
                                frameIdx = 0;
                            }
                            if (monster.critical) {
                                Animation.draw(this.bonusAnimB, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] / 2, 0, monster.hitStreak, false);
                            } else {
                                Animation.draw(this.bonusAnimA, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] / 2, frameIdx, monster.hitStreak, false);
                            }
                            if (animFrame2 % 2 == 0) {
                                monster.hitStreak++;
                            }
                            if (Animation.frameCount(this.bonusAnimA, frameIdx) - 1 == monster.hitStreak) {
                                monster.hitFrom = -1;
                            }
                        } else {
                            monster.hitFrom = -1;
                        }
                        if (this.hitBox != null && monster.solid) {
                            if (monster.walkSpeed <= 0) {
                                continue;
                            }
                            Rect monsterBox = Animation.getCollisionRect(frameAnim, entity.direction, entity.frame);
                            if (DrawUtil.intersects(this.hitBox.x, this.hitBox.y, this.hitBox.width, this.hitBox.height, monsterBox.x + entity.posX - this.scrollX - cameraX, monsterBox.y + entity.posY - this.scrollY - cameraY, monsterBox.width,
                                    monsterBox.height)) {
                                int[] attackStats;
                                if (instance.player.selectedIndex != -1) {
                                    LevelData levelData;
                                    (attackStats = (levelData = SkillTable.getSkill(instance.player.selectedIndex)).stats)[2] = instance.player.lastSelect;
                                } else {
                                    (attackStats = new int[3])[0] = 100;
                                    attackStats[1] = 0;
                                    attackStats[2] = 0;
                                }
                                int power = this.player.targetX;
                                Player hero = this.player;
                                Player hero2 = this.player;
                                Player hero3 = this.player;
                                int damage = monster.attackPlayer(power, true, attackStats, 0);
                                if (monster.critical) {
                                    damage = -damage;
                                }
                                if (damage != 0) {
                                    this.attacking = true;
                                    if (monster.info.category != 99) {
                                        if (this.player.isAction(8)) {
                                            Player hero4;
                                            this.player.setAction((hero4 = this.player).direction % 4, 11, 1);
                                            this.active = 0;
                                            this.comboArmed = false;
                                        }
                                        if (monster.info.category < 10) {
                                            if (this.player.isAction(2) || this.player.isAction(3) || this.player.isAction(4)) {
                                                Player hero4;
                                                int facingDir = (hero4 = this.player).direction % 4;
                                                int stepA = 1;
                                                int stepB = 5;
                                                int facing = facingDir;
                                                Entity entity2 = monster;
                                                if (facing == 0) {
                                                    entity2.offsetY -= stepB;
                                                } else if (facing == 1) {
                                                    entity2.offsetY += stepB;
                                                } else if (facing == 2) {
                                                    entity2.offsetX -= stepB;
                                                } else if (facing == 3) {
                                                    entity2.offsetX += stepB;
                                                }
                                                monster.changeDirection(stepA);
                                            } else if (this.player.isAction(5)) {
                                                monster.blocked = true;
                                                monster.changeDirection(-1);
                                            } else if (this.player.isAction(6)) {
                                                monster.dodging = true;
                                                monster.changeDirection(1);
                                            } else if (this.player.isAction(11)) {
                                                if (this.player.frame >= 14 && this.player.frame < 20) {
                                                    monster.changeDirection(-1);
                                                    Player hero4;
                                                    monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                } else if (!this.player.hasSkill(1)) {
                                                    monster.changeDirection(-1);
                                                } else {
                                                    monster.dodging = true;
                                                    monster.changeDirection(1);
                                                }
                                            } else if (this.player.isAction(10)) {
                                                monster.changeDirection(-1);
                                                if (!this.player.hasBuff(2)) {
                                                    Player hero4;
                                                    monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                }
                                            } else if (this.player.isAction(9)) {
                                                Player hero4;
                                                monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                monster.changeDirection(-1);
                                            } else {
                                                monster.changeDirection(1);
                                            }
                                        }
                                    } else {
                                        monster.changeDirection(1);
                                    }
                                }
                                if (monster.walkSpeed >= 0) {
                                    monster.pushDirection(damage);
                                }
                            }
                        } else if (!this.player.paused5) {
                            Player hero;
                            if (this.player.isAction(9) && this.player.hasBuff(2) && (hero = this.player).direction % 4 < 2) {
                                monster.offsetY = 0;
                            }
                            monster.offsetX = 0;
                            if (monster.offsetY > 0) {
                                monster.offsetY -= 4;
                                if (monster.offsetY <= 0) {
                                    monster.normalizeDirection();
                                    monster.offsetY = 0;
                                }
                            } else if (monster.offsetY < 0) {
                                monster.offsetY += 4;
                                if (monster.offsetY >= 0) {
                                    monster.normalizeDirection();
                                    monster.offsetY = 0;
                                }
                            }
                        }
                        Rect rect2;
                        if ((monster.isAction(2) || monster.isAction(3)) && instance.player.pendingCount == 0 && (rect2 = Animation.getSourceRect(frameAnim, entity.direction, entity.frame)) != null) {
                            if (this.player.walkSpeed <= 0 && this.player.needsRecalc) {
                                continue;
                            }
                            if ((heroBox1.width != 0 || heroBox1.height != 0) && DrawUtil.intersects(heroBox1.x, heroBox1.y, heroBox1.width, heroBox1.height,
                                    rect2.x + entity.posX - this.scrollX - cameraX, rect2.y + entity.posY - this.scrollY - cameraY, rect2.width, rect2.height) && monster.attackState == 4) {
                                Player hero = this.player;
                                int power = monster.targetX;
                                int templateGroup = monster.template.group;
                                int damage = hero.takeDamage(power, true);
                                if (this.player.critical) {
                                    damage = -damage;
                                }
                                if (damage != 0 && !this.player.isLocked()) {
                                    Player hero2;
                                    this.player.setAction((hero2 = this.player).direction % 4, 15, 1);
                                }
                                this.player.pushDirection(damage);
                                if (this.player.walkSpeed <= 0) {
                                    this.player.needsRecalc = true;
                                    this.player.deathPending = true;
                                }
                            }
                        }
                        // Death / respawn animation once no damage numbers are left on screen
                        if (monster.recentDirections[0] == -1 && monster.recentDirections[1] == -1 && monster.recentDirections[2] == -1) {
                            if (monster.solid) {
                                if (monster.walkSpeed <= 0) {
                                    monster.solid = false;
                                    monster.actionId = 1;
                                }
                            } else if (monster.actionId != -1) {
                                if (monster.frameCounter2++ / 6 != 5) {
                                    if (monster.actionId == 1) {
                                        Animation.draw(this.deathAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, monster.actionId, monster.frameCounter2++ / 6, false);
                                        monster.frameCounter2++;
                                    } else {
                                        Animation.draw(this.appearAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, monster.actionId, monster.frameCounter2++ / 6, false);
                                        monster.frameCounter2++;
                                    }
                                } else {
                                    monster.frameCounter2 = 0;
                                    if (monster.actionId == 1) {
                                        monster.active = false;
                                        instance.player.bonusLevel++;
                                        for (int idx3 = 0; idx3 < killCounts.length; idx3++) {
                                            if (killCounts[idx3][0] == monster.templateId) {
                                                killCounts[idx3][1]++;
                                                break;
                                            }
                                        }
                                        monster.dropLoot();
                                    } else {
                                        monster.solid = true;
                                    }
                                    monster.actionId = -1;
                                }
                            }
                        }
                    }
                    // Health bar under the monster, coloured by level difference
                    if (monster.walkSpeed > 0) {
                        int barBase = bounds[0];
                        int barWidth;
                        if (monster.walkSpeed < 1000) {
                            barWidth = barBase * 100 * monster.walkSpeed / monster.jumpSpeed / 100;
                        } else {
                            barWidth = barBase * monster.walkSpeed / monster.jumpSpeed;
                        }
                        graphics.setColor(2367050);
                        int barX = entity.posX - this.scrollX - (barBase + 2) / 2 - cameraX;
                        int barY = entity.posY - this.scrollY - cameraY + 2;
                        graphics.drawRect(barX, barY, barBase + 1, 4);
                        if (monster.level - this.player.level > 5) {
                            graphics.setColor(16711680);
                        } else if (this.player.level - monster.level > 5) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(1044480);
                        }
                        graphics.fillRect(barX + 1, barY + 1, barWidth, 3);
                    }
                }
                if (entity.target != -1) {
                    if (entity.visible) {
                        Animation.draw(this.buttonLeft, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 8, 0,
                                entity.state++ / 3, false);
                        if (entity.state / 3 == 3) {
                            entity.visible = false;
                        }
                    } else {
                        Animation.draw(this.buttonLeft, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 8,
                                entity.target, animFrame2 / 3 % Animation.frameCount(this.buttonLeft, entity.target), false);
                    }
                }
            }
        }
        if (this.player.paused5) {
            return;
        }
        this.drawMap2(graphics);
        if (!this.overlays.isEmpty()) {
            int overlayCount = this.overlays.size();
            for (int idx = 0; idx < overlayCount; idx++) {
                Entity entity = (Entity) this.overlays.elementAt(idx);
                Animation.draw(this.painter.getElement(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
        }
        int bullets3Count = instance.bullets3.size();
        for (int idx = 0; idx < bullets3Count; idx++) {
            Entity entity;
            if ((entity = (Unit) this.bullets3.elementAt(idx)).solid) {
                Animation.draw(this.painter.getElement(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
                Animation.draw(this.painter.getElement(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction + 1, entity.frame, false);
            }
        }
        // Floating damage and experience numbers
        if (gameState == 1) {
            for (int idx = 0; idx < sortedCount; idx++) {
                Entity entity;
                if ((entity = (Entity) sorted.elementAt(idx)).sheet == 0 && !this.checkOnly || entity.sheet == 1 && entity.typeId == 0) {
                    Walker who;
                    if (entity.sheet == 1) {
                        who = this.player;
                    } else {
                        who = findEffect(entity.typeId);
                    }
                    int[] bounds = Animation.getBounds(this.painter.getElement(entity.mapId, entity.sheet), 0, 0);
                    for (int idx2 = 2; idx2 >= 0; idx2--) {
                        if (who.recentDirections[idx2] != -1) {
                            if (who.recentDirections[idx2] > 0) {
                                DrawUtil.drawImageNumber(graphics, this.damageDigits, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - who.floatOffset - cameraY - bounds[1] - idx2 * 5,
                                        new StringBuffer(String.valueOf(who.recentDirections[idx2])).toString(), 2 - idx2, 8, 13);
                            } else if (who.recentDirections[idx2] == 0) {
                                DrawUtil.drawImageCell(graphics, this.damageBackground, entity.posX - this.scrollX - cameraX - 17, entity.posY - this.scrollY - cameraY - 12 - bounds[1] - who.floatOffset - idx2 * 5,
                                        30, 14, 2 - idx2 << 1);
                            } else if (who.recentDirections[idx2] < 0) {
                                DrawUtil.drawImageNumber(graphics, this.damageDigits, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] - who.floatOffset - idx2 * 5,
                                        new StringBuffer(String.valueOf(-who.recentDirections[idx2])).toString(), 2 - idx2, 8, 13);
                                DrawUtil.drawImageCell(graphics, this.damageBackground, entity.posX - this.scrollX - cameraX - 17, entity.posY - this.scrollY - cameraY - 15 - bounds[1] - who.floatOffset - idx2 * 5,
                                        30, 14, (2 - idx2 << 1) + 1);
                                this.player.critical = true;
                            }
                            who.floatOffset++;
                        }
                        if (entity.sheet == 1 && entity.typeId == 0 && this.player.expHistory[idx2] != -1) {
                            DrawUtil.drawImageCell(graphics, barImage, entity.posX - this.scrollX - 22 - cameraX, entity.posY - this.scrollY - cameraY - 40 - this.player.expTimer - idx2 * 3, 24, 7, 2);
                            DrawUtil.drawDigits(graphics, entity.posX - this.scrollX - 5 - cameraX, entity.posY - this.scrollY - cameraY - 40 - this.player.expTimer - idx2 * 3,
                                    new StringBuffer("+").append(this.player.expHistory[idx2]).toString(), 2, false);
                            this.player.expTimer++;
                        }
                    }
                    if (this.player.expTimer > 3) {
                        this.player.expTimer = 0;
                        this.player.shiftExpHistory(-1);
                    }
                    if (who.floatOffset > 3) {
                        who.pushDirection(-1);
                        who.floatOffset = 0;
                    }
                }
            }
        }
        this.cellOffsetX = 0;
        this.cellOffsetY = 0;
        if (this.player.levelChanged) {
            Walker who = this.player;
            int px = this.player.posX - this.scrollX - cameraX;
            int py = this.player.posY - this.scrollY - cameraY;
            int pxCopy = px;
            Graphics drawTarget = graphics;
            Walker walker = who;
            GameScreen screen = this;
            if (walker.effectId != -1 && walker.effectAnim != null) {
                Animation.draw(walker.effectAnim, drawTarget, pxCopy, py - 30, 0, walker.effectFrame / 2, false);
                walker.effectFrame++;
                if (walker.effectFrame == Animation.frameCount(walker.effectAnim, 0) << 1) {
                    walker.effectId = -1;
                    walker.effectAnim = null;
                    screen.player.levelChanged = false;
                }
            }
        }
        if (gameState != 4) {
            this.paintHud(graphics);
        }
        // Countdown timer, shown as minutes/seconds
        if (this.timerVisible) {
            int digitLevel = 2;
            if (this.actionId < 120) {
                digitLevel = 0;
            }
            if (this.actionId < 60) {
                digitLevel = 1;
            }
            StringBuffer buffer = new StringBuffer();
            if (this.actionId / 60 < 10) {
                buffer.append("0");
                buffer.append(this.actionId / 60);
            } else {
                buffer.append(this.actionId / 60);
            }
            buffer.append("/");
            if (this.actionId % 60 < 10) {
                buffer.append("0");
                buffer.append(this.actionId % 60);
            } else {
                buffer.append(this.actionId % 60);
            }
            DrawUtil.drawDigits(graphics, canvas.gameAreaWidth - 35, 0, buffer.toString(), digitLevel, false);
            if (gameState == 1 && Flow.dialogId == -1 && !loaded) {
                this.lastY++;
                if (this.lastY >= 1000 / GameCanvas2.frameDelay) {
                    this.lastY = 0;
                    this.actionId--;
                }
            }
        }
        // Combo counter with a decaying shake
        if (this.activeIndex > 0) {
            if (gameState != 1) {
                return;
            }
            int shakeX = 0;
            int shakeY = 0;
            if (this.comboShake > 0) {
                int shakeBase;
                shakeX = (shakeBase = 0 - this.comboShake / 2) + DrawUtil.randomInt(this.comboShake);
                int shakeBase2;
                shakeY = (shakeBase2 = 0 - this.comboShake / 2) + DrawUtil.randomInt(this.comboShake);
                this.comboShake /= 2;
            }
            graphics.drawImage(this.fontImage, canvas.gameAreaWidth - 42 + shakeX, shakeY + 30, 0);
            int digitCount = new StringBuffer(String.valueOf(this.activeIndex)).toString().length();
            int shakeCursor = 0;
            for (int idx2 = 0; idx2 < digitCount; idx2++) {
                int digit = Integer.parseInt(new StringBuffer(String.valueOf(this.activeIndex)).toString().substring(idx2, idx2 + 1));
                DrawUtil.drawImageCell(graphics, this.digitImage, canvas.gameAreaWidth - 42 - (digitCount - idx2) * 20 + (idx2 % 2 == 0 ? -shakeX : shakeX),
                        32 + (idx2 % 2 == 0 ? shakeY - 4 : 4 - shakeY), 20, 30, digit);
            }
        }
        if (this.busy3) {
            Animation.draw(bannerAnim, graphics, centerBanner ? canvas.gameAreaWidth / 2 : canvas.gameAreaWidth - 10, canvas.gameAreaHeight, 0, animFrame2 / 5 % 2, false);
            centerBanner = false;
        }
        if (this.player.mappedXCopy != 0) {
            DrawUtil.drawImageCell(graphics, imgGlow, canvas.gameAreaWidth - 5 - imgGlow.getWidth(), 5, 15, 15, 0);
        }
        if (this.blinkState == 0 && this.blinkCounter == 10) {
            graphics.setColor(0);
            graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        } else if (this.blinkState == 1 && this.blinkCounter == 10) {
            graphics.setColor(0);
            graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }
        if (this.blinkCounter == 10 && !this.overlays.isEmpty()) {
            int overlayCount2 = this.overlays.size();
            for (int idx = 0; idx < overlayCount2; idx++) {
                Entity entity = (Entity) this.overlays.elementAt(idx);
                Animation.draw(this.painter.getElement(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
            return;
        }
    }
}
