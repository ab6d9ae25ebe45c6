/**
 * One item instance in the bag or in an equipment slot.
 */
public final class StageInfo {
	public int typeIndex; // item type = index into ItemConfig.types
	public int entryIndex; // item index inside its type
	public int count = 1; // stack count; for equipment/spirits the level
	public int[] socketGems = null; // gem sockets: index of the type-8 gem in each socket, -1 = empty
	public int[][] skillSlots = null; // spirit skill slots: [i][0] opened/level, [i][1] type, [i][2] index

	public StageInfo(int typeIndex, int entryIndex) {
		this.typeIndex = typeIndex;
		this.entryIndex = entryIndex;
		// The item entry must exist; bad indices throw here, before any field beyond the two
		// indices is set.
		int hole = ItemConfig.types[typeIndex].items[entryIndex].hole;
		if (hole > 0) {
			socketGems = new int[hole];
			for (int i = 0; i < hole; i++) {
				// -1 marks an empty socket because 0 is a valid gem index.
				socketGems[i] = -1;
			}
		}
		if (ItemConfig.types[typeIndex].kind == 2) {
			// Kind-2 items get three slots of three ints, all 0 to start.
			skillSlots = new int[3][3];
		}
	}
}
