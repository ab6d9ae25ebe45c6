/*
 * Saves and restores game state through MIDP record stores, using one shared byte buffer and a
 * cursor that the private read and write helpers advance. loadSettings and the first half of
 * saveSlot handle a settings record in the store named gameName plus "GameStore". That record
 * holds the option flags, the volume and one optional play time per slot label. saveSlot then
 * writes a per-slot store named gameName plus "Game" plus the index, and loadSlot reads it back.
 * Records carry no field tags and no lengths for fixed arrays, so a reader must consume values in
 * exactly the order the writer produced them.
 */
import javax.microedition.rms.RecordStore;

public final class GameSaver {
	private GameScreen game;
	private GameCanvas2 canvas;
	/**
	 * Serialized bytes of the record being read or written. Each save replaces it with a fresh
	 * 10000-byte array, so a save that needs more throws out of bounds, is caught, and stores
	 * nothing.
	 */
	private byte[] buffer = null;
	/**
	 * Read/write cursor into buffer. Each public method resets it to 0 before use, and the error
	 * messages print it to show how far processing got.
	 */
	private int pos;

	public GameSaver(GameScreen gameScreen, GameCanvas2 gameCanvas) {
		this.pos = 0;
		game = gameScreen;
		canvas = gameCanvas;
	}

