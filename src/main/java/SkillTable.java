/*
 * Loads skill definitions from a text resource into a shared static array, then answers lookups,
 * draws skill icons and a skill tree, and builds a description string. load() must run first,
 * because the lookups and drawTree all read the static skills array and skillCount. Skills are
 * reached in two ways: by array index, or by a (rank, rankId) pair that the needIds prerequisite
 * links use. getRootRank follows those links down to the root skill, whose rankId picks the tree
 * column. The shared icon sheet loads on the first draw, from the path that load() read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillTable {

    /**
     * All count entries in file order; load() sets each entry's index field to its array position.
     */
    static LevelData[]           skills;
    /**
     * Null until drawTree or drawIcon first needs it; after that, every icon call shares it.
     */
    private static Image icon;
    private static String        imageSrc;
    /**
     * Number of leading entries that carry tree fields (rank, rankId, limit, needIds); findSkill
     * and drawTree scan only these.
     */
    public static int              skillCount;

    /**
     * Returns a fresh two-element array with both entries zero; the two lookups do not change it.
     */
    public static int[] newOffsets(final int index1, final int index2) {
        final int[] offs = new int[2];
        final LevelData skill1 = getSkill(index1);
        final LevelData skill2 = getSkill(index2);
        return offs;
    }

    /**
     * Draws each tree skill at a column and a row. The column is its root's rankId minus the
     * selected skill's root rankId, times 100. The row is its rank times 22. Both are shifted by
     * offs. Example: offs {0, 0}, a skill whose root rankId is 2 and a selected skill whose root
     * rankId is 1, at rank 3, gives oX 100 and oY 66.
     */
    public static void drawTree(final Player2 player, final int index, final Graphics g, final int x, final int y, final int width,
            final int height, final int[] offs, final boolean canDraw) {
        if (SkillTable.icon == null) {
            SkillTable.icon = DrawUtil.loadImage(SkillTable.icon, SkillTable.imageSrc);
        }
        final LevelData selected = getSkill(index);
        for (int i = 0; i < SkillTable.skillCount; ++i) {
            // Each skill is clipped to a 96 by 109 box at x, y, so icons placed outside the panel
            // are cut off.
            g.setClip(x, y, 96, 109);
            final LevelData v = getSkill(i);
            final int rootIndex = getRootRank(i);
            final int thisIndex = getRootRank(index);
            final int oX = offs[0] + (rootIndex - thisIndex) * 100;
            final int oY = offs[1] + v.rank * 22;
            // For each prerequisite one rank below, the color depends on whether the player's
            // level in that skill has reached its limit.
            if (v.needIds != null) {
                for (int p2 = 0; p2 < v.needIds.length; ++p2) {
                    final LevelData horizontalSkill = findSkill(v.rank - 1, v.needIds[p2]);
                    g.setColor(16711680);
                    if (player.skillIcons[horizontalSkill.index] != null && player.skillIcons[horizontalSkill.index].level >= horizontalSkill.limit) {
                        g.setColor(16770048);
                    }
                }
            }
            // Takes 10 by 10 cells from the icon sheet, chosen by imageId; drawIcon uses 16 by 16
            // cells from the same sheet.
            DrawUtil.tileImageInClip(g, SkillTable.icon, oX + 3, oY + 5, 10, 10, v.imageId);
            if (player.skillIcons[i] != null) {
                g.setClip(x, y, 96, 109);
                // Draws one level image per learned level, 16 px apart, starting 16 px right of
                // the icon.
                for (int l = 0; l < player.skillIcons[i].level; ++l) {
                    g.drawImage(
                            player.game.listPanel.skillFullImage, oX + 16 + l * 16, oY + 2,
                            0);
                }
            }
            // Widens the clip to the whole game area so the selection markers can draw outside the
            // panel box.
            g.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
            // The markers go on the pass whose loop index equals the selected skill's rank. They
            // are placed inside a 176 by 208 area centered in the game area, with the same 22 px
            // row step as oY.
            if (i == selected.rank) {
                if (player.game.listPanel.stage == 0 && canDraw) {
                    g.drawImage(
                            player.game.listPanel.skillSelectImage, (GameScreen.canvas.gameAreaWidth - 176) / 2 + 2, (GameScreen.canvas.gameAreaHeight - 208) / 2 + 20 + i * 22,
                            0);
                }
                // In stage 1 the cursor moves right by one image width per menuIndex while the
                // panel is active; otherwise it stays one width in.
                if (player.game.listPanel.stage == 1) {
                    if (player.game.listPanel.active) {
                        g.drawImage(
                                player.game.listPanel.chooseImage, (GameScreen.canvas.gameAreaWidth - 176) / 2 + 102 + player.game.listPanel.chooseImage.getWidth() * player.game.listPanel.menuIndex,
                                (GameScreen.canvas.gameAreaHeight - 208) / 2 + 24 + i * 22, 0);
                    }
                    else {
                        g.drawImage(
                                player.game.listPanel.chooseImage, (GameScreen.canvas.gameAreaWidth - 176) / 2 + 102 + player.game.listPanel.chooseImage.getWidth(),
                                (GameScreen.canvas.gameAreaHeight - 208) / 2 + 24 + i * 22, 0);
                    }
                }
            }
        }
    }

    /**
     * Builds a markup string made of segments separated by $, / and &. When the player has not
     * learned the skill (its skillIcons slot is null), each player-dependent value shows as " ????
     * ". state first holds the learned level and is later reused for the damage percent.
     */
    public static String describeSkill(final Player2 player, final LevelData skill) {
        final StringBuffer string = new StringBuffer("$");
        string.append(skill.magic);
        string.append("/&$Chi ti\u1ebft k\u1ef9 n\u0103ng&$");
        string.append(skill.intro);
        string.append("/&*Tr\u1ea1ng th\u00e1i :/&");
        int state = 0;
        if (player.skillIcons[skill.index] == null) {
            string.append("$Ch\u01b0a tu luy\u1ec7n ");
            string.append("/&");
        }
        else {
            state = player.skillIcons[skill.index].level;
            string.append("$\u0110\u1eb3ng c\u1ea5p  ");
            string.append("/");
            string.append(state);
            string.append("&");
        }
        if (skill.rank != 0) {
            final int skillIndex = skill.index;
        }
        // Type -1 is a passive skill. Only when costType is 0 does values[0] choose the stat label
        // and the amount get computed, as (level - 1) * values[2] + values[1]. Example: level 3
        // with values {2, 10, 5} gives 10 + 2 * 5 = 20.
        if (skill.type == -1) {
            string.append("$K\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng ");
            string.append("/&");
            if (skill.costType == 0) {
                switch (skill.values[0]) {
                    case 0: {
                        string.append("$T\u0103ng huy\u1ebft l\u01b0\u1ee3ng\uff1a/");
                        break;
                    }
                    case 1: {
                        string.append("$T\u0103ng ma l\u1ef1c\uff1a/");
                        break;
                    }
                    case 2: {
                        string.append("$C\u00f4ng k\u00edch v\u1eadt l\u00fd\uff1a/");
                        break;
                    }
                    case 3: {
                        string.append("$Ph\u00f2ng ng\u1ef1 v\u1eadt l\u00fd\uff1a/");
                        break;
                    }
                    case 4: {
                        string.append("$C\u00f4ng k\u00edch ma ph\u00e1p \uff1a/");
                        break;
                    }
                    case 5: {
                        string.append("$Ph\u00f2ng ng\u1ef1 ma ph\u00e1p\uff1a/");
                        break;
                    }
                    case 6: {
                        string.append("$M\u1eabn ti\u1ec7p\uff1a/");
                        break;
                    }
                }
                if (player.skillIcons[skill.index] != null) {
                    string.append((state - 1) * skill.values[2] + skill.values[1]);
                }
                else {
                    string.append(" ???? ");
                }
                string.append("");
            }
        }
        else {
            // Active skills: costType 0 picks the first cost label and any other value picks the
            // second. The number comes from the player's icon cost, not from skill.cost.
            string.append("$Ti\u00eau hao");
            if (skill.costType == 0) {
                string.append("Huy\u1ebft l\u01b0\u1ee3ng :");
            }
            else {
                string.append("Ma l\u1ef1c :");
            }
            string.append("/");
            if (player.skillIcons[skill.index] != null) {
                string.append(player.skillIcons[skill.index].cost);
            }
            else {
                string.append(" ???? ");
            }
            string.append("&");
            string.append("$G\u00e2y t\u1ed5n th\u01b0\u01a1ng :");
            string.append("/");
            if (player.skillIcons[skill.index] != null) {
                // For types up to 2 the damage is a percent, values[0] + values[1] * level; for
                // example values {100, 10} at level 2 gives 120%. Other types show the icon's
                // damage field.
                if (skill.type <= 2) {
                    state = skill.values[0] + skill.values[1] * player.skillIcons[skill.index].level;
                    string.append(new StringBuffer(String.valueOf(state)).append("%").toString());
                }
                else {
                    string.append(player.skillIcons[skill.index].damage);
                }
            }
            else {
                string.append(" ???? ");
            }
        }
        return string.toString();
    }

    /**
     * Steps one rank down at a time through prerequisites until it reaches a skill with no
     * needIds, then returns that skill's rankId. When there are two or more prerequisites it
     * follows needIds[1].
     */
    private static int getRootRank(final int index) {
        LevelData skill = getSkill(index);
        while (skill.needIds != null) {
            if (skill.needIds.length == 1) {
                skill = findSkill(skill.rank - 1, skill.needIds[0]);
            }
            else {
                skill = findSkill(skill.rank - 1, skill.needIds[1]);
            }
        }
        return skill.rankId;
    }

    /**
     * Lazily loads the shared sheet, then draws the 16 by 16 cell numbered index at x, y.
     */
    public static void drawIcon(final int index, final Graphics g, final int x, final int y) {
        if (SkillTable.icon == null) {
            SkillTable.icon = DrawUtil.loadImage(SkillTable.icon, SkillTable.imageSrc);
        }
        DrawUtil.tileImageInClip(g, SkillTable.icon, x, y, 16, 16, index);
    }

    /**
     * Parses by searching forward for each tag. Every value ends at '|', except count, maincount
     * and intro, which end at "\r\n". Only the first maincount entries read the tree fields (liml,
     * rank, rankid, needcount, needID); later entries go straight from imgID to aniID.
     */
    public static void load() {
        String text = GameScreen.canvas.readResourceText("/option/magic.txt");
        int p1 = 0;
        int p2 = 0;
        p1 = text.indexOf("@imgSrc=", p1);
        p2 = text.indexOf("=", p1);
        SkillTable.imageSrc = text.substring(p2 + 1, text.indexOf("|", p2));
        p1 = text.indexOf("@count=", p2);
        p2 = text.indexOf("=", p1);
        final int count = Integer.parseInt(text.substring(p2 + 1, text.indexOf("\r\n", p2)));
        p1 = text.indexOf("@maincount=", p2);
        p2 = text.indexOf("=", p1);
        // mainCount holds the same value as skillCount but is counted down once per entry, so tree
        // fields are read only for the leading entries.
        int mainCount = SkillTable.skillCount = Integer.parseInt(text.substring(p2 + 1, text.indexOf("\r\n", p2)));
        SkillTable.skills = new LevelData[count];
        for (int i = 0; i < SkillTable.skills.length; ++i) {
            final LevelData skill = new LevelData();
            skill.index = i;
            // Each search starts from the previous tag's position, so within an entry the tags
            // must appear in exactly this order.
            p1 = text.indexOf("@magic=", p1);
            p2 = text.indexOf("=", p1);
            skill.magic = text.substring(p2 + 1, text.indexOf("|", p2));
            // "@sort" is matched without '=', so the value is whatever follows the next '='. Only
            // "F" clears sortable; any other value leaves it as LevelData sets it.
            p1 = text.indexOf("@sort", p1);
            p2 = text.indexOf("=", p1);
            final String s = text.substring(p2 + 1, text.indexOf("|", p2));
            if (s.equals("F")) {
                skill.sortable = false;
            }
            p1 = text.indexOf("@imgID=", p1);
            p2 = text.indexOf("=", p1);
            skill.imageId = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            if (mainCount > 0) {
                p1 = text.indexOf("@liml=", p1);
                p2 = text.indexOf("=", p1);
                skill.limit = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
                p1 = text.indexOf("@rank=", p1);
                p2 = text.indexOf("=", p1);
                skill.rank = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
                p1 = text.indexOf("@rankid=", p1);
                p2 = text.indexOf("=", p1);
                skill.rankId = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
                p1 = text.indexOf("@needcount=", p1);
                p2 = text.indexOf("=", p1);
                final int idlength = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
                // A needcount of 0 leaves needIds null, which drawTree and getRootRank treat as a
                // root skill.
                if (idlength != 0) {
                    skill.needIds = new int[idlength];
                    p1 = text.indexOf("@needID=", p1);
                    p2 = text.indexOf("=", p1);
                    skill.needIds = DrawUtil.parseIntArray(text.substring(p2 + 1, text.indexOf("|", p2)), idlength);
                }
                --mainCount;
            }
            p1 = text.indexOf("@aniID=", p1);
            p2 = text.indexOf("=", p1);
            // Narrowed to byte, so values outside -128..127 wrap.
            skill.aniId = (byte)Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@type=", p1);
            p2 = text.indexOf("=", p1);
            skill.type = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@area=", p1);
            p2 = text.indexOf("=", p1);
            skill.area = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@hurt=", p1);
            p2 = text.indexOf("=", p1);
            skill.hurt = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@effect=", p1);
            p2 = text.indexOf("=", p1);
            Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@fuhurt=", p1);
            p2 = text.indexOf("=", p1);
            // The number of fuhurt values read is set by the length of the values array that
            // LevelData already holds.
            skill.values = DrawUtil.parseIntArray(text.substring(p2 + 1, text.indexOf("|", p2)), skill.values.length);
            p1 = text.indexOf("@cost=", p1);
            p2 = text.indexOf("=", p1);
            skill.cost = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@costtype=", p1);
            p2 = text.indexOf("=", p1);
            skill.costType = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@delay=", p1);
            p2 = text.indexOf("=", p1);
            skill.delay = Integer.parseInt(text.substring(p2 + 1, text.indexOf("|", p2)));
            p1 = text.indexOf("@intro=", p1);
            p2 = text.indexOf("=", p1);
            // The intro runs to the end of the line, so it may contain '|'.
            skill.intro = text.substring(p2 + 1, text.indexOf("\r\n", p2));
            SkillTable.skills[i] = skill;
        }
    }

    /**
     * Returns null for any index outside the array instead of throwing.
     */
    public static LevelData getSkill(final int index) {
        if (index < 0 || index >= SkillTable.skills.length) {
            return null;
        }
        return SkillTable.skills[index];
    }

    /**
     * Scans only the first skillCount entries and returns the first one whose rank and rankId both
     * match. It returns null for negative arguments or when nothing matches.
     */
    public static LevelData findSkill(final int rank, final int rankId) {
        if (rank < 0 || rankId < 0) {
            return null;
        }
        for (int i = 0; i < SkillTable.skillCount; ++i) {
            if (SkillTable.skills[i].rank == rank && SkillTable.skills[i].rankId == rankId) {
                return SkillTable.skills[i];
            }
        }
        return null;
    }
}
