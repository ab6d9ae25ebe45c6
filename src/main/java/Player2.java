import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends Walker {
    public int level;
    public int statY;
    public int statZ;
    public int statA;
    public int statB;
    public int total;
    public int bonusAttack = 0;
    public int bonusDefense = 0;
    public int mappedX;
    public int mappedXCopy;
    public int alignY;
    public int alignZ;
    public int alignA;
    public int alignB;
    public int alignC;
    public int bonusOffX = 0;
    public int bonusOffY = 0;
    public int baseY;
    public int baseZ;
    public int baseA;
    public int baseB;
    public int baseTotal;
    public boolean[] unlockedAchievements;
    public boolean hasChanged;
    public int yScale;
    public int zScale;
    public int zScale2;
    public int aScale;
    public int bScale;
    public int bScale2;
    public Vector bagItems;
    public StageInfo[] equippedItems;
    boolean needsRecalc;
    int pendingCount;
    public Enemy equipSprite;
    public int offsetY2;
    public Monster activeMenu;
    public int pendingLevelUps;
    public boolean levelChanged;
    boolean skillsReady;
    private int[] setBonusStats;
    int[] quickSlots;
    int[][] equippedSkillSlots;
    int[] statusCounters;
    int selectedSkill;
    boolean critical;
    public Unit[] skillIcons;
    public Unit[] skillSprites;
    public int questLevel;
    public boolean bonusActive;
    int lastTick;
    boolean paused5;
    int selectedIndex;
    int lastSelect;
    int[] expHistory;
    int expTimer;
    public int bonusLevel;
    public boolean attacking;
    public int checkpointX;
    public int checkpointY;
    public int buffType;
    public int buffValue;
    public int buffTime;
    public boolean timeStopped;
    public boolean skillActive;
    public boolean hideLabels;
    public int lane;
    public int mode;
    public boolean resting;
    public boolean idle;
    public int lockedTarget = -1;
    public int hoverTarget = -1;
    public int selectTarget = -1;

    public Player2(GameScreen p_game, byte p_cls, int p_x, int p_y, int p_dir) {
        super(p_game, (byte)0, 0, 0, 0, 1, 1);
        new Random();
        unlockedAchievements = new boolean[AnimationStore.achievements.length];
        hasChanged = false;
        bagItems = new Vector(10, 5);
        equippedItems = new StageInfo[6];
        needsRecalc = false;
        pendingCount = 0;
        equipSprite = null;
        levelChanged = false;
        skillsReady = false;
        setBonusStats = new int[10];
        quickSlots = new int[]{-1, -1, -1, -1};
        equippedSkillSlots = new int[][]{{-1, -1}, {-1, -1}};
        statusCounters = new int[Config.total];
        selectedSkill = -1;
        critical = false;
        skillIcons = new Unit[SkillTable.skillCount];
        skillSprites = new Unit[SkillTable.skills.length];
        questLevel = 0;
        bonusActive = false;
        paused5 = false;
        selectedIndex = -1;
        lastSelect = 0;
        expHistory = new int[]{-1, -1, -1};
        expTimer = 0;
    }

    public final boolean canAct() {
        if (!game.player.isFacing(11) && !game.player.isFacing(8) && !game.player.isFacing(10) && !game.player.isFacing(9) && !game.player.isFacing(13) && !game.player.isFacing(14) && !game.player.isFacing(8) && (!game.player.isFacing(16) || game.player.isFacing(1)) && !game.ready) {
            return false;
        } else {
            return true;
        }
    }

    public final void reset() {
        equipSprite = null;
        bagItems.removeAllElements();
        activeMenu = null;
        pendingLevelUps = 0;
        for (int slot = 0; slot < 6; ++slot) {
            equippedItems[slot] = null;
            if (slot < 4) quickSlots[slot] = -1;
            if (slot < 2) {
                equippedSkillSlots[slot][0] = -1;
                equippedSkillSlots[slot][1] = -1;
            }
        }

        recalcPositions();
        recalcStats();
        scaleY = expForLevel(level);
        walkSpeed = jumpSpeed;
        runSpeed = gravity;
        scaleX = 0;
    }

    public final void gainExp(int amount) {
        scaleX += amount;
        shiftExpHistory(amount);
        if (scaleX >= scaleY) {
            scaleX = scaleY;
            dxRight = 0;
            dxLeft = -99;
            animator = new Animation("/levelup.ani");
            if (level < Flow.maxLevel) levelUp();
        }
    }

    public final void levelUpTo(int amount) {
        for (int step = 0; step < amount; ++step) {
            if (level < Flow.maxLevel) levelUp();
        }
    }

    public final int takeDamage(int baseDmg, boolean blockable) {
        if (walkSpeed <= 0) return 0;

        int dmg;
        if (blockable) {
            dmg = baseDmg - targetY;
        } else {
            dmg = baseDmg - startY;
        }

        dmg -= baseDmg / 10;
        dmg += DrawUtil.randomInt(baseDmg / 5);
        int dodgeChance = bonusDefense + (total / 2 + total % 2) / 4;
        if (dodgeChance < 6) dodgeChance = 5;
        if (dodgeChance > 40) dodgeChance = 40;
        if (DrawUtil.randomInt(100) < dodgeChance) dmg = 0;
        if (dmg <= 0) return 0;

        if (DrawUtil.randomInt(100) < 30) {
            dmg += dmg / 3;
            critical = true;
        } else {
            critical = false;
        }
        if (dmg < 0) dmg = 0;

        // A shield absorbs the hit first
        if (frame2 > dmg) {
            frame2 -= dmg;
            return 0;
        }

        if (frame2 <= dmg) {
            dmg -= frame2;
            frame2 = 0;
        }

        walkSpeed -= dmg;
        game.activeIndex = 0;
        if (walkSpeed < 0) walkSpeed = 0;
        return dmg;
    }

    private void addStatGains() {
        jumpSpeed += SpriteUpdater.scoreA;
        gravity += SpriteUpdater.scoreB;
        targetX += SpriteUpdater.scoreC;
        targetY += SpriteUpdater.scoreD;
        startX += SpriteUpdater.scoreE;
        startY += SpriteUpdater.scoreF;
        total += SpriteUpdater.scoreG;
    }

    public final void recalcPositions() {
        quickSlots[0] = -1;
        quickSlots[1] = -1;
        quickSlots[2] = -1;
        quickSlots[3] = -1;
        statY = baseY + level;
        statZ = baseZ + level;
        statA = baseA + level;
        statB = baseB + level;
        mappedX = level + bonusOffX;
        mappedXCopy = mappedX;
        offsetY2 = level + bonusOffY;

        if (skillIcons != null) {
            for (int i = 0; i < skillIcons.length; ++i) skillIcons[i] = null;
        }

        recalcStats();
    }

    public final void shiftExpHistory(int amount) {
        int i = 2;
        while (i > 0) {
            expHistory[i] = expHistory[i - 1];
            --i;
        }
        expHistory[0] = amount;
    }

    private void levelUp() {
        if (level >= Flow.maxLevel) return;

        ++level;
        ++mappedX;
        mappedXCopy = mappedX;
        ++offsetY2;
        scaleY = expForLevel(level);
        scaleX = 0;
        walkSpeed = jumpSpeed;
        runSpeed = gravity;
        levelChanged = true;
        statY++;
        statZ++;
        statA++;
        statB++;
        recalcStatsNoReset();
    }

    public static int expForLevel(int level) {
        int v1 = (level + 2) * (level - 1) * 5 + 100;
        int v2 = v1 > 99999 ? 99999 : v1;
        return v2;
    }

    public final void recalcStats() {
        jumpSpeed = (level * (10 + level) << 1) / 3 + 400 + statZ * zScale;
        gravity = level * (10 + level) / 5 + 100 + statB * bScale;
        targetX = level / 2 * (8 + (level - 1) / 5) + 37 + statY * yScale;
        targetY = level * (5 + (level - 1) / 8) / 4 + 25 + statZ * zScale2;
        startX = level * (5 + (level - 1) / 5) / 2 + 27 + statA * aScale;
        startY = level * (5 + (level - 1) / 10) / 4 + 26 + statB * bScale2;
        total = baseTotal;
        bonusAttack = 0;
        bonusDefense = 0;
        Player2 self = this;
        for (int idx = 0; idx < self.equippedItems.length - 1; ++idx) {
            if (self.equippedItems[idx] != null) {
                self.jumpSpeed += ItemConfig.getAttribute(self.equippedItems[idx], 0);
                self.gravity += ItemConfig.getAttribute(self.equippedItems[idx], 1);
                self.targetX += ItemConfig.getAttribute(self.equippedItems[idx], 2);
                self.targetY += ItemConfig.getAttribute(self.equippedItems[idx], 3);
                self.startX += ItemConfig.getAttribute(self.equippedItems[idx], 4);
                self.startY += ItemConfig.getAttribute(self.equippedItems[idx], 5);
                self.bonusDefense += ItemConfig.getAttribute(self.equippedItems[idx], 6);
                self.bonusAttack += ItemConfig.getAttribute(self.equippedItems[idx], 7);
            }
        }

        self.setBonusStats = null; // the stats above were rebuilt without the old set bonus
        self.applySetBonus();
        if (self.equippedItems[5] != null) {
            if (self.equipSprite == null) {
                GameScreen gameRef = self.game;
                byte typeId = (byte) ItemConfig.getEntry(self.equippedItems[5]).typeId;
                int amount = self.equippedItems[5].rewardCount;
                int x = self.posX;
                int y = self.posY;
                Player2 self1 = self;
                self.equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, self.direction % 4);
            }
        } else {
            self.equipSprite = null;
        }

        addStatGains();
        walkSpeed = jumpSpeed;
        runSpeed = gravity;
    }

    public final void recalcStatsNoReset() {
        jumpSpeed = (level * (10 + level) << 1) / 3 + 400 + statZ * zScale;
        gravity = level * (10 + level) / 5 + 100 + statB * bScale;
        targetX = level / 2 * (8 + (level - 1) / 5) + 37 + statY * yScale;
        targetY = level * (5 + (level - 1) / 8) / 4 + 25 + statZ * zScale2;
        startX = level * (5 + (level - 1) / 5) / 2 + 27 + statA * aScale;
        startY = level * (5 + (level - 1) / 10) / 4 + 26 + statB * bScale2;
        total = baseTotal;
        bonusAttack = 0;
        bonusDefense = 0;
        Player2 self = this;
        for (int idx = 0; idx < self.equippedItems.length - 1; ++idx) {
            if (self.equippedItems[idx] != null) {
                self.jumpSpeed += ItemConfig.getAttribute(self.equippedItems[idx], 0);
                self.gravity += ItemConfig.getAttribute(self.equippedItems[idx], 1);
                self.targetX += ItemConfig.getAttribute(self.equippedItems[idx], 2);
                self.targetY += ItemConfig.getAttribute(self.equippedItems[idx], 3);
                self.startX += ItemConfig.getAttribute(self.equippedItems[idx], 4);
                self.startY += ItemConfig.getAttribute(self.equippedItems[idx], 5);
                self.bonusDefense += ItemConfig.getAttribute(self.equippedItems[idx], 6);
                self.bonusAttack += ItemConfig.getAttribute(self.equippedItems[idx], 7);
            }
        }

        self.setBonusStats = null; // the stats above were rebuilt without the old set bonus
        self.applySetBonus();
        if (self.equippedItems[5] != null) {
            if (self.equipSprite == null) {
                GameScreen gameRef = self.game;
                byte typeId = (byte) ItemConfig.getEntry(self.equippedItems[5]).typeId;
                int amount = self.equippedItems[5].rewardCount;
                int x = self.posX;
                int y = self.posY;
                Player2 self1 = self;
                self.equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, self.direction % 4);
            }
        } else {
            self.equipSprite = null;
        }

        addStatGains();
    }

    public final void drawStat(Graphics g, Image font, int idx, int x, int y, int type) {
        switch (idx) {
            case 0:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(statY)).toString(), alignY == 0 ? 1 : 2, false);
                return;
            case 1:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(statZ)).toString(), alignZ == 0 ? 1 : 2, false);
                return;
            case 2:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(statA)).toString(), alignA == 0 ? 1 : 2, false);
                return;
            case 3:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(statB)).toString(), alignB == 0 ? 1 : 2, false);
                return;
            case 4:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(mappedXCopy)).toString(), 1, false);
                return;
            case 5:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(targetX)).toString(), 1, false);
                return;
            case 6:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(targetY)).toString(), 1, false);
                return;
            case 7:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(startX)).toString(), 1, false);
                return;
            case 8:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(startY)).toString(), 1, false);
                return;
            case 9:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(total)).toString(), alignC == 0 ? 1 : 2, false);
                return;
            case 10:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(offsetY2)).toString(), 1, false);
                return;
            case 11:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(bonusDefense + total / 2 + total % 2)).toString(), 1, false);
                return;
            case 12:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(bonusAttack + total)).toString(), 1, false);
                break;
        }
    }

    public final boolean hasItem(int cat, int index, int count) {
        int size = bagItems.size();
        Object item = null;
        for (int i = 0; i < size; ++i) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.stageIndex == cat && it.levelIndex == index) {
                count -= it.rewardCount;
                if (count <= 0) return true;
            }
        }

        for (int slot = 0; slot < 6; ++slot) {
            StageInfo enemy = equippedItems[slot];
            if (equippedItems[slot] != null && enemy.stageIndex == cat && enemy.levelIndex == index) {
                count -= enemy.rewardCount;
                if (count <= 0) return true;
            }
        }

        return false;
    }

    public final boolean removeOne(StageInfo p_slot) {
        int size = bagItems.size();
        int i = 0;
        while (i < size) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.stageIndex == p_slot.stageIndex && it.levelIndex == p_slot.levelIndex) {
                if (ItemConfig.types[it.stageIndex].kind != 0 && ItemConfig.types[it.stageIndex].kind != 2 && ItemConfig.types[it.stageIndex].kind != 5 && ItemConfig.types[it.stageIndex].kind != 6) {
                    --it.rewardCount;
                    if (it.rewardCount <= 0) {
                        bagItems.removeElementAt(i);
                    }
                } else {
                    bagItems.removeElementAt(i);
                }
                break;
            }
            ++i;
        }
        return false;
    }

    // A count of -99 consumes every matching item
    public final boolean consumeItems(int cat, int index, int count) {
        Object item = null;
        int size = bagItems.size();
        int i = 0;

        while (i < size) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.stageIndex == cat && it.levelIndex == index) {
                if (ItemConfig.types[it.stageIndex].kind != 0 && ItemConfig.types[it.stageIndex].kind != 2 && ItemConfig.types[it.stageIndex].kind != 5 && ItemConfig.types[it.stageIndex].kind != 6) {
                    --it.rewardCount;
                    if (count != -99) --count;
                    if (it.rewardCount <= 0) {
                        bagItems.removeElementAt(i);
                    }
                } else {
                    bagItems.removeElementAt(i);
                    if (count != -99) --count;
                }

                size = bagItems.size();
                if (count <= 0 && count != -99) return true;
            } else {
                ++i;
            }
        }

        return count == -99 ? true : false;
    }

    public final void addItems(StageInfo item, int amount) {
        int remain = amount;
        ItemConfig.getEntry(item);
        if (ItemConfig.types[item.stageIndex].kind != 0 && ItemConfig.types[item.stageIndex].kind != 2 && ItemConfig.types[item.stageIndex].kind != 5 && ItemConfig.types[item.stageIndex].kind != 6) {
            // Stackable items go in stacks of at most 50
            while (remain > 0) {
                if (remain > 50) {
                    item.rewardCount = 50;
                    remain -= 50;
                } else {
                    item.rewardCount = remain;
                    remain -= item.rewardCount;
                }
                addItem(item);
            }
        } else {
            for (int i = 0; i < amount; ++i) {
                addItem(i == 0 ? item : new StageInfo(item.stageIndex, item.levelIndex));
            }
        }
    }

    public final void initSkill(int p_index) {
        LevelData data = SkillTable.getSkill(p_index + 10);
        skillSprites[p_index] = new Unit(game, data.aniId, data.index, 1);
    }

    public final void addItem(StageInfo item) {
        if (ItemConfig.types[item.stageIndex].kind != 0 && ItemConfig.types[item.stageIndex].kind != 2 && ItemConfig.types[item.stageIndex].kind != 5 && ItemConfig.types[item.stageIndex].kind != 6) {
            int size = bagItems.size();
            int i = 0;
            while (i < size) {
                StageInfo it = (StageInfo) bagItems.elementAt(i);
                if (item.stageIndex == it.stageIndex && item.levelIndex == it.levelIndex && it.rewardCount < 50) {
                    it.rewardCount += item.rewardCount;
                    if (it.rewardCount <= 50) return;

                    item.rewardCount = it.rewardCount - 50;
                    it.rewardCount = 50;
                    break;
                }
                ++i;
            }

            while (item.rewardCount > 0) {
                StageInfo clone = ItemConfig.createSlot(item.stageIndex, item.levelIndex);
                if (item.rewardCount > 50) {
                    clone.rewardCount = 50;
                } else {
                    clone.rewardCount = item.rewardCount;
                }
                bagItems.addElement(clone);
                item.rewardCount -= 50;
            }
        } else {
            bagItems.addElement(item);
            if (ItemConfig.types[item.stageIndex].kind == 2) {
                initSkill(item.levelIndex);
            }
        }
    }

    public final boolean equipItem(StageInfo p_refItem) {
        int required = ItemConfig.getEntry(p_refItem).limit;
        if (required > level) {
            GameScreen gameRef = game;
            GameScreen.addPendingLine("Ch\u01b0a \u0111\u1ea1t t\u1edbi \u0111\u1eb3ng c\u1ea5p c\u1ee7a trang b\u1ecb");
            return false;
        }

        int slot = p_refItem.stageIndex > 5 ? 5 : p_refItem.stageIndex;
        if (slot == 5) {
            equippedItems[slot] = null;
            equippedItems[slot] = p_refItem;
            equipSprite = null;
            GameScreen gameRef = game;
            byte typeId = (byte) ItemConfig.getEntry(p_refItem).typeId;
            int amount = equippedItems[5].rewardCount;
            int x = posX;
            int y = posY;
            Player2 self = this;
            equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, direction % 4);
            return true;
        }
        bagItems.removeElement(p_refItem);
        if (equippedItems[slot] != null) {
            bagItems.addElement(equippedItems[slot]);
            jumpSpeed -= ItemConfig.getAttribute(equippedItems[slot], 0);
            gravity -= ItemConfig.getAttribute(equippedItems[slot], 1);
            targetX -= ItemConfig.getAttribute(equippedItems[slot], 2);
            targetY -= ItemConfig.getAttribute(equippedItems[slot], 3);
            startX -= ItemConfig.getAttribute(equippedItems[slot], 4);
            startY -= ItemConfig.getAttribute(equippedItems[slot], 5);
            bonusDefense -= ItemConfig.getAttribute(equippedItems[slot], 6);
            bonusAttack -= ItemConfig.getAttribute(equippedItems[slot], 7);
            equippedItems[slot] = null;
        }

        equippedItems[slot] = p_refItem;
        jumpSpeed += ItemConfig.getAttribute(equippedItems[slot], 0);
        gravity += ItemConfig.getAttribute(equippedItems[slot], 1);
        targetX += ItemConfig.getAttribute(equippedItems[slot], 2);
        targetY += ItemConfig.getAttribute(equippedItems[slot], 3);
        startX += ItemConfig.getAttribute(equippedItems[slot], 4);
        startY += ItemConfig.getAttribute(equippedItems[slot], 5);
        bonusDefense += ItemConfig.getAttribute(equippedItems[slot], 6);
        bonusAttack += ItemConfig.getAttribute(equippedItems[slot], 7);
        applySetBonus();
        return true;
    }

    private boolean applySetBonus() {
        if (setBonusStats != null && setBonusStats[1] != 0) {
            jumpSpeed -= setBonusStats[2];
            gravity -= setBonusStats[3];
            targetX -= setBonusStats[4];
            targetY -= setBonusStats[5];
            startX -= setBonusStats[6];
            startY -= setBonusStats[7];
            bonusDefense -= setBonusStats[8];
            bonusAttack -= setBonusStats[9];
        }

        setBonusStats = null;
        setBonusStats = new int[10];
        int[][] set = new int[5][2];
        int count = 0;
        int total = 0;

        // Count the equipped pieces of each set
        for (int i = 0; i < 5; ++i) {
            int j = 0;
            if (equippedItems[i] != null) {
                while (j < 5) {
                    if (set[j][0] == equippedItems[i].levelIndex) {
                        ++set[j][1];
                        break;
                    }
                    ++j;
                }
                if (j == 5) {
                    for (int k = 0; k < 5; ++k) {
                        if (set[k][1] == 0) {
                            set[k][0] = equippedItems[i].levelIndex;
                            set[k][1] = 1;
                            break;
                        }
                    }
                }
            }
        }

        // A bonus needs at least three pieces of one set
        int location = 0;
        while (location < set.length) {
            if (set[location][1] < 3) {
                ++location;
                continue;
            }
            count = set[location][0];
            total = set[location][1];
            if (total != 5) total = 3;
            break;
        }

        if (location == 5) return false;

        for (int i = 0; i < ItemConfig.equipBonuses.length; ++i) {
            if (ItemConfig.equipBonuses[i][0] == count && ItemConfig.equipBonuses[i][1] == total) {
                setBonusStats = ItemConfig.equipBonuses[i];
                break;
            }
        }

        jumpSpeed += setBonusStats[2];
        gravity += setBonusStats[3];
        targetX += setBonusStats[4];
        targetY += setBonusStats[5];
        startX += setBonusStats[6];
        startY += setBonusStats[7];
        bonusDefense += setBonusStats[8];
        bonusAttack += setBonusStats[9];
        return true;
    }

    public final void unequip(StageInfo p_slot) {
        int slot = p_slot.stageIndex > 5 ? 5 : p_slot.stageIndex;
        if (slot == 5) {
            equipSprite = null;
        } else {
            bagItems.addElement(equippedItems[slot]);
        }
        equippedItems[slot] = null;
        recalcStatsNoReset();
        if (runSpeed > gravity) runSpeed = gravity;
        if (walkSpeed > jumpSpeed) walkSpeed = jumpSpeed;
    }

    public final void autoUseItems(int effectIdx) {
        StageInfo usedItem = null;
        Object dummy = null;
        for (int row = 0; row < 2; ++row) {
            if (equippedSkillSlots[row][0] != -1) {
                ItemEntry def = ItemConfig.getEntry(equippedSkillSlots[row][0], equippedSkillSlots[row][1]);
                if (def.stats[effectIdx] != 0) {
                    usedItem = ItemConfig.slotOf(def);
                    useItem(usedItem);
                    if (!hasItem(usedItem.stageIndex, usedItem.levelIndex, 1)) {
                        StageInfo alt = findUsableItem(effectIdx);
                        if (alt != null) {
                            equippedSkillSlots[row][0] = alt.stageIndex;
                            equippedSkillSlots[row][1] = alt.levelIndex;
                        } else {
                            equippedSkillSlots[row][0] = -1;
                            equippedSkillSlots[row][1] = -1;
                        }
                    }
                }
            }
        }

        if (usedItem == null) {
            for (int row = 0; row < 2; ++row) {
                if (equippedSkillSlots[row][0] == -1) {
                    StageInfo alt = findUsableItem(effectIdx);
                    if (alt != null) {
                        equippedSkillSlots[row][0] = alt.stageIndex;
                        equippedSkillSlots[row][1] = alt.levelIndex;
                        useItem(alt);
                        if (!hasItem(alt.stageIndex, alt.levelIndex, 1)) {
                            StageInfo nextAlt = findUsableItem(effectIdx);
                            if (nextAlt != null) {
                                equippedSkillSlots[row][0] = nextAlt.stageIndex;
                                equippedSkillSlots[row][1] = nextAlt.levelIndex;
                            } else {
                                equippedSkillSlots[row][0] = -1;
                                equippedSkillSlots[row][1] = -1;
                            }
                        }
                    }
                    return;
                }
            }

            if (usedItem == null) {
                StageInfo alt = findUsableItem(effectIdx);
                if (alt == null) return;
                useItem(alt);
            }
        }
    }

    private StageInfo findUsableItem(int p_effectIdx) {
        Object dummy = null;
        int count = bagItems.size();
        for (int i = 0; i < count; ++i) {
            StageInfo candidate = (StageInfo) bagItems.elementAt(i);
            if (ItemConfig.types[candidate.stageIndex].kind == 1 && ItemConfig.getEntry(candidate).stats[p_effectIdx] != 0) {
                return candidate;
            }
        }
        return null;
    }

    public final void checkAchievements() {
        if (!game.cancelled) return;

        for (int i = 0; i < AnimationStore.achievements.length; ++i) {
            if (!unlockedAchievements[i]) {
                boolean unlocked = false;
                if (i <= 4) {
                    if (AnimationStore.achievements[i].manLevelUp <= level) unlocked = true;
                } else if (i > 4 && i <= 8) {
                    if (AnimationStore.achievements[i].monsterCount <= bonusLevel) unlocked = true;
                } else if (i > 8 && i <= 13) {
                    if (AnimationStore.achievements[i].potion <= GameScreen.chestsOpened) unlocked = true;
                } else if (i > 13 && i <= 17) {
                    if (AnimationStore.achievements[i].magic <= GameScreen.maxedSkillCount) unlocked = true;
                } else if (i > 17 && i <= 20) {
                    if (AnimationStore.achievements[i].manMoney <= GameScreen.coins) unlocked = true;
                } else if (i > 20 && i <= 23) {
                    if (AnimationStore.achievements[i].task <= GameScreen.sideQuestCount) unlocked = true;
                } else if (i > 23 && i <= 27) {
                    if (AnimationStore.achievements[i].allPowerCount <= questLevel) unlocked = true;
                } else if (i > 27 && i <= 30) {
                    Vector items = game.player.getItemsOfType(2);
                    int size = items.size();
                    int required = AnimationStore.achievements[i].baby;
                    if (size >= required) {
                        int count = 0;
                        for (int j = 0; j < size; ++j) {
                            StageInfo skill = (StageInfo) items.elementAt(j);
                            if (skill.rewardCount >= 6) ++count;
                        }
                        if (count >= required) unlocked = true;
                    }
                }

                if (unlocked) {
                    String title = "";
                    unlockedAchievements[i] = true;
                    String line = new StringBuffer(String.valueOf(title)).append("\u0110\u1ea1t \u0111\u01b0\u1ee3c#").append(AnimationStore.achievements[i].name).append("/\u0110\u01b0\u1ee3c th\u00e0nh t\u1ef1u&").append(AnimationStore.achievements[i].intro).toString();
                    int[][] rewards = AnimationStore.achievements[i].achieve;
                    if (rewards != null) {
                        for (int j = 0; j < rewards.length; ++j) {
                            switch (rewards[j][0]) {
                                case -100:
                                    game.player.mappedXCopy += rewards[j][2];
                                    game.player.mappedX += rewards[j][2];
                                    break;
                                case -99:
                                    GameScreen.coins += rewards[j][2];
                                    break;
                                default:
                                    game.giveItems(rewards[j][0], rewards[j][1], rewards[j][2], false);
                            }
                        }
                    }
                    GameScreen gameRef = game;
                    GameScreen.addPendingLine(line);
                }
            }
        }
    }

    public final void useQuickSlot(boolean p_first) {
        int itemIndex;
        int itemLevel;
        if (p_first) {
            itemIndex = equippedSkillSlots[0][0];
            itemLevel = equippedSkillSlots[0][1];
        } else {
            itemIndex = equippedSkillSlots[1][0];
            itemLevel = equippedSkillSlots[1][1];
        }
        if (itemIndex == -1) return;

        useItem(ItemConfig.createSlot(itemIndex, itemLevel));
        if (!hasItem(itemIndex, itemLevel, 1)) {
            if (p_first) {
                equippedSkillSlots[0][0] = -1;
                equippedSkillSlots[0][1] = -1;
            } else {
                equippedSkillSlots[1][0] = -1;
                equippedSkillSlots[1][1] = -1;
            }
        }
        GameScreen.canvas.clearKeys();
    }

    public final void useItem(StageInfo item) {
        ItemEntry entry = ItemConfig.getEntry(item);
        switch (entry.typeId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                walkSpeed += entry.stats[0];
                runSpeed += entry.stats[1];
                targetX += entry.stats[2];
                targetY += entry.stats[3];
                startX += entry.stats[4];
                startY += entry.stats[5];
                SpriteUpdater.scoreC += entry.stats[2];
                SpriteUpdater.scoreD += entry.stats[3];
                SpriteUpdater.scoreE += entry.stats[4];
                SpriteUpdater.scoreF += entry.stats[5];
                if (runSpeed > gravity) runSpeed = gravity;
                if (walkSpeed > jumpSpeed) walkSpeed = jumpSpeed;
        }
        removeOne(item);
    }

    public final Vector findItemsById(int[] typeIds) {
        Vector result = new Vector(10);
        int size = bagItems.size();
        for (int i = 0; i < typeIds.length; ++i) {
            for (int j = 0; j < size; ++j) {
                StageInfo item = (StageInfo) bagItems.elementAt(j);
                if (item.stageIndex == typeIds[i]) result.addElement(item);
            }
        }
        return result;
    }

    public final Vector getItemsOfType(int targetType) {
        Vector result = new Vector(5, 5);
        int size = bagItems.size();
        for (int i = 0; i < size; ++i) {
            StageInfo item = (StageInfo) bagItems.elementAt(i);
            if (ItemConfig.types[item.stageIndex].kind == targetType) result.addElement(item);
        }
        return result;
    }

    // Entering a map: drop the current action
    public final void clearState() {
        normalizeDirection();
        attacking = false;
    }

    // Once a frame: a skill cast is over when the sequence is back to standing/walking
    public final void updateStatus() {
        if (attacking && direction / 4 < 2) attacking = false;
        if (direction / 4 < 2) paused5 = false; // the cast's dark screen (set by keys 1/3/7/9/0) ends with the cast
    }
}
