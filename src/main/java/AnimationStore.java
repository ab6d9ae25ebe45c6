public final class AnimationStore {

	public static AnimationPack[] animations;
}
