/**
 * Shares one static AnimationPack array, null until some code assigns it.
 */
public final class AnimationStore {

	public static AnimationPack[] achievements;
}
