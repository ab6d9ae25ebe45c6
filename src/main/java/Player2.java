/*
 * Keeps a player character's progression, inventory and equipment, and derives combat stats from
 * them. Level and the base and level-derived attributes feed recalcStats or recalcStatsNoReset,
 * which rebuild every stat from fixed formulas, then add equipped-item attributes, the best
 * matching set bonus and the permanent gains recorded in SpriteUpdater. Bag items live in bagItems
 * as StageInfo entries: kinds other than 0, 2, 5 and 6 stack up to 50 per entry, while the rest
 * are stored one object per entry. Equipping adjusts stats incrementally and reapplies the set
 * bonus, whereas unequipping rebuilds everything. takeDamage, gainExp, the item-use paths and
 * checkAchievements are the per-event entry points that change this state.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Walker whose hp, mp, attack and other inherited combat fields are recomputed from the
 * attribute fields below whenever level or equipment changes.
 */
public final class Player2 extends Walker {
    public int level;
    public int power;
    /**
     * Feeds maxHp and defense through hpPerPhysical and defensePerPhysical.
     */
    public int physical;
    public int knowledge;
    public int tech;
    /**
     * Reset to baseLuck on each full recalculation, then raised by SpriteUpdater.gainedLuck.
     */
    public int luck;
    /**
     * Sum of attribute 7 of the equipped items plus the set bonus; rebuilt from zero on each
     * recalculation.
     */
    public int critBonus = 0;
    /**
     * Sum of attribute 6 of the equipped items plus the set bonus; added to the luck-based dodge
     * chance in takeDamage.
     */
    public int dodgeBonus = 0;
    public int statPoints;
    /**
     * Shown by drawStat index 4; recalcPositions and levelUp set it equal to statPoints.
     */
    public int statPointsLeft;
    /**
     * The added* fields only decide whether drawStat highlights a value (style 2 when nonzero).
     */
    public int addedPower;
    public int addedPhysical;
    public int addedKnowledge;
    public int addedTech;
    public int addedLuck;
    public int bonusStatPoints = 0;
    public int bonusSkillPoints = 0;
    public int basePower;
    public int basePhysical;
    public int baseKnowledge;
    public int baseTech;
    public int baseLuck;
    public boolean[] unlockedAchievements;
    public boolean hasChanged;
    /**
     * Per-attribute multipliers used by both recalculation methods, for example physical *
     * hpPerPhysical inside maxHp.
     */
    public int attackPerPower;
    public int hpPerPhysical;
    public int defensePerPhysical;
    public int magicAttackPerKnowledge;
    public int mpPerTech;
    public int magicDefensePerTech;
    public Vector bagItems;
    /**
     * Six slots indexed by item typeIndex: slots 0-4 hold gear whose attributes and set membership
     * count, slot 5 holds any typeIndex above 5 and drives equipSprite.
     */
    public StageInfo[] equippedItems;
    boolean needsRecalc;
    int pendingCount;
    /**
     * Sprite built from the slot-5 item; null whenever slot 5 is empty.
     */
    public Enemy equipSprite;
    public int skillPoints;
    public Monster activeMenu;
    public int pendingLevelUps;
    public boolean levelChanged;
    boolean skillsReady;
    /**
     * The equipBonuses row whose deltas are currently included in the stats (0 = set entry, 1 =
     * piece count, 2-9 = stat deltas), or a zero array when no bonus applies.
     */
    private int[] setBonusStats;
    /**
     * Four entries, -1 meaning empty; recalcPositions and reset clear them all.
     */
    int[] quickSlots;
    /**
     * Two rows of (typeIndex, entryIndex) naming consumables for useQuickSlot and autoUseItems;
     * {-1, -1} marks an empty row.
     */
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
    /**
     * The last three experience gains, newest at index 0; -1 marks an entry never filled.
     */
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
    /**
     * -1 means no target for these three selection fields.
     */
    public int lockedTarget = -1;
    public int hoverTarget = -1;
    public int selectTarget = -1;