	/**
	 * Reads record 1 of the settings store: five flag bytes, the volume, then for each time label
	 * a presence flag followed, when set, by the play time in minutes. An empty store leaves the
	 * current settings and labels untouched. No label count is stored, so timeLabels must have the
	 * same length as when the record was written.
	 */
	public final void loadSettings() {

		try {
			RecordStore rs = RecordStore.openRecordStore(new StringBuffer()
					.append(GameCanvas2.gameName).append("GameStore")
					.toString(), true);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return;
			} else {
				pos = 0;
				buffer = rs.getRecord(1);
				Flow.soundEnabled = readBool();
				Flow.musicEnabled = readBool();
				Flow.vibrationEnabled = readBool();
				Flow.hintsEnabled = readBool();
				Flow.autoSaveEnabled = readBool();
				Flow.volume = readInt();
				for (int i = 0; i < canvas.timeLabels.length; i++) {
					// A false flag skips setTimeText, so that label keeps whatever text it already
					// had.
					if (readBool()) {
						int minutes = readInt();
						canvas.setTimeText(i, minutes);
					}

				}

				rs.closeRecordStore();
			}
		} catch (Exception e) {

			// Any failure, including a record shorter than expected, only prints a message; fields
			// read before the failure keep their new values.
			System.out.println("load game error");
		}

	}

	// slot 99 is the internal slot: it keeps no position and no slot time
	public final void saveSlot(int index) {
		// Slot 99 skips this whole branch, so saving it leaves the settings store untouched.
		if (index == 99) {

		} else {
			try {
				buffer = null;
				buffer = new byte[10000];
				pos = 0;
				writeBool(Flow.soundEnabled);
				writeBool(Flow.musicEnabled);
				writeBool(Flow.vibrationEnabled);
				writeBool(Flow.hintsEnabled);
				writeBool(Flow.autoSaveEnabled);
				writeInt(Flow.volume);

				RecordStore rs = RecordStore.openRecordStore(new StringBuffer()
						.append(GameCanvas2.gameName).append("GameStore")
						.toString(), true);
				// Adds the whole minutes since startTime plus one, then restarts the clock. For
				// example, 150000 ms elapsed gives 150 / 60 = 2 by integer division, plus 1, so
				// endTime grows by 3. The extra minute is added even when less than a minute has
				// passed.
				game.endTime += (System.currentTimeMillis() - game.startTime)
						/ 1000L / 60L + 1L;
				game.startTime = System.currentTimeMillis();
				// Updates this slot's label before the loop below, so the settings record stores
				// the new time for the slot being saved.
				canvas.setTimeText(index, game.endTime);
				for (int i = 0; i < canvas.timeLabels.length; i++) {
					// Labels equal to this literal are stored as absent; any other label is parsed
					// as hours:minutes, e.g. "2:05" becomes 2 * 60 + 5 = 125. A label with no
					// colon or non-numeric parts throws, the catch prints a message, and the
					// settings record is not written.
					if (canvas.timeLabels[i].equals("Không")) {
						writeBool(false);
					} else {
						writeBool(true);
						int colon = canvas.timeLabels[i].indexOf(":", 0);

						int minutes = Integer.parseInt(canvas.timeLabels[i]
								.substring(0, colon)) * 60
								+ Integer.parseInt(canvas.timeLabels[i]
										.substring(colon + 1,
												canvas.timeLabels[i].length()));
						writeInt(minutes);

					}

				}

				// Each store holds a single record at id 1: the first save adds it and later saves
				// overwrite it.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(buffer, 0, pos);
				} else {

					rs.setRecord(1, buffer, 0, pos);
				}
				rs.closeRecordStore();
			} catch (Exception e) {

				System.out.println("save game error");
			}
		}
		// Runs for every index, including 99, and whether or not the settings write succeeded. It
		// starts a new buffer for the slot store.
		try {
			buffer = null;
			buffer = new byte[10000];

			pos = 0;

			RecordStore rs = RecordStore.openRecordStore(new StringBuffer()
					.append(GameCanvas2.gameName).append("Game").append(index)
					.toString(), true);
			writeInt(GameCanvas2.mode);
			if (index != 99) {
				writeInt(game.player.posX);
				writeInt(game.player.posY);
				// Direction is stored reduced modulo 4, and loadSlot assigns it back as read.
				writeInt(game.player.direction % 4);
				writeInt(GameScreen.nextId);

			}

			writeBool(game.cancelled);
			writeBool(game.noSave);
			writeBool(game.paused);
			writeInt(GameScreen.coins);
			// No count is written for fixed-length arrays such as this one, cooldowns,
			// Config.items, quickSlots, equippedSkillSlots, statusCounters and skillIcons.
			// loadSlot loops over their current lengths, so changing any of these sizes misaligns
			// reads of records written with the old size.
			for (int i = 0; i < game.player.unlockedAchievements.length; i++) {
				writeBool(game.player.unlockedAchievements[i]);
			}
			writeInt(GameScreen.chestsOpened);
			writeInt(GameScreen.sideQuestCount);
			writeInt(GameScreen.maxedSkillCount);
			writeInt(game.player.bonusLevel);

			writeBool(game.dirty);
			writeInt(game.actionId);
			writeInt(game.player.level);
			writeInt(game.player.experience);
			writeInt(game.player.hp);
			writeInt(game.player.maxHp);
			writeInt(game.player.mp);
			writeInt(game.player.maxMp);
			writeInt(game.player.power);
			writeInt(game.player.physical);
			writeInt(game.player.knowledge);

			writeInt(game.player.tech);
			writeInt(game.player.baseLuck);
			writeInt(game.player.statPoints);
			writeInt(game.player.skillPoints);

			writeInt(SpriteUpdater.gainedMaxHp);
			writeInt(SpriteUpdater.gainedMaxMp);
			writeInt(SpriteUpdater.gainedAttack);
			writeInt(SpriteUpdater.gainedDefense);
			writeInt(SpriteUpdater.gainedMagicAttack);
			writeInt(SpriteUpdater.gainedMagicDefense);
			writeInt(SpriteUpdater.gainedLuck);
			if (index != 99) {
				for (int i = 0; i < game.cooldowns.length; i++) {
					writeInt(game.cooldowns[i]);
				}
				// Vectors are written as a count followed by each element's ints. Each element's
				// width (two, three or four ints) must match what loadSlot reads for that list.
				int itemDropCount = game.itemDrops.size();
				writeInt(itemDropCount);

				for (int i = 0; i < itemDropCount; i++) {
					int[] drop = (int[]) game.itemDrops.elementAt(i);
					writeInt(drop[0]);
					writeInt(drop[1]);
				}

				// The row count is stored so loadSlot can reallocate monsterKills at that size;
				// only the first two columns of each row are kept.
				writeInt(game.monsterKills.length);

				for (int i = 0; i < game.monsterKills.length; i++) {

					writeInt(game.monsterKills[i][0]);
					writeInt(game.monsterKills[i][1]);
				}

				for (int i = 0; i < Config.items.length; i++) {
					writeInt(Config.items[i].count);
					writeBool(Config.items[i].enabled);
				}

				int flagCount = game.flags.size();
				writeInt(flagCount);

				for (int i = 0; i < flagCount; i++) {
					int[] flag = (int[]) game.flags.elementAt(i);
					writeInt(flag[0]);
					writeInt(flag[1]);
					writeInt(flag[2]);
				}

				int doneCount = game.doneList.size();
				writeInt(doneCount);

				for (int i = 0; i < doneCount; i++) {
					int[] doneStep = (int[]) game.doneList.elementAt(i);
					writeInt(doneStep[0]);
					writeInt(doneStep[1]);
				}

				int monsterItemCount = game.monsterItems.size();
				writeInt(monsterItemCount);
				for (int i = 0; i < monsterItemCount; i++) {
					int[] monsterItem = (int[]) game.monsterItems.elementAt(i);
					writeInt(monsterItem[0]);
					writeInt(monsterItem[1]);
					writeInt(monsterItem[2]);
					writeInt(monsterItem[3]);
				}
				int openedChestCount = game.openedChests.size();
				writeInt(openedChestCount);

				for (int i = 0; i < openedChestCount; i++) {
					int[] chest = (int[]) game.openedChests.elementAt(i);
					writeInt(chest[0]);
					writeInt(chest[1]);
				}
			}
			writeInt(game.player.checkpointX);
			writeInt(game.player.checkpointY);
			int placedBlockCount = game.placedBlocks.size();
			writeInt(placedBlockCount);

			for (int i = 0; i < placedBlockCount; i++) {
				int[] block = (int[]) game.placedBlocks.elementAt(i);
				writeInt(block[0]);
				writeInt(block[1]);
				writeInt(block[2]);
				writeInt(block[3]);
			}

			int triggeredOrganCount = game.triggeredOrgans.size();
			writeInt(triggeredOrganCount);

			for (int i = 0; i < triggeredOrganCount; i++) {
				int[] organ = (int[]) game.triggeredOrgans.elementAt(i);
				writeInt(organ[0]);
				writeInt(organ[1]);
				writeInt(organ[2]);
			}

			int limitCount = GameScreen.recentEvents.size();
			writeInt(limitCount);

			for (int i = 0; i < limitCount; i++) {
				int[] limit = (int[]) GameScreen.recentEvents.elementAt(i);
				writeInt(limit[0]);
				writeInt(limit[1]);
				writeInt(limit[2]);
			}

			int bagCount = game.player.bagItems.size();
			writeInt(bagCount);

			for (int i = 0; i < bagCount; i++) {
				StageInfo it = (StageInfo) game.player.bagItems.elementAt(i);
				writeInt(it.typeIndex);
				writeInt(it.entryIndex);
				writeInt(it.count);
				// Gem values follow only when the item has a gem array, with no count. loadSlot
				// rebuilds the item with ItemConfig.createSlot from the same two indices and reads
				// gems only if that item has an array, so both sides must agree on its presence
				// and length.
				if (it.socketGems != null) {
					for (int j = 0; j < it.socketGems.length; j++) {
						writeInt(it.socketGems[j]);

					}
				}
			}
			writeInt(game.player.lastTick);
			for (int i = 0; i < game.player.equippedItems.length; i++) {

				StageInfo it = game.player.equippedItems[i];

				// An empty equipment slot is stored as a single false flag with no item fields.
				if (it == null) {
					writeBool(false);
				} else {
					writeBool(true);
					writeInt(it.typeIndex);
					writeInt(it.entryIndex);
					writeInt(it.count);
					if (it.socketGems != null) {
						for (int j = 0; j < it.socketGems.length; j++) {
							writeInt(it.socketGems[j]);

						}
					}
				}

			}

			writeInt(game.player.buffType);
			writeInt(game.player.buffValue);
			writeInt(game.player.buffTime);
			// skillPoints is written a second time here; loadSlot reads it at the matching point,
			// and this later value is the one that remains.
			writeInt(game.player.skillPoints);
			if (index != 99) {
				for (int i = 0; i < game.player.quickSlots.length; i++) {
					writeInt(game.player.quickSlots[i]);
				}

				for (int i = 0; i < game.player.equippedSkillSlots.length; i++) {
					writeInt(game.player.equippedSkillSlots[i][0]);
					writeInt(game.player.equippedSkillSlots[i][1]);
				}

				for (int i = 0; i < game.player.statusCounters.length; i++) {
					writeInt(game.player.statusCounters[i]);
				}
				writeInt(game.player.selectedSkill);
			}

			// Each skill icon is a presence flag, then mapId, typeId and level when present.
			for (int i = 0; i < game.player.skillIcons.length; i++) {
				if (game.player.skillIcons[i] == null) {
					writeBool(false);
				} else {
					writeBool(true);

					Unit itemInfo = game.player.skillIcons[i];
					writeInt(itemInfo.mapId);
					writeInt(itemInfo.typeId);
					writeInt(itemInfo.level);
				}

			}

			if (rs.getNumRecords() == 0) {

				rs.addRecord(buffer, 0, pos);
			} else {
				rs.setRecord(1, buffer, 0, pos);
			}

			rs.closeRecordStore();
			// The success line is shown only for regular slots, not slot 99.
			if (index != 99) {
				GameScreen.addPendingLine("Lưu trữ thành công");
			}

		} catch (Exception e) {
			// Prints the cursor position reached, showing how far serialization got before the
			// failure.
			System.out.println(new StringBuffer().append("save game error :")
					.append(pos));
		}

	}

	/**
	 * Restores a slot written by saveSlot and returns true only when the whole record was read.
	 * For regular slots it first takes the play time from the slot's label, so endTime and
	 * startTime change even if the store then turns out empty. It returns false for a label ending
	 * in the literal, an empty store or any exception; after an exception, fields already read
	 * keep their new values.
	 */
	public final boolean loadSlot(int index) {
		if (index != 99) {
			if (canvas.timeLabels[index].endsWith("Không")) {
				return false;
			}

			int colon = canvas.timeLabels[index].indexOf(":", 0);
			int hours = Integer.parseInt(canvas.timeLabels[index]
					.substring(0, colon));
			int minutes = Integer.parseInt(canvas.timeLabels[index]
					.substring(colon + 1, canvas.timeLabels[index].length()));
			// Converts the hours:minutes label back to minutes, e.g. "1:30" gives 90, and restarts
			// the clock so the next saveSlot measures from now.
			game.endTime = hours * 60 + minutes;
			game.startTime = System.currentTimeMillis();
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(new StringBuffer()
					.append(GameCanvas2.gameName).append("Game").append(index)
					.toString(), true);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;
			} else {
				buffer = rs.getRecord(1);

				pos = 0;

				GameCanvas2.mode = readInt();

				// These reads and every later index test must mirror saveSlot exactly, since slot
				// 99 records lack these fields.
				if (index != 99) {
					game.player.posX = readInt();
					game.player.posY = readInt();

					game.player.direction = readInt();
					GameScreen.nextId = readInt();
				}

				game.cancelled = readBool();
				game.noSave = readBool();
				game.paused = readBool();
				GameScreen.coins = readInt();

				for (int i = 0; i < game.player.unlockedAchievements.length; i++) {
					game.player.unlockedAchievements[i] = readBool();
				}

				GameScreen.chestsOpened = readInt();
				GameScreen.sideQuestCount = readInt();
				GameScreen.maxedSkillCount = readInt();

				game.player.bonusLevel = readInt();

				game.dirty = readBool();
				game.actionId = readInt();
				game.player.level = readInt();
				game.player.experience = readInt();
				game.player.hp = readInt();
				game.player.maxHp = readInt();
				game.player.mp = readInt();
				game.player.maxMp = readInt();
				game.player.power = readInt();
				game.player.physical = readInt();
				game.player.knowledge = readInt();

				game.player.tech = readInt();
				game.player.baseLuck = readInt();
				// The one stored stat point value sets both statPoints and statPointsLeft.
				game.player.statPointsLeft = game.player.statPoints = readInt();
				game.player.skillPoints = readInt();

				SpriteUpdater.gainedMaxHp = readInt();
				SpriteUpdater.gainedMaxMp = readInt();
				SpriteUpdater.gainedAttack = readInt();
				SpriteUpdater.gainedDefense = readInt();
				SpriteUpdater.gainedMagicAttack = readInt();
				SpriteUpdater.gainedMagicDefense = readInt();
				SpriteUpdater.gainedLuck = readInt();

				if (index != 99) {
					for (int i = 0; i < game.cooldowns.length; i++) {
						game.cooldowns[i] = readInt();
					}
					int itemDropCount = readInt();

					for (int i = 0; i < itemDropCount; i++) {
						// Array initializers evaluate left to right, so the first stored int goes
						// to drop[0], matching the write order.
						int[] drop = new int[] { readInt(), readInt() };

						game.itemDrops.addElement(drop);
					}

					int gridSize = readInt();
					// The array is replaced with one sized to the stored row count rather than
					// filled in place.
					game.monsterKills = new int[gridSize][2];
					for (int i = 0; i < gridSize; i++) {
						game.monsterKills[i][0] = readInt();
						game.monsterKills[i][1] = readInt();
					}

					for (int i = 0; i < Config.items.length; i++) {
						Config.items[i].count = readInt();
						Config.items[i].enabled = readBool();

					}
					int flagCount = readInt();

					for (int i = 0; i < flagCount; i++) {
						int[] flag = new int[3];
						flag[0] = readInt();
						flag[1] = readInt();
						flag[2] = readInt();
						game.flags.addElement(flag);
					}

					int doneCount = readInt();

					for (int i = 0; i < doneCount; i++) {
						int[] doneStep = new int[2];
						doneStep[0] = readInt();
						doneStep[1] = readInt();
						game.doneList.addElement(doneStep);
					}

					int monsterItemCount = readInt();
					for (int i = 0; i < monsterItemCount; i++) {
						int[] monsterItem = new int[4];
						monsterItem[0] = readInt();
						monsterItem[1] = readInt();
						monsterItem[2] = readInt();
						monsterItem[3] = readInt();
						game.monsterItems.addElement(monsterItem);
					}

					int openedChestCount = readInt();

					for (int i = 0; i < openedChestCount; i++) {
						// Only two ints per chest are stored, so the last two entries of this
						// array stay 0.
						int[] chest = new int[4];
						chest[0] = readInt();
						chest[1] = readInt();
						game.openedChests.addElement(chest);
					}
				}

				game.player.checkpointX = readInt();
				game.player.checkpointY = readInt();
				int placedBlockCount = readInt();
				for (int i = 0; i < placedBlockCount; i++) {
					int[] block = new int[4];
					block[0] = readInt();
					block[1] = readInt();
					block[2] = readInt();
					block[3] = readInt();
					game.placedBlocks.addElement(block);
				}

				int triggeredOrganCount = readInt();

				for (int i = 0; i < triggeredOrganCount; i++) {
					int[] organ = new int[3];
					organ[0] = readInt();
					organ[1] = readInt();
					organ[2] = readInt();
					game.triggeredOrgans.addElement(organ);
				}

				int limitCount = readInt();

				for (int i = 0; i < limitCount; i++) {
					int[] limit = new int[3];
					limit[0] = readInt();
					limit[1] = readInt();
					limit[2] = readInt();

					GameScreen.recentEvents.addElement(limit);
				}

				int bagCount = readInt();

				for (int i = 0; i < bagCount; i++) {
					// Java evaluates arguments left to right, so typeIndex is read before
					// entryIndex, as they were written.
					StageInfo it = ItemConfig.createSlot(readInt(),
							readInt());
					it.count = readInt();
					if (it.socketGems != null) {
						for (int j = 0; j < it.socketGems.length; j++) {
							it.socketGems[j] = readInt();
						}
					}

					game.player.bagItems.addElement(it);
				}
				game.player.lastTick = readInt();
				for (int i = 0; i < game.player.equippedItems.length; i++) {
					boolean isItem = readBool();
					if (isItem) {

						StageInfo it = ItemConfig.createSlot(readInt(),
								readInt());
						it.count = readInt();
						if (it.socketGems != null) {
							for (int j = 0; j < it.socketGems.length; j++) {
								it.socketGems[j] = readInt();
							}
						}
						// Slots whose flag is false are not assigned, so they keep whatever item
						// they already held.
						game.player.equippedItems[i] = it;
					}
				}

				game.player.buffType = readInt();
				game.player.buffValue = readInt();
				game.player.buffTime = readInt();
				game.player.skillPoints = readInt();
				if (index != 99) {
					for (int i = 0; i < game.player.quickSlots.length; i++) {
						game.player.quickSlots[i] = readInt();
					}

					for (int i = 0; i < game.player.equippedSkillSlots.length; i++) {
						game.player.equippedSkillSlots[i][0] = readInt();
						game.player.equippedSkillSlots[i][1] = readInt();
					}

					for (int i = 0; i < game.player.statusCounters.length; i++) {
						game.player.statusCounters[i] = readInt();
					}
					game.player.selectedSkill = readInt();
				}

				for (int i = 0; i < game.player.skillIcons.length; i++) {
					if (readBool()) {

						int mapId = readInt();
						int typeId = readInt();
						int level = readInt();
						// mapId is narrowed to a byte here, so it round-trips only within
						// -128..127. The unit is built at level 1, then given the stored level
						// before applyLevelStats runs.
						game.player.skillIcons[i] = new Unit(game,
								(byte) mapId, typeId, 1);
						game.player.skillIcons[i].level = level;
						game.effects
								.applyLevelStats(game.player.skillIcons[i]);
					}

				}

				rs.closeRecordStore();

				return true;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load game error :")
					.append(pos));
			return false;
		}

	}

	// sign flag byte followed by the magnitude in 4 little-endian bytes
	private int readInt() {

		// Any flag byte other than 1 counts as negative. For example, bytes -1, 0x2C, 0x01, 0, 0
		// decode as sign -1 and magnitude 0x012C = 300, giving -300.
		int sign = 1;
		if (!readBool()) {
			sign = -1;
		}

		int value = (((buffer[3 + pos] & 0xFF) << 8 | buffer[2 + pos] & 0xFF) << 8
				| buffer[1 + pos] & 0xFF) << 8 | buffer[0 + pos] & 0xFF;
		pos += 4;

		return value * sign;

	}

	/**
	 * Writes the sign flag, then the magnitude low byte first, five bytes per int.
	 * Integer.MIN_VALUE still round-trips: negating it overflows back to itself, its bytes are
	 * written as is, and readInt's multiplication by -1 overflows back to the same value.
	 */
	private void writeInt(int value) {

		if (value < 0) {
			value = -value;
			writeBool(false);
		} else {
			writeBool(true);
		}
		for (int i = pos; i < pos + 4; i++) {
			buffer[i] = (byte) (value >> 8 * (i - pos));
		}

		pos += 4;

	}

	/**
	 * True is stored as 1 and false as -1, one byte each.
	 */
	private void writeBool(boolean value) {
		if (value) {
			buffer[pos] = 1;
		} else {
			buffer[pos] = -1;
		}
		pos += 1;
	}

	/**
	 * Only the byte 1 reads as true; anything else, including 0, reads as false.
	 */
	private boolean readBool() {
		boolean value = false;

		if (buffer[pos] == 1) {
			value = true;
		}

		pos += 1;
		return value;
	}

}
