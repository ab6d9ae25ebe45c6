/*
 * Loads item, shop and equipment-bonus tables from two text resources into static arrays, then
 * answers lookups, stat sums, icon drawing and description text from them. loadConfig must run
 * first, because every other method indexes types and describe also reads equipBonuses. An item is
 * addressed by a StageInfo holding a type index and an entry index into types[typeIndex].items.
 * getAttribute adds socket gems from type 8 and flagged skillSlots rows to an entry's base stat,
 * and describe builds its text from those sums. drawItem loads each type's icon the first time it
 * is needed, and clearImages drops the icons so the next draw loads them again.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemConfig {

    static ItemType[] types;
    private static int unitPrice;
    static int[][] equipBonuses;
    /**
     * Shop names in file order, parallel to shopIds and shopShows.
     */
    private static String[] shopNames;
    static int[][] shopIds;
    static int[][] shopShows;

        /**
         * Each value is found the same way: locate the tag, skip past the next "=", and cut up to
         * the next "|" (or "," inside a list). Searches mostly start from the previous value's
         * end, so the tags must appear in the order read here. A missing tag or separator makes
         * indexOf return -1, which leads to a substring or parse exception that is not caught
         * here. The event-based limit override reads GameScreen.recentEvents and GameScreen.nextId
         * as they are when this runs.
         */
        static void loadConfig() {
                // Equipment bonus config
                String equipCfg = GameScreen.canvas.readResourceText("/option/setEquip.txt");
                // The header gives the row count, so equipBonuses is sized before any "@equip"
                // entry is read.
                int idx0 = equipCfg.indexOf("@count");
                int idx1 = equipCfg.indexOf("=", idx0) + 1;
                int idx2 = equipCfg.indexOf("|", idx1);
                int entryCount = Integer.parseInt(equipCfg.substring(idx1, idx2).toString());
                equipBonuses = new int[entryCount][10];
                for (int ei = 0; ei < entryCount; ei++) {
                        // Searching from idx2, the end of the previous value, moves the parse
                        // forward one entry at a time through repeated tags.
                        idx0 = equipCfg.indexOf("@equip", idx2);
                        idx1 = equipCfg.indexOf("=", idx0) + 1;
                        idx2 = equipCfg.indexOf("|", idx1);
                        equipBonuses[ei][0] = Integer.parseInt(equipCfg.substring(idx1, idx2).toString());
                        idx0 = equipCfg.indexOf("@coll", idx2);
                        idx1 = equipCfg.indexOf("=", idx0) + 1;
                        idx2 = equipCfg.indexOf("|", idx1);
                        equipBonuses[ei][1] = Integer.parseInt(equipCfg.substring(idx1, idx2).toString());
                        idx0 = equipCfg.indexOf("@att", idx2);
                        idx1 = equipCfg.indexOf("=", idx0) + 1;
                        idx2 = equipCfg.indexOf(",", idx1);
                        equipBonuses[ei][2] = Integer.parseInt(equipCfg.substring(idx1, idx2).toString());
                        // The eight "@att" numbers are comma separated and the last ends at "|".
                        // For example, "@att=0,0,5,0,3,0,0,1|" fills [2..9] with 0,0,5,0,3,0,0,1.
                        // The first value is read above and si 1..7 read the rest.
                        for (int si = 1; si < 8; si++) {
                                idx1 = idx2 + 1;
                                idx2 = (si == 7) ? equipCfg.indexOf("|", idx1) : equipCfg.indexOf(",", idx1);
                                equipBonuses[ei][si + 2] = Integer.parseInt(equipCfg.substring(idx1, idx2).toString());
                        }
                }
                // Item data
                String itemCfg = GameScreen.canvas.readResourceText("/option/itemValue.txt");
                // These header tags are searched from the start of the file rather than from a
                // running position, so their order among themselves does not matter.
                idx0 = itemCfg.indexOf("@typeCount");
                idx1 = itemCfg.indexOf("=", idx0) + 1;
                idx2 = itemCfg.indexOf("|", idx1);
                int typeCount = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                // Only the array is allocated here; each slot is filled later in the type loop,
                // one per "@typeName" block.
                types = new ItemType[typeCount];
                idx0 = itemCfg.indexOf("@itemImg");
                idx1 = itemCfg.indexOf("=", idx0) + 1;
                idx2 = itemCfg.indexOf("|", idx1);
                itemCfg.substring(idx1, idx2).toString();
                idx0 = itemCfg.indexOf("@unitPrice");
                idx1 = itemCfg.indexOf("=", idx0) + 1;
                idx2 = itemCfg.indexOf("|", idx1);
                unitPrice = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                // Shop data
                idx0 = itemCfg.indexOf("@shopcount");
                idx1 = itemCfg.indexOf("=", idx0) + 1;
                idx2 = itemCfg.indexOf("|", idx1);
                // The shop section follows the header; each shop is read as name, id count, id
                // list, show count, show list.
                int shopCount = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                shopNames = new String[shopCount];
                shopIds = new int[shopCount][];
                shopShows = new int[shopCount][];
                for (int shi = 0; shi < shopCount; shi++) {
                        idx0 = itemCfg.indexOf("@shopName", idx2);
                        idx1 = itemCfg.indexOf("=", idx0) + 1;
                        idx2 = itemCfg.indexOf("|", idx1);
                        shopNames[shi] = itemCfg.substring(idx1, idx2).toString();
                        idx0 = itemCfg.indexOf("@idCount", idx1);
                        idx1 = itemCfg.indexOf("=", idx0) + 1;
                        idx2 = itemCfg.indexOf("|", idx1);
                        // The id list is sized from "@idCount" before it is parsed, and the list
                        // must then hold exactly that many values.
                        shopIds[shi] = new int[Integer.parseInt(itemCfg.substring(idx1, idx2).toString())];
                        // Starting this search after the "@idCount" value keeps "@id" from
                        // matching the "@idCount" tag itself.
                        idx0 = itemCfg.indexOf("@id", idx2);
                        idx1 = itemCfg.indexOf("=", idx0) + 1;
                        // With a single id the value ends at "|", otherwise at the first ",". The
                        // count must be at least 1, since element 0 is always read.
                        idx2 = (shopIds[shi].length - 1 == 0) ? itemCfg.indexOf("|", idx1) : itemCfg.indexOf(",", idx1);
                        shopIds[shi][0] = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                        for (int j = 1; j < shopIds[shi].length; j++) {
                                idx1 = idx2 + 1;
                                // Only the last value ends at "|". For a count of 3, "@id=4,7,9|"
                                // yields 4, 7, 9.
                                idx2 = (j == shopIds[shi].length - 1) ? itemCfg.indexOf("|", idx1) : itemCfg.indexOf(",", idx1);
                                shopIds[shi][j] = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                        }
                        idx0 = itemCfg.indexOf("@showCount", idx2);
                        idx1 = itemCfg.indexOf("=", idx0) + 1;
                        idx2 = itemCfg.indexOf("|", idx1);
                        shopShows[shi] = new int[Integer.parseInt(itemCfg.substring(idx1, idx2).toString())];
                        // As with "@id", starting after the "@showCount" value keeps "@show" from
                        // matching the count tag.
                        idx0 = itemCfg.indexOf("@show", idx2);
                        idx1 = itemCfg.indexOf("=", idx0) + 1;
                        // Same single-value and list rule as the id list: one value ends at "|",
                        // several are comma separated.
                        idx2 = (shopShows[shi].length - 1 == 0) ? itemCfg.indexOf("|", idx1) : itemCfg.indexOf(",", idx1);
                        shopShows[shi][0] = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                        for (int j = 1; j < shopShows[shi].length; j++) {
                                idx1 = idx2 + 1;
                                idx2 = (j == shopShows[shi].length - 1) ? itemCfg.indexOf("|", idx1) : itemCfg.indexOf(",", idx1);
                                shopShows[shi][j] = Integer.parseInt(itemCfg.substring(idx1, idx2).toString());
                        }
                }
                // Item types
                for (int ti = 0; ti < types.length; ti++) {
                        // A type header runs from "@typeName" to the next CRLF. Its fields are
                        // parsed within that line alone, so a header missing one of them fails
                        // instead of reading from a later line.
                        idx0 = itemCfg.indexOf("@typeName", idx2);
                        // idx2 is left at the end of the header line, so the first "@name" search
                        // below starts after this header.
                        idx2 = itemCfg.indexOf("\r\n", idx0);
                        String block = itemCfg.substring(idx0, idx2).toString();
                        idx0 = block.indexOf("=", block.indexOf("@typeName", 0)) + 1;
                        idx1 = block.indexOf("|", idx0);
                        block.substring(idx0, idx1).toString();
                        idx0 = block.indexOf("=", block.indexOf("@count", idx1)) + 1;
                        idx1 = block.indexOf("|", idx0);
                        int itemCount = Integer.parseInt(block.substring(idx0, idx1).toString());
                        // Searching from idx1, past the "@count" value, keeps "@type" from
                        // matching the "@typeName" at the start of the block.
                        idx0 = block.indexOf("=", block.indexOf("@type", idx1)) + 1;
                        idx1 = block.indexOf("|", idx0);
                        int typeKind = Integer.parseInt(block.substring(idx0, idx1).toString());
                        idx0 = block.indexOf("=", block.indexOf("@tCount", idx1)) + 1;
                        idx1 = block.indexOf("|", idx0);
                        Integer.parseInt(block.substring(idx0, idx1).toString());
                        String iconSrc = null;
                        // "@imgSrc" is optional; without it imgSrc stays null, and that null is
                        // what drawItem later passes to DrawUtil.loadImage.
                        idx0 = block.indexOf("@imgSrc", idx1);
                        if (idx0 != -1) {
                                idx0 = block.indexOf("=", idx0) + 1;
                                idx1 = block.indexOf("|", idx0);
                                iconSrc = block.substring(idx0, idx1).toString();
                        }
                        idx0 = block.indexOf("=", block.indexOf("@imgID", idx0)) + 1;
                        idx1 = block.indexOf("|", idx0);
                        Integer.parseInt(block.substring(idx0, idx1).toString());
                        // kind decides which item fields are parsed below and how drawItem and
                        // describe treat the type.
                        types[ti] = new ItemType();
                        types[ti].items = new ItemEntry[itemCount];
                        types[ti].kind = typeKind;
                        types[ti].imgSrc = iconSrc;
                        // Each item is one CRLF-terminated line starting at "@name". Items follow
                        // their type header directly, and "@count" must match the number of item
                        // lines.
                        for (int ii = 0; ii < types[ti].items.length; ii++) {
                                idx0 = itemCfg.indexOf("@name", idx2);
                                // Moving idx2 to the end of this line makes the next item search,
                                // and then the next type header search, start after it.
                                idx2 = itemCfg.indexOf("\r\n", idx0);
                                String itemBlock = itemCfg.substring(idx0, idx2).toString();
                                idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@name")) + 1;
                                idx1 = itemBlock.indexOf("|", idx0);
                                String iName = itemBlock.substring(idx0, idx1).toString();
                                // -1 stays the limit when the line has no "@liml" and no event
                                // matches.
                                int iLimit = -1;
                                idx0 = itemBlock.indexOf("@liml");
                                if (idx0 != -1) {
                                        idx0 = itemBlock.indexOf("=", idx0) + 1;
                                        idx1 = itemBlock.indexOf("|", idx0);
                                        iLimit = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                }
                                String[] suffixes = {"Phong", "Địa", "Thánh", "Thủy", "Hỏa"};
                                String lastChar = iName.substring(iName.length() - 1);
                                // The limit override applies only when events are recorded and the
                                // name ends with one of the five suffixes; t is that suffix's
                                // position in the array.
                                if (GameScreen.recentEvents.size() != 0) {
                                        for (int t = 0; t < suffixes.length; t++) {
                                                if (iName.endsWith(suffixes[t])) {
                                                        for (int v = 0; v < GameScreen.recentEvents.size(); v++) {
                                                                int[] vt = (int[]) GameScreen.recentEvents.elementAt(v);
                                                                // An event matches when its [0] equals
                                                                // GameScreen.nextId and its [1] equals the suffix
                                                                // position. If several match, the last one in
                                                                // recentEvents sets the limit to its [2].
                                                                if (GameScreen.nextId == vt[0] && t == vt[1]) {
                                                                        iLimit = vt[2];
                                                                }
                                                        }
                                                }
                                        }
                                }
                                idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@type")) + 1;
                                idx1 = itemBlock.indexOf("|", idx0);
                                int iType = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                int iImgID = -1;
                                idx0 = itemBlock.indexOf("@imgID");
                                if (idx0 != -1) {
                                        idx0 = itemBlock.indexOf("=", idx0) + 1;
                                        idx1 = itemBlock.indexOf("|", idx0);
                                        iImgID = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                }
                                // Defaults for fields that kinds 3 and 4 never parse: a use count
                                // of 1, no price, all-zero stats, no holes and sw 0.
                                int iUseCount = 1;
                                int iPrice = 0;
                                int[] iStats = new int[8];
                                int iHole = 0;
                                int iSw = 0;
                                idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@show")) + 1;
                                idx1 = itemBlock.indexOf("|", idx0);
                                int iShow = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                // Kinds 3 and 4 have no stat section, so their lines need no
                                // "@att" and are not read for one.
                                if (types[ti].kind != 3 && types[ti].kind != 4) {
                                        if (types[ti].kind == 0) {
                                                // Only kind 0 lines carry "@hole"; other kinds keep
                                                // iHole at 0.
                                                idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@hole")) + 1;
                                                idx1 = itemBlock.indexOf("|", idx0);
                                                iHole = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                        }
                                        idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@att")) + 1;
                                        idx1 = itemBlock.indexOf(",", idx0);
                                        iStats[0] = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                        // Same eight-value comma list as in setEquip.txt: the
                                        // first number is read above, s 1..7 read the rest, and
                                        // the last ends at "|".
                                        for (int s = 1; s < 8; s++) {
                                                idx0 = idx1 + 1;
                                                idx1 = (s == 7) ? itemBlock.indexOf("|", idx0) : itemBlock.indexOf(",", idx0);
                                                iStats[s] = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                        }
                                        idx0 = itemBlock.indexOf("@useCount");
                                        if (idx0 != -1) {
                                                idx0 = itemBlock.indexOf("=", idx0) + 1;
                                                idx1 = itemBlock.indexOf("|", idx0);
                                                iUseCount = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                        }
                                        if (types[ti].kind == 0) {
                                                // Default kind-0 price is the sum of stats 2 through
                                                // 6 times unitPrice. For example, stats 2..6 of
                                                // 5,3,0,0,1 with unitPrice 10 give 9 times 10, which
                                                // is 90.
                                                iPrice = (iStats[2] + iStats[3] + iStats[4] + iStats[5] + iStats[6]) * unitPrice;
                                        } else if (types[ti].kind == 1) {
                                                // Integer arithmetic runs left to right, so the last
                                                // term is (sum*unitPrice*3)/2. With stat 0 of 60,
                                                // stat 1 of 40, a sum of 4 and unitPrice 10, the
                                                // price is 10 + 10 + 60, which is 80. Other kinds
                                                // keep a price of 0 unless "@price" is given.
                                                iPrice = iStats[0] / 6 + iStats[1] / 4 + (iStats[2] + iStats[3] + iStats[4] + iStats[5] + iStats[6]) * unitPrice * 3 / 2;
                                        }
                                }
                                // An explicit "@price" replaces any derived price.
                                idx0 = itemBlock.indexOf("@price");
                                if (idx0 != -1) {
                                        idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@price", idx1)) + 1;
                                        idx1 = itemBlock.indexOf("|", idx0);
                                        iPrice = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                }
                                idx0 = itemBlock.indexOf("@sw");
                                if (idx0 != -1) {
                                        idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@sw", idx1)) + 1;
                                        idx1 = itemBlock.indexOf("|", idx0);
                                        iSw = Integer.parseInt(itemBlock.substring(idx0, idx1).toString());
                                }
                                idx0 = itemBlock.indexOf("=", itemBlock.indexOf("@intro")) + 1;
                                idx1 = itemBlock.indexOf("|", idx0);
                                String iIntro = itemBlock.substring(idx0, idx1).toString();
                                // Every kind gets its name, limit, typeId, imageId, intro, price
                                // and sw from the parsed line.
                                types[ti].items[ii] = new ItemEntry();
                                types[ti].items[ii].name = iName;
                                types[ti].items[ii].limit = iLimit;
                                types[ti].items[ii].typeId = iType;
                                types[ti].items[ii].imageId = iImgID;
                                types[ti].items[ii].intro = iIntro;
                                types[ti].items[ii].price = iPrice;
                                types[ti].items[ii].sw = iSw;
                                // Only kinds other than 3 and 4 receive show, hole, stats,
                                // useCount and their own array indices. For kinds 3 and 4 these
                                // fields are not assigned here, so slotOf and the stat methods
                                // should not be used with such entries.
                                if (types[ti].kind != 3 && types[ti].kind != 4) {
                                        types[ti].items[ii].show = iShow;
                                        types[ti].items[ii].hole = iHole;
                                        types[ti].items[ii].stats = iStats;
                                        types[ti].items[ii].useCount = iUseCount;
                                        // Storing the entry's position lets slotOf rebuild a
                                        // StageInfo from the entry alone.
                                        types[ti].items[ii].typeIndex = ti;
                                        types[ti].items[ii].entryIndex = ii;
                                }
                        }
                }
        }

    /**
     * Requires loadConfig to have run, and slot must index an existing type and entry.
     */
    public static void drawItem(StageInfo slot, Graphics g, int x, int y, boolean showCount) {
        // The icon is loaded from imgSrc on first use and cached on the type until clearImages
        // resets it.
        if (types[slot.typeIndex].icon == null) {
            types[slot.typeIndex].icon = DrawUtil.loadImage(types[slot.typeIndex].icon, types[slot.typeIndex].imgSrc);
        }
        // The entry's imageId goes to DrawUtil.drawImageCell with a 10 by 10 size, inset 3 pixels
        // from the given corner.
        DrawUtil.drawImageCell(g, types[slot.typeIndex].icon, x + 3, y + 3, 10, 10, types[slot.typeIndex].items[slot.entryIndex].imageId);
        // Counts are drawn only for kinds other than 0, 2, 5 and 6, and only when the caller asks
        // for them.
        if (types[slot.typeIndex].kind != 0 && types[slot.typeIndex].kind != 2
                && types[slot.typeIndex].kind != 5 && types[slot.typeIndex].kind != 6 && showCount) {
            String countText = new StringBuffer().append(slot.count).toString();
            // Digits are right-aligned against x + 16 at 7 pixels per digit. For example, a count
            // of 12 starts at x + 2.
            DrawUtil.drawDigits(g, x + 16 - 7 * countText.length(), y + 8, countText, 0, false);
        }
    }

    /**
     * Returns a new array, so the entry's stored stats are never modified. The per-step growth
     * depends on entryIndex: 0 means no growth; otherwise (entryIndex - 1) % 3 gives 0, 1 or 2,
     * mapped to 1, 2 or 4.
     */
    public static int[] getAttributes(StageInfo slot) {
        int levelBonus = 0;
        if (slot.entryIndex == 0) {
            levelBonus = -1;
        } else {
            // For example, entryIndex 3 gives 2 % 3 = 2, doubled to 4, and entryIndex 4 gives 0,
            // replaced by 1.
            levelBonus = (slot.entryIndex - 1) % 3;
            if (levelBonus == 0) {
                levelBonus = 1;
            } else {
                levelBonus *= 2;
            }
        }
        int[] stats = new int[8];
        stats[0] = types[slot.typeIndex].items[slot.entryIndex].stats[0];
        stats[1] = types[slot.typeIndex].items[slot.entryIndex].stats[1];
        stats[2] = types[slot.typeIndex].items[slot.entryIndex].stats[2];
        stats[3] = types[slot.typeIndex].items[slot.entryIndex].stats[3];
        stats[4] = types[slot.typeIndex].items[slot.entryIndex].stats[4];
        stats[5] = types[slot.typeIndex].items[slot.entryIndex].stats[5];
        stats[6] = types[slot.typeIndex].items[slot.entryIndex].stats[6];
        stats[7] = types[slot.typeIndex].items[slot.entryIndex].stats[7];
        if (levelBonus != -1) {
            // Growth is applied count - 1 times, so a count of 1 or less returns the base stats
            // unchanged.
            for (int i = 1; i < slot.count; i++) {
                int tierBonus = 0;
                // tierBonus is 0 for steps 1 to 3, 1 for steps 4 to 6, 2 for steps 7 to 9, and 0
                // again from step 10 on.
                if (i < 4) {
                    tierBonus = 0;
                } else if (i < 7) {
                    tierBonus = 1;
                } else if (i < 10) {
                    tierBonus = 2;
                }
                // Only stats 2 to 5 grow, and only if already nonzero. With entryIndex 2 (growth
                // 2) and a count of 5, steps 1 to 3 add 2 each and step 4 adds 3, so each grown
                // stat gains 9.
                if (stats[2] != 0) {
                    stats[2] += levelBonus + tierBonus;
                }
                if (stats[3] != 0) {
                    stats[3] += levelBonus + tierBonus;
                }
                if (stats[4] != 0) {
                    stats[4] += levelBonus + tierBonus;
                }
                if (stats[5] != 0) {
                    stats[5] += levelBonus + tierBonus;
                }
            }
            return stats;
        }
        return stats;
    }

    /**
     * Creates a StageInfo for the given type and entry indices without checking that they exist in
     * types.
     */
    public static StageInfo createSlot(int typeIdx, int itemIdx) {
        return new StageInfo(typeIdx, itemIdx);
    }

    public static ItemEntry getEntry(int typeIdx, int itemIdx) {
        return types[typeIdx].items[itemIdx];
    }

    /**
     * Works only for entries whose typeIndex and entryIndex were set by loadConfig, which excludes
     * kinds 3 and 4.
     */
    public static StageInfo slotOf(ItemEntry entry) {
        return new StageInfo(entry.typeIndex, entry.entryIndex);
    }

    public static ItemEntry getEntry(StageInfo slot) {
        return types[slot.typeIndex].items[slot.entryIndex];
    }

    /**
     * The entry's base stat at attrIdx, plus the same stat from each skillSlots row whose [2] is
     * 1, looked up as types[row[0]].items[row[1]]. Each socketGems value other than -1 adds the
     * stat of that entry in type 8. Either array may be null and is then skipped. The result is a
     * plain sum and does not include the growth computed by getAttributes.
     */
    public static int getAttribute(StageInfo slot, int attrIdx) {
        int total = 0;
        total = types[slot.typeIndex].items[slot.entryIndex].stats[attrIdx];
        if (slot.skillSlots != null) {
            for (int i = 0; i < slot.skillSlots.length; i++) {
                if (slot.skillSlots[i][2] == 1) {
                    total += types[slot.skillSlots[i][0]].items[slot.skillSlots[i][1]].stats[attrIdx];
                }
            }
        }
        StageInfo gem = null;
        if (slot.socketGems != null) {
            for (int i = 0; i < slot.socketGems.length; i++) {
                if (slot.socketGems[i] != -1) {
                    gem = new StageInfo(8, slot.socketGems[i]);
                    total += types[gem.typeIndex].items[gem.entryIndex].stats[attrIdx];
                }
            }
        }
        return total;
    }

    /**
     * Builds a single marked-up string: the name, then the intro, then kind-specific lines. Kinds
     * 0, 1 and 6 add stat lines; any other kind returns only the name and intro.
     */
    public static String describe(StageInfo slot) {
        StringBuffer desc = new StringBuffer();
        desc.append("@");
        ItemEntry entry = getEntry(slot);
        desc.append(entry.name);
        desc.append("&");
        desc.append("@");
        desc.append(getEntry(slot).intro);
        desc.append("&");
        String prefix = "@Tăng máu：/";
        // prefix keeps the label of the last stat written, but every stat index handled below sets
        // it before it is appended.
        switch (types[slot.typeIndex].kind) {
            case 0:
                desc.append("#Giới hạn đẳng cấp trang bị ：/");
                desc.append(entry.limit);
                desc.append("&");
                // Kind 0 shows the level limit, then every nonzero stat sum from getAttribute, so
                // socket gems and flagged skillSlots rows are included.
                for (int i = 0; i < 8; i++) {
                    int value = getAttribute(slot, i);
                    if (value != 0) {
                        switch (i) {
                            case 0:
                                prefix = "@Tăng máu：/";
                                break;
                            case 1:
                                prefix = "@Tăng ma lực：/";
                                break;
                            case 2:
                                prefix = "@Công kích vật lý：/";
                                break;
                            case 3:
                                prefix = "@Phòng ngự vật lý：/";
                                break;
                            case 4:
                                prefix = "@Công kích ma pháp：/";
                                break;
                            case 5:
                                prefix = "@Phòng ngự ma pháp：/";
                                break;
                            case 6:
                                prefix = "@Tránh né：/";
                                break;
                            case 7:
                                prefix = "@Bạo kích：/";
                                break;
                        }
                        desc.append(prefix);
                        desc.append(value);
                        desc.append("&");
                    }
                }
                // Socket information is added only for type indices 0 to 4; kind-0 items of other
                // types skip it.
                if (slot.typeIndex <= 4) {
                    if (entry.hole != 0) {
                        desc.append(new StringBuffer().append("@Có thể tương khảm&").append(entry.hole).append("个/&").toString());
                        // The text lists each filled socket, skipping -1, by the name of its
                        // type-8 entry, and ends with the number of filled sockets.
                        if (slot.socketGems != null) {
                            desc.append("@Tương khảm：/&");
                            int count = 0;
                            for (int i = 0; i < slot.socketGems.length; i++) {
                                if (slot.socketGems[i] != -1) {
                                    count++;
                                    entry = getEntry(8, slot.socketGems[i]);
                                    desc.append(new StringBuffer().append("*").append(entry.name).append("/&").toString());
                                }
                            }
                            desc.append(new StringBuffer().append("Đã tương khảm").append(count).append("/个").toString());
                        }
                    } else {
                        desc.append("@Không thể tương khảm/&");
                    }
                }
                // Every equipBonuses row whose [0] equals this item's entryIndex adds a block: the
                // row's [1] value, then each nonzero value in [2..9], labelled in the same stat
                // order as above.
                for (int i = 0; i < equipBonuses.length; i++) {
                    if (equipBonuses[i][0] == slot.entryIndex) {
                        desc.append("&Thu thập*");
                        desc.append(equipBonuses[i][1]);
                        desc.append("/件时：&");
                        for (int j = 0; j < 8; j++) {
                            int value = equipBonuses[i][j + 2];
                            if (value != 0) {
                                switch (j) {
                                    case 0:
                                        prefix = "@Tăng máu：/";
                                        break;
                                    case 1:
                                        prefix = "@Tăng ma lực：/";
                                        break;
                                    case 2:
                                        prefix = "@Công kích vật lý：/";
                                        break;
                                    case 3:
                                        prefix = "@Phòng ngự vật lý：/";
                                        break;
                                    case 4:
                                        prefix = "@Công kích ma pháp：/";
                                        break;
                                    case 5:
                                        prefix = "@Phòng ngự ma pháp：/";
                                        break;
                                    case 6:
                                        prefix = "@Tránh né：/";
                                        break;
                                    case 7:
                                        prefix = "@Bạo kích：/";
                                        break;
                                }
                                desc.append(prefix);
                                desc.append(value);
                                desc.append("&");
                            }
                        }
                    }
                }
                break;
            case 1:
                // Kind 1 covers only stats 0 to 6. The label is appended directly and each value
                // is followed by "/ " instead of "&".
                for (int i = 0; i < 7; i++) {
                    int value = getAttribute(slot, i);
                    if (value != 0) {
                        switch (i) {
                            case 0:
                                desc.append("@Tăng huyết lượng：/&");
                                break;
                            case 1:
                                desc.append("@Tăng ma lực：/&");
                                break;
                            case 2:
                                desc.append("@Công kích vật lý：/");
                                break;
                            case 3:
                                desc.append("@Phòng ngự vật lý：/");
                                break;
                            case 4:
                                desc.append("@Công kích ma pháp：/");
                                break;
                            case 5:
                                desc.append("@Phòng ngự ma pháp：/");
                                break;
                            case 6:
                                desc.append("@Tăng tỉ lệ：/");
                                break;
                        }
                        desc.append(value);
                        desc.append("/ ");
                    }
                }
                break;
            case 6:
                int j;
                int value = 0;
                // Kind 6 lists all eight stat sums with the same labels and layout as kind 0, but
                // without the limit, socket or set-bonus parts.
                for (j = 0; j < 8; j++) {
                    value = getAttribute(slot, j);
                    if (value != 0) {
                        switch (j) {
                            case 0:
                                prefix = "@Tăng máu：/";
                                break;
                            case 1:
                                prefix = "@Tăng ma lực：/";
                                break;
                            case 2:
                                prefix = "@Công kích vật lý：/";
                                break;
                            case 3:
                                prefix = "@Phòng ngự vật lý：/";
                                break;
                            case 4:
                                prefix = "@Công kích ma pháp：/";
                                break;
                            case 5:
                                prefix = "@Phòng ngự ma pháp：/";
                                break;
                            case 6:
                                prefix = "@Tránh né：/";
                                break;
                            case 7:
                                prefix = "@Bạo kích：/";
                                break;
                        }
                        desc.append(prefix);
                        desc.append(value);
                        desc.append("&");
                    }
                }
                break;
        }
        return desc.toString();
    }

    /**
     * Drops every cached type icon so drawItem loads it again from imgSrc on its next call;
     * loadConfig must have run, since types is read here.
     */
    public static void clearImages() {
        for (int i = 0; i < types.length; i++) {
            if (types[i].icon != null) {
                types[i].icon = null;
            }
        }
    }
}
