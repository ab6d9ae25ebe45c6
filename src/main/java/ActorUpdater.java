/*
 * Advances every organ tile on the map by one step per call and makes it react to the player or to
 * other tiles according to its kind. updateActors first builds the player's collision and action
 * rectangles from the current animation frame, shifted by world position. It then collects the
 * kind-2 tiles and walks game.organs, handling each tile by kind and finally calling update so its
 * animation advances. Outcomes that must persist are stored as int arrays keyed by
 * GameScreen.nextId and typeId in game.triggeredOrgans and game.placedBlocks, which containsF and
 * containsE search. canMove checks a pushed tile's shifted box against the map grid.
 */
import java.util.Vector;

/**
 * 场景角色更新器类
 */
public final class ActorUpdater {
	private GameScreen game;
	int[][] tileCache = null;

	public ActorUpdater(GameScreen game) {
		this.game = game;
	}

	// 判断指定元素是否已记录在monsters容器中
	private boolean containsE(int elementId, int mapId) {
		int len = game.placedBlocks.size();
		for (int i = 0; i < len; i++) {
			int[] elementsInfo = (int[]) game.placedBlocks.elementAt(i);
			if (elementsInfo[0] == elementId && elementsInfo[1] == mapId) {
				return true;
			}
		}
		return false;
	}

	// 判断指定元素是否已记录在drops容器中
	private boolean containsF(int elementId, int mapId) {
		int len = game.triggeredOrgans.size();
		for (int i = 0; i < len; i++) {
			int[] elementsInfo = (int[]) game.triggeredOrgans.elementAt(i);
			if (elementsInfo[0] == elementId && elementsInfo[1] == mapId) {
				return true;
			}
		}
		return false;
	}

