/**
 * One skill of /option/magic.txt (filled by SkillTable.load).
 */
public final class LevelData {
    public int index;
    public String magic;
    /**
     * True for every new skill unless the loader clears it.
     */
    public boolean sortable = true;
    public int imageId;
    public int limit;
    public int rank;
    public int rankId;
    public int[] needIds;
    public byte aniId;
    public int type;
    public int area;
    public int hurt;
    /**
     * Allocated as three zeros, so indexes 0 to 2 are valid before the loader fills them.
     */
    public int[] values = new int[3];
    public int cost;
    public int costType;
    public int delay;
    public String intro;
}
