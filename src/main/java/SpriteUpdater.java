/*
 * Creates and advances skill-effect sprites. spawnSprites turns a cast Unit into one or more
 * copies laid out around their owner according to the skill's type. updateSprites, called
 * repeatedly over both effect lists, then delays, moves, expires and removes those copies, and
 * applies their hits to monsters or to the player. Both methods read skill data from SkillTable
 * and use applyLevelStats to scale damage, area and cost by level. They share state through the
 * game screen's lists and player and through the instance fields anchorX, anchorY and bounceCount.
 * A sprite's slot decides its targets: 1 hits monsters and -1 hits the player, while the static
 * stat-gain counters are separate accumulators.
 */
import java.util.Vector;

public final class SpriteUpdater {
    /**
     * Game screen whose player, monster list, effect lists, scroll position and choice value both
     * main methods read and change.
     */
    private GameScreen game;
    /**
     * Accumulated stat increases; being static they are shared by every instance, and this class
     * only writes them through resetStatGains and addStatGain.
     */
    public static int gainedMaxHp;
    public static int gainedMaxMp;
    public static int gainedAttack;
    public static int gainedDefense;
    public static int gainedMagicAttack;
    public static int gainedMagicDefense;
    public static int gainedLuck;
    /**
     * Counts type-17 sprites that have fallen past their limit; when it reaches 7, the number of
     * sprites one type-17 cast lays out, it is reset and the player's paused5 flag is cleared.
     */
    private int bounceCount = 0;
    /**
     * Centre for orbiting type-22 and type-23 sprites, captured when they are spawned; one field
     * pair serves every such sprite, so a newer cast moves the centre of older ones still
     * orbiting.
     */
    private int anchorX;
    private int anchorY;

    public SpriteUpdater(GameScreen s) {
        this.game = s;
    }

    /**
     * Sets all seven counters back to zero, ready for a fresh round of addStatGain calls.
     */
    public static void resetStatGains() {
        gainedMaxHp = 0;
        gainedMaxMp = 0;
        gainedAttack = 0;
        gainedDefense = 0;
        gainedMagicAttack = 0;
        gainedMagicDefense = 0;
        gainedLuck = 0;
    }

    /**
     * Adds amount to the counter picked by stat, 0 for max HP through 6 for luck in field order;
     * any other stat value is ignored, and a negative amount subtracts.
     */
    public static void addStatGain(int stat, int amount) {
        switch (stat) {
            case 0:
                gainedMaxHp += amount;
                break;
            case 1:
                gainedMaxMp += amount;
                break;
            case 2:
                gainedAttack += amount;
                break;
            case 3:
                gainedDefense += amount;
                break;
            case 4:
                gainedMagicAttack += amount;
                break;
            case 5:
                gainedMagicDefense += amount;
                break;
            case 6:
                gainedLuck += amount;
                break;
            default:
                break;
        }
    }

    /**
     * Scales a unit's damage, area and cost from its skill's base values by level; level 1 gives
     * damage of twice hurt and the base area and cost. Integer division truncates before
     * multiplying, e.g. hurt 20, area 12 and cost 10 at level 3 give damage 20 + 20×120/100 = 44,
     * area 12 + 2×2 = 16 and cost 10 + 5×2 = 20.
     */
    public static void applyLevelStats(Unit s) {
        LevelData data = SkillTable.getSkill(s.typeId);
        // The body assigns the same value on every pass, so only the last result counts; at level
        // 0 or below it does not run and damage keeps its previous value, while area and cost
        // still use level - 1.
        for (int i = 0; i < s.level; ++i) {
            s.damage = data.hurt + (data.hurt * (100 + (s.level - 1) * 10)) / 100;
        }
        s.area = data.area + data.area / 5 * (s.level - 1);
        s.cost = data.cost + data.cost / 2 * (s.level - 1);
    }