    /**
     * Sizes the per-player tables from the shared achievement, side and skill tables; every slot
     * array starts at -1 and the Walker base gets fixed zero values.
     */
    public Player2(GameScreen screen, byte p_cls, int x, int y, int dir) {
        super(screen, (byte)0, 0, 0, 0, 1, 1);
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
        statusCounters = new int[Config.sideCount];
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

    /**
     * True when game.player reports isFacing for any of 8, 9, 10, 11, 13 or 14, or for 16 without
     * 1, or when game.ready is set; false only if none of these hold.
     */
    public final boolean canAct() {
        if (!game.player.isFacing(11) && !game.player.isFacing(8) && !game.player.isFacing(10) && !game.player.isFacing(9) && !game.player.isFacing(13) && !game.player.isFacing(14) && !game.player.isFacing(8) && (!game.player.isFacing(16) || game.player.isFacing(1)) && !game.ready) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties the bag, equipment, quick and skill slots, then rebuilds stats so the player is back
     * at full hp and mp with zero experience toward the current level.
     */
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

        // recalcPositions must run first: it rebuilds the attributes from base + level, which the
        // stat formulas read.
        recalcPositions();
        recalcStats();
        nextLevelExp = expForLevel(level);
        hp = maxHp;
        mp = maxMp;
        experience = 0;
    }

    /**
     * Experience never passes nextLevelExp: with 90 of 100 and a gain of 30 it is clamped to 100,
     * and levelUp then resets it to 0, so the extra 20 are lost. At the level cap it stays parked
     * at nextLevelExp.
     */
    public final void gainExp(int amount) {
        experience += amount;
        // Every gain is recorded, even one that triggers a level-up.
        shiftExpHistory(amount);
        if (experience >= nextLevelExp) {
            experience = nextLevelExp;
            levelUpTick = 0;
            // The level-up animation fields are reset even at the cap, so the animation plays
            // without a level being gained.
            levelUpState = -99;
            levelUpAnimation = new Animation("/levelup.ani");
            if (level < Flow.maxLevel) levelUp();
        }
    }

    /**
     * Adds up to amount levels, stopping silently at Flow.maxLevel; unlike gainExp it plays no
     * animation.
     */
    public final void levelUpTo(int amount) {
        for (int step = 0; step < amount; ++step) {
            if (level < Flow.maxLevel) levelUp();
        }
    }

    /**
     * Returns the hp actually lost, 0 for a dead player, a dodge, damage fully blocked by defense,
     * or a hit absorbed by the shield. blockable picks defense, otherwise magicDefense.
     */
    public final int takeDamage(int baseDmg, boolean blockable) {
        if (hp <= 0) return 0;

        int dmg;
        if (blockable) {
            dmg = baseDmg - defense;
        } else {
            dmg = baseDmg - magicDefense;
        }

        // Worked example: baseDmg 100, defense 30 gives 70, minus 10 gives 60, plus
        // DrawUtil.randomInt(20).
        dmg -= baseDmg / 10;
        dmg += DrawUtil.randomInt(baseDmg / 5);
        // (luck / 2 + luck % 2) rounds luck / 2 up before dividing by 4: luck 20 gives 10 / 4 = 2,
        // so with no dodgeBonus the chance is 2.
        int dodgeChance = dodgeBonus + (luck / 2 + luck % 2) / 4;
        // Any chance below 6 becomes 5, so 5 is the floor and 40 the ceiling; the luck 20 example
        // ends at 5%.
        if (dodgeChance < 6) dodgeChance = 5;
        if (dodgeChance > 40) dodgeChance = 40;
        if (DrawUtil.randomInt(100) < dodgeChance) dmg = 0;
        // A dodge or a fully blocked hit returns here, before critical is assigned.
        if (dmg <= 0) return 0;

        // A fixed 30% chance adds a third: 60 becomes 80. critBonus plays no part here.
        if (DrawUtil.randomInt(100) < 30) {
            dmg += dmg / 3;
            critical = true;
        } else {
            critical = false;
        }
        if (dmg < 0) dmg = 0;

        // A shield absorbs the hit first
        if (shield > dmg) {
            shield -= dmg;
            return 0;
        }

        // Reached only when shield <= dmg, so the whole shield is spent and the rest reaches hp:
        // shield 30 against 80 leaves 50.
        if (shield <= dmg) {
            dmg -= shield;
            shield = 0;
        }

        hp -= dmg;
        // Any hit that gets through resets game.activeIndex to 0.
        game.activeIndex = 0;
        if (hp < 0) hp = 0;
        return dmg;
    }

    /**
     * Re-adds the permanent boosts that useItem records in SpriteUpdater, so consumed items
     * survive a full stat rebuild. Must run after the formulas and equipment have been applied.
     */
    private void addStatGains() {
        maxHp += SpriteUpdater.gainedMaxHp;
        maxMp += SpriteUpdater.gainedMaxMp;
        attack += SpriteUpdater.gainedAttack;
        defense += SpriteUpdater.gainedDefense;
        magicAttack += SpriteUpdater.gainedMagicAttack;
        magicDefense += SpriteUpdater.gainedMagicDefense;
        luck += SpriteUpdater.gainedLuck;
    }

    /**
     * Rebuilds the four main attributes as base + level and restores every stat and skill point as
     * unspent, so points spent earlier return to the pool. Also clears the quick slots and skill
     * icons, then fully recalculates with hp and mp refilled.
     */
    public final void recalcPositions() {
        quickSlots[0] = -1;
        quickSlots[1] = -1;
        quickSlots[2] = -1;
        quickSlots[3] = -1;
        // This base + level rule is why levelUp raises each of these four attributes by exactly
        // one.
        power = basePower + level;
        physical = basePhysical + level;
        knowledge = baseKnowledge + level;
        tech = baseTech + level;
        // One stat point and one skill point per level plus any bonus points.
        statPoints = level + bonusStatPoints;
        statPointsLeft = statPoints;
        skillPoints = level + bonusSkillPoints;

        if (skillIcons != null) {
            for (int i = 0; i < skillIcons.length; ++i) skillIcons[i] = null;
        }

        recalcStats();
    }

    /**
     * Shifts the three-entry history right and puts the newest gain first: [5, 3, -1] with a gain
     * of 8 becomes [8, 5, 3].
     */
    public final void shiftExpHistory(int amount) {
        int i = 2;
        while (i > 0) {
            expHistory[i] = expHistory[i - 1];
            --i;
        }
        expHistory[0] = amount;
    }

    /**
     * Raises level by one and grants one stat and one skill point, restarting experience toward
     * the next threshold.
     */
    private void levelUp() {
        if (level >= Flow.maxLevel) return;

        ++level;
        ++statPoints;
        statPointsLeft = statPoints;
        ++skillPoints;
        nextLevelExp = expForLevel(level);
        experience = 0;
        // hp and mp are set here, before recalcStatsNoReset raises maxHp and maxMp, and that
        // method leaves them untouched.
        hp = maxHp;
        mp = maxMp;
        levelChanged = true;
        power++;
        physical++;
        knowledge++;
        tech++;
        recalcStatsNoReset();
    }

    /**
     * Experience needed to leave a level: level 1 gives 3 * 0 * 5 + 100 = 100, level 10 gives 12 *
     * 9 * 5 + 100 = 640. From level 141 on (143 * 140 * 5 + 100 = 100100) it is capped at 99999.
     */
    public static int expForLevel(int level) {
        int exp = (level + 2) * (level - 1) * 5 + 100;
        int capped = exp > 99999 ? 99999 : exp;
        return capped;
    }

    /**
     * Rebuilds every stat from level, attributes, equipment, set bonus and recorded gains, then
     * refills hp and mp to the new maximums.
     */
    public final void recalcStats() {
        // Example: level 10, physical 15, hpPerPhysical 5 gives (10 * 20 * 2) / 3 = 133, plus 400,
        // plus 75, so 608.
        maxHp = (level * (10 + level) << 1) / 3 + 400 + physical * hpPerPhysical;
        maxMp = level * (10 + level) / 5 + 100 + tech * mpPerTech;
        // level / 2 is integer division first, so levels 10 and 11 share the factor 5: 5 * (8 + 1)
        // + 37 = 82 at level 10 before power.
        attack = level / 2 * (8 + (level - 1) / 5) + 37 + power * attackPerPower;
        defense = level * (5 + (level - 1) / 8) / 4 + 25 + physical * defensePerPhysical;
        magicAttack = level * (5 + (level - 1) / 5) / 2 + 27 + knowledge * magicAttackPerKnowledge;
        magicDefense = level * (5 + (level - 1) / 10) / 4 + 26 + tech * magicDefensePerTech;
        // luck is rebuilt from baseLuck, not from the attribute arithmetic the others use;
        // gainedLuck is added back later in addStatGains.
        luck = baseLuck;
        critBonus = 0;
        dodgeBonus = 0;
        // Stops before slot 5, so the slot-5 item adds no attributes; it only supplies
        // equipSprite.
        for (int idx = 0; idx < equippedItems.length - 1; ++idx) {
            if (equippedItems[idx] != null) {
                maxHp += ItemConfig.getAttribute(equippedItems[idx], 0);
                maxMp += ItemConfig.getAttribute(equippedItems[idx], 1);
                attack += ItemConfig.getAttribute(equippedItems[idx], 2);
                defense += ItemConfig.getAttribute(equippedItems[idx], 3);
                magicAttack += ItemConfig.getAttribute(equippedItems[idx], 4);
                magicDefense += ItemConfig.getAttribute(equippedItems[idx], 5);
                dodgeBonus += ItemConfig.getAttribute(equippedItems[idx], 6);
                critBonus += ItemConfig.getAttribute(equippedItems[idx], 7);
            }
        }

        setBonusStats = null; // the stats above were rebuilt without the old set bonus
        // With setBonusStats null, applySetBonus skips subtracting an old bonus that the rebuild
        // already dropped.
        applySetBonus();
        if (equippedItems[5] != null) {
            // An existing equipSprite is kept, so only a newly filled slot 5 builds one.
            if (equipSprite == null) {
                GameScreen gameRef = game;
                byte typeId = (byte) ItemConfig.getEntry(equippedItems[5]).typeId;
                int amount = equippedItems[5].count;
                int x = posX;
                int y = posY;
                equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, direction % 4);
            }
        } else {
            equipSprite = null;
        }

        // Gains go last, on top of the equipment and set bonus.
        addStatGains();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Same rebuild as recalcStats but hp and mp are left as they are, so callers must clamp them
     * themselves, as unequip does.
     */
    public final void recalcStatsNoReset() {
        maxHp = (level * (10 + level) << 1) / 3 + 400 + physical * hpPerPhysical;
        maxMp = level * (10 + level) / 5 + 100 + tech * mpPerTech;
        attack = level / 2 * (8 + (level - 1) / 5) + 37 + power * attackPerPower;
        defense = level * (5 + (level - 1) / 8) / 4 + 25 + physical * defensePerPhysical;
        magicAttack = level * (5 + (level - 1) / 5) / 2 + 27 + knowledge * magicAttackPerKnowledge;
        magicDefense = level * (5 + (level - 1) / 10) / 4 + 26 + tech * magicDefensePerTech;
        luck = baseLuck;
        critBonus = 0;
        dodgeBonus = 0;
        for (int idx = 0; idx < equippedItems.length - 1; ++idx) {
            if (equippedItems[idx] != null) {
                maxHp += ItemConfig.getAttribute(equippedItems[idx], 0);
                maxMp += ItemConfig.getAttribute(equippedItems[idx], 1);
                attack += ItemConfig.getAttribute(equippedItems[idx], 2);
                defense += ItemConfig.getAttribute(equippedItems[idx], 3);
                magicAttack += ItemConfig.getAttribute(equippedItems[idx], 4);
                magicDefense += ItemConfig.getAttribute(equippedItems[idx], 5);
                dodgeBonus += ItemConfig.getAttribute(equippedItems[idx], 6);
                critBonus += ItemConfig.getAttribute(equippedItems[idx], 7);
            }
        }

        setBonusStats = null; // the stats above were rebuilt without the old set bonus
        applySetBonus();
        if (equippedItems[5] != null) {
            if (equipSprite == null) {
                GameScreen gameRef = game;
                byte typeId = (byte) ItemConfig.getEntry(equippedItems[5]).typeId;
                int amount = equippedItems[5].count;
                int x = posX;
                int y = posY;
                equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, direction % 4);
            }
        } else {
            equipSprite = null;
        }

        addStatGains();
    }

