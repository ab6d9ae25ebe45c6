/**
 * 单个配置项
 */
public final class Setting {
	public String name; // 配置名称
	public int count;
	public boolean enabled; // 是否启用
	/**
	 * Starts null, so it must be checked before indexing.
	 */
	public int[] values = null;
}
