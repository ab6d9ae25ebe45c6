/**
 * Plain record grouping a level number with a title and description.
 */
public final class Item {

	public int level;
	public String title;
	public String description;
}
