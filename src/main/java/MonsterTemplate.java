/**
 * One monster definition (one line of /option/monster.txt, filled by MonsterTemplates.loadTemplates).
 */
public final class MonsterTemplate {
	public String name; // @name, shown in the HUD
	/**
	 * Cast to a byte on load, so a sheet index must stay within -128..127.
	 */
	public byte sheet; // @sheet, index in the monster list of /option/ani.txt
	public int baseHp; // @hp, base max HP
	public int baseMp; // @mp, base max MP
	public int baseAttack; // @atk, base attack
	public int baseDefense; // @def, base defence
	public int baseMagicAttack; // @matk, base magic attack
	public int baseMagicDefense; // @mdef, base magic defence
	public int speed; // @speed, pixels per step
	public int element; // @element, the monster's element (-1 none, 0..4 as MonsterTemplates.ELEMENTS)
	public int infoIndex; // @ai, index into MonsterTemplates.infos
	public int group; // @group
	public int markerId; // @marker, -1 = no quest marker
	/**
	 * Rows of three from DrawUtil.parseIntGrid; e.g. {5, 0, 50} drops item type 5, index 0, half
	 * the time.
	 */
	public int[][] drops; // @drop, {item type, item index, chance %}
	public int[][] patterns; // @attack, {magic.txt skill index, skill level}
}