    /**
     * Draws one numeric value with the digit font: indices 0-3 and 9 are attributes, 4 unspent
     * stat points, 5-8 combat stats, 10 skill points, 11 and 12 derived dodge and crit. Style 2
     * marks attributes with added points; other indices draw nothing.
     */
    public final void drawStat(Graphics g, Image font, int idx, int x, int y, int type) {
        switch (idx) {
            case 0:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(power)).toString(), addedPower == 0 ? 1 : 2, false);
                return;
            case 1:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(physical)).toString(), addedPhysical == 0 ? 1 : 2, false);
                return;
            case 2:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(knowledge)).toString(), addedKnowledge == 0 ? 1 : 2, false);
                return;
            case 3:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(tech)).toString(), addedTech == 0 ? 1 : 2, false);
                return;
            case 4:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(statPointsLeft)).toString(), 1, false);
                return;
            case 5:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(attack)).toString(), 1, false);
                return;
            case 6:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(defense)).toString(), 1, false);
                return;
            case 7:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(magicAttack)).toString(), 1, false);
                return;
            case 8:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(magicDefense)).toString(), 1, false);
                return;
            case 9:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(luck)).toString(), addedLuck == 0 ? 1 : 2, false);
                return;
            case 10:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(skillPoints)).toString(), 1, false);
                return;
            case 11:
                // Dodge is shown as dodgeBonus plus luck / 2 rounded up: luck 7 gives 3 + 1 = 4.
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(dodgeBonus + luck / 2 + luck % 2)).toString(), 1, false);
                return;
            case 12:
                DrawUtil.drawImageDigits(g, font, x, y, new StringBuffer(String.valueOf(critBonus + luck)).toString(), 1, false);
                break;
        }
    }

    /**
     * Sums matching counts across bag stacks and then the equipment slots, returning as soon as
     * the running need reaches zero: needing 60 from stacks of 50 and 20 gives true after the
     * second. With no matching entry it returns false even for a count of 0.
     */
    public final boolean hasItem(int cat, int index, int count) {
        int size = bagItems.size();
        for (int i = 0; i < size; ++i) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.typeIndex == cat && it.entryIndex == index) {
                count -= it.count;
                if (count <= 0) return true;
            }
        }

        for (int slot = 0; slot < 6; ++slot) {
            StageInfo enemy = equippedItems[slot];
            if (equippedItems[slot] != null && enemy.typeIndex == cat && enemy.entryIndex == index) {
                count -= enemy.count;
                if (count <= 0) return true;
            }
        }

        return false;
    }

    /**
     * Removes one unit from the first bag entry matching type and entry index: stackable kinds
     * lose one count and the stack is dropped when it empties, other kinds lose the whole entry.
     * The result is false on every path.
     */
    public final boolean removeOne(StageInfo item) {
        int size = bagItems.size();
        int i = 0;
        while (i < size) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.typeIndex == item.typeIndex && it.entryIndex == item.entryIndex) {
                if (ItemConfig.types[it.typeIndex].kind != 0 && ItemConfig.types[it.typeIndex].kind != 2 && ItemConfig.types[it.typeIndex].kind != 5 && ItemConfig.types[it.typeIndex].kind != 6) {
                    --it.count;
                    if (it.count <= 0) {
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
        int size = bagItems.size();
        int i = 0;

        while (i < size) {
            StageInfo it = (StageInfo) bagItems.elementAt(i);
            if (it.typeIndex == cat && it.entryIndex == index) {
                if (ItemConfig.types[it.typeIndex].kind != 0 && ItemConfig.types[it.typeIndex].kind != 2 && ItemConfig.types[it.typeIndex].kind != 5 && ItemConfig.types[it.typeIndex].kind != 6) {
                    --it.count;
                    if (count != -99) --count;
                    if (it.count <= 0) {
                        bagItems.removeElementAt(i);
                    }
                } else {
                    bagItems.removeElementAt(i);
                    if (count != -99) --count;
                }

                // Refreshes size because removeElementAt shifts later entries down to the same
                // index.
                size = bagItems.size();
                if (count <= 0 && count != -99) return true;
            } else {
                ++i;
            }
        }

        return count == -99 ? true : false;
    }

    /**
     * Splits a stackable amount into chunks of at most 50 and passes each to addItem, reusing
     * item: 120 goes in as 50, 50 and 20. Non-stackable kinds get one entry per unit, the first
     * being item itself. item.count is overwritten either way.
     */
    public final void addItems(StageInfo item, int amount) {
        int remain = amount;
        ItemConfig.getEntry(item);
        if (ItemConfig.types[item.typeIndex].kind != 0 && ItemConfig.types[item.typeIndex].kind != 2 && ItemConfig.types[item.typeIndex].kind != 5 && ItemConfig.types[item.typeIndex].kind != 6) {
            // Stackable items go in stacks of at most 50
            while (remain > 0) {
                if (remain > 50) {
                    item.count = 50;
                    remain -= 50;
                } else {
                    item.count = remain;
                    remain -= item.count;
                }
                addItem(item);
            }
        } else {
            for (int i = 0; i < amount; ++i) {
                addItem(i == 0 ? item : new StageInfo(item.typeIndex, item.entryIndex));
            }
        }
    }

    /**
     * The skill's animation data sits at SkillTable index skillIndex + 10.
     */
    public final void initSkill(int skillIndex) {
        LevelData data = SkillTable.getSkill(skillIndex + 10);
        skillSprites[skillIndex] = new Unit(game, data.aniId, data.index, 1);
    }

    /**
     * Stackable items first top up the first matching stack below 50, then place any overflow in
     * new 50-capped stacks built with createSlot, so the passed object is never stored. Example: a
     * stack of 45 plus 20 becomes 50, and a new stack of 15 is added.
     */
    public final void addItem(StageInfo item) {
        if (ItemConfig.types[item.typeIndex].kind != 0 && ItemConfig.types[item.typeIndex].kind != 2 && ItemConfig.types[item.typeIndex].kind != 5 && ItemConfig.types[item.typeIndex].kind != 6) {
            int size = bagItems.size();
            int i = 0;
            while (i < size) {
                StageInfo it = (StageInfo) bagItems.elementAt(i);
                if (item.typeIndex == it.typeIndex && item.entryIndex == it.entryIndex && it.count < 50) {
                    it.count += item.count;
                    // Fits within the existing stack, so nothing new is created.
                    if (it.count <= 50) return;

                    item.count = it.count - 50;
                    it.count = 50;
                    break;
                }
                ++i;
            }

            while (item.count > 0) {
                StageInfo clone = ItemConfig.createSlot(item.typeIndex, item.entryIndex);
                if (item.count > 50) {
                    clone.count = 50;
                } else {
                    clone.count = item.count;
                }
                bagItems.addElement(clone);
                // item.count ends at zero or below; callers must not rely on its value afterwards.
                item.count -= 50;
            }
        } else {
            // Non-stackable items are stored as the same object; kind 2 also gets its skill sprite
            // prepared.
            bagItems.addElement(item);
            if (ItemConfig.types[item.typeIndex].kind == 2) {
                initSkill(item.entryIndex);
            }
        }
    }

    /**
     * Refuses items whose limit is above the current level and queues a message line. Slots 0-4
     * move the item out of the bag, return the old piece and swap its attributes incrementally
     * before reapplying the set bonus.
     */
    public final boolean equipItem(StageInfo item) {
        int required = ItemConfig.getEntry(item).limit;
        if (required > level) {
            GameScreen.addPendingLine("Ch\u01b0a \u0111\u1ea1t t\u1edbi \u0111\u1eb3ng c\u1ea5p c\u1ee7a trang b\u1ecb");
            return false;
        }

        // Any typeIndex above 5 shares slot 5.
        int slot = item.typeIndex > 5 ? 5 : item.typeIndex;
        // Slot 5 replaces its item without touching the bag or any stat, and always rebuilds
        // equipSprite.
        if (slot == 5) {
            equippedItems[slot] = null;
            equippedItems[slot] = item;
            equipSprite = null;
            GameScreen gameRef = game;
            byte typeId = (byte) ItemConfig.getEntry(item).typeId;
            int amount = equippedItems[5].count;
            int x = posX;
            int y = posY;
            equipSprite = new Enemy(gameRef, typeId, 0, amount, x, y, direction % 4);
            return true;
        }
        bagItems.removeElement(item);
        if (equippedItems[slot] != null) {
            bagItems.addElement(equippedItems[slot]);
            // Subtracts exactly what recalcStats would have added for the old piece, keeping the
            // incremental totals equal to a full rebuild.
            maxHp -= ItemConfig.getAttribute(equippedItems[slot], 0);
            maxMp -= ItemConfig.getAttribute(equippedItems[slot], 1);
            attack -= ItemConfig.getAttribute(equippedItems[slot], 2);
            defense -= ItemConfig.getAttribute(equippedItems[slot], 3);
            magicAttack -= ItemConfig.getAttribute(equippedItems[slot], 4);
            magicDefense -= ItemConfig.getAttribute(equippedItems[slot], 5);
            dodgeBonus -= ItemConfig.getAttribute(equippedItems[slot], 6);
            critBonus -= ItemConfig.getAttribute(equippedItems[slot], 7);
            equippedItems[slot] = null;
        }

        equippedItems[slot] = item;
        maxHp += ItemConfig.getAttribute(equippedItems[slot], 0);
        maxMp += ItemConfig.getAttribute(equippedItems[slot], 1);
        attack += ItemConfig.getAttribute(equippedItems[slot], 2);
        defense += ItemConfig.getAttribute(equippedItems[slot], 3);
        magicAttack += ItemConfig.getAttribute(equippedItems[slot], 4);
        magicDefense += ItemConfig.getAttribute(equippedItems[slot], 5);
        dodgeBonus += ItemConfig.getAttribute(equippedItems[slot], 6);
        critBonus += ItemConfig.getAttribute(equippedItems[slot], 7);
        // Must come after the swap, since it subtracts the stored bonus and recounts the pieces
        // now equipped.
        applySetBonus();
        return true;
    }

    /**
     * Removes the bonus currently recorded in setBonusStats, counts equipped pieces per entryIndex
     * in slots 0-4, and applies the equipBonuses row for the first entry with three or more
     * pieces. Returns true when a set reached three pieces.
     */
    private boolean applySetBonus() {
        // Index 1 is the piece count of the applied row; a fresh zero array or null means no bonus
        // is currently included.
        if (setBonusStats != null && setBonusStats[1] != 0) {
            maxHp -= setBonusStats[2];
            maxMp -= setBonusStats[3];
            attack -= setBonusStats[4];
            defense -= setBonusStats[5];
            magicAttack -= setBonusStats[6];
            magicDefense -= setBonusStats[7];
            dodgeBonus -= setBonusStats[8];
            critBonus -= setBonusStats[9];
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
                    if (set[j][0] == equippedItems[i].entryIndex) {
                        ++set[j][1];
                        break;
                    }
                    ++j;
                }
                if (j == 5) {
                    for (int k = 0; k < 5; ++k) {
                        if (set[k][1] == 0) {
                            set[k][0] = equippedItems[i].entryIndex;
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
            // Only full sets of 5 have their own bonus tier; 3 or 4 pieces both look up tier 3.
            // Example: four pieces with entry 7 select the row {7, 3, ...}.
            if (total != 5) total = 3;
            break;
        }

        // No set reached three pieces; setBonusStats stays a zero array so the next call subtracts
        // nothing.
        if (location == 5) return false;

        for (int i = 0; i < ItemConfig.equipBonuses.length; ++i) {
            if (ItemConfig.equipBonuses[i][0] == count && ItemConfig.equipBonuses[i][1] == total) {
                // Stores the table row itself as the record of what was added. If no row matches,
                // the zero array stays and the additions below change nothing.
                setBonusStats = ItemConfig.equipBonuses[i];
                break;
            }
        }

        maxHp += setBonusStats[2];
        maxMp += setBonusStats[3];
        attack += setBonusStats[4];
        defense += setBonusStats[5];
        magicAttack += setBonusStats[6];
        magicDefense += setBonusStats[7];
        dodgeBonus += setBonusStats[8];
        critBonus += setBonusStats[9];
        return true;
    }

    /**
     * Slot 5 only drops its sprite; other slots return the piece to the bag. A full rebuild
     * follows, and hp and mp are clamped down because that rebuild does not refill them.
     */
    public final void unequip(StageInfo item) {
        int slot = item.typeIndex > 5 ? 5 : item.typeIndex;
        if (slot == 5) {
            equipSprite = null;
        } else {
            bagItems.addElement(equippedItems[slot]);
        }
        equippedItems[slot] = null;
        recalcStatsNoReset();
        if (mp > maxMp) mp = maxMp;
        if (hp > maxHp) hp = maxHp;
    }

    /**
     * Tries each of the two consumable rows whose item has a nonzero stats[effectIdx], using one
     * and refilling or clearing the row when the last unit is gone; both rows can fire in one
     * call.
     */
    public final void autoUseItems(int effectIdx) {
        StageInfo usedItem = null;
        for (int row = 0; row < 2; ++row) {
            if (equippedSkillSlots[row][0] != -1) {
                ItemEntry def = ItemConfig.getEntry(equippedSkillSlots[row][0], equippedSkillSlots[row][1]);
                if (def.stats[effectIdx] != 0) {
                    usedItem = ItemConfig.slotOf(def);
                    useItem(usedItem);
                    if (!hasItem(usedItem.typeIndex, usedItem.entryIndex, 1)) {
                        StageInfo alt = findUsableItem(effectIdx);
                        if (alt != null) {
                            equippedSkillSlots[row][0] = alt.typeIndex;
                            equippedSkillSlots[row][1] = alt.entryIndex;
                        } else {
                            equippedSkillSlots[row][0] = -1;
                            equippedSkillSlots[row][1] = -1;
                        }
                    }
                }
            }
        }

        // Nothing was used: the first empty row is filled with a kind-1 bag item having this
        // effect and one unit is used, then the method returns whether or not an item was found.
        if (usedItem == null) {
            for (int row = 0; row < 2; ++row) {
                if (equippedSkillSlots[row][0] == -1) {
                    StageInfo alt = findUsableItem(effectIdx);
                    if (alt != null) {
                        equippedSkillSlots[row][0] = alt.typeIndex;
                        equippedSkillSlots[row][1] = alt.entryIndex;
                        useItem(alt);
                        if (!hasItem(alt.typeIndex, alt.entryIndex, 1)) {
                            StageInfo nextAlt = findUsableItem(effectIdx);
                            if (nextAlt != null) {
                                equippedSkillSlots[row][0] = nextAlt.typeIndex;
                                equippedSkillSlots[row][1] = nextAlt.entryIndex;
                            } else {
                                equippedSkillSlots[row][0] = -1;
                                equippedSkillSlots[row][1] = -1;
                            }
                        }
                    }
                    return;
                }
            }

            // Both rows were set but neither matched the effect, so a matching bag item is used
            // without assigning it.
            if (usedItem == null) {
                StageInfo alt = findUsableItem(effectIdx);
                if (alt == null) return;
                useItem(alt);
            }
        }
    }

    /**
     * First kind-1 bag item whose stats[effectIdx] is nonzero, or null.
     */
    private StageInfo findUsableItem(int effectIdx) {
        int count = bagItems.size();
        for (int i = 0; i < count; ++i) {
            StageInfo candidate = (StageInfo) bagItems.elementAt(i);
            if (ItemConfig.types[candidate.typeIndex].kind == 1 && ItemConfig.getEntry(candidate).stats[effectIdx] != 0) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Runs only while game.cancelled is set. Each locked achievement is tested against the counter
     * for its index range, and unlocking grants its rewards once and queues a message line.
     */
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
                    // Indices 28-30 count kind-2 items in game.player's bag whose count is at
                    // least 6; the size check skips the loop when too few exist.
                    Vector items = game.player.getItemsOfType(2);
                    int size = items.size();
                    int required = AnimationStore.achievements[i].baby;
                    if (size >= required) {
                        int count = 0;
                        for (int j = 0; j < size; ++j) {
                            StageInfo skill = (StageInfo) items.elementAt(j);
                            if (skill.count >= 6) ++count;
                        }
                        if (count >= required) unlocked = true;
                    }
                }

                if (unlocked) {
                    String title = "";
                    unlockedAchievements[i] = true;
                    // title is empty, so the line starts with the fixed text followed by the
                    // achievement name and intro.
                    String line = new StringBuffer(String.valueOf(title)).append("\u0110\u1ea1t \u0111\u01b0\u1ee3c#").append(AnimationStore.achievements[i].name).append("/\u0110\u01b0\u1ee3c th\u00e0nh t\u1ef1u&").append(AnimationStore.achievements[i].intro).toString();
                    int[][] rewards = AnimationStore.achievements[i].achieve;
                    if (rewards != null) {
                        for (int j = 0; j < rewards.length; ++j) {
                            // Reward rows are (code, index, amount): -100 adds stat points to both
                            // totals, -99 adds coins, any other code is an item category passed to
                            // giveItems.
                            switch (rewards[j][0]) {
                                case -100:
                                    game.player.statPointsLeft += rewards[j][2];
                                    game.player.statPoints += rewards[j][2];
                                    break;
                                case -99:
                                    GameScreen.coins += rewards[j][2];
                                    break;
                                default:
                                    game.giveItems(rewards[j][0], rewards[j][1], rewards[j][2], false);
                            }
                        }
                    }
                    GameScreen.addPendingLine(line);
                }
            }
        }
    }

    /**
     * Uses one unit of the consumable in the first or second row and clears that row once none is
     * left in the bag or equipment.
     */
    public final void useQuickSlot(boolean first) {
        int itemIndex;
        int itemLevel;
        if (first) {
            itemIndex = equippedSkillSlots[0][0];
            itemLevel = equippedSkillSlots[0][1];
        } else {
            itemIndex = equippedSkillSlots[1][0];
            itemLevel = equippedSkillSlots[1][1];
        }
        if (itemIndex == -1) return;

        useItem(ItemConfig.createSlot(itemIndex, itemLevel));
        if (!hasItem(itemIndex, itemLevel, 1)) {
            if (first) {
                equippedSkillSlots[0][0] = -1;
                equippedSkillSlots[0][1] = -1;
            } else {
                equippedSkillSlots[1][0] = -1;
                equippedSkillSlots[1][1] = -1;
            }
        }
        // Clearing keys keeps a held key from firing the slot again on the next frame.
        GameScreen.canvas.clearKeys();
    }

    /**
     * Items with typeId 0-11 add stats[0..5] to hp, mp and the four combat stats, clamping hp and
     * mp to their maximums. The combat boosts are also recorded in SpriteUpdater so addStatGains
     * keeps them after a rebuild. One unit is removed whatever the typeId.
     */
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
                hp += entry.stats[0];
                mp += entry.stats[1];
                attack += entry.stats[2];
                defense += entry.stats[3];
                magicAttack += entry.stats[4];
                magicDefense += entry.stats[5];
                SpriteUpdater.gainedAttack += entry.stats[2];
                SpriteUpdater.gainedDefense += entry.stats[3];
                SpriteUpdater.gainedMagicAttack += entry.stats[4];
                SpriteUpdater.gainedMagicDefense += entry.stats[5];
                if (mp > maxMp) mp = maxMp;
                if (hp > maxHp) hp = maxHp;
        }
        removeOne(item);
    }

    /**
     * Results are grouped by the order of typeIds; a repeated id lists its items twice.
     */
    public final Vector findItemsById(int[] typeIds) {
        Vector result = new Vector(10);
        int size = bagItems.size();
        for (int i = 0; i < typeIds.length; ++i) {
            for (int j = 0; j < size; ++j) {
                StageInfo item = (StageInfo) bagItems.elementAt(j);
                if (item.typeIndex == typeIds[i]) result.addElement(item);
            }
        }
        return result;
    }

    /**
     * Matches on the kind of the item's type, not on typeIndex as findItemsById does.
     */
    public final Vector getItemsOfType(int targetType) {
        Vector result = new Vector(5, 5);
        int size = bagItems.size();
        for (int i = 0; i < size; ++i) {
            StageInfo item = (StageInfo) bagItems.elementAt(i);
            if (ItemConfig.types[item.typeIndex].kind == targetType) result.addElement(item);
        }
        return result;
    }

    // Entering a map: drop the current action
    public final void clearState() {
        // normalizeDirection comes before clearing attacking, so the action ends together with its
        // sequence.
        normalizeDirection();
        attacking = false;
    }

    // Once a frame: a skill cast is over when the sequence is back to standing/walking
    public final void updateStatus() {
        // direction / 4 is the sequence group; values 0-7 are groups 0 and 1.
        if (attacking && direction / 4 < 2) attacking = false;
        if (direction / 4 < 2) paused5 = false; // the cast's dark screen (set by keys 1/3/7/9/0) ends with the cast
    }
}
