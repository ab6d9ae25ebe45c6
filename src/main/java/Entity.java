/**
 * Base state for a map actor: world position, current sequence (called direction) and frame, and
 * frame timing. update runs once per tick. It reloads the frame delay when the sequence or frame
 * changes, counts frameTimer down and, at zero, advances, holds the last frame, or at a sequence's
 * end decrements repeats and switches to the queued sequence or back to the base direction.
 * Sequence numbers encode base direction 0-3 plus attributes × 4, which setDirection,
 * scheduleDirection, getDirection and isFacing all rely on. Frame counts come from the animation
 * that game.painter returns for mapId and sheet.
 */
public class Entity { // 游戏角色
	int posX; // 世界X坐标：角色所在地图中的 x 坐标。
	int posY; // 世界Y坐标：角色所在地图中的 y 坐标。
	byte frameDelay = 4; // 动画帧播放间隔
	private byte animDelay;
	byte moveStep; // 每次移动的步数/速度
	byte frameTimer; // 动画帧计时器，每次更新减 1，为 0 时切换帧
	public int target = -1;
	

	public int state = 0;
	public boolean visible = true;
	GameScreen game;

	int frame; // 当前帧编号
	int direction; // 当前 Sequence 编号，即 当前序列号

	int nextDirection = -1; // 下一个 Sequence 编号，即 下一个序列号
	private int nextRepeat = -1; // 下一个 Sequence 重复动画的次数

	byte mapId = -1; // 地图容器序列号
	int typeId; // 元件或怪物资源编号
	boolean active = false; // 是否活动
	boolean solid = true; // 是否支持碰撞。默认支持碰撞

	int sheet = -1; // 图片索引号

	// 动画剩余播放次数。-1为循环播放；否则每播完一次减一，为0时使用下一个序列。
	int repeats = 1;

	boolean paused = false; // 指示此实体是否已暂停（不能活动）

	public int slot;

	public int offsetX = 0;
	public int offsetY = 0;

	/**
	 * Holds the sequence and frame seen by the last update; update and setDirection compare
	 * against them to detect a change.
	 */
	private int lastDirection = direction;
	private int lastFrame = frame;
	private boolean hasSpecialFrame; // 当前的帧是否为拥有特殊播放速度的帧。
	/**
	 * Starts true so the first update loads the timer.
	 */
	private boolean dirty = true;
	boolean holdLastFrame = false;

	public Entity() {
	}

	public Entity(GameScreen game, byte mapId, int typeId, int x, int y,
			int aniIdx, int dir, byte aniRep, int sheet, int slot) {
		this.game = game;
		this.typeId = typeId;
		this.sheet = sheet;
		this.slot = slot;

		this.mapId = mapId;

		this.posX = x;
		this.posY = y;
		this.direction = dir;

		frame = 0;
		moveStep = 4;
		active = true;
	}

	public final void update() {

		if ((lastDirection != direction) || (lastFrame != frame) || dirty) {
			boolean isSpecialFrame = false;
			// Entries in GameScreen.messages are {typeId, sequence, frame, delay, sheet}; a match
			// gives this frame its own delay.
			if (GameScreen.messages != null) {
				int counter = GameScreen.messages.size();
				for (int i = 0; i < counter; i++) {
					int[] node = (int[]) GameScreen.messages.elementAt(i);
					if (node[0] == this.typeId && node[1] == this.direction
							&& node[2] == this.frame && node[4] == this.sheet) {
						this.animDelay = (byte) node[3];
						this.frameTimer = this.animDelay;
						isSpecialFrame = true;
						break;
					}
				}
			}
			if (!isSpecialFrame) {
				this.frameTimer = this.frameDelay;
			}
			hasSpecialFrame = isSpecialFrame;
			lastDirection = direction;
			lastFrame = frame;
			dirty = false;
		}
		// With frameDelay 4, the timer is set to 4 and reaches 0 on the fourth update, so each
		// frame lasts four ticks.
		frameTimer--;
		if (frameTimer == 0) {
			if (frame < Animation.frameCount(game.painter.getAnimation(mapId,
					sheet), direction) - 1) {
				frame++; // 当前动画帧+1
			} else if (holdLastFrame) {
				frame = Animation.frameCount(game.painter.getAnimation(mapId,
						sheet), direction) - 1;
			} else {
				// 已到最后一帧
				if (repeats != -1) {
					repeats--;
				}
				// 达到重复动画的次数时，转向下一个 Sequence 编号
				if (repeats == 0) {
					if (nextDirection == -1) {
						// 没有下一个序列时回到基础方向
						direction = direction % 4;
						repeats = 0;
					} else {
						// 使用下一个 Sequence 编号
						direction = nextDirection;
						nextDirection = -1;
						repeats = nextRepeat; // 使用下一轮的动画次数
					}

				}
				frame = 0; // 当前动画帧=0 即当前动画的第一帧
			}
			if (hasSpecialFrame) {
				frameTimer = animDelay;
			} else {
				frameTimer = frameDelay;
			}
			return;
		}
	}

