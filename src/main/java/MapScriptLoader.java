/*
 * Turns the text script of one map into game objects and queued event commands. loadMapScript
 * reads "/maps/<n>jb.txt", sets map-wide state (inCity and its music, noLight, noSave, title) from
 * marker words, then scans "@phase…Start" to "@phaseEnd" sections and passes each qualifying body
 * to parseEvents. parseEvents dispatches on "#tag" lines, appending areas, monsters, organs, boxes
 * and NPCs to the game's Vectors, and hands event blocks to parseEventBlock, which builds one
 * Vector per event ending in the ItemData objects made by parseCommand. Records already listed in
 * game.flags, openedChests, placedBlocks or doneList under GameScreen.nextId are skipped or
 * repositioned, and every scan loop stops once GameCanvas2.running is false.
 */
import java.util.Vector;

public final class MapScriptLoader {
    /**
     * Shared game state that every parse step reads and appends to; besides this reference the
     * loader keeps only parsedCount.
     */
    private GameScreen game;
    /**
     * Number of parseCommand calls since parseEventBlock last reset it to 0, so it counts the
     * commands of the event block being parsed.
     */
    private int parsedCount = 0;

    /**
     * Only stores the game whose lists the script fills; nothing is parsed until loadMapScript is
     * called.
     */
    public MapScriptLoader(GameScreen game) {
        this.game = game;
    }

    public final void loadMapScript(int n) {
        // The path is built from the map number, so n = 5 reads "/maps/5jb.txt".
        StringBuffer sb;
        (sb = new StringBuffer("/maps/")).append(new StringBuffer(String.valueOf(n)).append("jb.txt").toString());
        String string;
        if ((string = GameScreen.canvas.readResourceText(sb.toString())) != null && !string.equals("")) {
            // The "@city" marker anywhere in the text sets inCity and picks music track 0; without
            // it inCity is false and track 1 is picked. The music call happens only while
            // GameScreen.soundOn is set, but inCity is updated either way.
            if (string.indexOf("@city", 0) == -1) {
                GameScreen.canvas.inCity = false;
                if (GameScreen.soundOn) {
                    GameScreen.soundPlayer.playMusic((byte) 1, -1);
                }
            } else {
                GameScreen.canvas.inCity = true;
                if (GameScreen.soundOn) {
                    GameScreen.soundPlayer.playMusic((byte) 0, -1);
                }
            }
            // Each flag is cleared first and set only when its marker is present, so a value left
            // by the previously loaded map never carries over.
            int noLightPos = string.indexOf("@nolight", 0);
            this.game.noLight = false;
            if (noLightPos != -1) {
                this.game.noLight = true;
            }
            // The search starts at the "@nolight" position, so "@noSave" is found only at or after
            // it. When "@nolight" is absent that position is -1, which String.indexOf treats as 0,
            // so the whole text is searched.
            int noSavePos = string.indexOf("@noSave", noLightPos);
            this.game.noSave = false;
            if (noSavePos != -1) {
                this.game.noSave = true;
            }
            int pos;
            // "@name" is likewise searched from the "@noSave" position. The title is the text
            // between the following "=" and the next "\r\n", so that line must end in "\r\n" for
            // substring to succeed. Without "@name" the title becomes null and pos stays -1, so
            // the phase scan starts from the beginning of the text.
            if ((pos = string.indexOf("@name", noSavePos)) != -1) {
                pos = string.indexOf("=", pos) + 1;
                int end = string.indexOf("\r\n", pos);
                this.game.title = string.substring(pos, end);
            } else {
                this.game.title = null;
            }
            // Each pass handles one phase section and moves pos past it. The method returns from
            // inside the loop once no "@phase" remains, so the return after the loop is reached
            // only when GameCanvas2.running turns false.
            while (GameCanvas2.running) {
                int phasePos;
                if ((phasePos = string.indexOf("@phase", pos)) == -1) {
                    return;
                }
                // header is "@phaseAllStart" or "@phase<item>set<stage|Over>Start"
                int nameStart = string.indexOf("e", phasePos) + 1;
                // nameStart is one past the first "e" after the marker, which is the "e" ending
                // "@phase", so the name is the text up to the next "Start": "@phase3set2Start"
                // gives "3set2" and "@phaseAllStart" gives "All".
                String phaseName;
                // An "All" section is parsed unconditionally. Its body starts one past the "\r" of
                // the header's line end, so it begins with "\n", and stops just before
                // "@phaseEnd".
                if ((phaseName = string.substring(nameStart, string.indexOf("Start", nameStart))).equals("All")) {
                    int bodyStart = string.indexOf("\r\n", nameStart) + 1;
                    int bodyEnd = string.indexOf("@phaseEnd", bodyStart);
                    this.parseEvents(string.substring(bodyStart, bodyEnd));
                    // Resuming one past the start of "@phaseEnd" keeps the next "@phase" search
                    // from matching "@phaseEnd" itself, which would otherwise be read as a new
                    // section header.
                    pos = bodyEnd + 1;
                    // After a body has been parsed, a gameState of 13 leads to setMode(10, false);
                    // sections whose body was skipped never reach this check.
                    if (GameScreen.gameState == 13) {
                        this.game.setMode(10, false);
                    }
                    continue;
                }
                // Other names have the form <item>set<stage>, or <item>setOver, which leaves stage
                // at -1. For "3set2" setPos is 1, itemIndex 3 and stage 2. A non-numeric item or
                // stage makes Integer.parseInt throw NumberFormatException, which nothing here
                // catches.
                int setPos = phaseName.indexOf("set");
                int itemIndex = Integer.parseInt(phaseName.substring(0, setPos));
                int stage = -1;
                if (!phaseName.substring(setPos + 3, phaseName.length()).equals("Over")) {
                    stage = Integer.parseInt(phaseName.substring(setPos + 3, phaseName.length()));
                }
                // The section bounds are found whether or not the body is parsed, so pos can
                // always be moved past it.
                int bodyStart = string.indexOf("\r\n", nameStart) + 1;
                int bodyEnd = string.indexOf("@phaseEnd", bodyStart);
                // Since && binds tighter than ||, the body is parsed for an Over section while
                // items[itemIndex].enabled is true, or for a numbered section when the item's
                // count equals stage and enabled is false. So "4setOver" runs only while items[4]
                // is enabled, and "4set2" only while it is disabled with count 2.
                if (stage == -1 && Config.items[itemIndex].enabled || Config.items[itemIndex].count == stage && !Config.items[itemIndex].enabled) {
                    this.parseEvents(string.substring(bodyStart, bodyEnd));
                    if (GameScreen.gameState == 13) {
                        this.game.setMode(10, false);
                    }
                }
                pos = bodyEnd + 1;
            }
            return;
        }
    }

