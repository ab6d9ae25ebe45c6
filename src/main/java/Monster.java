/**
 * Drives one map monster. The constructor derives level-scaled stats from a shared template table.
 * update2 runs a per-tick state machine that wanders, chases and attacks the player. takeDamage
 * and dropLoot settle combat with the player and hand out rewards. The AI keys its decisions off
 * info (the BattleMap at the template's infoIndex) and the player held by game, picking animation
 * sequences through setDirection and testing their end with isOnLastFrame. aiState selects
 * wandering (0), engaged (1) or a short pause (3) entered from moveSteps; while engaged,
 * attackPhase and cooldown pace approach, melee and pattern attacks.
 */
public final class Monster extends Walker {
    /**
     * 0 means wandering near home, 1 means engaged with the player, and 3 means a brief pause
     * after being knocked back; update2 switches on it.
     */
    private int aiState = 0;
    public int templateId;
    public MonsterTemplate template;
    /**
     * Set to the caller's value on each hit that reaches the damage step, and back to -1 on death.
     */
    public int hitFrom = -1;
    public int hitStreak = 0;
    public int extra = 0;
    public int level;
    public boolean elite;
    public BattleMap info;
    /**
     * While engaged, -1 means approaching, 0 means melee chasing and 1 means playing a pattern
     * attack; each finished pattern attack returns it to -1.
     */
    private int attackPhase = -1;
    
    boolean blocked = false;
    
    /**
     * Ticks the engaged monster waits before acting; it is set to 4 after a pause or a random
     * reset, and to 25 after a finished attack.
     */
    private int cooldown = 4;
    
    int pendingTicks = 0;
    boolean dodging = false;
    int lastHitCount = 0;
    private int moveDir = 0;
    boolean critical = false;
    int frameCounter2 = 0;
    /**
     * Number of update2 calls left before a dead monster tries to respawn; restored to 750 when it
     * revives.
     */
    private int respawnTimer = 750;
    int actionId = -1;
    /**
     * Prepared when a pattern attack is chosen, then spawned by the matching attack branch in
     * update2.
     */
    private LevelData skill = null;
    private Unit projectile = null;
    /**
     * Set once an approaching monster gets close enough; the next engaged tick then rolls which
     * attack to use.
     */
    private boolean wantsAttack = false;
    /**
     * Index into template.patterns of the chosen pattern; it also selects the attack animation
     * sequence (3, 4 or 5).
     */
    private int attackIndex = -1;
    /**
     * Lowers the chance of another pattern attack. It rises by 20 on a successful roll and by 10
     * more when a pattern is chosen, and is reset to 0 when melee is chosen instead.
     */
    private int rageCounter = 0;
    /**
     * Reloaded from template.speed on every tick, so the halving from status 4 lasts only for that
     * tick.
     */
    private int moveSpeed;
    boolean keepAlive = true; // false once a dead elite has finished dying: elites are not respawned
    Entity spawner; // what keeps the monster on the map (GameScreen drops it when inactive and not kept alive): the monster itself

