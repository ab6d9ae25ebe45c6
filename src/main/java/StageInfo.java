/**
 * One item instance in the bag or in an equipment slot.
 */
public final class StageInfo {
	public int stageIndex; // item type = index into ItemConfig.types
	public int levelIndex; // item index inside its type
	public int rewardCount = 1; // stack count; for equipment/spirits the level
	public int[] slotOwners = null; // gem sockets: index of the type-8 gem in each socket, -1 = empty
	public int[][] entries = null; // spirit skill slots: [i][0] opened/level, [i][1] type, [i][2] index

	public StageInfo(int stageIndex, int levelIndex) {
		this.stageIndex = stageIndex;
		this.levelIndex = levelIndex;
		int hole = ItemConfig.types[stageIndex].items[levelIndex].hole;
		if (hole > 0) {
			slotOwners = new int[hole];
			for (int i = 0; i < hole; i++) {
				slotOwners[i] = -1;
			}
		}
		if (ItemConfig.types[stageIndex].kind == 2) {
			entries = new int[3][3];
		}
	}
}
