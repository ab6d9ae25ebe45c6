/**
 * The NPC table (/option/npc.txt, loaded by ExtraData.load): entry 0 is the player.
 */
public final class NpcInfo {
	public static NpcInfo[] entries = null;

	public String name; // @name, speaker name of a dialogue
	public String head; // @head, portrait /head/<head>.png, "" = none
	public int kind; // @ani, index in the npc list of /option/ani.txt
}