    /**
     * Walks one phase body tag by tag. Each entry starts with "#" and its tag is the rest of that
     * line, which must end in "\r\n". Tags that match no branch are skipped, because pos already
     * sits past their "#". Object entries are built and appended directly; event blocks go to
     * parseEventBlock with kind 1 for rectEventS, 0 for npcEventS and 2 for conEventS.
     */
    private void parseEvents(String s) {
        int pos = 0;
        // The label lets the flag checks in the inner loops drop the current entry and go straight
        // back to the search for the next "#".
        nextEntry:
        while (GameCanvas2.running && (pos = s.indexOf("#", pos)) != -1) {
            pos++;
            String tag;
            // A rectArea block runs from the line after the tag to "@rectEnd", with every value
            // written as "@key=value" on its own line ending in "\r\n".
            if ((tag = s.substring(pos, s.indexOf("\r\n", pos))).equals("rectArea")) {
                pos = s.indexOf("\r\n", pos) + 1;
                String block = s.substring(pos, s.indexOf("@rectEnd", pos));
                int idPos = block.indexOf("=", block.indexOf("@id")) + 1;
                int id = Integer.parseInt(block.substring(idPos, block.indexOf("\r\n", idPos)));
                // A game.flags entry {nextId, 1, id} suppresses the area. Kind 1 is also the kind
                // rectEventS blocks are parsed with, and index 0 must equal GameScreen.nextId, so
                // the same record suppresses nothing once nextId differs.
                int size = this.game.flags.size();
                for (int i = 0; i < size; i++) {
                    int[] flag;
                    if ((flag = (int[]) this.game.flags.elementAt(i))[0] == GameScreen.nextId && flag[1] == 1 && flag[2] == id) {
                        continue nextEntry;
                    }
                }
                // Each key is looked up from the start of the block, so @x, @y, @width, @height
                // and @dir may appear in any order.
                int xPos = block.indexOf("=", block.indexOf("@x")) + 1;
                int x = Integer.parseInt(block.substring(xPos, block.indexOf("\r\n", xPos)));
                int yPos = block.indexOf("=", block.indexOf("@y")) + 1;
                int y = Integer.parseInt(block.substring(yPos, block.indexOf("\r\n", yPos)));
                int widthPos = block.indexOf("=", block.indexOf("@width")) + 1;
                int width = Integer.parseInt(block.substring(widthPos, block.indexOf("\r\n", widthPos)));
                int heightPos = block.indexOf("=", block.indexOf("@height")) + 1;
                int height = Integer.parseInt(block.substring(heightPos, block.indexOf("\r\n", heightPos)));
                int dirPos = block.indexOf("=", block.indexOf("@dir")) + 1;
                int dir = Integer.parseInt(block.substring(dirPos, block.indexOf("\r\n", dirPos)));
                // The finished area keeps the parsed id, geometry and dir and is appended to
                // game.eventAreas.
                Spawn spawn;
                (spawn = new Spawn()).id = id;
                spawn.x = x;
                spawn.y = y;
                spawn.width = width;
                spawn.height = height;
                spawn.dir = dir;
                this.game.eventAreas.addElement(spawn);
                continue;
            }
            // Event blocks are cut from the line after the tag to their end word (rectEventE,
            // npcEventE or conEventE) while pos stays at the block start, so any "#" inside or
            // closing the block is reached later by the outer scan and skipped unless it names a
            // known tag.
            if (tag.equals("rectEventS")) {
                pos = s.indexOf("\r\n", pos) + 1;
                this.parseEventBlock(s.substring(pos, s.indexOf("rectEventE", pos)), 1);
                continue;
            }
            // Monster, organ and box blocks leave pos at the line end rather than past it, and
            // hold several records whose values end in "|" instead of a line end. Each record is
            // found by its leading key and each later key is searched after the previous value, so
            // keys must appear in the order the code reads them.
            if (tag.equals("monster")) {
                pos = s.indexOf("\r\n", pos);
                String block = s.substring(pos, s.indexOf("monsterEnd", pos));
                int searchPos = 0;
                int idTagPos;
                // searchPos ends on the @best value, so the next "@id" search starts after the
                // current record and the loop ends when no record is left.
                while (GameCanvas2.running && (idTagPos = block.indexOf("@id", searchPos)) != -1) {
                    int idPos = block.indexOf("=", idTagPos) + 1;
                    int id = Integer.parseInt(block.substring(idPos, block.indexOf("|", idPos)));
                    int levelPos = block.indexOf("=", block.indexOf("@level", idPos)) + 1;
                    int level = Integer.parseInt(block.substring(levelPos, block.indexOf("|", levelPos)));
                    int xPos = block.indexOf("=", block.indexOf("@x", levelPos)) + 1;
                    int x = Integer.parseInt(block.substring(xPos, block.indexOf("|", xPos)));
                    int yPos = block.indexOf("=", block.indexOf("@y", xPos)) + 1;
                    int y = Integer.parseInt(block.substring(yPos, block.indexOf("|", yPos)));
                    int dirPos = block.indexOf("=", block.indexOf("@dir", yPos)) + 1;
                    int dir = Integer.parseInt(block.substring(dirPos, block.indexOf("|", dirPos)));
                    searchPos = block.indexOf("=", block.indexOf("@best", dirPos)) + 1;
                    int best = Integer.parseInt(block.substring(searchPos, block.indexOf("|", searchPos)));
                    boolean elite = false;
                    // Elite is decided by two separate DrawUtil.randomInt(101) calls: the first
                    // must return more than 0 and the second less than best.
                    if (DrawUtil.randomInt(101) > 0 && DrawUtil.randomInt(101) < best) {
                        elite = true;
                    }
                    // The index given to each Monster is monsterList.size() before the add, so
                    // monsters are numbered in list order after any already present; setDirection
                    // then applies the parsed dir.
                    Monster monster;
                    (monster = new Monster(this.game, id, this.game.monsterList.size(), x, y, level, elite))
                            .setDirection(dir, 0, -1);
                    this.game.monsterList.addElement(monster);
                }
                continue;
            }
            if (tag.equals("organ")) {
                pos = s.indexOf("\r\n", pos);
                String block = s.substring(pos, s.indexOf("organEnd", pos));
                int searchPos = 0;
                int idTagPos;
                // Organ records begin with @id, but its value is never read; the @type search
                // starts one character past the @id tag.
                while (GameCanvas2.running && (idTagPos = block.indexOf("@id", searchPos)) != -1) {
                    int typePos = block.indexOf("=", block.indexOf("@type", idTagPos + 1)) + 1;
                    int type = Integer.parseInt(block.substring(typePos, block.indexOf("|", typePos)));
                    int xPos = block.indexOf("=", block.indexOf("@x", typePos)) + 1;
                    int x = Integer.parseInt(block.substring(xPos, block.indexOf("|", xPos)));
                    int yPos = block.indexOf("=", block.indexOf("@y", xPos)) + 1;
                    int y = Integer.parseInt(block.substring(yPos, block.indexOf("|", yPos)));
                    // An empty @condition value leaves pathPoints null; otherwise
                    // DrawUtil.parseIntList turns the text into the int array stored on the Tile.
                    int[] parseIntList = null;
                    searchPos = block.indexOf("=", block.indexOf("@condition", yPos)) + 1;
                    String conditionText;
                    if (!(conditionText = block.substring(searchPos, block.indexOf("|", searchPos))).equals("")) {
                        parseIntList = DrawUtil.parseIntList(conditionText);
                    }
                    // The organ index passed to Tile and matched against placedBlocks is
                    // organs.size() before the add. A placedBlocks entry {nextId, index, x, y}
                    // replaces the scripted position, and only the first matching entry is used.
                    Tile element = new Tile(this.game, this.game.organs.size(), type, x, y);
                    int size = this.game.placedBlocks.size();
                    for (int i = 0; i < size; i++) {
                        int[] saved;
                        if ((saved = (int[]) this.game.placedBlocks.elementAt(i))[0] == GameScreen.nextId && saved[1] == this.game.organs.size()) {
                            element.posX = saved[2];
                            element.posY = saved[3];
                            break;
                        }
                    }
                    element.setDirection(0, 0, -1);
                    element.pathPoints = parseIntList;
                    this.game.organs.addElement(element);
                }
                continue;
            }
            if (tag.equals("box")) {
                pos = s.indexOf("\r\n", pos);
                String block = s.substring(pos, s.indexOf("boxEnd", pos));
                int searchPos = 0;
                // boxIndex counts every record in the block, opened or not, so a box gets the same
                // index each time the script is loaded. An openedChests entry {nextId, boxIndex}
                // stops that box from being created again.
                int boxIndex = 0;
                int xTagPos;
                // searchPos ends on the @count value, which closes each box record and moves the
                // next "@x" search past it.
                while (GameCanvas2.running && (xTagPos = block.indexOf("@x", searchPos)) != -1) {
                    int xPos = block.indexOf("=", xTagPos) + 1;
                    int x = Integer.parseInt(block.substring(xPos, block.indexOf("|", xPos)));
                    int yPos = block.indexOf("=", block.indexOf("@y", xPos)) + 1;
                    int y = Integer.parseInt(block.substring(yPos, block.indexOf("|", yPos)));
                    int typePos = block.indexOf("=", block.indexOf("@type", yPos)) + 1;
                    int type = Integer.parseInt(block.substring(typePos, block.indexOf("|", typePos)));
                    int tidPos = block.indexOf("=", block.indexOf("@tid", typePos)) + 1;
                    int tid = Integer.parseInt(block.substring(tidPos, block.indexOf("|", tidPos)));
                    searchPos = block.indexOf("=", block.indexOf("@count", tidPos)) + 1;
                    int count = Integer.parseInt(block.substring(searchPos, block.indexOf("|", searchPos)));
                    boolean add = true;
                    int size = this.game.openedChests.size();
                    for (int i = 0; i < size; i++) {
                        int[] opened;
                        if ((opened = (int[]) this.game.openedChests.elementAt(i))[0] == GameScreen.nextId && opened[1] == boxIndex) {
                            add = false;
                            break;
                        }
                    }
                    // Each box not yet opened becomes a Bullet built with 2, carrying type, tid,
                    // index and count, and is appended to game.pickups.
                    if (add) {
                        Bullet box;
                        (box = new Bullet(2, x, y)).type = type;
                        box.tid = tid;
                        box.index = boxIndex;
                        box.count = count;
                        this.game.pickups.addElement(box);
                    }
                    boxIndex++;
                }
                continue;
            }
            if (tag.equals("npcState")) {
                pos = s.indexOf("\r\n", pos) + 1;
                // An npcState block holds line-ended values up to "@npcEnd".
                String block = s.substring(pos, s.indexOf("@npcEnd", pos));
                int idPos = block.indexOf("=", block.indexOf("@id", 0)) + 1;
                int id = Integer.parseInt(block.substring(idPos, block.indexOf("\r\n", idPos)));
                // A game.flags entry {nextId, 0, id} skips the NPC; kind 0 matches the kind
                // npcEventS blocks are parsed with.
                int size = this.game.flags.size();
                for (int i = 0; i < size; i++) {
                    int[] flag;
                    if ((flag = (int[]) this.game.flags.elementAt(i))[0] == GameScreen.nextId && flag[1] == 0 && flag[2] == id) {
                        continue nextEntry;
                    }
                }
                // @type is optional and defaults to 1. When it is missing typePos stays -1, and
                // because indexOf treats a negative start as 0 the @x search then covers the whole
                // block.
                int npcType = 1;
                int typePos;
                if ((typePos = block.indexOf("@type", idPos)) != -1) {
                    typePos = block.indexOf("=", typePos) + 1;
                    npcType = Integer.parseInt(block.substring(typePos, block.indexOf("\r\n", typePos)));
                }
                int xPos = block.indexOf("=", block.indexOf("@x", typePos)) + 1;
                int x = Integer.parseInt(block.substring(xPos, block.indexOf("\r\n", xPos)));
                int yPos = block.indexOf("=", block.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(block.substring(yPos, block.indexOf("\r\n", yPos)));
                int dirPos = block.indexOf("=", block.indexOf("@dir", yPos)) + 1;
                int dir = Integer.parseInt(block.substring(dirPos, block.indexOf("\r\n", dirPos)));
                // An optional @tm value, searched after the @dir value, is recorded as the pair
                // {id, taskMotion} in game.itemDrops instead of on the Walker.
                int tmTagPos;
                if ((tmTagPos = block.indexOf("@tm", dirPos)) != -1) {
                    int tmPos = block.indexOf("=", tmTagPos) + 1;
                    int taskMotion = Integer.parseInt(block.substring(tmPos, block.indexOf("\r\n", tmPos)));
                    int[] e = {id, taskMotion};
                    this.game.itemDrops.addElement(e);
                }
                // The byte passed to Walker comes from NpcInfo.entries[id].kind, so id must be a
                // valid index into that array. The word "@walk" anywhere in the block sets
                // wanders.
                Walker npc;
                (npc = new Walker(this.game, (byte) NpcInfo.entries[id].kind, id, x, y, npcType, 0))
                        .setDirection(dir, 0, -1);
                if (block.indexOf("@walk") != -1) {
                    npc.wanders = true;
                }
                this.game.npcs.addElement(npc);
                continue;
            }
            if (tag.equals("npcEventS")) {
                pos = s.indexOf("\r\n", pos) + 1;
                this.parseEventBlock(s.substring(pos, s.indexOf("npcEventE", pos)), 0);
                continue;
            }
            if (tag.equals("conEventS")) {
                pos = s.indexOf("\r\n", pos) + 1;
                this.parseEventBlock(s.substring(pos, s.indexOf("conEventE", pos)), 2);
            }
        }
    }

    private void parseEventBlock(String s, int n) {
        Vector vector;
        (vector = new Vector()).addElement(new StringBuffer(String.valueOf(n)).toString());
        // The event id is the value after the first "@id" in the block, read up to its "\r\n".
        int idPos = s.indexOf("=", s.indexOf("@id")) + 1;
        int id = Integer.parseInt(s.substring(idPos, s.indexOf("\r\n", idPos)));
        int size = this.game.flags.size();
        for (int i = 0; i < size; i++) {
            int[] flag;
            if ((flag = (int[]) this.game.flags.elementAt(i))[0] == GameScreen.nextId && flag[1] == n && flag[2] == id) {
                return;
            }
        }
        vector.addElement(new StringBuffer(String.valueOf(id)).toString());
        // @beid is searched after the @id value, and pos keeps its position so the command scan
        // below begins from there.
        int pos = s.indexOf("=", s.indexOf("@beid", idPos)) + 1;
        int beid = Integer.parseInt(s.substring(pos, s.indexOf("\r\n", pos)));
        vector.addElement(new StringBuffer(String.valueOf(beid)).toString());
        if (DrawUtil.containsPair(GameScreen.nextId, beid, this.game.doneList)) {
            return;
        }
        // Only kind 2 events whose id is neither 0 nor 3 carry a condition {@type, @id, @count},
        // each value ending in "|". @type and @count are found from the block start; the @id is
        // the first one after the @type value, which passes over the event's own @id line as long
        // as @type follows it.
        if (n == 2 && id != 0 && id != 3) {
            int[] condition = new int[3];
            s.indexOf("@condition", pos);
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            condition[0] = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int condIdPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            condition[1] = Integer.parseInt(s.substring(condIdPos, s.indexOf("|", condIdPos)));
            // pos moves to the @count value, so the command scan continues after the condition.
            pos = s.indexOf("=", s.indexOf("@count")) + 1;
            condition[2] = Integer.parseInt(s.substring(pos, s.indexOf("|", pos)));
            vector.addElement(condition);
        } else if (s.indexOf("@auto") == -1) {
            vector.addElement("1");
        } else {
            vector.addElement("0");
        }
        // Each "@eid=" line is one command; pos skips those five characters and the command is the
        // rest of that line.
        this.parsedCount = 0;
        while (GameCanvas2.running && (pos = s.indexOf("@eid", pos)) != -1) {
            // skip "@eid="
            pos += 5;
            String command;
            // A STAGECHANGE command gets an extra entry in front of it built with 19, the same
            // trailing value EFFECTSCREEN uses, whose value is the roll rounded down to even: a
            // roll of 7 gives 7 - 1 = 6, a roll of 4 stays 4.
            if ((command = s.substring(pos, s.indexOf("\r\n", pos))).indexOf("STAGECHANGE") != -1) {
                int roll = DrawUtil.randomInt(10);
                vector.addElement(new ItemData(roll - roll % 2, 19));
            }
            // Unrecognised command names yield null, which is still appended, so every "@eid" line
            // takes exactly one slot after any STAGECHANGE extra.
            vector.addElement(this.parseCommand(command));
        }
        // The event is appended only after all of its commands are parsed.
        this.game.eventScripts.addElement(vector);
    }

    private ItemData parseCommand(String s) {
        // searchPos is used by the branches that repeat a record; each moves it past the last
        // value of a record so the next search finds the following record.
        int searchPos = 0;
        String name = s.substring(0, s.indexOf("|"));
        ItemData o = null;
        // STAGECHANGE looks up each key from the start of the line, so @map, @x, @y and @dir may
        // come in any order.
        if (name.equals("STAGECHANGE")) {
            int mapPos = s.indexOf("=", s.indexOf("@map")) + 1;
            int map = Integer.parseInt(s.substring(mapPos, s.indexOf("|", mapPos)));
            int xPos = s.indexOf("=", s.indexOf("@x")) + 1;
            int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
            int yPos = s.indexOf("=", s.indexOf("@y")) + 1;
            int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
            int dirPos = s.indexOf("=", s.indexOf("@dir")) + 1;
            int dir = Integer.parseInt(s.substring(dirPos, s.indexOf("|", dirPos)));
            o = new ItemData(map, x, y, dir, 0);
        } else if (name.equals("GETPET")) {
            o = new ItemData(72);
        } else if (name.equals("GETKEY")) {
            int keyPos = s.indexOf("=", s.indexOf("@key")) + 1;
            int key = Integer.parseInt(s.substring(keyPos, s.indexOf("|", keyPos)));
            int hintPos = s.indexOf("=", s.indexOf("@hint")) + 1;
            String hint = s.substring(hintPos, s.indexOf("|", hintPos));
            o = new ItemData(key, hint, 71);
        } else if (name.equals("EFFECTSCREEN")) {
            int argTagPos = s.indexOf("@a");
            int effect = -1;
            if (argTagPos != -1) {
                int valuePos = s.indexOf("=", argTagPos) + 1;
                effect = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            }
            o = new ItemData(effect, 19);
        } else if (name.equals("LEVELUP")) {
            int argTagPos = s.indexOf("@a");
            int levels = 1;
            if (argTagPos != -1) {
                int valuePos = s.indexOf("=", argTagPos) + 1;
                levels = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            }
            o = new ItemData(levels, 73);
        } else if (name.equals("GETTASK")) {
            int taskPos = s.indexOf("=", s.indexOf("@taskID")) + 1;
            int taskId = Integer.parseInt(s.substring(taskPos, s.indexOf("|", taskPos)));
            o = new ItemData(taskId, 1);
        } else if (name.equals("ADDEXP")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            int exp = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(exp, 54);
        } else if (name.equals("COLOR")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int color = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(color, 55);
        } else if (name.equals("MAPBLACK")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 76);
        } else if (name.equals("MONSTERCLOSE")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 77);
        } else if (name.equals("SETTASK")) {
            int taskPos = s.indexOf("=", s.indexOf("@taskID")) + 1;
            int taskId = Integer.parseInt(s.substring(taskPos, s.indexOf("|", taskPos)));
            int stagePos = s.indexOf("=", s.indexOf("@stage")) + 1;
            int stage = Integer.parseInt(s.substring(stagePos, s.indexOf("|", stagePos)));
            o = new ItemData(taskId, stage, 3);
        } else if (name.equals("OPENSUPER")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 69);
        } else if (name.equals("OPENSKILL")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 70);
        } else if (name.equals("CLEANHINT")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            o = new ItemData(type, 61);
        } else if (name.equals("KEYPRESSED")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            String keys;
            int ampPos;
            int mask;
            if ((ampPos = (keys = s.substring(valuePos, s.indexOf("|", valuePos))).indexOf("&")) == -1) {
                mask = 1 << Integer.parseInt(keys);
            } else {
                mask = 1 << Integer.parseInt(keys.substring(0, ampPos))
                        | 1 << Integer.parseInt(keys.substring(ampPos + 1, keys.length()));
            }
            o = new ItemData(mask, 52);
        } else if (name.equals("KEYRELEASED")) {
            o = new ItemData(53);
        } else if (name.equals("OVERTASK")) {
            int taskPos = s.indexOf("=", s.indexOf("@taskID")) + 1;
            int taskId = Integer.parseInt(s.substring(taskPos, s.indexOf("|", taskPos)));
            o = new ItemData(taskId, 20);
        } else if (name.equals("GIVEUPTASK")) {
            int taskPos = s.indexOf("=", s.indexOf("@taskID")) + 1;
            int taskId = Integer.parseInt(s.substring(taskPos, s.indexOf("|", taskPos)));
            o = new ItemData(taskId, 37);
        } else if (name.equals("REINIT")) {
            o = new ItemData(2);
        } else if (name.equals("SPEAK")) {
            int manPos = s.indexOf("=", s.indexOf("@man")) + 1;
            int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
            int strPos = s.indexOf("=", s.indexOf("@str")) + 1;
            String text = s.substring(strPos, s.indexOf("|", strPos));
            boolean b = false;
            if (s.indexOf("@return") != -1) {
                b = true;
            }
            o = new ItemData(b, text, man, 4);
        } else if (Flow.enabled && name.equals("SMS")) {
            int costPos = s.indexOf("=", s.indexOf("@costid")) + 1;
            int costId = Integer.parseInt(s.substring(costPos, s.indexOf("|", costPos)));
            o = new ItemData(costId, 45);
        } else if (name.equals("SENCELAYOUT")) {
            boolean isBackground = false;
            if (s.indexOf("@isbg") != -1) {
                isBackground = true;
            }
            String src = null;
            int srcTagPos;
            if (isBackground && (srcTagPos = s.indexOf("@src")) != -1) {
                int srcPos = s.indexOf("=", srcTagPos) + 1;
                src = s.substring(srcPos, s.indexOf("|", srcPos));
            }
            int lapin = -1;
            int lapinTagPos;
            if (src != null && !src.equals("") && (lapinTagPos = s.indexOf("@islapin")) != -1) {
                int lapinPos = s.indexOf("=", lapinTagPos) + 1;
                lapin = Integer.parseInt(s.substring(lapinPos, s.indexOf("|", lapinPos)));
            }
            o = new ItemData(isBackground, src, lapin, 5);
        } else if (name.equals("GOTOEVENT")) {
            int beidPos = s.indexOf("=", s.indexOf("@beid")) + 1;
            int beid = Integer.parseInt(s.substring(beidPos, s.indexOf("|", beidPos)));
            o = new ItemData(beid, 6);
        } else if (name.equals("DELEVENT")) {
            int beidPos = s.indexOf("=", s.indexOf("@beid")) + 1;
            int beid = Integer.parseInt(s.substring(beidPos, s.indexOf("|", beidPos)));
            int map = GameScreen.nextId;
            int mapTagPos;
            if ((mapTagPos = s.indexOf("@map")) != -1) {
                int mapPos = s.indexOf("=", mapTagPos) + 1;
                map = Integer.parseInt(s.substring(mapPos, s.indexOf("|", mapPos)));
            }
            o = new ItemData(beid, map, 7);
        } else if (name.equals("RECEVENT")) {
            int beidPos = s.indexOf("=", s.indexOf("@beid")) + 1;
            int beid = Integer.parseInt(s.substring(beidPos, s.indexOf("|", beidPos)));
            int mapPos = s.indexOf("=", s.indexOf("@map")) + 1;
            int map = Integer.parseInt(s.substring(mapPos, s.indexOf("|", mapPos)));
            o = new ItemData(beid, map, 25);
        } else if (name.equals("MOVESCREEN")) {
            int xPos = s.indexOf("=", s.indexOf("@x")) + 1;
            int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
            int yPos = s.indexOf("=", s.indexOf("@y")) + 1;
            int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
            // -1 means screen centre, -99 the player's position
            if (x == -1) {
                x = GameScreen.canvas.gameAreaWidth / 2;
            } else if (x == -99) {
                x = this.game.player.posX;
            }
            if (y == -1) {
                y = GameScreen.canvas.gameAreaHeight / 2;
            } else if (y == -99) {
                y = this.game.player.posY;
            }
            int speedPos = s.indexOf("=", s.indexOf("@speed")) + 1;
            int speed = Integer.parseInt(s.substring(speedPos, s.indexOf("|", speedPos)));
            o = new ItemData(x, y, speed, 8);
        } else if (name.equals("FOCUSSCREEN")) {
            int manPos = s.indexOf("=", s.indexOf("@man")) + 1;
            int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
            int speedPos = s.indexOf("=", s.indexOf("@speed")) + 1;
            int speed = Integer.parseInt(s.substring(speedPos, s.indexOf("|", speedPos)));
            o = new ItemData(man, speed, 10);
        } else if (name.equals("NPCMOVEBACK")) {
            Vector vector = new Vector(3);
            int manTagPos;
            while (GameCanvas2.running && (manTagPos = s.indexOf("@man", searchPos)) != -1) {
                int manPos = s.indexOf("=", manTagPos) + 1;
                int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", manPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                searchPos = s.indexOf("=", s.indexOf("@dir", yPos)) + 1;
                int dir = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                if (x == -1) {
                    x = GameScreen.canvas.gameAreaWidth / 2;
                } else if (x == -99) {
                    x = this.game.player.posX;
                }
                if (y == -1) {
                    y = GameScreen.canvas.gameAreaHeight / 2;
                } else if (y == -99) {
                    y = this.game.player.posY;
                }
                vector.addElement(new int[]{man, x, y, dir});
            }
            int[][] array = new int[vector.size()][4];
            for (int i = 0; i < array.length; i++) {
                array[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array, 74);
        } else if (name.equals("NPCMOVE")) {
            Vector vector = new Vector(3);
            int manTagPos;
            while (GameCanvas2.running && (manTagPos = s.indexOf("@man", searchPos)) != -1) {
                int manPos = s.indexOf("=", manTagPos) + 1;
                int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", manPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                searchPos = s.indexOf("=", s.indexOf("@dir", yPos)) + 1;
                int dir = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                if (x == -1) {
                    x = GameScreen.canvas.gameAreaWidth / 2;
                } else if (x == -99) {
                    x = this.game.player.posX;
                }
                if (y == -1) {
                    y = GameScreen.canvas.gameAreaHeight / 2;
                } else if (y == -99) {
                    y = this.game.player.posY;
                }
                vector.addElement(new int[]{man, x, y, dir});
            }
            int[][] array2 = new int[vector.size()][4];
            for (int i = 0; i < array2.length; i++) {
                array2[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array2, 9);
        } else if (name.equals("NPCACTION")) {
            Vector vector = new Vector(3);
            int npcTagPos;
            while (GameCanvas2.running && (npcTagPos = s.indexOf("@npc", searchPos)) != -1) {
                int npcPos = s.indexOf("=", npcTagPos) + 1;
                int npc = Integer.parseInt(s.substring(npcPos, s.indexOf("|", npcPos)));
                int actionPos = s.indexOf("=", s.indexOf("@action", npcPos)) + 1;
                int action = Integer.parseInt(s.substring(actionPos, s.indexOf("|", actionPos)));
                searchPos = s.indexOf("=", s.indexOf("@loop", actionPos)) + 1;
                int loop = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                vector.addElement(new int[]{npc, action, loop});
            }
            int[][] array3 = new int[vector.size()][3];
            for (int i = 0; i < array3.length; i++) {
                array3[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array3, 49);
        } else if (name.equals("GOTOSHOP")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            int shop = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(shop, 11);
        } else if (name.equals("GOTOPET")) {
            o = new ItemData(50);
        } else if (name.equals("GOTOEQUIP")) {
            o = new ItemData(51);
        } else if (name.equals("SELEVENT")) {
            int valuePos = s.indexOf("=", s.indexOf("@a")) + 1;
            int end = s.indexOf("|", valuePos);
            int count;
            String[] choiceTexts = new String[count = Integer.parseInt(s.substring(valuePos, end))];
            int[] choiceEvents = new int[count];
            for (int i = 0; i < count; i++) {
                int strPos = s.indexOf("=", s.indexOf("@str", valuePos)) + 1;
                choiceTexts[i] = s.substring(strPos, s.indexOf("|", strPos));
                valuePos = s.indexOf("=", s.indexOf("@beid", strPos)) + 1;
                end = s.indexOf("|", valuePos);
                choiceEvents[i] = Integer.parseInt(s.substring(valuePos, end));
            }
            Integer.parseInt(s.substring(valuePos, end));
            o = new ItemData(choiceTexts, choiceEvents, 12);
        } else if (name.equals("ISHAVEITEM")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int idPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            int count = 1;
            if (s.indexOf("@count", idPos) != -1) {
                idPos = s.indexOf("=", s.indexOf("@count", idPos)) + 1;
                count = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            }
            int yesPos = s.indexOf("=", s.indexOf("@beid", idPos)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            o = new ItemData(type, id, count, yesEvent, noEvent, 13);
        } else if (name.equals("LOSTITEM")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int idPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            int count = 1;
            if (s.indexOf("@count", idPos) != -1) {
                int countPos = s.indexOf("=", s.indexOf("@count", idPos)) + 1;
                count = Integer.parseInt(s.substring(countPos, s.indexOf("|", countPos)));
            }
            o = new ItemData(type, id, count, 15);
        } else if (name.equals("GETITEM")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int idPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            int count = 1;
            if (s.indexOf("@count", idPos) != -1) {
                int countPos = s.indexOf("=", s.indexOf("@count", idPos)) + 1;
                count = Integer.parseInt(s.substring(countPos, s.indexOf("|", countPos)));
            }
            o = new ItemData(type, id, count, 17);
        } else if (name.equals("ISHAVESW")) {
            int yesPos = s.indexOf("=", s.indexOf("@beid", 0)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            int swPos = s.indexOf("=", s.indexOf("@sw")) + 1;
            int sw = Integer.parseInt(s.substring(swPos, s.indexOf("|", swPos)));
            int campPos = s.indexOf("=", s.indexOf("@camp")) + 1;
            int camp = Integer.parseInt(s.substring(campPos, s.indexOf("|", campPos)));
            o = new ItemData(camp, yesEvent, noEvent, sw, 62);
        } else if (name.equals("ISHAVEMONEY")) {
            int yesPos = s.indexOf("=", s.indexOf("@beid", 0)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            int moneyPos = s.indexOf("=", s.indexOf("@money")) + 1;
            int money = Integer.parseInt(s.substring(moneyPos, s.indexOf("|", moneyPos)));
            o = new ItemData(yesEvent, noEvent, money, 14);
        } else if (name.equals("NOKEYTIME")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int time = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(time, 58);
        } else if (name.equals("ISHAVELEVEL")) {
            int levelPos = s.indexOf("=", s.indexOf("@level")) + 1;
            int level = Integer.parseInt(s.substring(levelPos, s.indexOf("|", levelPos)));
            int yesPos = s.indexOf("=", s.indexOf("@beid", levelPos)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            o = new ItemData(yesEvent, noEvent, level, 56);
        } else if (name.equals("SPRITES")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            int levelPos = s.indexOf("=", s.indexOf("@leve", valuePos)) + 1;
            int level = Integer.parseInt(s.substring(levelPos, s.indexOf("|", levelPos)));
            int yesPos = s.indexOf("=", s.indexOf("@beid", levelPos)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            o = new ItemData(value, level, 0, yesEvent, noEvent, 78);
        } else if (name.equals("ISKILL")) {
            int monsterPos = s.indexOf("=", s.indexOf("@monster")) + 1;
            int monster = Integer.parseInt(s.substring(monsterPos, s.indexOf("|", monsterPos)));
            int countPos = s.indexOf("=", s.indexOf("@count")) + 1;
            int count = Integer.parseInt(s.substring(countPos, s.indexOf("|", countPos)));
            int yesPos = s.indexOf("=", s.indexOf("@beid", countPos)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            o = new ItemData(monster, yesEvent, noEvent, count, 48);
        } else if (name.equals("ISSMS")) {
            int yesPos = s.indexOf("=", s.indexOf("@beid", 0)) + 1;
            int yesEvent = Integer.parseInt(s.substring(yesPos, s.indexOf("|", yesPos)));
            int noPos = s.indexOf("=", s.indexOf("@beid", yesPos)) + 1;
            int noEvent = Integer.parseInt(s.substring(noPos, s.indexOf("|", noPos)));
            int costPos = s.indexOf("=", s.indexOf("@costid")) + 1;
            int costId = Integer.parseInt(s.substring(costPos, s.indexOf("|", costPos)));
            o = new ItemData(yesEvent, noEvent, costId, 46);
        } else if (name.equals("LOSTMONEY")) {
            int moneyPos = s.indexOf("=", s.indexOf("@money")) + 1;
            int money = Integer.parseInt(s.substring(moneyPos, s.indexOf("|", moneyPos)));
            o = new ItemData(money, 16);
        } else if (name.equals("GETMONEY")) {
            int moneyPos = s.indexOf("=", s.indexOf("@money")) + 1;
            int money = Integer.parseInt(s.substring(moneyPos, s.indexOf("|", moneyPos)));
            o = new ItemData(money, 18);
        } else if (name.equals("LOSTSW")) {
            int swPos = s.indexOf("=", s.indexOf("@sw")) + 1;
            int sw = Integer.parseInt(s.substring(swPos, s.indexOf("|", swPos)));
            int campPos = s.indexOf("=", s.indexOf("@camp")) + 1;
            int camp = Integer.parseInt(s.substring(campPos, s.indexOf("|", campPos)));
            o = new ItemData(sw, camp, 64);
        } else if (name.equals("ADDSW")) {
            int swPos = s.indexOf("=", s.indexOf("@sw")) + 1;
            int sw = Integer.parseInt(s.substring(swPos, s.indexOf("|", swPos)));
            int campPos = s.indexOf("=", s.indexOf("@camp")) + 1;
            int camp = Integer.parseInt(s.substring(campPos, s.indexOf("|", campPos)));
            o = new ItemData(sw, camp, 63);
        } else if (name.equals("GAMEHINT")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int strPos = s.indexOf("=", s.indexOf("@str")) + 1;
            String text = s.substring(strPos, s.indexOf("|", strPos));
            o = new ItemData(text, type, 21);
        } else if (name.equals("FONTSHOW")) {
            int typePos = s.indexOf("=", s.indexOf("@type")) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int strPos = s.indexOf("=", s.indexOf("@str")) + 1;
            String text = s.substring(strPos, s.indexOf("|", strPos));
            o = new ItemData(text, type, 67);
        } else if (name.equals("GAME_CG")) {
            char[] charArray = s.toCharArray();
            // The frame count comes from the number of "|" characters in the whole line: one after
            // the name plus two per frame. "GAME_CG|@pic1=a|@str1=b|@pic2=c|@str2=d|" has 5,
            // giving (5 - 1) / 2 = 2 frames.
            int separators = 0;
            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] == '|') {
                    separators++;
                }
            }
            // each frame has a "@picN" and a "@strN" entry
            int frames;
            String[][] array6 = new String[frames = (separators - 1) / 2][];
            for (int i = 0; i < frames; i++) {
                array6[i] = new String[2];
                // Frames are looked up by number, @pic1 and @str1 first, so keys must be numbered
                // from 1 upward to match the count.
                int picPos = s.indexOf("=", s.indexOf(new StringBuffer("@pic").append(i + 1).toString())) + 1;
                int picEnd = s.indexOf("|", picPos);
                array6[i][0] = s.substring(picPos, picEnd);
                int strPos = s.indexOf("=", s.indexOf(new StringBuffer("@str").append(i + 1).toString())) + 1;
                int strEnd = s.indexOf("|", strPos);
                array6[i][1] = s.substring(strPos, strEnd);
            }
            o = new ItemData(array6, 79);
        } else if (name.equals("SETMOTION")) {
            int valuePos = s.indexOf("=", s.indexOf("@count")) + 1;
            int count = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            int[][] array7 = null;
            if (count > 0) {
                array7 = new int[count][2];
            }
            for (int i = 0; i < count; i++) {
                int manPos = s.indexOf("=", s.indexOf("@man", valuePos)) + 1;
                int manEnd = s.indexOf("|", manPos);
                array7[i][0] = Integer.parseInt(s.substring(manPos, manEnd));
                valuePos = s.indexOf("=", s.indexOf("@a", manPos)) + 1;
                int valueEnd = s.indexOf("|", valuePos);
                array7[i][1] = Integer.parseInt(s.substring(valuePos, valueEnd));
            }
            o = new ItemData(array7, 22);
        } else if (name.equals("DELVECTOR")) {
            int typePos = s.indexOf("=", s.indexOf("@type", 0)) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int idPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            int mapPos = s.indexOf("=", s.indexOf("@map", idPos)) + 1;
            int map = Integer.parseInt(s.substring(mapPos, s.indexOf("|", mapPos)));
            int[] entry = {map, type, id};
            o = new ItemData(null, entry, 23);
        } else if (name.equals("RECVECTOR")) {
            int typePos = s.indexOf("=", s.indexOf("@type", 0)) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int idPos = s.indexOf("=", s.indexOf("@id", typePos)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            int mapPos = s.indexOf("=", s.indexOf("@map", idPos)) + 1;
            int map = Integer.parseInt(s.substring(mapPos, s.indexOf("|", mapPos)));
            int[] entry = {map, type, id};
            o = new ItemData(null, entry, 24);
        } else if (name.equals("SENDMAN")) {
            Vector vector = new Vector(3);
            int manTagPos;
            while (GameCanvas2.running && (manTagPos = s.indexOf("@man", searchPos)) != -1) {
                int manPos = s.indexOf("=", manTagPos) + 1;
                int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", manPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                searchPos = s.indexOf("=", s.indexOf("@dir", yPos)) + 1;
                int dir = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                if (x == -1) {
                    x = GameScreen.canvas.gameAreaWidth / 2;
                }
                if (y == -1) {
                    y = GameScreen.canvas.gameAreaHeight / 2;
                }
                vector.addElement(new int[]{man, x, y, dir});
            }
            int[][] array8 = new int[vector.size()][4];
            for (int i = 0; i < array8.length; i++) {
                array8[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array8, 27);
        } else if (name.equals("SETNPCPOS")) {
            Vector vector = new Vector(3);
            int manTagPos;
            while (GameCanvas2.running && (manTagPos = s.indexOf("@man", searchPos)) != -1) {
                int manPos = s.indexOf("=", manTagPos) + 1;
                int man = Integer.parseInt(s.substring(manPos, s.indexOf("|", manPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", manPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                searchPos = s.indexOf("=", s.indexOf("@dir", yPos)) + 1;
                int dir = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                if (x == -1) {
                    x = GameScreen.canvas.gameAreaWidth / 2;
                }
                if (y == -1) {
                    y = GameScreen.canvas.gameAreaHeight / 2;
                }
                vector.addElement(new int[]{man, x, y, dir});
            }
            int[][] array9 = new int[vector.size()][4];
            for (int i = 0; i < array9.length; i++) {
                array9[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array9, 66);
        } else if (name.equals("RELIVE")) {
            o = new ItemData(28);
        } else if (name.equals("CLEANPOINT")) {
            o = new ItemData(38);
        } else if (name.equals("GAMESTART")) {
            o = new ItemData(39);
        } else if (name.equals("GAMEOVER")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 42);
        } else if (name.equals("DELANI")) {
            int idPos = s.indexOf("=", s.indexOf("@id", 0)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            o = new ItemData(id, 44);
        } else if (name.equals("PLAYANI")) {
            Vector vector = new Vector(3);
            int idTagPos;
            while (GameCanvas2.running && (idTagPos = s.indexOf("@id", searchPos)) != -1) {
                int idPos = s.indexOf("=", idTagPos) + 1;
                int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
                int typePos = s.indexOf("=", s.indexOf("@type", idPos)) + 1;
                int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
                int typeIdPos = s.indexOf("=", s.indexOf("@typeid", typePos)) + 1;
                int typeId = Integer.parseInt(s.substring(typeIdPos, s.indexOf("|", typeIdPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", typeIdPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                int actionPos = s.indexOf("=", s.indexOf("@action", yPos)) + 1;
                int action = Integer.parseInt(s.substring(actionPos, s.indexOf("|", actionPos)));
                int loopPos = s.indexOf("=", s.indexOf("@loop", actionPos)) + 1;
                int loop = Integer.parseInt(s.substring(loopPos, s.indexOf("|", loopPos)));
                searchPos = s.indexOf("=", s.indexOf("@laststop", loopPos)) + 1;
                int lastStop = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                vector.addElement(new int[]{id, type, typeId, x, y, action, loop, lastStop});
            }
            int[][] array = new int[vector.size()][8];
            for (int i = 0; i < array.length; i++) {
                array[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array, 43);
        } else if (name.equals("PLAYANIFRONT")) {
            Vector vector = new Vector(3);
            int idTagPos;
            while (GameCanvas2.running && (idTagPos = s.indexOf("@id", searchPos)) != -1) {
                int idPos = s.indexOf("=", idTagPos) + 1;
                int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
                int typePos = s.indexOf("=", s.indexOf("@type", idPos)) + 1;
                int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
                int typeIdPos = s.indexOf("=", s.indexOf("@typeid", typePos)) + 1;
                int typeId = Integer.parseInt(s.substring(typeIdPos, s.indexOf("|", typeIdPos)));
                int xPos = s.indexOf("=", s.indexOf("@x", typeIdPos)) + 1;
                int x = Integer.parseInt(s.substring(xPos, s.indexOf("|", xPos)));
                int yPos = s.indexOf("=", s.indexOf("@y", xPos)) + 1;
                int y = Integer.parseInt(s.substring(yPos, s.indexOf("|", yPos)));
                int actionPos = s.indexOf("=", s.indexOf("@action", yPos)) + 1;
                int action = Integer.parseInt(s.substring(actionPos, s.indexOf("|", actionPos)));
                int loopPos = s.indexOf("=", s.indexOf("@loop", actionPos)) + 1;
                int loop = Integer.parseInt(s.substring(loopPos, s.indexOf("|", loopPos)));
                searchPos = s.indexOf("=", s.indexOf("@laststop", loopPos)) + 1;
                int lastStop = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                vector.addElement(new int[]{id, type, typeId, x, y, action, loop, lastStop});
            }
            int[][] array = new int[vector.size()][8];
            for (int i = 0; i < array.length; i++) {
                array[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array, 75);
        } else if (name.equals("GAMESAVE")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 40);
        } else if (name.equals("WAIT")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int time = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(time, 29);
        } else if (name.equals("MONSTERITEM")) {
            Vector vector = new Vector(3);
            int idTagPos;
            while (GameCanvas2.running && (idTagPos = s.indexOf("@id", searchPos)) != -1) {
                int idPos = s.indexOf("=", idTagPos) + 1;
                int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
                int typePos = s.indexOf("=", s.indexOf("@type", idPos)) + 1;
                int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
                int tidPos = s.indexOf("=", s.indexOf("@tid", typePos)) + 1;
                int tid = Integer.parseInt(s.substring(tidPos, s.indexOf("|", tidPos)));
                searchPos = s.indexOf("=", s.indexOf("@rnd", tidPos)) + 1;
                int chance = Integer.parseInt(s.substring(searchPos, s.indexOf("|", searchPos)));
                vector.addElement(new int[]{id, type, tid, chance});
            }
            int[][] array12 = new int[vector.size()][4];
            for (int i = 0; i < array12.length; i++) {
                array12[i] = (int[]) vector.elementAt(i);
            }
            o = new ItemData(array12, 30);
        } else if (name.equals("DELMONSTERITEM")) {
            int idPos = s.indexOf("=", s.indexOf("@id", 0)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            o = new ItemData(id, 31);
        } else if (name.equals("ADDPOINT")) {
            int typePos = s.indexOf("=", s.indexOf("@type", 0)) + 1;
            int type = Integer.parseInt(s.substring(typePos, s.indexOf("|", typePos)));
            int numPos = s.indexOf("=", s.indexOf("@num", typePos)) + 1;
            int num = Integer.parseInt(s.substring(numPos, s.indexOf("|", numPos)));
            o = new ItemData(type, num, 32);
        } else if (name.equals("COUNTKILL")) {
            int idPos = s.indexOf("=", s.indexOf("@id", 0)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            o = new ItemData(id, 33);
        } else if (name.equals("DELCOUNTKILL")) {
            int idPos = s.indexOf("=", s.indexOf("@id", 0)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            o = new ItemData(id, 34);
        } else if (name.equals("COUNTTIME")) {
            int idPos = s.indexOf("=", s.indexOf("@id", 0)) + 1;
            int id = Integer.parseInt(s.substring(idPos, s.indexOf("|", idPos)));
            o = new ItemData(id, 35);
        } else if (name.equals("DELCOUNTTIME")) {
            o = new ItemData(36);
        } else if (name.equals("QUAKE")) {
            int valuePos = s.indexOf("=", s.indexOf("@a", 0)) + 1;
            int value = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            o = new ItemData(value, 41);
        } else if (name.equals("SETTASKMOTION")) {
            int valuePos = s.indexOf("=", s.indexOf("@count")) + 1;
            int count = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            int[][] array13 = null;
            if (count > 0) {
                array13 = new int[count][2];
            }
            for (int i = 0; i < count; i++) {
                int manPos = s.indexOf("=", s.indexOf("@man", valuePos)) + 1;
                int manEnd = s.indexOf("|", manPos);
                array13[i][0] = Integer.parseInt(s.substring(manPos, manEnd));
                valuePos = s.indexOf("=", s.indexOf("@tm", manPos)) + 1;
                int valueEnd = s.indexOf("|", valuePos);
                array13[i][1] = Integer.parseInt(s.substring(valuePos, valueEnd));
            }
            o = new ItemData(array13, 57);
        } else if (name.equals("NPCDIR")) {
            int valuePos = s.indexOf("=", s.indexOf("@count")) + 1;
            int count = Integer.parseInt(s.substring(valuePos, s.indexOf("|", valuePos)));
            int[][] array14 = null;
            if (count > 0) {
                array14 = new int[count][2];
            }
            for (int i = 0; i < count; i++) {
                int manPos = s.indexOf("=", s.indexOf("@man", valuePos)) + 1;
                int manEnd = s.indexOf("|", manPos);
                array14[i][0] = Integer.parseInt(s.substring(manPos, manEnd));
                valuePos = s.indexOf("=", s.indexOf("@dir", manPos)) + 1;
                int valueEnd = s.indexOf("|", valuePos);
                array14[i][1] = Integer.parseInt(s.substring(valuePos, valueEnd));
            }
            o = new ItemData(array14, 65);
        }
        // The count is raised after the branch chain, so names that matched nothing and returned
        // null are counted too.
        ++this.parsedCount;
        return o;
    }
}
