/**
 * The monster definitions (/option/monster.txt), their behaviour profiles (/option/monsterAi.txt)
 * and the element table.
 */
public final class MonsterTemplates {
	public static MonsterTemplate[] templates = null;
	public static BattleMap[] infos = null;
	public static BattleMap[] extraTemplates = null;

	static final String[] ELEMENTS = { "Phong", "Địa", "Thủy", "Hỏa", "Thánh" };
	// element i is strong against BEATS[i] (Thánh, 4, against all the others)
	private static final int[] BEATS = { 1, 2, 3, 0 };

	// the value of "@key=" up to the next '|' in one line of an option file
	static String field(String line, String key) {
		// The search starts at "@key=", so '=' is that key's own. Every field, the last too, must
		// be followed by '|'.
		int p = line.indexOf("=", line.indexOf("@" + key + "=")) + 1;
		return line.substring(p, line.indexOf("|", p));
	}

	static int intField(String line, String key) {
		return Integer.parseInt(field(line, key));
	}

	// the lines after "@count=N": one entry per line
	static String[] readLines(String path) {
		String text = GameScreen.canvas.readResourceText(path);
		// Lines must end in "\r\n": the count line and every entry, including the last, or
		// substring fails.
		int p = text.indexOf("=", text.indexOf("@count=")) + 1;
		int end = text.indexOf("\r\n", p);
		// The count sets the array size; lines after that many entries are ignored.
		String[] lines = new String[Integer.parseInt(text.substring(p, end))];
		for (int i = 0; i < lines.length; i++) {
			p = end + 2;
			end = text.indexOf("\r\n", p);
			lines[i] = text.substring(p, end);
		}
		return lines;
	}

	public static void loadTemplates() {
		String[] lines = readLines("/option/monster.txt");
		templates = new MonsterTemplate[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			MonsterTemplate t = new MonsterTemplate();
			t.name = field(line, "name");
			t.sheet = (byte) intField(line, "sheet");
			t.baseHp = intField(line, "hp");
			t.baseMp = intField(line, "mp");
			t.baseAttack = intField(line, "atk");
			t.baseDefense = intField(line, "def");
			t.baseMagicAttack = intField(line, "matk");
			t.baseMagicDefense = intField(line, "mdef");
			t.speed = intField(line, "speed");
			t.element = intField(line, "element");
			t.infoIndex = intField(line, "ai");
			t.group = intField(line, "group");
			t.markerId = intField(line, "marker");
			t.drops = DrawUtil.parseIntGrid(field(line, "drop"), 3);
			t.patterns = DrawUtil.parseIntGrid(field(line, "attack"), 2);
			templates[i] = t;
		}
	}

	public static void loadInfos() {
		String[] lines = readLines("/option/monsterAi.txt");
		infos = new BattleMap[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			BattleMap b = new BattleMap();
			b.type = intField(line, "type");
			// Any nonzero value is true.
			b.grounded = intField(line, "grounded") != 0;
			b.stuck = intField(line, "stuck") != 0;
			b.passive = intField(line, "passive") != 0;
			b.canAttack = intField(line, "canAttack") != 0;
			b.hasAttack = intField(line, "hasAttack") != 0;
			b.chance = intField(line, "chance");
			b.range = intField(line, "range");
			b.attackRange = intField(line, "attackRange");
			infos[i] = b;
		}
	}

	// the behaviour profiles, loaded with the templates when the game starts
	public static void loadExtraTemplates() {
		if (infos == null) {
			loadInfos();
		}
		// Shares the same array, so a change made through either name shows in both.
		extraTemplates = infos;
	}

	// element of a spirit from the end of its name, -1 when it has none
	public static int typeIdOf(String name) {
		for (int i = 0; i < ELEMENTS.length; i++) {
			// Checked in table order and the first match wins; a name ending in "Hỏa" gives 3.
			if (name.endsWith(ELEMENTS[i])) {
				return i;
			}
		}
		return -1;
	}

	// damage in percent of an attack of element a on a monster of element b
	public static int elementBonus(int a, int b) {
		// No element on either side, or the same element, is neutral: 100.
		if (a < 0 || b < 0 || a == b) {
			return 100;
		}
		// Element 4 attacking any other element gives 120; 4 against 4 has already returned 100.
		if (a == 4) {
			return 120;
		}
		if (b == 4) {
			return 100;
		}
		// Example: a=0, b=1 gives 150; a=1, b=0 matches BEATS[0]==1 and gives 75.
		if (BEATS[a] == b) {
			return 150;
		}
		if (BEATS[b] == a) {
			return 75;
		}
		return 100;
	}
}
