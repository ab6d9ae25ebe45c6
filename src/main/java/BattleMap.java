/**
 * One monster behaviour profile (one line of /option/monsterAi.txt, filled by MonsterTemplates.loadInfos).
 */
public final class BattleMap {
	public int type; // @type: 0-9 melee (knocked back), 10/11/12 ranged kinds, 99 inert
	/**
	 * Read as integers, so 0 is false and any other number is true.
	 */
	public boolean grounded; // @grounded: does not move
	public boolean stuck; // @stuck: does not chase
	public boolean passive; // @passive: does not block walkers
	public boolean canAttack; // @canAttack: turns on the player in range
	public boolean hasAttack; // @hasAttack: uses its attack patterns
	public int chance; // @chance, %
	public int range; // @range, wander and aggro radius in pixels
	public int attackRange; // @attackRange, pixels
}