	public final void updateActors() {
		// 玩家碰撞区域
		Rect playerRect = null;
		// Animation rectangles are in sprite-local coordinates, so the player's world position is
		// added to get a box comparable with tile boxes.
		playerRect = Animation.getCollisionRect(game.painter.getAnimation(game.player.mapId, game.player.sheet),
				game.player.direction, game.player.frame);
		playerRect.x += game.player.posX;
		playerRect.y += game.player.posY;

		// 玩家动作区域
		Rect actionRect = null;
		actionRect = Animation.getActionRect(game.painter.getAnimation(game.player.mapId, game.player.sheet),
				game.player.direction, game.player.frame);
		if (actionRect != null) {
			actionRect.x += game.player.posX;
			actionRect.y += game.player.posY;
		}
		// Kind-2 tiles are gathered before the main pass so kind-3 tiles can test against all of
		// them, whatever their order in organs.
		int size = game.organs.size();
		Vector v = new Vector(3, 3);
		for (int i = 0; i < size; i++) {
			Tile cliementInfo = (Tile) game.organs.elementAt(i);
			if (cliementInfo.kind == 2) {
				v.addElement(cliementInfo);
			}
		}
		// len is cached, so removing a tile in case 1 has to decrement both len and i.
		for (int i = 0, len = game.organs.size(); i < len; i++) {
			Tile tile = (Tile) game.organs.elementAt(i);
			Rect tileRect = null;
			tileRect = Animation.getCollisionRect(game.painter.getAnimation(tile.mapId, tile.sheet), tile.direction,
					tile.frame);
			if (tileRect != null) {
				tileRect.x += tile.posX;
				tileRect.y += tile.posY;
			}
			switch (tile.kind) {
			case 0:
				// Kind-0 tiles are forced inactive every tick, so they always count as satisfied
				// conditions for kinds 4, 5 and 6.
				tile.active2 = false;
				break;
			case 1:
				if (!tile.active2) {
					break;
				}
				// A tile already recorded for this nextId shows its triggered sequence 2 straight
				// away and is closed, with no new record.
				if (containsF(GameScreen.nextId, tile.typeId)) {
					tile.setDirection(2, 0, 1);
					tile.holdLastFrame = true;
					tile.active2 = false;
					tile.walkable = false;
				} else if (DrawUtil.overlaps(actionRect, tileRect)) {
					// removable 0 means it plays sequence 1 once, holds the last frame, blocks
					// walking and records {nextId, typeId, removable}; any other value removes the
					// tile from organs at once.
					if (tile.removable == 0) {
						tile.setDirection(1, 0, 1);
						tile.holdLastFrame = true;
						tile.active2 = false;
						tile.walkable = false;
						if (!containsF(GameScreen.nextId, tile.typeId)) {
							int[] elementsInfo = { GameScreen.nextId, tile.typeId, tile.removable };
							game.triggeredOrgans.addElement(elementsInfo);
						}
					} else {
						game.organs.removeElementAt(i);
						len--;
						// Stepping i back and continuing revisits the element that shifted into
						// this slot and skips update for the removed tile.
						i--;
						continue;
					}
				}
				break;
			case 2:
				// Once a block is recorded in placedBlocks it is no longer pushed.
				if (!containsE(GameScreen.nextId, tile.typeId)) {
					int spdX = 0;
					int spdY = 0;
					// The base direction selects the probe offset: 0 up, 1 down, 2 left, 3 right.
					// For example, with moveStep 4 and facing 3, the player box is probed 4 px to
					// the right; if it overlaps and canMove agrees, tile.posX grows by 4.
					switch (game.player.direction % 4) {
					case 0:
						spdY = 0 - game.player.moveStep;
						break;
					case 1:
						spdY = 0 + game.player.moveStep;
						break;
					case 2:
						spdX = 0 - game.player.moveStep;
						break;
					case 3:
						spdX = 0 + game.player.moveStep;
						break;
					}
					if (DrawUtil.rectsOverlap(playerRect.x + spdX, playerRect.y + spdY, playerRect.width, playerRect.height, tileRect.x, tileRect.y, tileRect.width, tileRect.height)
							&& canMove(tileRect, game.player.direction % 4, game.player.moveStep)) {
						switch (game.player.direction % 4) {
						case 0:
							tile.posY -= game.player.moveStep;
							break;
						case 1:
							tile.posY += game.player.moveStep;
							break;
						case 2:
							tile.posX -= game.player.moveStep;
							break;
						case 3:
							tile.posX += game.player.moveStep;
							break;
						}
					}
				}
				break;
			// A kind-3 tile stays active while no kind-2 tile overlaps it. On overlap both go
			// inactive and the block's id, typeId and position are recorded, which freezes the
			// block through containsE in case 2.
			case 3:
				if ((!tile.active2)) {
					break;
				}
				int len2 = v.size();
				boolean isCollision = false;
				for (int j = 0; j < len2; j++) {
					Tile mock = (Tile) v.elementAt(j);
					Rect temp = Animation.getCollisionRect(game.painter.getAnimation(mock.mapId, mock.sheet),
							mock.direction, mock.frame);
					temp.x += mock.posX;
					temp.y += mock.posY;
					isCollision = DrawUtil.overlaps(temp, tileRect);
					if (isCollision) {
						mock.active2 = false;
						if (!containsE(GameScreen.nextId, mock.typeId)) {
							int[] elementsInfo = { GameScreen.nextId, mock.typeId, mock.posX, mock.posY };
							game.placedBlocks.addElement(elementsInfo);
						}
						break;
					}
					// The flag is reset so that after the loop it is true only when the loop ended
					// on a break.
					isCollision = false;
				}
				if (isCollision) {
					tile.active2 = false;
				} else {
					tile.active2 = true;
				}
				break;
			case 4:
			case 6:
				if (!tile.active2) {
					// update is called here because continue bypasses the shared update at the end
					// of the loop body.
					tile.update();
					continue;
				}
				int len3 = game.organs.size();
				int count = 0;
				// count counts organs, not distinct ids: each inactive organ whose typeId appears
				// in pathPoints adds one. For example, with pathPoints {7, 9} and inactive tiles 7
				// and 9, count becomes 2 and the tile fires.
				for (int j = 0; j < len3; j++) {
					// 收集所有条件节点
					Tile mock = (Tile) game.organs.elementAt(j);
					Entity node = mock;
					if (!mock.active2) {
						for (int k = 0; k < tile.pathPoints.length; k++) {
							int point = tile.pathPoints[k];
							if (point == node.typeId) {
								count++;
								break;
							}
						}
					}
				}
				// Kind 6 switches to sequence 1 with repeats -1 (looping). Kind 4 plays sequence 1
				// once and holds its last frame. Both then go inactive and stop blocking.
				if (tile.kind == 6) {
					if (count == tile.pathPoints.length) {
						if (tile.active2) {
							tile.setDirection(1, 0, -1);
							tile.walkable = false;
						}
						tile.active2 = false;
					}
				} else if (count == tile.pathPoints.length) {
					if (tile.active2) {
						tile.setDirection(1, 0, 1);
						tile.walkable = false;
						tile.holdLastFrame = true;
					}
					tile.active2 = false;
				}
				break;
			case 5:
				if (!tile.active2) {
					break;
				}
				int len4 = game.organs.size();
				int count4 = 0;
				for (int j = 0; j < len4; j++) {
					// 收集所有条件节点
					Tile mock = (Tile) game.organs.elementAt(j);
					Entity node = mock;
					if (!mock.active2) {
						for (int k = 0; k < tile.pathPoints.length; k++) {
							int point = tile.pathPoints[k];
							if (point == node.typeId) {
								count4++;
								break;
							}
						}
					}
				}
				// When all conditions are met, the trap rests in looping sequence 0. Otherwise it
				// fires sequence 1 once on ticks where frameTick is a multiple of hitTime, which
				// must be non-zero, and goes back to sequence 0 one frame before the end.
				if (count4 == tile.pathPoints.length) {
					tile.setDirection(0, 0, -1);
				} else {
					if (tile.direction == 0) {
						if ((GameScreen.frameTick % tile.hitTime == 0)) {
							tile.setDirection(1, 0, 1);
							System.out.println("000UpdateF：" + GameScreen.frameTick + " waitF:" + tile.hitTime);
						}
					} else if (tile.direction == 1 && tile.isOnLastFrame(1)) {
						tile.setDirection(0, 0, -1);
						System.out.println("111UpdateF：" + GameScreen.frameTick + " waitF:" + tile.hitTime);
					}

					// frameTimer == 1 limits the hit to one tick per animation frame. pendingCount
					// must be 0. An already dead player ends the whole update pass early.
					if ((tile.direction == 1 && tile.frameTimer == 1 && DrawUtil.overlaps(playerRect, tileRect) && game.player.pendingCount == 0)) {
						if (game.player.hp <= 0) {
							return;
						}
						int dmg = tile.damage;
						// Attribute 0xf gives sequence 60 plus the base direction, for example 62
						// when facing left, played once. setDirection falls back to the base
						// direction if the animation has no such sequence.
						game.player.setDirection(game.player.direction % 4, 0xf, 1);
						game.player.hp -= dmg;
						game.player.pushDamage(dmg);
						if (game.player.hp <= 0) {
							game.player.needsRecalc = true;
							game.player.holdLastFrame = true;
						}
					}
				}
				break;
			default:
				break;
			}
			tile.update();
		}

	}

	// 判断区域按指定方向移动后是否仍在地图内且不被阻挡
	private boolean canMove(Rect box, int dir, int steps) {
		boolean result = true;
		int ax0 = box.x;
		int ax1 = box.y;
		short ax2 = 0;
		switch (dir) {
		case 0:
			ax1 -= steps;
			break;
		case 1:
			ax1 += steps;
			break;
		case 2:
			ax0 -= steps;
			break;
		case 3:
			ax0 += steps;
			break;
		}
		int[][] point = GameScreen.createGrid(ax0, ax1, box.width, box.height);
		TileMap map = game.map;
		int mapW = map.columns;
		int mapH = map.rows;
		for (int i = 0; i < point.length; i++) {
			int x = point[i][0];
			int y = point[i][1];
			if (x < 0 || x >= mapW || y < 0 || y >= mapH) {
				result = false;
				break;
			}
			int layerCount = game.map.layers.length -1;
			for (int layer = 0; layer < layerCount; layer++) {
				ax2 = game.map.layers[layer][x][y];
				if ((layer == 0 && ax2 == 0) || game.map.getMapValue(ax2) != 0) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