    /**
     * Builds the monster from templates[templateId]. level and elite decide its stats, and hp and
     * mp start full.
     */
    public Monster(final GameScreen screen, final int templateId, final int typeId, final int x, final int y, final int level, final boolean elite) {
        super(screen, MonsterTemplates.templates[templateId].sheet, typeId, x, y, 0, -1);
        this.templateId = templateId;
        this.level = level;
        this.elite = elite;
        if (MonsterTemplates.infos == null) {
            MonsterTemplates.loadInfos();
        }
        if (MonsterTemplates.templates == null) {
            MonsterTemplates.loadTemplates();
        }
        this.template = MonsterTemplates.templates[this.templateId];
        this.maxMp = this.template.baseMp;
        this.attack = this.template.baseAttack;
        this.defense = this.template.baseDefense;
        this.magicAttack = this.template.baseMagicAttack;
        this.magicDefense = this.template.baseMagicDefense;
        // scale the base stats once per level
        for (int i = 1; i <= this.level; ++i) {
            // Worked example for level 1 with attack 10 and defense 5: attack becomes (31 + 0) / 3
            // = 10 and defense becomes (10 + 0) / 2 + 2 = 7. At level 0 the loop does not run and
            // base stats are kept.
            this.maxMp = this.maxMp * 107 / 100;
            this.attack = (this.attack * 31 / 10 + i / 3) / 3;
            this.defense = (2 * this.defense + i / 4) / 2 + 2;
            this.magicAttack = (this.magicAttack * 31 / 10 + i / 3) / 3;
            this.magicDefense = (2 * this.magicDefense + i / 4) / 2 + 2;
        }
        // Elites get double base HP and half again the attack, applied after level scaling;
        // defense and magic stats are not changed.
        if (this.elite) {
            this.maxHp = this.template.baseHp << 1;
            this.attack = this.attack * 3 / 2;
        }
        else {
            this.maxHp = this.template.baseHp;
        }
        // Adds a level bonus to the base HP, reduced by the scaled defense; the second factor uses
        // the template's base HP even for elites. Example at level 1 with scaled defense 7 and
        // baseHp 10: (0 + 37 + 2 - 7) * (1 + 10) = 352, so maxHp is 362, or 372 for an elite.
        this.maxHp += (this.level / 2 * (8 + (this.level - 1) / 5) + 37 + (this.level << 1) - this.defense) * (this.level * 6 / 5 + this.template.baseHp);
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.info = MonsterTemplates.infos[this.template.infoIndex];
        // Grounded monsters start paused; update2 also keeps them from wandering.
        this.paused = this.info.grounded;
        this.spawner = this;
    }
    
    /**
     * Rolls each drop on its own and places every hit on a free cell at the monster's 16-pixel
     * grid cell, so posX 37 becomes 32. Rows of template.drops hold amount, bonus and a chance
     * percent, and a drop falls when its chance is greater than DrawUtil.randomInt(100).
     */
    public final void dropLoot() {
        for (int i = 0; i < this.template.drops.length; ++i) {
            // Double rewards doubles the chance, and an elite then multiplies it by ten, so a 5
            // percent drop reaches 100 for an elite under double rewards.
            int chance = Flow.doubleRewards ? (this.template.drops[i][2] << 1) : this.template.drops[i][2];
            if (this.elite) {
                chance *= 10;
            }
            if (chance > DrawUtil.randomInt(100)) {
                final Bullet item;
                (item = new Bullet(0, this.posX / 16 << 4, this.posY / 16 << 4)).amount = this.template.drops[i][0];
                item.bonus = this.template.drops[i][1];
                this.game.placeFreeCell(item);
            }
        }
        // Extra drops from game.monsterItems, with rows of templateId, amount, bonus and chance.
        // Only rows for this template roll, and the elite multiplier is not applied here.
        for (int size = this.game.monsterItems.size(), j = 0; j < size; ++j) {
            final int[] vector;
            if ((vector = (int[])this.game.monsterItems.elementAt(j))[0] == this.templateId && (Flow.doubleRewards ? (vector[3] << 1) : vector[3]) > DrawUtil.randomInt(100)) {
                final Bullet item2;
                (item2 = new Bullet(0, this.posX / 16 << 4, this.posY / 16 << 4)).amount = vector[1];
                item2.bonus = vector[2];
                this.game.placeFreeCell(item2);
            }
        }
        // Half-chance bonus of item kind 1, whose amount is level plus DrawUtil.randomInt(10) and
        // is doubled under double rewards.
        if (50 > DrawUtil.randomInt(100)) {
            final Bullet item3;
            (item3 = new Bullet(1, this.posX / 16 << 4, this.posY / 16 << 4)).amount = this.level + DrawUtil.randomInt(10);
            if (Flow.doubleRewards) {
                item3.amount <<= 1;
            }
            this.game.placeFreeCell(item3);
        }
    }
    
