/**
 * One item definition (one item line of /option/itemValue.txt).
 */
public final class ItemEntry {
	public String name; // @name
	public int limit; // @liml level needed to equip, -1 none
	public int typeId; // @type
	public int imageId; // @imgID icon cell
	public String intro; // @intro
	public int price; // @price (or the price from @unitPrice)
	public int sw; // @sw contribution needed to buy
	public int show; // @show shop tag
	public int hole; // @hole gem sockets
	public int[] stats; // @att hp, mp, atk, def, matk, mdef, dodge, crit
	public int useCount; // @useCount
	public int typeIndex; // index of its type in ItemConfig.types
	public int entryIndex; // index inside its type
}