    /**
     * Expands a cast into effect sprites: one new Unit is made for each position the layout switch
     * produces, copied from unit's map, type, slot and level, given that position as both its
     * place and its origin, configured by skill type and appended to one of the two effect lists.
     * unit itself is only scaled and used as the template and is never added to a list here.
     */
    public final void spawnSprites(Unit unit, Walker walker) {
        // Set first because anchor below is read back from unit.owner, and every spawned copy
        // inherits it.
        unit.owner = walker;
        LevelData data = SkillTable.getSkill(unit.typeId);
        // Types 0, 1 and 2 produce no sprites and end the walker's cast at once; type 16 returns
        // with nothing spawned and casting left as it was.
        if (data.type == 0 || data.type == 1 || data.type == 2) {
            walker.casting = false;
            return;
        } else if (data.type == 16) {
            return;
        } else {
            // Scaled before tempRepeat is read, so type 19 searches with the level-adjusted area
            // as its radius.
            applyLevelStats(unit);
            int kind = data.type;
            int tempRepeat = unit.area;
            Entity anchor = unit.owner;
            // Each element is an int[2] of {x, y}; the number of elements decides how many sprites
            // are spawned, and their order gives each sprite the index i used in the setup switch.
            Vector positions = new Vector();
            switch (kind) {
                case 3:
                    // Four copies on the owner's position; updateSprites sends each one diagonally
                    // according to its index.
                    for (int i = 0; i < 4; ++i) {
                        positions.addElement(new int[]{anchor.posX, anchor.posY});
                    }
                    break;
                case 4:
                    positions.addElement(new int[]{anchor.posX, anchor.posY - 1});
                    break;
                case 5:
                    // Four points around the owner, 20 above, 10 below, 20 left and 20 right for
                    // indexes 0 to 3, the same directions each then moves in updateSprites.
                    for (int i = 0; i < 4; ++i) {
                        int[] pos = new int[]{anchor.posX, anchor.posY};
                        switch (i) {
                            case 0: {
                                pos[1] = pos[1] - 20;
                                break;
                            }
                            case 1: {
                                pos[1] = pos[1] + 10;
                                break;
                            }
                            case 2: {
                                pos[0] = pos[0] - 20;
                                break;
                            }
                            default: {
                                pos[0] = pos[0] + 20;
                            }
                        }
                        positions.addElement(pos);
                    }
                    break;
                case 6:
                case 7:
                    // Three sprites 20 below the owner; for type 6 updateSprites fans them out by
                    // index, and for type 7 their starts are staggered by 20 passes each.
                    for (int i = 0; i < 3; ++i) {
                        positions.addElement(new int[]{anchor.posX, anchor.posY + 20});
                    }
                    break;
                case 8:
                    // A single sprite 150 above the owner.
                    positions.addElement(new int[]{anchor.posX, anchor.posY - 150});
                    break;
                case 9:
                    // A 5×5 grid with columns from owner x - 100 to x + 100 in steps of 50 and
                    // rows 30 to 150 below the owner; element i lies in row i / 5, which later
                    // sets its start delay.
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            positions.addElement(new int[]{anchor.posX - 100 + j * 50, anchor.posY + 30 * (i + 1)});
                        }
                    }
                    break;
                case 10:
                    for (int i = 0; i < 4; ++i) {
                        // i % 2 * 168 alternates the x offset between -84 and +84, so indexes 0
                        // and 2 sit on the left and 1 and 3 on the right, all 23 above the owner.
                        positions.addElement(new int[]{anchor.posX - 84 + i % 2 * 168, anchor.posY - 23});
                    }
                    break;
                case 11:
                    for (int i = 0; i < 2; ++i) {
                        // Two sprites on the owner's position; each later takes its index as its
                        // direction.
                        positions.addElement(new int[]{anchor.posX, anchor.posY});
                    }
                    break;
                case 12:
                    positions.addElement(new int[]{anchor.posX, anchor.posY - 55});
                    break;
                case 13:
                    for (int i = 0; i < 5; ++i) {
                        // Five sprites placed on the player rather than on the owner, one above
                        // the player's y.
                        positions.addElement(new int[]{this.game.player.posX, this.game.player.posY - 1});
                    }
                    break;
                case 14: {
                    // Offset by the owner's facing modulo 4: 0 puts the sprite 30 above, 1 one
                    // below, 2 15 left and 15 up, 3 15 right and 15 up, the same side it then
                    // travels toward.
                    Walker w = (Walker)anchor;
                    int dir = anchor.direction;
                    int thisX = anchor.posX;
                    int thisY = anchor.posY;
                    int[] pos = new int[2];
                    switch (dir % 4) {
                        case 0: {
                            pos[0] = thisX;
                            pos[1] = thisY - 30;
                            break;
                        }
                        case 1: {
                            pos[0] = thisX;
                            pos[1] = thisY + 1;
                            break;
                        }
                        case 2: {
                            pos[0] = thisX - 15;
                            pos[1] = thisY - 15;
                            break;
                        }
                        case 3: {
                            pos[0] = thisX + 15;
                            pos[1] = thisY - 15;
                            break;
                        }
                    }
                    positions.addElement(pos);
                    break;
                }
                case 15:
                    // Three rings, i = 1 to 3, of eight points each, 24 sprites in all; j goes
                    // round from straight above through right, below and left, and each ring adds
                    // i × 35 along that direction, e.g. ring 1 with j = 0 sits 42 + 35 = 77 above
                    // the owner.
                    for (int i = 1; i < 4; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            int[] pos = new int[]{anchor.posX, anchor.posY};
                            switch (j) {
                                case 0: {
                                    pos[1] = pos[1] - (42 + i * 35);
                                    break;
                                }
                                case 1: {
                                    pos[0] = pos[0] + 16;
                                    pos[1] = pos[1] - 36;
                                    pos[0] = pos[0] + i * 35;
                                    pos[1] = pos[1] - i * 35;
                                    break;
                                }
                                case 2: {
                                    pos[0] = pos[0] + 20;
                                    pos[1] = pos[1] - 20;
                                    pos[0] = pos[0] + i * 35;
                                    break;
                                }
                                case 3: {
                                    pos[0] = pos[0] + 12;
                                    pos[1] = pos[1] - 8;
                                    pos[0] = pos[0] + i * 35;
                                    pos[1] = pos[1] + i * 35;
                                    break;
                                }
                                case 4: {
                                    pos[1] = pos[1] + i * 35;
                                    break;
                                }
                                case 5: {
                                    pos[0] = pos[0] - 12;
                                    pos[1] = pos[1] - 8;
                                    pos[0] = pos[0] - i * 35;
                                    pos[1] = pos[1] + i * 35;
                                    break;
                                }
                                case 6: {
                                    pos[0] = pos[0] - 20;
                                    pos[1] = pos[1] - 20;
                                    pos[0] = pos[0] - i * 35;
                                    break;
                                }
                                case 7: {
                                    pos[0] = pos[0] - 16;
                                    pos[1] = pos[1] - 36;
                                    pos[0] = pos[0] - i * 35;
                                    pos[1] = pos[1] - i * 35;
                                    break;
                                }
                            }
                            positions.addElement(pos);
                        }
                    }
                    break;
                case 16:
                    // Four points in an uneven cross around the owner: 100 above, 80 below, 80
                    // left and 65 up, and 100 right and 105 up.
                    for (int i = 0; i < 4; ++i) {
                        int[] pos = new int[]{anchor.posX, anchor.posY};
                        switch (i % 4) {
                            case 0: {
                                pos[1] = pos[1] - 100;
                                break;
                            }
                            case 1: {
                                pos[1] = pos[1] + 80;
                                break;
                            }
                            case 2: {
                                pos[0] = pos[0] - 80;
                                pos[1] = pos[1] - 65;
                                break;
                            }
                            default: {
                                pos[0] = pos[0] + 100;
                                pos[1] = pos[1] - 105;
                            }
                        }
                        positions.addElement(pos);
                    }
                    break;
                case 17: {
                    // Centre of the visible game area in world coordinates, from the scroll offset
                    // plus half the area's size.
                    int vx = this.game.scrollX + GameScreen.canvas.gameAreaWidth / 2;
                    int vy = this.game.scrollY + GameScreen.canvas.gameAreaHeight / 2;
                    // Seven points: the centre, one 100 to each side of it, and two 50 to either
                    // side at 85 above and at 85 below.
                    int[][] pos = new int[7][2];
                    pos[3] = new int[]{vx - 50, vy - 85};
                    pos[5] = new int[]{vx + 50, vy - 85};
                    pos[6] = new int[]{vx + 100, vy};
                    pos[0] = new int[]{vx, vy};
                    pos[4] = new int[]{vx - 100, vy};
                    pos[1] = new int[]{vx - 50, vy + 85};
                    pos[2] = new int[]{vx + 50, vy + 85};
                    for (int i = 0; i < pos.length; ++i) {
                        // Raising every point by half the area height puts the centre point
                        // exactly at y = scrollY, from where updateSprites lets each sprite fall
                        // half the area height.
                        pos[i][1] = pos[i][1] - GameScreen.canvas.gameAreaHeight / 2;
                        positions.addElement(pos[i]);
                    }
                    break;
                }
                case 18:
                    // Four points around the owner, 30 above, one below, then 15 left and 15 right
                    // both 15 up; each sprite later takes its index as its direction.
                    for (int i = 0; i < 4; ++i) {
                        int[] pos = new int[2];
                        switch (i) {
                            case 0: {
                                pos[0] = anchor.posX;
                                pos[1] = anchor.posY - 30;
                                break;
                            }
                            case 1: {
                                pos[0] = anchor.posX;
                                pos[1] = anchor.posY + 1;
                                break;
                            }
                            case 2: {
                                pos[0] = anchor.posX - 15;
                                pos[1] = anchor.posY - 15;
                                break;
                            }
                            default: {
                                pos[0] = anchor.posX + 15;
                                pos[1] = anchor.posY - 15;
                            }
                        }
                        positions.addElement(pos);
                    }
                    break;
                case 19:
                    // With sheet 1 the owner aims at every monster inside the level-scaled area
                    // around itself and puts one sprite just below each, so no monster in range
                    // means no sprite; any other sheet targets the player instead.
                    if (anchor.sheet == 1) {
                        for (int i = 0; i < this.game.monsterList.size(); ++i) {
                            Entity target = (Entity) this.game.monsterList.elementAt(i);
                            if (!DrawUtil.isInCircle(anchor.posX, anchor.posY, target.posX, target.posY, tempRepeat)) continue;
                            positions.addElement(new int[]{target.posX, target.posY + 1});
                        }
                        break;
                    }
                    positions.addElement(new int[]{this.game.player.posX, this.game.player.posY + 1});
                    break;
                case 20: {
                    Walker w = (Walker)anchor;
                    // Same offsets as type 14 with 0 and 1 swapped and 2 and 3 swapped: 0 keeps
                    // the owner's spot, 1 goes 30 above, 2 15 right, 3 15 left, each also 15 up
                    // for 2 and 3.
                    int dir = anchor.direction;
                    int thisX = anchor.posX;
                    int thisY = anchor.posY;
                    int[] pos = new int[2];
                    switch (dir % 4) {
                        case 0: {
                            pos[0] = thisX;
                            pos[1] = thisY;
                            break;
                        }
                        case 1: {
                            pos[0] = thisX;
                            pos[1] = thisY - 30;
                            break;
                        }
                        case 2: {
                            pos[0] = thisX + 15;
                            pos[1] = thisY - 15;
                            break;
                        }
                        case 3: {
                            pos[0] = thisX - 15;
                            pos[1] = thisY - 15;
                            break;
                        }
                    }
                    positions.addElement(pos);
                    break;
                }
                case 21: {
                    // A single sprite 20 below the owner.
                    positions.addElement(new int[]{anchor.posX, anchor.posY + 20});
                    break;
                }
                case 22: {
                    // Records the orbit centre; the four points 85 out serve only as spawn place
                    // and origin, because from its first update updateSprites puts each sprite on
                    // a radius-60 circle around anchorX, anchorY.
                    this.anchorX = anchor.posX;
                    this.anchorY = anchor.posY;
                    positions.addElement(new int[]{anchor.posX - 85, anchor.posY});
                    positions.addElement(new int[]{anchor.posX + 85, anchor.posY});
                    positions.addElement(new int[]{anchor.posX, anchor.posY - 85});
                    positions.addElement(new int[]{anchor.posX, anchor.posY + 85});
                    break;
                }
                case 23: {
                    // Same layout as type 22, and it also overwrites the shared orbit centre.
                    this.anchorX = anchor.posX;
                    this.anchorY = anchor.posY;
                    positions.addElement(new int[]{anchor.posX - 85, anchor.posY});
                    positions.addElement(new int[]{anchor.posX + 85, anchor.posY});
                    positions.addElement(new int[]{anchor.posX, anchor.posY - 85});
                    positions.addElement(new int[]{anchor.posX, anchor.posY + 85});
                    break;
                }
            }
            // No positions, as with type 19 finding no monster or a type outside 3 to 23, leave
            // count 0 and spawn nothing.
            int count = positions.size();
            Unit[] srcSprites = new Unit[count];
            for (int i = 0; i < count; ++i) {
                // Each copy is a separate Unit, so the per-sprite counters updateSprites keeps on
                // it, gold for player hits and items for monster hits, belong to that sprite
                // alone.
                srcSprites[i] = new Unit(unit.game, unit.mapId, unit.typeId, unit.slot);
                srcSprites[i].level = unit.level;
                srcSprites[i].owner = unit.owner;
                applyLevelStats(srcSprites[i]);
                int[] pos = (int[]) positions.elementAt(i);
                srcSprites[i].posX = pos[0];
                srcSprites[i].posY = pos[1];
                srcSprites[i].originX = pos[0];
                srcSprites[i].originY = pos[1];
                // startDelay counts passes a sprite waits before starting and lifetime counts
                // active passes before it expires; setting solid true skips the start-delay gate
                // in updateSprites.
                switch (data.type) {
                    case 3: {
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].solid = true;
                        srcSprites[i].index = i;
                        break;
                    }
                    case 4: {
                        srcSprites[i].setDirection(0, 0, -1);
                        // Lives for the skill's unscaled area in passes and marks the player's
                        // skills ready; updateSprites clears skillsReady when this lifetime runs
                        // out.
                        srcSprites[i].lifetime = data.area;
                        srcSprites[i].solid = true;
                        this.game.player.skillsReady = true;
                        break;
                    }
                    case 5: {
                        srcSprites[i].startDelay = 5;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].solid = false;
                        srcSprites[i].index = i;
                        break;
                    }
                    case 6: {
                        srcSprites[i].startDelay = 5;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].index = i;
                        break;
                    }
                    case 7: {
                        // Starts are staggered at 0, 20 and 40 passes; with moveStep -1 and
                        // lifetime 200 this class does not move the sprite until updateSprites
                        // aims it at the player at lifetime 190.
                        srcSprites[i].startDelay = i * 20;
                        srcSprites[i].solid = false;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].lifetime = 200;
                        srcSprites[i].moveStep = -1;
                        break;
                    }
                    case 8: {
                        // Starts solid, so the delay gate is skipped; it is aimed at the player
                        // once its lifetime has fallen to 175.
                        srcSprites[i].startDelay = 5;
                        srcSprites[i].solid = true;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].lifetime = 200;
                        srcSprites[i].moveStep = -1;
                        break;
                    }
                    case 9: {
                        srcSprites[i].solid = false;
                        // Row-by-row start: i / 5 * 15 gives 0 for the first five sprites, 15 for
                        // the next five and 60 for the last row.
                        srcSprites[i].startDelay = i / 5 * 15;
                        srcSprites[i].state = 2;
                        srcSprites[i].setDirection(0, 0, 1);
                        break;
                    }
                    case 10: {
                        srcSprites[i].setDirection(0, 0, 1);
                        srcSprites[i].scheduleDirection(1, 0, 10);
                        // i << 3 staggers the four starts 8 passes apart: 0, 8, 16 and 24.
                        srcSprites[i].startDelay = i << 3;
                        srcSprites[i].lifetime = 200;
                        break;
                    }
                    case 11: {
                        srcSprites[i].startDelay = 18;
                        srcSprites[i].solid = false;
                        srcSprites[i].setDirection(i, 0, 1);
                        break;
                    }
                    case 12: {
                        srcSprites[i].scheduleDirection(0, 0, -1);
                        // Only one sprite is laid out, so the delay is 10; it is aimed at the
                        // player at lifetime 199.
                        srcSprites[i].startDelay = 10 + i * 20;
                        srcSprites[i].lifetime = 200;
                        break;
                    }
                    case 13: {
                        srcSprites[i].setDirection(1, 0, 1);
                        srcSprites[i].scheduleDirection(0, 0, 1);
                        // Delays of 0 to 40 in steps of 10; each sprite snaps to the player's
                        // position on its first active pass, when lifetime is 199.
                        srcSprites[i].startDelay = i * 10;
                        srcSprites[i].lifetime = 200;
                        break;
                    }
                    case 14: {
                        srcSprites[i].state = 2;
                        srcSprites[i].solid = false;
                        srcSprites[i].startDelay = 7;
                        // Uses the walker's facing, the same modulo-4 value that chose the spawn
                        // offset, so updateSprites moves it out on that side.
                        srcSprites[i].setDirection(walker.direction % 4, 0, -1);
                        break;
                    }
                    case 15: {
                        srcSprites[i].solid = false;
                        // i / 8 * 14 delays each ring of eight: 0 for the innermost, 14 and 28 for
                        // the outer two.
                        srcSprites[i].startDelay = i / 8 * 14;
                        srcSprites[i].setDirection(0, 0, 1);
                        break;
                    }
                    case 16: {
                        srcSprites[i].index = i % 4;
                        srcSprites[i].solid = false;
                        srcSprites[i].startDelay = i * 3;
                        // Index and direction cycle 0 to 3 with the sprite's place in the cross.
                        srcSprites[i].setDirection(i % 4, 0, -1);
                        break;
                    }
                    case 17: {
                        srcSprites[i].state = 2;
                        srcSprites[i].solid = false;
                        // Drops start 5 passes apart, 0 to 30 over the seven sprites.
                        srcSprites[i].startDelay = i * 5;
                        srcSprites[i].setDirection(0, 0, -1);
                        break;
                    }
                    case 18: {
                        srcSprites[i].solid = true;
                        srcSprites[i].startDelay = 0;
                        srcSprites[i].setDirection(i, 0, -1);
                        break;
                    }
                    case 19: {
                        srcSprites[i].solid = false;
                        srcSprites[i].startDelay = 10;
                        srcSprites[i].state = 2;
                        srcSprites[i].setDirection(0, 0, 1);
                        break;
                    }
                    case 20: {
                        srcSprites[i].state = 2;
                        srcSprites[i].moveStep = 12;
                        srcSprites[i].solid = true;
                        srcSprites[i].startDelay = 0;
                        srcSprites[i].setDirection(walker.direction % 4, 0, -1);
                        break;
                    }
                    case 21: {
                        srcSprites[i].state = 2;
                        // A single sprite, so the delay is 0; lifetime 80 matches the lifetime <=
                        // 80 test that governs its homing in updateSprites.
                        srcSprites[i].startDelay = i * 50;
                        srcSprites[i].solid = false;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].lifetime = 80;
                        srcSprites[i].moveStep = -1;
                        break;
                    }
                    case 22: {
                        // The angles place the four sprites a quarter turn apart on the orbit;
                        // column holds the angle in degrees that updateSprites advances.
                        srcSprites[i].startDelay = 100;
                        srcSprites[i].solid = true;
                        srcSprites[i].setDirection(0, 0, -1);
                        srcSprites[i].lifetime = 120;
                        srcSprites[i].moveStep = -1;
                        int[] angles = new int[]{0, 90, 180, 270};
                        srcSprites[i].column = angles[i];
                        break;
                    }
                    case 23: {
                        srcSprites[i].startDelay = 100;
                        srcSprites[i].solid = true;
                        srcSprites[i].setDirection(0, 0, -1);
                        // Lives far longer than type 22; height 0 means the first last frame
                        // updateSprites sees ends the sprite.
                        srcSprites[i].lifetime = 1000;
                        srcSprites[i].moveStep = -1;
                        srcSprites[i].height = 0;
                        int[] angles = new int[]{0, 90, 180, 270};
                        srcSprites[i].column = angles[i];
                        break;
                    }
                }
                // Sortable skills go to sortedSkillEffects and the rest to skillEffects;
                // updateSprites walks both.
                if (data.sortable) {
                    this.game.sortedSkillEffects.addElement(srcSprites[i]);
                    continue;
                }
                this.game.skillEffects.addElement(srcSprites[i]);
            }
        }
    }

    /**
     * Advances every effect sprite by one step over a merged view of both effect lists. Each
     * sprite passes the start-delay gate, then its own update and end-of-animation check, then
     * lifetime and per-type movement, and on frames whose frameTimer is 2 a hit test. An inactive
     * sprite is removed from the merged view and from its source list without advancing the index,
     * so the next sprite slides into the same slot.
     */
    public final void updateSprites() {
        // While player.isFacing(16) is true nothing advances, so delays, lifetimes and positions
        // stay frozen.
        if (this.game.player.isFacing(16)) {
            return;
        }
        // The removal at the end maps an index below skillEffects.size() to skillEffects and the
        // rest to sortedSkillEffects, so it relies on this merged view listing skillEffects first
        // and in order.
        Vector allSprites = GameScreen.mergeLists(this.game.skillEffects, this.game.sortedSkillEffects);
        int currentIndex = 0;
        // Compared with the live size because removals shrink allSprites while the index stays
        // put.
        while (currentIndex != allSprites.size()) {
            Unit query = (Unit) allSprites.elementAt(currentIndex);
            LevelData skill = SkillTable.getSkill(query.typeId);
            // not started yet: count down the delay, then start once the owner is ready
            if (!query.solid && query.active) {
                // A sprite becomes solid only once its delay reached 0 on an earlier pass and its
                // owner is on the last frame of animation 2 or the sprite was released, so a delay
                // of 5 takes at least six passes; waiting sprites skip update and the hit test.
                if (query.startDelay == 0 && (query.owner.isOnLastFrame(2) || query.released)) {
                    query.solid = true;
                }
                if (query.startDelay > 0) {
                    query.startDelay--;
                }
                ++currentIndex;
                continue;
            }
            // Done before the end-of-animation test, which reads repeats and nextDirection.
            query.update();
            // With no repeats left and no queued direction the sprite is finished: it is
            // deactivated and ends its owner's cast, and for slot -1 the owner stops holding its
            // last frame; being inactive it skips the block below and is removed this same pass.
            if (query.repeats == 0 && query.nextDirection == -1) {
                query.active = false;
                query.owner.casting = false;
                if (query.slot == -1) {
                    query.owner.holdLastFrame = false;
                }
            }
            if (query.active) {
                // A negative lifetime matches neither branch, so such a sprite never expires this
                // way.
                if (query.lifetime > 0) {
                    query.lifetime--;
                }
                else if (query.lifetime == 0) {
                    // Ending the type-4 sprite also ends the skillsReady state its spawn set.
                    if (skill.type == 4) {
                        this.game.player.skillsReady = false;
                    }
                    // The sprite still moves and hit-tests for the rest of this pass and is
                    // removed on the next pass, when it fails the active test.
                    query.active = false;
                }
                // Counted now, before the switch, because every path below ends the pass with
                // break or continue and the sprite stays listed until a later pass finds it
                // inactive.
                ++currentIndex;
                switch (SkillTable.getSkill(query.typeId).type) {
                    case 3: {
                        // Each of the four moves 4 along both axes, index 0 up-left, 1 up-right, 2
                        // down-left, 3 down-right, until it leaves radius 200 around its origin.
                        if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY, 200)) {
                            switch (query.index) {
                                case 0: {
                                    query.posY -= 4;
                                    query.posX -= 4;
                                    break;
                                }
                                case 1: {
                                    query.posX += 4;
                                    query.posY -= 4;
                                    break;
                                }
                                case 2: {
                                    query.posX -= 4;
                                    query.posY += 4;
                                    break;
                                }
                                case 3: {
                                    query.posX += 4;
                                    query.posY += 4;
                                    break;
                                }
                            }
                            break;
                        }
                        query.active = false;
                        break;
                    }
                    case 4: {
                        // Stays attached to the player, one above the player's y, for its whole
                        // lifetime.
                        query.posX = this.game.player.posX;
                        query.posY = this.game.player.posY - 1;
                        break;
                    }
                    case 5: {
                        // Moves 4 a pass in its index's direction, 0 up, 1 down, 2 left, 3 right,
                        // and once outside radius 30 of its origin it bursts into a new skill-15
                        // cast.
                        if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY, 30)) {
                            switch (query.index) {
                                case 0: {
                                    query.posY -= 4;
                                    break;
                                }
                                case 1: {
                                    query.posY += 4;
                                    break;
                                }
                                case 2: {
                                    query.posX -= 4;
                                    break;
                                }
                                case 3: {
                                    query.posX += 4;
                                    break;
                                }
                            }
                            break;
                        }
                        LevelData skill2 = SkillTable.getSkill(15);
                        // The burst goes through spawnSprites with a new slot-1 Unit, so its
                        // sprites hit monsters, owned by a new Walker given this sprite's
                        // coordinates; its sprites are added to the effect lists while this loop
                        // is running.
                        this.spawnSprites(new Unit(this.game, skill2.aniId, skill2.index, 1), new Walker(this.game, (byte)(-1), -1, query.posX, query.posY, -1, 1));
                        query.active = false;
                        break;
                    }
                    case 6: {
                        // Falls 5 a pass, drifting 2 right for index 0, straight for 1 and 2 left
                        // for 2, while inside the level-scaled area around a point 15 above its
                        // origin.
                        if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                            switch (query.index) {
                                case 0: {
                                    query.posY += 5;
                                    query.posX += 2;
                                    break;
                                }
                                case 1: {
                                    query.posY += 5;
                                    break;
                                }
                                case 2: {
                                    query.posY += 5;
                                    query.posX -= 2;
                                    break;
                                }
                            }
                            break;
                        }
                        query.active = false;
                        break;
                    }
                    case 7: {
                        // On its tenth active pass, when lifetime reaches 190, it aims at the
                        // player instead of moving.
                        if (query.lifetime == 190) {
                            int dX = this.game.player.posX - query.posX;
                            int dY = this.game.player.posY - query.posY;
                            int side = 0;
                            // side encodes the signs of dX and dY: 0 both positive, 1 dX negative,
                            // 2 both negative, 3 dY negative; it stays 0 when either distance is
                            // 0.
                            if (dX > 0 && dY > 0) {
                                side = 0;
                            }
                            else if (dX < 0 && dY > 0) {
                                side = 1;
                            }
                            else if (dX < 0 && dY < 0) {
                                side = 2;
                            }
                            else if (dX > 0 && dY < 0) {
                                side = 3;
                            }
                            if (dX < 0) {
                                dX = -dX;
                            }
                            if (dY < 0) {
                                dY = -dY;
                            }
                            query.index = side;
                            query.moveStep = 0;
                            if (dY != 0) {
                                // moveStep holds about six times the ratio dX / dY, narrowed to a
                                // byte, e.g. dX 60 and dY 30 give 60000 / 5000 = 12; dY * 1000 / 6
                                // is at least 166 for dY >= 1, so it never divides by zero.
                                query.moveStep = (byte)(dX * 1000 / (dY * 1000 / 6));
                            }
                            break;
                        }
                        if (query.lifetime < 190) {
                            if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                                // speed shrinks both steps: moveStep 12 gives speed 3, so y moves
                                // 12 / 3 = 4 and x 12 / 3 * 3 = 12 per pass, while moveStep 0
                                // gives speed 1 and a straight 12 along y; side picks each sign.
                                int speed = (query.moveStep + 6) / 6;
                                if (speed == 0) {
                                    ++speed;
                                }
                                switch (query.index) {
                                    case 0: {
                                        query.posY += 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 1: {
                                        query.posY += 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 2: {
                                        query.posY -= 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 3: {
                                        query.posY -= 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                }
                                break;
                            }
                            query.active = false;
                        }
                        break;
                    }
                    case 8: {
                        // Same aiming and homing as type 7, but the aim is taken at lifetime 175,
                        // twenty-five active passes after spawning.
                        if (query.lifetime == 175) {
                            int dX = this.game.player.posX - query.posX;
                            int dY = this.game.player.posY - query.posY;
                            int side = 0;
                            if (dX > 0 && dY > 0) {
                                side = 0;
                            }
                            else if (dX < 0 && dY > 0) {
                                side = 1;
                            }
                            else if (dX < 0 && dY < 0) {
                                side = 2;
                            }
                            else if (dX > 0 && dY < 0) {
                                side = 3;
                            }
                            if (dX < 0) {
                                dX = -dX;
                            }
                            if (dY < 0) {
                                dY = -dY;
                            }
                            query.index = side;
                            query.moveStep = 0;
                            if (dY != 0) {
                                query.moveStep = (byte)(dX * 1000 / (dY * 1000 / 6));
                            }
                            break;
                        }
                        if (query.lifetime < 175) {
                            if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                                int speed = (query.moveStep + 6) / 6;
                                if (speed == 0) {
                                    ++speed;
                                }
                                switch (query.index) {
                                    case 0: {
                                        query.posY += 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 1: {
                                        query.posY += 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 2: {
                                        query.posY -= 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 3: {
                                        query.posY -= 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                }
                                break;
                            }
                            query.active = false;
                        }
                        break;
                    }
                    case 10: {
                        // Aims on the first active pass, when lifetime 200 has just dropped to
                        // 199.
                        if (query.lifetime == 199) {
                            int dX = this.game.player.posX - query.posX;
                            int dY = this.game.player.posY - query.posY;
                            int side = 0;
                            if (dX > 0 && dY > 0) {
                                side = 0;
                            }
                            else if (dX < 0 && dY > 0) {
                                side = 1;
                            }
                            else if (dX < 0 && dY < 0) {
                                side = 2;
                            }
                            else if (dX > 0 && dY < 0) {
                                side = 3;
                            }
                            if (dX < 0) {
                                dX = -dX;
                            }
                            if (dY < 0) {
                                dY = -dY;
                            }
                            query.index = side;
                            query.moveStep = 0;
                            if (dY != 0) {
                                // The shift doubles the divisor, halving moveStep against type 7:
                                // dX 60 and dY 30 give 60000 / 10000 = 6.
                                query.moveStep = (byte)(dX * 1000 / (dY * 1000 / 6 << 1));
                            }
                            break;
                        }
                        if (query.lifetime < 199) {
                            if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                                // The shift doubles speed, so moveStep 6 gives speed 4 and moves y
                                // 12 / 4 = 3 and x 6 / 4 * 3 = 3 per pass; the zero guard catches
                                // moveStep from -6 to -1, where the quotient is 0.
                                int speed = (query.moveStep + 6) / 6 << 1;
                                if (speed == 0) {
                                    ++speed;
                                }
                                switch (query.index) {
                                    case 0: {
                                        query.posY += 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 1: {
                                        query.posY += 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 2: {
                                        query.posY -= 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 3: {
                                        query.posY -= 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                }
                                break;
                            }
                            query.active = false;
                        }
                        break;
                    }
                    case 12: {
                        if (query.lifetime == 199) {
                            int dX = this.game.player.posX - query.posX;
                            int dY = this.game.player.posY - query.posY;
                            int side = 0;
                            if (dX > 0 && dY > 0) {
                                side = 0;
                            }
                            else if (dX < 0 && dY > 0) {
                                side = 1;
                            }
                            else if (dX < 0 && dY < 0) {
                                side = 2;
                            }
                            else if (dX > 0 && dY < 0) {
                                side = 3;
                            }
                            if (dX < 0) {
                                dX = -dX;
                            }
                            if (dY < 0) {
                                dY = -dY;
                            }
                            query.index = side;
                            query.moveStep = 0;
                            if (dY != 0) {
                                // Divides by 8 instead of 6: dX 60 and dY 30 give 60000 / 3750 =
                                // 16.
                                query.moveStep = (byte)(dX * 1000 / (dY * 1000 / 8));
                            }
                            break;
                        }
                        if (query.lifetime < 199) {
                            if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                                // With moveStep 16, speed is 22 / 8 = 2, so y moves 6 and x 16 / 2
                                // * 3 = 24 per pass; moveStep 0 gives 0, which the guard raises to
                                // 1.
                                int speed = (query.moveStep + 6) / 8;
                                if (speed == 0) {
                                    ++speed;
                                }
                                switch (query.index) {
                                    case 0: {
                                        query.posY += 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 1: {
                                        query.posY += 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 2: {
                                        query.posY -= 12 / speed;
                                        query.posX -= query.moveStep / speed * 3;
                                        break;
                                    }
                                    case 3: {
                                        query.posY -= 12 / speed;
                                        query.posX += query.moveStep / speed * 3;
                                        break;
                                    }
                                }
                                break;
                            }
                            query.active = false;
                            break;
                        }
                        // A lifetime above 199 at this point ends the sprite as well.
                        query.active = false;
                        break;
                    }
                    case 13: {
                        if (query.lifetime == 199) {
                            // Snaps onto the player once, on the first active pass; after that
                            // this class leaves its position alone.
                            query.posX = this.game.player.posX;
                            query.posY = this.game.player.posY;
                        }
                        break;
                    }
                    case 14:
                    case 18:
                    case 20: {
                        // Travels 6 a pass by direction modulo 4, 0 up, 1 down, 2 left, 3 right,
                        // until it leaves the level-scaled area around a point 15 above its
                        // origin; leaving ends both the sprite and the owner's cast.
                        if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                            switch (query.direction % 4) {
                                case 0: {
                                    query.posY -= 6;
                                    break;
                                }
                                case 1: {
                                    query.posY += 6;
                                    break;
                                }
                                case 2: {
                                    query.posX -= 6;
                                    break;
                                }
                                case 3: {
                                    query.posX += 6;
                                    break;
                                }
                            }
                            break;
                        }
                        query.owner.casting = false;
                        query.active = false;
                        break;
                    }
                    case 15: {
                        // Sets the screen's choice to 2 while the sprite is on the last frame of
                        // animation 3, and to -1 on the last frame of animation 1.
                        if (query.isOnLastFrame(3)) {
                            this.game.choice = 2;
                            break;
                        }
                        if (query.isOnLastFrame(1)) {
                            this.game.choice = -1;
                        }
                        break;
                    }
                    case 16: {
                        // Moves 10 a pass by index within radius 200 of the point 15 above its
                        // origin.
                        if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, 200)) {
                            switch (query.index) {
                                case 0: {
                                    query.posY -= 10;
                                    break;
                                }
                                case 1: {
                                    query.posY += 10;
                                    break;
                                }
                                case 2: {
                                    query.posX -= 10;
                                    break;
                                }
                                case 3: {
                                    query.posX += 10;
                                    break;
                                }
                            }
                            break;
                        }
                        query.active = false;
                        break;
                    }
                    case 17: {
                        // Direction 0 falls moveStep + 10 a pass until it is more than half the
                        // game area below its origin, then switches to direction 1, sets choice 2,
                        // pauses the player and counts one landing.
                        if (query.direction == 0) {
                            if (query.posY - query.originY > GameScreen.canvas.gameAreaHeight / 2) {
                                query.setDirection(1, 0, 1);
                                this.game.choice = 2;
                                this.game.player.paused5 = true;
                                ++this.bounceCount;
                                break;
                            }
                            query.posY += query.moveStep + 10;
                            break;
                        }
                        // In direction 1 each last frame of animation 0 resets choice to -1; once
                        // seven landings are counted the count restarts and the player is
                        // unpaused.
                        if (query.direction == 1) {
                            if (query.isOnLastFrame(0)) {
                                this.game.choice = -1;
                                if (this.bounceCount == 7) {
                                    this.bounceCount = 0;
                                    this.game.player.paused5 = false;
                                }
                            }
                        }
                        break;
                    }
                    case 21: {
                        // xy is new and zero on every pass, so the sprite moves only on passes
                        // with an even lifetime, one computeStep toward the player each time.
                        int[] xy = new int[2];
                        // Spawned with lifetime 80 and decremented before this switch, such a
                        // sprite always takes this branch; the else only ends the owner's cast.
                        if (query.lifetime <= 80) {
                            if (DrawUtil.isInCircle(query.posX, query.posY, query.originX, query.originY - 15, query.area)) {
                                if (query.lifetime % 2 == 0) {
                                    xy = DrawUtil.computeStep(query.posX, query.posY, this.game.player.posX, this.game.player.posY, 1);
                                }
                                query.posX += xy[0];
                                query.posY += xy[1];
                                break;
                            }
                            query.active = false;
                            query.owner.casting = false;
                            break;
                        }
                        query.owner.casting = false;
                        break;
                    }
                    case 22: {
                        // row and width hold the shared orbit centre; the position is rebuilt each
                        // pass as centre + 60 × (cos, -sin) of column degrees, so column 0 gives
                        // (anchorX + 60, anchorY) and 90 gives (anchorX, anchorY - 60).
                        query.row = this.anchorX;
                        query.width = this.anchorY;
                        query.posX = (int)(query.row + 60.0 * Math.cos(Math.toRadians(query.column)));
                        query.posY = (int)(query.width - 60.0 * Math.sin(Math.toRadians(query.column)));
                        // Lifetime starts at 120, so the ring holds still for 19 active passes and
                        // then turns 2 degrees a pass.
                        if (query.lifetime <= 100) {
                            query.column += 2;
                        }
                        // Reaching the last frame of animation 0 ends the sprite whatever lifetime
                        // remains.
                        if (query.isOnLastFrame(0)) {
                            query.lifetime = 0;
                            query.active = false;
                        }
                        break;
                    }
                    case 23: {
                        query.row = this.anchorX;
                        query.width = this.anchorY;
                        query.posX = (int)(query.row + 60.0 * Math.cos(Math.toRadians(query.column)));
                        query.posY = (int)(query.width - 60.0 * Math.sin(Math.toRadians(query.column)));
                        // Lifetime 1000 drops to 999 on the first active pass, so turning begins
                        // on the second.
                        if (query.lifetime <= 998) {
                            query.column += 2;
                        }
                        if (query.isOnLastFrame(0)) {
                            // height starts at 0, so the first last frame lifts it above 0 and
                            // ends the sprite.
                            query.height++;
                            if (query.height > 0) {
                                query.lifetime = 0;
                                query.active = false;
                            }
                        }
                        break;
                    }
                }
                Rect box;
                // Hits are tested only on passes where frameTimer is 2 and the current frame has
                // an action box; the box is local to the sprite until its position is added.
                if (query.frameTimer == 2 && (box = Animation.getActionRect(this.game.painter.getAnimation(query.mapId, query.sheet), query.direction, query.frame)) != null) {
                    box.x += query.posX;
                    box.y += query.posY;
                    final Unit hit = query;
                    // Slot 1 sprites test every monster.
                    if (hit.slot == 1) {
                        int size = this.game.monsterList.size();
                        for (int v = 0; v < size; ++v) {
                            final Monster victim = (Monster) this.game.monsterList.elementAt(v);
                            // Each monster's collision box is shifted to world coordinates the
                            // same way before the overlap test.
                            final Rect victimBox = Animation.getCollisionRect(this.game.painter.getAnimation(victim.mapId, victim.sheet), victim.direction, victim.frame);
                            victimBox.x += victim.posX;
                            victimBox.y += victim.posY;
                            if (!DrawUtil.rectsOverlap(victimBox.x, victimBox.y, victimBox.width, victimBox.height, box.x, box.y, box.width, box.height)) {
                                continue;
                            }
                            // Hits are recorded per monster type, not per monster, so two monsters
                            // of one type share a single budget within a sprite.
                            final int id = victim.typeId;
                            final int kind = skill.type;
                            if (hit.items == null) {
                                hit.items = new Vector(3);
                            }
                            // some kinds may only hit the same monster type a limited number of times
                            boolean firstHit;
                            // Types 8 and 9 skip the record check and hit on every qualifying
                            // pass.
                            if (kind == 8 || kind == 9) {
                                firstHit = true;
                            }
                            else {
                                // A monster type is skipped once its recorded count equals type;
                                // counts start at 1, so type 2 allows two hits and type 3 allows
                                // three.
                                int type = 0;
                                if (kind == 14 || kind == 15) {
                                    type = 2;
                                }
                                else if (kind == 6 || kind == 7 || kind == 21 || kind == 22) {
                                    type = 2;
                                }
                                else if (kind == 20 || kind == 11) {
                                    type = 3;
                                }
                                firstHit = true;
                                for (int g = 0; g < hit.items.size(); ++g) {
                                    final int[] entry = (int[]) hit.items.elementAt(g);
                                    if (entry[0] == id && entry[1] == type) {
                                        firstHit = false;
                                        break;
                                    }
                                }
                            }
                            if (firstHit) {
                                // Dead monsters are skipped before any hit is recorded.
                                if (victim.hp <= 0) {
                                    continue;
                                }
                                // Damage values come from the sprite's own skill unless the player
                                // has a selected index, in which case that skill's values are used
                                // with values[2] set to player.lastSelect.
                                LevelData stat = SkillTable.getSkill(query.typeId);
                                if (this.game.player.selectedIndex != -1) {
                                    stat = SkillTable.getSkill(this.game.player.selectedIndex);
                                    stat.values[2] = this.game.player.lastSelect;
                                }
                                else {
                                    int[] defaultStats = new int[] { 100, 0, 0 };
                                }
                                // Monster damage starts from the player's attack; the sprite's own
                                // level-scaled damage is not passed here.
                                int damage = victim.takeDamage(this.game.player.attack, false, stat.values, 2);
                                // Recorded after the damage so the next overlap sees the new
                                // count.
                                countHit(victim.typeId, query);
                                // Only a non-zero hit on a monster whose info type is 10 or less
                                // pushes it 12 along the sprite's direction modulo 4.
                                if (damage != 0 && victim.info.type <= 10) {
                                    victim.moveSteps(query.direction % 4, 12);
                                }
                                // The sign tells pushDamage the hit was critical: a critical 35 is
                                // pushed as -35.
                                if (victim.critical) {
                                    damage = -damage;
                                }
                                victim.pushDamage(damage);
                            }
                        }
                        // Skips the player test; the index was already advanced, so the sprite is
                        // kept.
                        continue;
                    }
                    // Slot -1 sprites hit the player; any other slot gets no hit handling here.
                    if (hit.slot == -1) {
                        if (this.game.player.direction != 54) {
                            // The player's box is always taken from direction 0 at the current
                            // frame.
                            final Rect playerBox = Animation.getCollisionRect(this.game.painter.getAnimation(this.game.player.mapId, this.game.player.sheet), 0, this.game.player.frame);
                            playerBox.x += this.game.player.posX;
                            playerBox.y += this.game.player.posY;
                            if (DrawUtil.rectsOverlap(playerBox.x, playerBox.y, playerBox.width, playerBox.height, box.x, box.y, box.width, box.height)) {
                                // how often this sprite may hit the player
                                int hitLimit = 1;
                                // hit.gold counts this sprite's hits on the player against a limit
                                // of 1 by default, 2 for types 2 and 10, 9 for type 9, 3 for type
                                // 11 and 5 for types 21 and 22.
                                if (skill.type == 10 || skill.type == 2) {
                                    hitLimit = 2;
                                }
                                else if (skill.type == 9) {
                                    hitLimit = 9;
                                }
                                else if (skill.type == 11) {
                                    hitLimit = 3;
                                }
                                else if (skill.type == 22 || skill.type == 21) {
                                    hitLimit = 5;
                                }
                                // gold rises by one per landed hit, so hits stop at the limit;
                                // none lands while the player's pendingCount is non-zero.
                                if (hit.gold != hitLimit && this.game.player.pendingCount == 0) {
                                    if (skill.type == 10) {
                                        // A type-10 sprite switches to direction 2 each time it
                                        // touches the player.
                                        hit.setDirection(2, 0, 1);
                                    }
                                    if (this.game.player.hp > 0) {
                                        ++hit.gold;
                                        // Player damage combines the owner's attack with the
                                        // sprite's level-scaled damage, e.g. attack 30 and damage
                                        // 44 pass 74 to takeDamage.
                                        int damage = this.game.player.takeDamage(hit.owner.attack + hit.damage, false);
                                        // With checkOnly set the hit still counts in gold, but 0
                                        // is what is pushed and reacted to.
                                        if (this.game.checkOnly) {
                                            damage = 0;
                                        }
                                        // A damaging hit while the player cannot act sets the
                                        // player's direction with 15 as the second argument,
                                        // keeping the current facing.
                                        if (damage != 0 && !this.game.player.canAct()) {
                                            this.game.player.setDirection(this.game.player.direction % 4, 15, 1);
                                        }
                                        if (this.game.player.critical) {
                                            damage = -damage;
                                        }
                                        this.game.player.pushDamage(damage);
                                        // A killing hit ends the owner's cast and flags the player
                                        // for recalculation with its last frame held.
                                        if (this.game.player.hp <= 0) {
                                            hit.owner.casting = false;
                                            this.game.player.needsRecalc = true;
                                            this.game.player.holdLastFrame = true;
                                        }
                                    }
                                }
                            }
                        }
                        continue;
                    }
                }
                continue;
            }
            // Reached only by inactive sprites; with 3 unsorted and 2 sorted effects, merged index
            // 4 removes sortedSkillEffects element 1.
            allSprites.removeElementAt(currentIndex);
            int count = this.game.skillEffects.size();
            if (currentIndex < count) {
                this.game.skillEffects.removeElementAt(currentIndex);
                continue;
            }
            this.game.sortedSkillEffects.removeElementAt(currentIndex - count);
        }
    }

    /**
     * Adds one hit against monster type n to unit.items, whose entries are {type, count}: an
     * existing entry is incremented, otherwise {n, 1} is appended; items must already exist, which
     * updateSprites ensures before calling.
     */
    private static void countHit(final int n, final Unit unit) {
        int size = unit.items.size();
        int i;
        for (i = 0; i < size; ++i) {
            final int[] entry = (int[]) unit.items.elementAt(i);
            if (entry[0] == n) {
                entry[1]++;
                break;
            }
        }
        // i equals size only when the loop ran out without a match, since a match breaks early.
        if (i == size) {
            final int[] entry = {n, 1};
            unit.items.addElement(entry);
        }
    }
}
