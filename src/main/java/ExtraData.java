/**
 * Loads the NPC table /option/npc.txt into NpcInfo.entries.
 */
public final class ExtraData {

	public static void load() {
		String[] lines = MonsterTemplates.readLines("/option/npc.txt");
		// The table gets exactly one entry per line, in file order, so entry 0 comes from the
		// first line.
		NpcInfo.entries = new NpcInfo[lines.length];
		for (int i = 0; i < lines.length; i++) {
			NpcInfo npc = new NpcInfo();
			npc.name = MonsterTemplates.field(lines[i], "name");
			npc.head = MonsterTemplates.field(lines[i], "head");
			// The @ani value is read as an integer.
			npc.kind = MonsterTemplates.intField(lines[i], "ani");
			NpcInfo.entries[i] = npc;
		}
	}
}