    /**
     * Applies a player hit and returns the damage dealt. It returns 0 when the monster is already
     * at hp 0 or when the computed total is not positive.
     */
    public final int takeDamage(final int power, final boolean special, final int[] modifiers, final int hitFrom) {
        if (this.hp == 0) {
            return 0;
        }
        // modifiers[0] plus modifiers[1] * modifiers[2] acts as a percentage. Power 50 against
        // defense 10 with modifiers 100, 0, 0 gives 40; power below defense gives a negative base.
        final int baseDamage = (power - this.defense) * (modifiers[0] + modifiers[1] * modifiers[2]) / 100;
        this.hitFrom = hitFrom;
        this.hitStreak = 0;
        final Player2 player = this.game.player;
        int typeIdOf = -1;
        // Equipment slot 5 gives the attacker's element by item name; with that slot empty,
        // typeIdOf stays -1 for elementBonus.
        if (player.equippedItems[5] != null) {
            typeIdOf = MonsterTemplates.typeIdOf(ItemConfig.getEntry(player.equippedItems[5]).name);
        }
        // bonus is a percentage, and each equipSprite variant above 1 adds 10 points to it.
        int bonus = MonsterTemplates.elementBonus(typeIdOf, this.template.element);
        if (player.equipSprite != null) {
            bonus += 10 * (player.equipSprite.variant - 1);
        }
        int damage = baseDamage * bonus / 100;
        int critChance;
        // Crit chance is critBonus plus a fifth of luck, clamped to 5..60 percent. A crit adds a
        // third, so 40 becomes 53.
        if ((critChance = player.critBonus + player.luck / 5) < 6) {
            critChance = 5;
        }
        if (critChance > 60) {
            critChance = 60;
        }
        if (DrawUtil.randomInt(100) < critChance) {
            damage += damage / 3;
            this.critical = true;
        }
        else {
            this.critical = false;
        }
        // Adds a random spread that scales with player level, then doubles the total while
        // skillsReady is set.
        int total = damage + DrawUtil.randomInt(player.level * 5);
        if (player.skillsReady) {
            total <<= 1;
        }
        // A non-positive total leaves hp, the player's target and the screen effects untouched.
        if (total <= 0) {
            return 0;
        }
        // Screen feedback: comboShake is 5 plus randomInt(5), doubled on a crit.
        ++this.game.activeIndex;
        this.game.flashFrames = 0;
        this.game.comboShake = 5 + DrawUtil.randomInt(5);
        if (this.critical) {
            this.game.comboShake <<= 1;
        }
        this.hp -= total;
        // The player keeps this monster as its current target until the monster dies.
        player.activeMenu = this;
        player.pendingLevelUps = 0;
        // A type above 10 for which isFacing(1) holds is reset to sequence 0 on its current facing
        // (direction % 4).
        if (this.isFacing(1) && this.info.type > 10) {
            this.setDirection(this.direction % 4, 0, -1);
        }
        // Death clamps hp to 0, clears the target and the AI state, and grants rewardExp; update2
        // handles the respawn later. update2 repeats the same steps for damage from status 1.
        if (this.hp <= 0) {
            this.hp = 0;
            this.hitFrom = -1;
            this.aiState = 0;
            player.activeMenu = null;
            player.pendingLevelUps = 0;
            player.gainExp(this.rewardExp());
            if (player.equippedItems[5] != null) {
                final Enemy equipSprite = player.equipSprite;
            }
        }
        return total;
    }
    
    /**
     * Experience is 45 plus 4 per level above 1, doubled for elites and doubled again under double
     * rewards. Level 5 gives 61, or 244 for an elite under double rewards.
     */
    private int rewardExp() {
        int exp = (this.level - 1 << 2) + 45;
        if (this.elite) {
            exp <<= 1;
        }
        if (Flow.doubleRewards) {
            exp <<= 1;
        }
        return exp;
    }
    
