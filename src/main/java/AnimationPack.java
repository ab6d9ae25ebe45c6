/**
 * One achievement of /option/achievement.txt.
 */
public final class AnimationPack {
	public String name; // @name
	public String intro; // @intro
	public int manLevelUp; // @manleveup player level
	public int monsterCount; // @monstercount monsters killed
	public int[][] achieve; // @achieve rewards {type|-99 money|-100 stat points, id, count}
	public int potion; // @potion chests opened
	public int magic; // @magic skills at full level
	public int manMoney; // @manmoney money held
	public int allPowerCount; // @allPowerCount quest level
	public int task; // @task side quests done
	public int baby; // @baby spirits at level 6 or more
}