	/**
	 * True only on the last tick of frame count−1−aheadFrame. For example, with 5 frames and
	 * aheadFrame 1, it is true at frame 3 when frameTimer is 1.
	 */
	public final boolean isOnLastFrame(int aheadFrame) {
		if (frame + aheadFrame == Animation.frameCount(
				game.painter.getAnimation(mapId, sheet), direction) - 1) {
			if (frameTimer == 1) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasFramesAhead(int frameOffset) {
		boolean result = false;
		if (frame + frameOffset < Animation.frameCount(game.painter.getAnimation(mapId,
				sheet), direction) - 1) {
			result = true;
		}
		return result;
	}

	/**
	 * The queued sequence takes effect only when update reaches the end of the current sequence
	 * with repeats at 0. setDirection clears the queue.
	 */
	final void scheduleDirection(int baseDirection, int attributes, int i) {

		// 新 Sequence 的序号：基础值加上额外的序号
		int seqIdx = baseDirection + (attributes << 2);
		this.nextDirection = seqIdx; // 立即保存此标识，需要时后在使用
		this.nextRepeat = i; // 保存此次动画需要重复播放的次数，需要时再使用
	}

	/**
	 * Example: base 2 with attributes 15 gives 62; if the animation has fewer than 63 sequences, 2
	 * is used instead. The frame resets only when the result differs from the sequence seen at the
	 * last update.
	 */
	final void setDirection(int baseDirection, int attributes, int i) {
		nextRepeat = -1;
		nextDirection = -1;
		repeats = i; // 设置动画重复播放的次数

		direction = baseDirection + (attributes << 2); // 新序列号 = 方向0-3 + 属性值*4
		if (direction >= Animation.sequenceCount(game.painter.getAnimation(mapId,
				sheet)) || direction < 0) {
			direction = baseDirection; // 若序号超过定义序列数或者小于0，则指定成基础序号
		}
		if (lastDirection != direction) {
			frame = 0;
		}
	}

	public final void normalizeDirection() {
		direction = direction % 4;
		repeats = -1; // 无限循环
	}

	// 计算从角色中心指向指定坐标的基础方向（0-3）
	public final int directionTo(int centerX, int centerY,
			boolean perferHorizontal) {
		int basicDirection = 0;
		Rect rect = Animation.getCollisionRect(game.painter.getAnimation(mapId,
				sheet), direction, frame);
		int sx = posX;
		int sy = posY;
		if (rect != null) {
			sx += rect.x + rect.width / 2;
			sy += rect.y + rect.height / 2;
		}
		int spt = centerY - sy > 0 ? 1 : 0;
		int spl = centerX - sx > 0 ? 3 : 2;
		basicDirection = Math.abs(centerX - sx) > Math.abs(centerY - sy) ? (perferHorizontal ? spl
				: spt)
				: (perferHorizontal ? spt : spl);
		return basicDirection;
	}

	/**
	 * 判断当前序列号除以 4 所得的属性值是否等于指定值。
	 * 
	 * @return bool
	 */
	public final boolean isFacing(int d) {
		boolean result = false;
		if (direction / 4 == d) {
			result = true;
		}
		return result;
	}

	final int getDirection() {
		return direction % 4;
	}
}
