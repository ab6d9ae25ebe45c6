/**
 * 系统配置项，由 Setting 构成，每个 Setting 实例表示一个配置项。
 */
public final class Config {
	/**
	 * Static and null until assigned; each entry is one Setting.
	 */
	public static Setting[] items; // 配置项数组
	public static int mainCount;
	public static int sideCount;
}