    /**
     * Runs one AI tick and does nothing while game.checkOnly is set.
     */
    public final void update2() {
        if (this.game.checkOnly) {
            return;
        }
        // A dead elite that is inactive clears keepAlive and is not revived; any other dead
        // monster counts respawnTimer down to 0 first.
        if (this.hp == 0) {
            if (this.elite && !this.active) {
                this.keepAlive = false;
                return;
            }
            if (this.respawnTimer > 0) {
                --this.respawnTimer;
                return;
            }
            // After the countdown, every fourth canvas frame the monster jumps home and revives if
            // tryMove in moveDir returns 0; a blocked home retries on later frames. Revival
            // restores full hp, clears the status and reactivates the monster.
            if (this.respawnTimer == 0 && GameScreen.canvas.frameCounter % 4 == 0) {
                this.posX = this.homeX;
                this.posY = this.homeY;
                if (this.game.tryMove(this, this.moveDir) == 0) {
                    this.hp = this.maxHp;
                    this.respawnTimer = 750;
                    this.actionId = 0;
                    this.statusEffect = -1;
                    this.active = true;
                }
            }
            return;
        }
        // Type 99 gets no AI, only the base update.
        if (this.info.type == 99) {
            this.update();
            return;
        }
        this.moveSpeed = this.template.speed;
        // Status 1 deals damage on every 25th statusTimer value, and status 4 halves the speed for
        // this tick. Status 3 freezes the monster: it is reset to sequence 0, leaves the engaged
        // state and skips the rest of the tick.
        if (this.statusEffect != -1) {
            switch (this.statusEffect) {
                case 1: {
                    if (this.statusTimer % 25 == 0) {
                        final int amount = 0 + DrawUtil.randomInt(0);
                        if (this.hp > 0) {
                            this.hp -= amount;
                            this.pushDamage(amount);
                        }
                        if (this.hp <= 0) {
                            this.hp = 0;
                            this.hitFrom = -1;
                            this.aiState = 0;
                            this.game.player.activeMenu = null;
                            this.game.player.pendingLevelUps = 0;
                            this.game.player.gainExp(this.rewardExp());
                            if (this.game.player.equippedItems[5] != null) {
                                final Enemy equipSprite = this.game.player.equipSprite;
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    this.moveSpeed /= 2;
                    break;
                }
                case 3: {
                    if (!this.isFacing(0)) {
                        this.setDirection(this.direction % 4, 0, -1);
                    }
                    this.aiState = 0;
                    this.casting = false;
                    return;
                }
            }
        }
        // The AI runs only while the player is within gameAreaHeight pixels of the monster's
        // center.
        if (!this.isPlayerInRange(GameScreen.canvas.gameAreaHeight)) {
            return;
        }
        // Decisions are made only when offsetX and offsetY are both zero; otherwise this tick does
        // nothing more here.
        if (this.offsetX == 0 && this.offsetY == 0) {
            if (this.aiState == 0) {
                // Stuck or grounded monsters never wander; they only call normalizeDirection.
                if (this.info.stuck || this.info.grounded) {
                    this.normalizeDirection();
                }
                else {
                    // On every fifth frameTick a roll may pick a new random facing; a higher
                    // info.chance makes this more likely, since the test is roll minus chance <=
                    // 30.
                    if (GameScreen.frameTick % 5 == 0 && DrawUtil.randomInt(100) - this.info.chance <= 30) {
                        this.moveDir = DrawUtil.randomInt(4);
                        this.setDirection(this.moveDir, 1, -1);
                    }
                    // stop when wandering too far from the home position
                    if (this.posY > this.homeY + this.info.range / 2 && this.moveDir == 1 || this.posY < this.homeY - this.info.range / 2 && this.moveDir == 0 || this.posX > this.homeX + this.info.range / 2 && this.moveDir == 3 || this.posX < this.homeX - this.info.range / 2 && this.moveDir == 2) {
                        this.normalizeDirection();
                    }
                    // A blocked step also ends the walk.
                    if (!this.stepForward(this.moveSpeed, true)) {
                        this.normalizeDirection();
                    }
                }
                // Engages once the player is within info.range, the monster can attack and the
                // player is alive.
                if (this.isPlayerInRange(this.info.range) && this.info.canAttack && this.game.player.hp > 0) {
                    this.aiState = 1;
                }
                this.update();
                return;
            }
            if (this.aiState == 1) {
                // Without attacks, the monster stays in melee phase 0 and just chases.
                if (!this.info.hasAttack) {
                    this.attackPhase = 0;
                }
                else {
                    boolean outOfRange = false;
                    // If the player moves beyond attackRange, melee drops back to approaching.
                    if (!this.isPlayerInRange(this.info.attackRange) && this.attackPhase == 0) {
                        this.attackPhase = -1;
                    }
                    // Picks the next attack. In range, a roll below chance minus rageCounter
                    // chooses a pattern, and anything else chooses melee; chance 50 with
                    // rageCounter 30 leaves only rolls below 20. Out of range, it always heads for
                    // a pattern but gives up half the time and approaches again.
                    if (this.attackPhase == -1 && this.wantsAttack) {
                        if (this.isPlayerInRange(this.info.attackRange)) {
                            this.holdLastFrame = false;
                            this.attackPhase = 0;
                            if (DrawUtil.randomInt(100) < this.info.chance - this.rageCounter) {
                                this.attackPhase = 1;
                                outOfRange = false;
                                this.rageCounter += 20;
                            }
                            if (this.attackPhase == 0) {
                                this.rageCounter = 0;
                            }
                        }
                        else {
                            this.attackPhase = 1;
                            outOfRange = true;
                        }
                        if (this.attackPhase == 1) {
                            if (outOfRange && DrawUtil.randomInt(2) == 0) {
                                this.attackPhase = -1;
                                this.wantsAttack = false;
                            }
                            else {
                                this.rageCounter += 10;
                                int count = this.template.patterns.length;
                                // Above half HP the last pattern is held back: with three
                                // patterns, randomInt(50) % 2 picks index 0 or 1, and at or below
                                // half HP all three are possible.
                                if (this.hp << 1 > this.maxHp && count > 1) {
                                    --count;
                                }
                                this.attackIndex = DrawUtil.randomInt(50) % count;
                                final int[] pattern = this.template.patterns[this.attackIndex];
                                this.skill = SkillTable.getSkill(pattern[0]);
                                // The projectile is built now from the pattern's skill and
                                // levelled to pattern[1], then spawned by the attack branch below.
                                this.projectile = new Unit(this.game, this.skill.aniId, this.skill.index, -1);
                                this.projectile.level = pattern[1];
                                SpriteUpdater.applyLevelStats(this.projectile);
                            }
                        }
                    }
                }
                // After the cooldown runs out, an occasional roll above 60 plus chance at the end
                // of sequence 0 starts a short 4-tick pause.
                if (this.cooldown <= 0 && DrawUtil.randomInt(100) - this.info.chance > 60 && this.isOnLastFrame(0)) {
                    this.cooldown = 4;
                }
                // While cooling down, the monster only holds its facing.
                if (this.cooldown > 0) {
                    --this.cooldown;
                    this.normalizeDirection();
                }
                else {
                    switch (this.attackPhase) {
                        // Approach: type 12 only waits until the player is within attackRange, and
                        // other types chase to reach 40. Grounded monsters aim at the player's
                        // posY - 40.
                        case -1: {
                            if (this.info.grounded) {
                                if (this.info.type == 12) {
                                    if (this.isPlayerInRange(this.info.attackRange)) {
                                        this.wantsAttack = true;
                                    }
                                }
                                else if (this.chasePlayer(40, 0, -40)) {
                                    this.wantsAttack = true;
                                }
                            }
                            else if (this.info.type == 12) {
                                if (this.isPlayerInRange(this.info.attackRange)) {
                                    this.wantsAttack = true;
                                }
                            }
                            else if (this.chasePlayer(40, 0, 0)) {
                                this.wantsAttack = true;
                            }
                            break;
                        }
                        case 0: {
                            // Type 12 has no melee, so phase 0 ends at once with a 25-tick
                            // cooldown.
                            if (this.info.type == 12) {
                                this.attackPhase = -1;
                                this.wantsAttack = false;
                                this.cooldown = 25;
                                this.casting = false;
                            }
                            else if (!this.chasePlayer(this.info.attackRange << 1, 0, 0) || !this.isOnLastFrame(0)) {
                                if (this.isOnLastFrame(1) && this.isFacing(2)) {
                                    this.attackPhase = -1;
                                }
                            }
                            else {
                                // A dead player sends monsters that are not stuck back to
                                // wandering.
                                if (this.game.player.hp <= 0 && !this.info.stuck) {
                                    this.aiState = 0;
                                    break;
                                }
                                // Turns toward the player with sequence 2 as the melee swing.
                                this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 2, 1);
                            }
                            break;
                        }
                        case 1: {
                            // Each type's first branch starts the animation chosen by attackIndex
                            // and sets casting so that it starts only once. The second branch
                            // waits for that animation to end, then sets a 25-tick cooldown. Type
                            // 11 uses sequences 3, 4 or 5, firing pattern 0 at the start and other
                            // patterns at the end.
                            if (this.info.type == 11) {
                                if (this.isOnLastFrame(0) && !this.isFacing(3) && !this.isFacing(4) && !this.casting) {
                                    if (this.attackIndex == 0) {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 3, 1);
                                    }
                                    else if (this.attackIndex == 1) {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 4, 1);
                                    }
                                    else {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 5, 1);
                                    }
                                    if (this.attackIndex == 0) {
                                        this.game.effects.spawnSprites(this.projectile, this);
                                    }
                                    this.casting = true;
                                }
                                else if (this.isOnLastFrame(1) && (this.isFacing(3) || this.isFacing(4) || this.isFacing(5))) {
                                    if (this.attackIndex != 0) {
                                        this.game.effects.spawnSprites(this.projectile, this);
                                    }
                                    this.attackPhase = -1;
                                    this.cooldown = 25;
                                    this.casting = false;
                                }
                            }
                            else if (this.info.type == 10) {
                                // Type 10 uses sequence 3 for pattern 0 and 4 for any other, and
                                // fires when isOnLastFrame(5) holds.
                                if (this.isOnLastFrame(0) && !this.isFacing(3) && !this.isFacing(4) && !this.casting) {
                                    if (this.attackIndex == 0) {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 3, 1);
                                    }
                                    else {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 4, 1);
                                    }
                                    this.casting = true;
                                }
                                else if (this.isOnLastFrame(5) && (this.isFacing(3) || this.isFacing(4) || this.isFacing(5))) {
                                    this.game.effects.spawnSprites(this.projectile, this);
                                    this.attackPhase = -1;
                                    this.cooldown = 25;
                                    this.casting = false;
                                }
                            }
                            else if (this.info.type == 12) {
                                // Type 12 uses sequences 3, 4 or 5 and fires as the animation
                                // starts.
                                if (this.isOnLastFrame(0) && !this.isFacing(3) && !this.isFacing(4) && !this.casting) {
                                    if (this.attackIndex == 0) {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 3, 1);
                                    }
                                    else if (this.attackIndex == 1) {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 4, 1);
                                    }
                                    else {
                                        this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 5, 1);
                                    }
                                    this.game.effects.spawnSprites(this.projectile, this);
                                    this.casting = true;
                                }
                                else if (this.isOnLastFrame(1) && (this.isFacing(3) || this.isFacing(4) || this.isFacing(5))) {
                                    this.attackPhase = -1;
                                    this.cooldown = 25;
                                    this.casting = false;
                                }
                            }
                            else if (this.isOnLastFrame(0) && !this.isFacing(3) && !this.isFacing(4) && !this.casting) {
                                if (this.attackIndex == 0) {
                                    this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 3, 1);
                                }
                                else {
                                    this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY, true), 4, 1);
                                }
                                this.game.effects.spawnSprites(this.projectile, this);
                                this.casting = true;
                            }
                            else if (this.isOnLastFrame(1) && (this.isFacing(3) || this.isFacing(4))) {
                                this.attackPhase = -1;
                                this.cooldown = 25;
                                this.casting = false;
                            }
                            break;
                        }
                    }
                }
                this.update();
            }
            else if (this.aiState == 3) {
                if (this.cooldown <= 0) {
                    this.aiState = 1;
                    this.cooldown = 4;
                }
                --this.cooldown;
            }
        }
    }
    
    /**
     * Keeps the current facing and passes (sequenceCount - 1) / 4 as the sequence; with 12
     * sequences that is 11 / 4 = 2.
     */
    public final void changeDirection(final int delay) {
        final int lastSequence = Animation.sequenceCount(this.game.painter.getAnimation(this.mapId, this.sheet)) - 1;
        this.setDirection(this.direction % 4, lastSequence / 4, delay);
    }
    
    /**
     * Moves the monster up to steps times by 4 pixels in dir (0 lowers posY, 1 raises it, 2 lowers
     * posX, 3 raises it), stopping at the first move tryMove rejects, then pauses it in aiState 3.
     * Types 10 and above are not moved.
     */
    public final void moveSteps(int dir, int steps) {
        if (this.info.type >= 10) {
            return;
        }
        // more than 10 steps means being pushed away from the player
        if (steps > 10) {
            // Flipping the low bit of the direction toward the player swaps 0 with 1 and 2 with 3,
            // giving the opposite direction. steps 13 thus pushes 3 moves, 12 pixels, away.
            dir = this.directionTo(this.game.player.posX, this.game.player.posY, true);
            if (dir % 2 == 0) {
                ++dir;
            }
            else {
                --dir;
            }
            steps -= 10;
        }
        // Negative types stop here without moving or pausing.
        if (this.info.type < 0) {
            return;
        }
        for (int i = 0; i < steps && this.game.tryMove(this, dir) == 0; ++i) {
            switch (dir) {
                case 0: {
                    this.posY -= 4;
                    break;
                }
                case 1: {
                    this.posY += 4;
                    break;
                }
                case 2: {
                    this.posX -= 4;
                    break;
                }
                case 3: {
                    this.posX += 4;
                    break;
                }
            }
        }
        this.normalizeDirection();
        if (this.info.type < 10) {
            this.aiState = 3;
        }
    }
    
    /**
     * Returns true when the center of the current collision frame lies in a cross around the
     * player or within 30 pixels of the point 8 above the player. The cross has a horizontal band
     * that reaches reach plus 8 to each side and is 16 tall, and a vertical band that is 16 wide.
     * Otherwise the monster steps toward the player's y plus dy and the method returns false.
     */
    private boolean chasePlayer(final int reach, final int dx, final int dy) {
        final Rect collisionRect = Animation.getCollisionRect(this.game.painter.getAnimation(this.mapId, this.sheet), this.direction, this.frame);
        boolean hit = false;
        int left = this.posX;
        int top = this.posY;
        if (collisionRect != null) {
            left += collisionRect.x + collisionRect.width / 2;
            top += collisionRect.y + collisionRect.height / 2;
        }
        if (DrawUtil.isInRect(this.game.player.posX - reach - 8, this.game.player.posY - 16, (reach << 1) + 16, 16, left, top) || DrawUtil.isInRect(this.game.player.posX - 8, this.game.player.posY - reach - 16, 16, (reach << 1) + 16, left, top) || DrawUtil.isInCircle(left, top, this.game.player.posX, this.game.player.posY - 8, 30)) {
            hit = true;
        }
        if (hit) {
            return true;
        }
        if (!this.info.stuck) {
            // Re-aims only when sequence 0 finishes. If that way is blocked, a non-grounded
            // monster tries directionTo with false as its last argument.
            if (this.isOnLastFrame(0)) {
                this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY + dy, true), 1, -1);
                if (this.game.tryMove(this, this.direction % 4) != 0 && !this.info.grounded) {
                    this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY + dy, false), 1, -1);
                }
            }
            // Once lined up within 4 pixels on an axis, it switches to the primary direction if it
            // faces the alternate one and the primary way is open.
            if (Math.abs(this.posX - this.game.player.posX) <= 4 || Math.abs(this.posY - this.game.player.posY - dy) <= 4) {
                if (this.direction % 4 == this.directionTo(this.game.player.posX, this.game.player.posY + dy, false) && this.game.tryMove(this, this.directionTo(this.game.player.posX, this.game.player.posY + dy, true)) == 0) {
                    this.setDirection(this.directionTo(this.game.player.posX, this.game.player.posY + dy, true), 1, -1);
                }
            }
            // Grounded monsters pass false as the second argument of stepForward.
            this.stepForward(this.moveSpeed, !this.info.grounded);
            return false;
        }
        return false;
    }
    
    /**
     * Circle test between the center of the current collision frame (plain posX and posY when
     * there is none) and the point 8 above the player.
     */
    private boolean isPlayerInRange(final int radius) {
        final Rect collisionRect = Animation.getCollisionRect(this.game.painter.getAnimation(this.mapId, this.sheet), this.direction, this.frame);
        int left = this.posX;
        int top = this.posY;
        if (collisionRect != null) {
            left += collisionRect.x + collisionRect.width / 2;
            top += collisionRect.y + collisionRect.height / 2;
        }
        boolean inRange = false;
        if (DrawUtil.isInCircle(left, top, this.game.player.posX, this.game.player.posY - 8, radius)) {
            inRange = true;
        }
        return inRange;
    }
}
