/*
 * Runs the in-game pause menu: a panel with six tabs for character stats, items and equipment,
 * skills, spirits, tasks and system options. open() must run first to load the shared images and
 * center the panel; release() drops them and pops the screen state. paint() draws the map and HUD
 * underneath, then the panel, then the page of activeTab, or of savedTab while activeTab is -1 and
 * focus sits on the tab strip. handleInput() reads GameCanvas2.keyState once per call and sends it
 * to an open popup first, then to the active tab's handler, and clears the keys so one press acts
 * once. The tabs share one set of cursors (cursor, stage, menuIndex, menuLabels, selectedItem,
 * itemList), so each tab's init method resets the ones it uses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {
	/**
	 * Owning game screen; supplies the player, the animation painter, font metrics, captions and
	 * the scroll text that several handlers clear.
	 */
	private GameScreen game;
	/**
	 * -1 means focus is on the tab strip and no tab handles keys; 0 to 5 route input to the
	 * matching handler in handleInput and pick the page in paint.
	 */
	private int activeTab = -1;
	/**
	 * Page drawn while activeTab is -1, so the last visited or previewed tab stays visible behind
	 * the tab strip.
	 */
	private int savedTab = 0;
	/**
	 * Sub-step counter whose meaning depends on the tab: for example 0 is the stat grid and 1 the
	 * confirm dialog on the status tab, while the skill tab uses 0 for the tree, 1 for the action
	 * list and 2 for the cost dialog.
	 */
	public int stage = 0;
	/**
	 * General selection index reused by every tab and popup; each tab init and each tab switch
	 * sets it back to 0.
	 */
	private int cursor = 0;
	private Image bgImage = null;
	private Image frameImage = null;
	private Image frameSelImage = null;
	private Image tabFrame = null;
	private Image panelFrame = null;
	private Image wordImage = null;
	private Image menuWord = null;
	private Image buttonImage = null;
	private Image arrowImage = null;
	public Image chooseImage = null;
	private Image upArrow = null;
	private Image downArrow = null;
	private Image bigPanel = null;
	private Image bigPanel2 = null;
	/**
	 * Index of the first bag item shown in the 8-column grid; the handlers keep it a multiple of 8
	 * so whole rows scroll.
	 */
	private int listScroll = 0;
	/**
	 * Set to 6 by open() and to 5 after tab-strip input unless it already holds 7; no other method
	 * in this class reads it.
	 */
	private int keyCooldown = 0;
	/**
	 * Left edge of the panel, computed in open() so a panelWidth-wide panel sits centered in the
	 * game area.
	 */
	private int originX = 0;
	private int originY = 0;
	private Image numImage = null;
	private Image stateAddImage = null;
	/**
	 * Per-stat flags indexed by the status cursor 0 to 4, set when the remaining stat points
	 * differ from pointsBefore.
	 */
	private boolean[] changed = new boolean[5];
	/**
	 * Snapshot of statPointsLeft taken when the status tab is entered, compared against after each
	 * allocation.
	 */
	private int pointsBefore = 0;
	private Image backImage = null;
	private Image itemImage1 = null;
	private Image itemImage2 = null;
	private Image itemWordImage = null;
	private int bagIndex = 0;
	/**
	 * Maps the three bag tabs to item type numbers; the value 3 is not passed to getItemsOfType
	 * but selects findItemsById with ids 6 to 11.
	 */
	private int[] bagSlots = { 0, 1, 3 };
	private Image slotFrame = null;
	/**
	 * List of the player's items currently shown; the items tab, the spirit tab and
	 * hasMatchingSpirit all overwrite it.
	 */
	private Vector itemList = null;
	/**
	 * Index into player.equippedItems while panelMode is 1; navigation keeps it within 0 to 4.
	 */
	private int equipSlot = 0;
	/**
	 * Absolute index into itemList of the highlighted bag cell while panelMode is 2.
	 */
	private int listIndex = 0;
	/**
	 * Which area of the items page has focus: 0 the bag tab row, 1 the five equipment slots, 2 the
	 * bag grid.
	 */
	private int panelMode = 0;
	/**
	 * Item under the cursor in the items page, the spirit page or a popup; popups read and modify
	 * it in place.
	 */
	private StageInfo selectedItem = null;
	/**
	 * Labels of the current action list; the handlers choose the action by comparing the chosen
	 * label's text, so these strings and the comparisons must match exactly.
	 */
	private String[] menuLabels = null;
	public boolean active = true;
	private Image skillSlotImage = null;
	public Image skillFullImage = null;
	public Image skillSelectImage = null;
	private Image skillSetImage = null;
	private Image skillWordImage = null;
	private Image skillSortImage = null;
	/**
	 * Screen origin handed to SkillTable.drawTree; set in initSkills and zeroed by
	 * resetSkillSelection.
	 */
	private int[] skillRect = new int[2];
	private LevelData selectedSkill = null;
	/**
	 * Skill found by a navigation key; loadSelectedSkill makes it the selected one only when it is
	 * not null.
	 */
	private LevelData nextSkill = null;
	/**
	 * Reused index: the skill tab's action row, the first visible row of the task list, and the
	 * chosen entry of the options list.
	 */
	public int menuIndex = 0;
	private String[] descLines = null;
	/**
	 * Pixel offset that the skill and spirit description boxes advance by one on every paint,
	 * producing a slow vertical scroll.
	 */
	private int scrollOffset = 0;
	private Image babyBackImage = null;
	private Image babyWordImage = null;
	/**
	 * Spirit action row while subMode is 0: 0 is equip or unequip, 1 is level up.
	 */
	private int sortIndex = 0;
	/**
	 * 1 while the cursor moves over the five spirit slots, 0 while it is on the action column.
	 */
	private int subMode = 0;
	/**
	 * Spirit slot 0 to 4; slot n holds the type-2 item whose entryIndex equals n, as selectSpirit
	 * matches.
	 */
	private int babyIndex = 0;
	private String[] babyDescLines = null;
	private Animation babyPreview = null;
	private Image taskFontImage = null;
	private Image taskFrameImage = null;
	private Image taskZsImage = null;
	/**
	 * Number of task rows that fit in the 76-pixel list box, computed in initTasks from the font
	 * height.
	 */
	private int visibleTaskRows = 0;
	private int taskRowSpacing = 0;
	/**
	 * True while the current-task box has focus, false while the accepted-task list does.
	 */
	private boolean taskListFocus = true;
	private Image jiaoImage = null;
	private Image optionMenuImage = null;
	private Image optionImage = null;
	private Image optionFrameImage = null;
	private int tabIndex = 0;
	/**
	 * While true, paint and handleInput serve only the spirit skill-slot overlay and skip the
	 * tabs.
	 */
	private boolean skillPanelOpen = false;
	/**
	 * While true, the socketing overlay on the items page receives all input through
	 * handlePopupInput.
	 */
	private boolean materialPanelOpen = false;
	private Vector popupList = null;
	private int popupScroll = 0;
	private int popupCursor = 0;
	private int popupCount = 0;
	private int skillSlotIndex = 0;
	/**
	 * Step of the open overlay: in the socket popup 0 is the material grid and 1 the cost dialog;
	 * in the skill overlay 0 picks a slot, 1 confirms opening it, 2 picks a book, 3 confirms
	 * learning.
	 */
	private int popupStep = 0;
	private Image openSkillImage = null;
	private Image slvImage = null;
	/**
	 * Names of accepted tasks on the task tab; the options tab reuses it for save-slot labels and
	 * wrapped help lines.
	 */
	private String[] taskNames = null;
	private int[] taskIds = null;
	/**
	 * Menu copy of GameScreen.soundOn, taken in open() and flipped by the options music row.
	 */
	private boolean musicOn = false;
	private int savedVolume = 0;
	private int panelWidth = 176;
	private int panelHeight = 208;
	private boolean confirmOpen = false;
	/**
	 * Price last computed by costFor, shown in the skill cost dialog and charged by
	 * handleConfirmInput.
	 */
	private int costAmount = 0;
	/**
	 * Two-way choice in the skill cost dialog; 1 accepts, and the handler wraps it between 0 and
	 * 1.
	 */
	private int confirmChoice = 0;
	private boolean pendingFlag = false;
	private boolean levelUpOpen = false;
	/**
	 * Price of the pending spirit level up; 0 means no dialog has been prepared, which the spirit
	 * confirm key uses to open one.
	 */
	private int levelUpCost = 0;
	private int levelUpChoice = 0;
	private boolean menuLocked = false;
	/**
	 * Name suffixes matched with endsWith against spirit names; the array index is the spirit slot
	 * drawn in drawBaby.
	 */
	private String[] elements = { "Phong", "Địa", "Thủy", "Hỏa", "Thánh" };
	/**
	 * Cell index in optionMenuImage for each row of the options list; its length of 6 is the row
	 * count that the options cursor wraps over.
	 */
	private int[] menuIcons = { 0, 1, 2, 3, 7, 4 };
	private int tabCount = 6;
	/**
	 * True while the skill tab shows the hotkey list built by applyAction instead of the action
	 * list.
	 */
	private boolean nameChoosing = false;

	/**
	 * Only keeps the game reference; every image and cursor is set later by open() and the tab
	 * init methods.
	 */
	public MenuScreen2(GameScreen game) {
		// tab titles, not used
		String[] tabNames = { "Trạng thái\n", "Vật phẩm\n", "Kỹ năng", "Tinh linh", "Nhiệm vụ", "Hệ thống" };
		this.game = game;
	}

	public final void open() {
		// Loads every image the panel frame, tab strip and shared widgets need; each call passes
		// the field's current value along with the resource path.
		this.bgImage = DrawUtil.loadImage(this.bgImage, "/ui/bg.png");
		this.bigPanel = DrawUtil.loadImage(this.bigPanel, "/ui/bigUI.png");
		this.bigPanel2 = DrawUtil.loadImage(this.bigPanel2, "/ui/bigUI2.png");
		this.frameImage = DrawUtil.loadImage(this.frameImage, "/ui/kuang.png");
		this.frameSelImage = DrawUtil.loadImage(this.frameSelImage, "/ui/bkuang.png");
		this.tabFrame = DrawUtil.loadImage(this.tabFrame, "/ui/kuangword.png");
		this.panelFrame = DrawUtil.loadImage(this.panelFrame, "/ui/mkuang.png");
		this.wordImage = DrawUtil.loadImage(this.wordImage, "/ui/word.png");
		this.menuWord = DrawUtil.loadImage(this.menuWord, "/ui/mword.png");
		this.buttonImage = DrawUtil.loadImage(this.buttonImage, "/ui/button.png");
		this.arrowImage = DrawUtil.loadImage(this.arrowImage, "/ui/arrow.png");
		this.chooseImage = DrawUtil.loadImage(this.chooseImage, "/ui/choose.png");
		if (this.stateAddImage == null) {
			this.stateAddImage = DrawUtil.loadImage(this.stateAddImage, "/ui/stateadd.png");
		}
		this.upArrow = DrawUtil.loadImage(this.upArrow, "/ui/up.png");
		this.downArrow = DrawUtil.loadImage(this.downArrow, "/ui/down.png");
		new Animation("/ui/menuPackage.ani");
		// Starts with focus on the tab strip and every shared cursor at zero, so reopening the
		// menu never resumes a half-finished popup.
		this.activeTab = -1;
		this.keyCooldown = 6;
		// Centers the panel: with a 240-pixel-wide game area, (240 - 176) / 2 puts originX at 32.
		this.originX = (GameScreen.canvas.gameAreaWidth - this.panelWidth) / 2;
		this.originY = (GameScreen.canvas.gameAreaHeight - this.panelHeight) / 2;
		this.menuIndex = 0;
		this.cursor = 0;
		this.tabIndex = 0;
		this.stage = 0;
		// Takes the current sound state so the music switch on the options tab starts in the right
		// position.
		this.musicOn = GameScreen.soundOn;
		this.savedVolume = SoundManager.volume;
		this.numImage = DrawUtil.loadImage(this.numImage, "/ui/num.png");
	}

	/**
	 * Entry step of the status tab; the point snapshot taken here is what the allocation handler
	 * compares against.
	 */
	private void refreshAssets() {
		this.numImage = DrawUtil.loadImage(this.numImage, "/ui/num.png");
		if (this.stateAddImage == null) {
			this.stateAddImage = DrawUtil.loadImage(this.stateAddImage, "/ui/stateadd.png");
		}
		this.pointsBefore = this.game.player.statPointsLeft;
		this.stage = 0;
	}

	/**
	 * Draws the status page: a portrait box with the player's animation and HP, MP and EXP
	 * readouts, a level and coin bar, then two framed grids of six stat labels and values each.
	 */
	private void drawStatus(Graphics graphics) {
		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 71, this.originY + 7, 100, 56);
		graphics.drawImage(this.game.shadowIcon, this.originX + 10, this.originY + 40, 0);
		Animation.draw(this.game.painter.getAnimation(this.game.player.mapId, this.game.player.sheet), graphics, this.originX + 35, this.originY + 55, 1, 0, false);

		for (int row = 0; row < 3; ++row) {
			// Three rows of word cells 0 to 2 label the HP, MP and EXP readouts on the right of
			// the portrait.
			DrawUtil.drawImageCell(graphics, this.wordImage, this.originX + 80, this.originY + 15 + row * 15, 21, 10, row);
		}

		DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 105, this.originY + 16, new StringBuffer(String.valueOf(this.game.player.hp)).append("/").append(this.game.player.maxHp).toString(), 1, false);
		DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 105, this.originY + 31, new StringBuffer(String.valueOf(this.game.player.mp)).append("/").append(this.game.player.maxMp).toString(), 1, false);
		// Clamps the stored experience to the next-level threshold, so painting this page changes
		// player data and never shows a value above the maximum.
		if (this.game.player.experience >= this.game.player.nextLevelExp) {
			this.game.player.experience = this.game.player.nextLevelExp;
		}

		DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 105, this.originY + 46, new StringBuffer(String.valueOf(this.game.player.experience)).append("/").append(this.game.player.nextLevelExp).toString(), 1, false);
		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 3, this.originY + 65, this.panelWidth - 6, 15);

		for (int col = 0; col < 2; ++col) {
			DrawUtil.drawImageCell(graphics, this.menuWord, this.originX + 20 + col * 70, this.originY + 67, this.menuWord.getWidth(), 10, col);
		}

		DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 50, this.originY + 68, new StringBuffer(String.valueOf(this.game.player.level)).toString(), 2, false);
		DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 121, this.originY + 68, new StringBuffer(String.valueOf(GameScreen.coins)).toString(), 2, false);
		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 82, 165, 54);
		// Word cells for the upper frame by column and row: column 0 shows cells 3, 4, 5 and
		// column 1 shows 6, 7, 8.
		int[][] upperCells = new int[][]{{3, 4, 5}, {6, 7, 8}};

		for (int col = 0; col < 2; ++col) {
			for (int row = 0; row < 3; ++row) {
				DrawUtil.drawImageCell(graphics, this.wordImage, this.originX + 20 + col * 70, this.originY + 88 + row * 15, this.wordImage.getWidth(), 10, upperCells[col][row]);
			}
		}

		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 82 + 55, 165, 54);
		int[][] lowerCells = new int[][]{{9, 10, 11}, {12, 13, 14}};

		for (int col = 0; col < 2; ++col) {
			for (int row = 0; row < 3; ++row) {
				DrawUtil.drawImageCell(graphics, this.wordImage, this.originX + 20 + col * 70, this.originY + 88 + 55 + row * 15, this.wordImage.getWidth(), 10, lowerCells[col][row]);
			}
		}

		// Stat ids passed to drawStat, indexed [row][column]; rows 0 to 2 fill the upper frame and
		// rows 3 to 5 the lower frame.
		int[][] statIds = new int[][]{{0, 1}, {2, 3}, {9, 4}, {5, 6}, {7, 8}, {11, 12}};

		for (int col = 0; col < 2; ++col) {
			for (int row = 0; row < 6; ++row) {
				if (row > 2) {
					// Rows 3 to 5 get an extra 10 pixels so they line up with the lower frame,
					// which starts 55 pixels below the upper one while three rows take 45.
					this.game.player.drawStat(graphics, this.numImage, statIds[row][col], this.originX + 49 + col * 70, this.originY + 90 + row * 15 + 10, 1);
					if (this.stage == 0 && this.activeTab != -1) {
						// A stat id 5 above the cursor gets a bobbing up arrow, so cursor 0 marks
						// stat 5, cursor 1 stat 6, cursor 2 stat 7 and cursor 3 stat 8.
						if (statIds[row][col] - this.cursor == 5) {
							graphics.drawImage(this.upArrow, this.originX + 80 + col * 75, this.originY + 90 + row * 15 + 10 - GameScreen.frameTick / 3 % 3, 0);
						}

						// The last row pairs differently: with cursor 4, stat 11 gives 11 - 4 = 7
						// and stat 12 gives 12 - 4 = 8, so both row-5 values get an arrow; cursor
						// 3 against stat 11 also gives 8 but is excluded by col != 0.
						if (row > 4 && (statIds[row][col] - this.cursor == 7 || statIds[row][col] - this.cursor == 8 && col != 0)) {
							graphics.drawImage(this.upArrow, this.originX + 80 + col * 75, this.originY + 90 + row * 15 + 10 - GameScreen.frameTick / 3 % 3, 0);
						}
					}
				} else {
					this.game.player.drawStat(graphics, this.numImage, statIds[row][col], this.originX + 49 + col * 70, this.originY + 90 + row * 15, 1);
				}

				// The plus icon is drawn on rows 0 and 1 of both columns and on row 2 of column 0,
				// five markers for the five cursor positions.
				if (row < 2 || row < 3 && col == 0) {
					graphics.drawImage(this.stateAddImage, this.originX + 69 + col * 75, this.originY + 90 + row * 15, 0);
				}
			}
		}

		// Maps cursor 0 to 4 onto the plus icons: cursor 3 is column 1, row 1, so the arrow goes
		// 75 pixels right and 15 down from the first one.
		int[] arrowOffsetX = new int[]{0, 75, 0, 75, 0};
		int[] arrowOffsetY = new int[]{0, 0, 15, 15, 30};
		if (this.stage == 0 && this.activeTab != -1) {
			graphics.drawImage(GameScreen.arrowIcon, this.originX + 83 + GameScreen.frameTick / 3 % 3 + arrowOffsetX[this.cursor], this.originY + 90 + arrowOffsetY[this.cursor], 0);
		} else if (this.stage == 1) {
			// Stage 1 replaces the pointer with a centered yes or no dialog whose choice is the
			// same cursor field.
			int[] pos = DrawUtil.drawDialogCentered(this.game, "Xác định phân phối thuộc tính?", graphics, this.cursor);
			graphics.drawImage(GameScreen.arrowIcon, pos[0], pos[1] - 5, 0);
		}
	}

	/**
	 * Leaves the status tab: drops the plus icon so the next refreshAssets reloads it, and returns
	 * focus to the tab strip.
	 */
	private void clearTabState() {
		this.stateAddImage = null;
		this.activeTab = -1;
	}

	/**
	 * Handles keys on the status tab: in stage 0 the cursor walks the five allocatable stats as a
	 * two-column grid, and in stage 1 it toggles between the two dialog choices.
	 */
	private void handleStatusInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 512:
				// In stage 1 only the values 0 and 1 are valid, so a vertical key just flips the
				// dialog choice and returns before the grid movement.
				if (this.stage == 1 && this.cursor == 0) {
					this.cursor = 1;
					return;
				}

				// Moves one row up in the two-column grid and wraps to the last entry: from cursor
				// 1, 1 - 2 = -1 becomes 4.
				this.cursor -= 2;
				if (this.cursor < 0) {
					this.cursor = 4;
				}
				break;
			case 2:
			case 32768:
				if (this.stage == 1 && this.cursor == 1) {
					this.cursor = 0;
					return;
				}

				// Moves one row down and wraps to the start: from cursor 3, 3 + 2 = 5 is past 4,
				// so the cursor becomes 0.
				this.cursor += 2;
				if (this.cursor > 4) {
					this.cursor = 0;
					return;
				}
				break;
			case 4:
			case 2048:
				if (this.stage == 1 && this.cursor == 0) {
					this.cursor = 1;
					return;
				}

				// Horizontal moves only apply in stage 0; in stage 1 the dialog case above has
				// already handled a left press.
				if (this.stage == 0) {
					--this.cursor;
					if (this.cursor < 0) {
						this.cursor = 4;
						return;
					}
				}
				break;
			case 8:
			case 8192:
				if (this.stage == 1 && this.cursor == 1) {
					this.cursor = 0;
					return;
				}

				++this.cursor;
				if (this.cursor > 4) {
					this.cursor = 0;
					return;
				}
				break;
			case 16:
			case 32:
			case 4096:
				// Spends one point right away: the pool is reduced first and the stat raised only
				// when the pool neither went negative nor above statPoints, so with 0 points left
				// the pool drops to -1, is reset to 0 and no stat changes.
				if (this.stage == 0) {
					// spend one point on the selected stat
					Player2 player = this.game.player;
					int stat = this.cursor;
					player.statPointsLeft--;
					if (player.statPointsLeft < 0) {
						player.statPointsLeft = 0;
					} else if (player.statPointsLeft > player.statPoints) {
						player.statPointsLeft = player.statPoints;
					} else {
						switch (stat) {
							case 0:
								// The added counter is raised before the stat; if it wrapped past
								// the int maximum the raise and the spent point are both undone
								// and the stat stays the same.
								player.addedPower++;
								if (player.addedPower < 0) {
									player.addedPower--;
									player.statPointsLeft++;
									break;
								}
								player.power++;
								player.recalcStats();
								break;
							case 1:
								player.addedPhysical++;
								if (player.addedPhysical < 0) {
									player.addedPhysical--;
									player.statPointsLeft++;
									break;
								}
								player.physical++;
								player.recalcStats();
								break;
							case 2:
								player.addedKnowledge++;
								if (player.addedKnowledge < 0) {
									player.addedKnowledge--;
									player.statPointsLeft++;
									break;
								}
								player.knowledge++;
								player.recalcStats();
								break;
							case 3:
								player.addedTech++;
								if (player.addedTech < 0) {
									player.addedTech--;
									player.statPointsLeft++;
									break;
								}
								player.tech++;
								player.recalcStats();
								break;
							case 4:
								player.addedLuck++;
								if (player.addedLuck < 0) {
									player.addedLuck--;
									player.statPointsLeft++;
									break;
								}
								player.baseLuck++;
								player.recalcStats();
								break;
							default:
								player.recalcStats();
								break;
						}
					}

					// Marks whether this stat's position changed the remaining points compared
					// with the snapshot from entering the tab.
					if (this.pointsBefore != this.game.player.statPointsLeft) {
						this.changed[this.cursor] = true;
					} else {
						this.changed[this.cursor] = false;
					}

					// commit the pending points
					player = this.game.player;
					player.statPoints = player.statPointsLeft;
					player.addedPower = 0;
					player.addedPhysical = 0;
					player.addedKnowledge = 0;
					player.addedTech = 0;
					player.addedLuck = 0;
					return;
				}
				break;
			case 64:
				// Back with pending added points would open the confirm stage; with them at zero,
				// as the allocation above leaves them, back returns focus to the tab strip and
				// keeps this page visible through savedTab.
				if (this.stage == 0) {
					Player2 player = this.game.player;
					if (player.addedPower != 0 || player.addedPhysical != 0 || player.addedKnowledge != 0 || player.addedTech != 0 || player.addedLuck != 0) {
						++this.stage;
					} else {
						this.savedTab = this.activeTab;
						this.activeTab = -1;
					}
				}

				this.cursor = 0;
				return;
			default:
				break;
		}
	}

	/**
	 * Entry step of the items tab: loads its images, starts on the first bag tab with focus on the
	 * tab row and fetches that bag's item list.
	 */
	private void initItems() {
		this.numImage = DrawUtil.loadImage(this.numImage, "/ui/num.png");
		this.backImage = DrawUtil.loadImage(this.backImage, "/ui/manback.png");
		if (this.itemImage1 == null) {
			this.itemImage1 = DrawUtil.loadImage(this.itemImage1, "/ui/item01.png");
		}

		if (this.itemImage2 == null) {
			this.itemImage2 = DrawUtil.loadImage(this.itemImage2, "/ui/item02.png");
		}

		this.itemWordImage = DrawUtil.loadImage(this.itemWordImage, "/ui/itemword.png");
		if (this.slotFrame == null) {
			this.slotFrame = DrawUtil.loadImage(this.slotFrame, "/ui/itemkuang.png");
		}

		this.bagIndex = 0;
		this.listIndex = 0;
		this.listScroll = 0;
		this.stage = 0;
		this.panelMode = 0;
		this.itemList = this.game.player.getItemsOfType(this.bagIndex);
	}

	/**
	 * Draws the items page: the character box, the bag tab row, the equipment slots, a six-stat
	 * comparison column, the 3 by 8 bag grid with its scroll bar, and any action list or socketing
	 * overlay.
	 */
	private void drawItems(Graphics graphics) {
		graphics.drawImage(this.backImage, this.originX + 5, this.originY + 10, 0);
		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 10 + this.backImage.getWidth(), this.originY + 7, 75, 95);
		graphics.drawImage(this.game.shadowIcon, this.originX + 10 + 15, this.originY + 40 + 20, 0);
		Animation.draw(this.game.painter.getAnimation(this.game.player.mapId, this.game.player.sheet), graphics, this.originX + 35 + 15, this.originY + 55 + 20, 3, 0, false);
		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 3, this.originY + 105, this.panelWidth - 6, 15);

		for (int tab = 0; tab < 3; ++tab) {
			// A bag tab is drawn highlighted when its index equals the current bagSlots value, or
			// when it is tab 2 and that value is 3: bagIndex 2 maps to 3, so tab 2 lights up.
			if (tab != this.bagSlots[this.bagIndex] && (tab != 2 || this.bagSlots[this.bagIndex] != 3)) {
				// Centers three tab images separated by 1 pixel: x = (areaWidth - 3 * w - 2) / 2 +
				// (w + 1) * tab.
				graphics.drawImage(this.itemImage2, (GameScreen.canvas.gameAreaWidth - this.itemImage2.getWidth() * 3 - 2) / 2 + (this.itemImage2.getWidth() + 1) * tab, this.originY + 106, 0);
			} else {
				graphics.drawImage(this.itemImage1, (GameScreen.canvas.gameAreaWidth - this.itemImage1.getWidth() * 3 - 2) / 2 + (this.itemImage1.getWidth() + 1) * tab, this.originY + 106, 0);
			}
		}

		int wordOffset = (this.itemImage1.getWidth() - this.itemWordImage.getWidth()) / 2;

		for (int tab = 0; tab < 3; ++tab) {
			DrawUtil.drawImageCell(graphics, this.itemWordImage, (GameScreen.canvas.gameAreaWidth - this.itemImage1.getWidth() * 3 - 2) / 2 + wordOffset + tab * 50, this.originY + 106, this.itemWordImage.getWidth(), this.itemWordImage.getHeight() / 3, tab);
		}

		for (int slot = 0; slot < 5; ++slot) {
			// Only the loop pass equal to the current bagSlots value draws, so exactly one focus
			// frame appears, placed at bagIndex, and only while the tab row has focus.
			if (slot == this.bagSlots[this.bagIndex] && this.panelMode == 0 && this.activeTab == 1) {
				NineSlice.drawNineSlice(graphics, this.chooseImage, (GameScreen.canvas.gameAreaWidth - this.itemImage2.getWidth() * 3 - 2) / 2 + (this.itemImage1.getWidth() + 1) * this.bagIndex, this.originY + 103, 48, 18);
			}
		}

		int selX = 0;
		int selY = 0;
		graphics.setColor(0);

		// The 3 by 3 loop draws five equipment slots, indexed (row << 1) + col: row 0 gives slots
		// 0, 1, 2, row 1 column 1 gives slot 3 and row 2 column 0 gives slot 4.
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 3; ++col) {
				if (row == 0) {
					graphics.drawImage(this.slotFrame, this.originX + 38 + col * 25 - 20, this.originY + 39 + row * 21 - 25, 0);
					if (this.game.player.equippedItems[(row << 1) + col] != null) {
						ItemConfig.drawItem(this.game.player.equippedItems[(row << 1) + col], graphics, this.originX + 40 + col * 25 - 22, this.originY + 41 + row * 21 - 27, true);
					}

					if (this.panelMode == 1 && (row << 1) + col == this.equipSlot) {
						// The selection position is stored relative to the panel origin and drawn
						// once after the grid, so the frame sits above every item icon.
						selX = 37 + col * 25 - 21;
						selY = 38 + row * 21 - 26;
					}
				} else if (col == 1 && row == 1) {
					graphics.drawImage(this.slotFrame, this.originX + 38 - 20, this.originY + 39 + row * 60 - 25, 0);
					if (this.game.player.equippedItems[(row << 1) + col] != null) {
						ItemConfig.drawItem(this.game.player.equippedItems[(row << 1) + col], graphics, this.originX + 40 - 22, this.originY + 41 + row * 60 - 27, true);
					}

					if (this.panelMode == 1 && (row << 1) + col == this.equipSlot) {
						selX = 16;
						selY = 38 + row * 60 - 26;
					}
				} else if (col == 0 && row == 2) {
					graphics.drawImage(this.slotFrame, this.originX + 38 + 50 - 20, this.originY + 39 + 60 - 25, 0);
					if (this.game.player.equippedItems[(row << 1) + col] != null) {
						ItemConfig.drawItem(this.game.player.equippedItems[(row << 1) + col], graphics, this.originX + 40 + 50 - 22, this.originY + 41 + 60 - 27, true);
					}

					if (this.panelMode == 1 && (row << 1) + col == this.equipSlot) {
						selX = 66;
						selY = 72;
					}
				}
			}
		}

		ItemEntry selectedEntry = null;
		ItemEntry equippedEntry = null;
		// Comparison arrows are prepared only while a bag item is focused on bag tab 0 or 2;
		// equipment type numbers 5 and above all compare against equipped slot 5.
		if (this.panelMode == 2 && (this.bagIndex == 0 || this.bagIndex == 2)) {
			selectedEntry = ItemConfig.getEntry(this.selectedItem);
			if (this.game.player.equippedItems[this.selectedItem.typeIndex >= 5 ? 5 : this.selectedItem.typeIndex] != null) {
				equippedEntry = ItemConfig.getEntry(this.game.player.equippedItems[this.selectedItem.typeIndex >= 5 ? 5 : this.selectedItem.typeIndex]);
			}
		}

		// Word cells for the six stat labels, in the order of the statIds drawn next to them.
		int[] labelCells = new int[]{9, 12, 10, 13, 11, 14};

		for (int i = 0; i < 6; ++i) {
			DrawUtil.drawImageCell(graphics, this.wordImage, this.originX + 104, this.originY + 13 + i * 14, this.wordImage.getWidth(), this.wordImage.getHeight() / 15, labelCells[i]);
		}

		int[] statIds = new int[]{5, 6, 7, 8, 11, 12};

		// Each stat row gets an up or down arrow from the sign of the focused item's bonus minus
		// the equipped item's bonus for that row.
		for (int i = 0; i < 6; ++i) {
			this.game.player.drawStat(graphics, this.numImage, statIds[i], this.originX + 130, this.originY + 15 + i * 14, 1);
			if (selectedEntry != null) {
				int diff = 0;
				// Type 6 items read bonuses through a slot built from the entry with the item's
				// count copied in, and only the first four rows get a value; other items read
				// stats[i + 2] directly.
				if (this.selectedItem.typeIndex == 6) {
					StageInfo slot = ItemConfig.slotOf(selectedEntry);
					slot.count = this.selectedItem.count;
					if (i < 4) {
						diff = ItemConfig.getAttributes(slot)[i + 2];
					}
				} else if (selectedEntry.stats != null && i < 6) {
					diff = selectedEntry.stats[i + 2];
				}

				if (equippedEntry != null) {
					if (this.selectedItem.typeIndex == 6) {
						StageInfo slot = ItemConfig.slotOf(equippedEntry);
						slot.count = this.game.player.equippedItems[5].count;
						if (i < 4) {
							diff -= ItemConfig.getAttributes(slot)[i + 2];
						}
					} else if (i < 6) {
						diff -= equippedEntry.stats[i + 2];
					}
				}

				if (this.panelMode == 2) {
					if (diff > 0) {
						graphics.drawImage(this.upArrow, this.originX + 158, this.originY + 15 + i * 14 + GameScreen.frameTick / 3 % 3, 0);
					} else if (diff < 0) {
						graphics.drawImage(this.downArrow, this.originX + 158, this.originY + 15 + i * 14 + GameScreen.frameTick / 3 % 3, 0);
					}
				}
			}
		}

		// Bag cell (row, col) shows itemList[row * 8 + col + listScroll]; cells past the list end
		// show only their frame.
		int size = this.itemList.size();

		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 8; ++col) {
				graphics.drawImage(this.slotFrame, this.originX + 6 + col * 20, this.originY + 128 + row * 21, 0);
				if ((row << 3) + col + this.listScroll < size) {
					ItemConfig.drawItem((StageInfo) this.itemList.elementAt((row << 3) + col + this.listScroll), graphics, this.originX + 6 + col * 20, this.originY + 128 + row * 21, true);
				}

				if (this.panelMode == 2 && (row << 3) + col + this.listScroll == this.listIndex) {
					selX = 4 + col * 20;
					selY = 126 + row * 21;
				}
			}
		}

		if (this.panelMode > 0 && this.activeTab == 1) {
			graphics.drawImage(this.chooseImage, this.originX + selX, this.originY + selY, 0);
		}

		// Scroll thumb offset: 47 pixels divided by the page count, times the current page; 20
		// items give 20 / 8 + 1 = 3 pages, 47 / 3 = 15, so listScroll 8 draws the thumb 15 pixels
		// down.
		int barOffset = 47 / (this.itemList.size() / 8 + 1) * (this.listScroll / 8);
		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 146 + 21, this.originY + 131, 2, 56);
		graphics.setColor(16776960);
		graphics.fillRect(this.originX + 146 + 21, this.originY + 133 + barOffset, 2, 7);
		// Stages 1 and 3 show the action list; selX and selY are subtracted and then added back,
		// so the box is centered in the game area.
		if (this.stage == 1 || this.stage == 3) {
			int boxWidth = (this.game.fontHeight << 2) + 10;
			int boxHeight = this.menuLabels.length * (this.game.charWidth + 4) + 6;
			int boxX = (GameScreen.canvas.gameAreaWidth - boxWidth) / 2 - selX - 10;
			int boxY = (GameScreen.canvas.gameAreaHeight - boxHeight) / 2 - selY - 10;
			DrawUtil.drawFrame(graphics, boxX + selX + 10, boxY + selY + 10, boxWidth, boxHeight, true, 3);
			graphics.setColor(0);

			for (int i = 0; i < this.menuLabels.length; ++i) {
				graphics.drawString(this.menuLabels[i], boxX + selX + 15, boxY + selY + 15 + i * (this.game.charWidth + 4), 0);
				if (i == this.cursor) {
					graphics.drawImage(GameScreen.arrowIcon, boxX + selX + boxWidth + GameScreen.frameTick / 3 % 3, boxY + selY + 15 + i * (this.game.charWidth + 4), 0);
				}
			}
		}

		// Socketing overlay: a row of the equipment's sockets, then a 3 by 5 grid of socket
		// materials with its own scroll marker and selection frame.
		if (this.materialPanelOpen) {
			int left = (GameScreen.canvas.gameAreaWidth - 120) / 2;
			int top = (GameScreen.canvas.gameAreaHeight - 72) / 2;
			NineSlice.drawNineSlice(graphics, this.bigPanel2, left - 8, top - 38 + 20, 136, 88);
			int socketCount = ItemConfig.getEntry(this.selectedItem).hole;

			// sockets of the selected equipment
			for (int i = 0; i < socketCount; ++i) {
				graphics.drawImage(this.slotFrame, left + 5 + i * 21, top - 33 + 20, 0);
				// A socket value of -1 means empty; any other value is a material entry index
				// drawn as a type-8 item.
				if (this.selectedItem.socketGems[i] != -1) {
					ItemConfig.drawItem(new StageInfo(8, this.selectedItem.socketGems[i]), graphics, left + 5 + i * 21, top - 33 + 20, true);
				}
			}

			// Same page formula as the bag scroll bar, with 60 pixels and five cells per row: 12
			// materials give 3 pages and 60 / 3 = 20 pixels per page.
			int scrollPos = 60 / (this.popupList.size() / 5 + 1) * (this.popupScroll / 5);
			graphics.fillRect(left + 111, top + 3 + scrollPos, 7, 7);
			graphics.setColor(16747265);
			graphics.fillRect(left + 113, top + 5 + scrollPos, 3, 3);
			graphics.setColor(0);
			int cellX = 0;
			int cellY = 0;

			for (int row = 0; row < 3; ++row) {
				for (int col = 0; col < 5; ++col) {
					graphics.drawImage(this.slotFrame, left + 5 + col * 21, top + 5 + row * 21, 0);
					if (row * 5 + col + this.popupScroll < this.popupCount) {
						ItemConfig.drawItem((StageInfo) this.popupList.elementAt(row * 5 + col + this.popupScroll), graphics, left + 7 + col * 21, top + 7 + row * 21, true);
					}

					if (row * 5 + col + this.popupScroll == this.popupCursor) {
						cellX = left + 4 + col * 21;
						cellY = top + 4 + row * 21;
					}
				}
			}

			graphics.drawImage(this.chooseImage, cellX, cellY, 0);
			// Step 1 overlays the 300-coin confirmation, using the shared cursor as the yes or no
			// choice.
			if (this.popupStep == 1) {
				int[] pos = DrawUtil.drawDialog(this.game, "Cần 300 ma tinh để tương khảm, đồng ý?", graphics, this.cursor);
				graphics.drawImage(GameScreen.arrowIcon, pos[0] + GameScreen.frameTick / 3 % 3, pos[1] - 6, 0);
			}
		}
	}

	/**
	 * Leaves the items tab: drops the page-specific images, the selection and the scrolling text,
	 * and returns focus to the tab strip.
	 */
	private void clearItems() {
		this.selectedItem = null;
		this.backImage = null;
		this.selectedItem = null;
		this.itemWordImage = null;
		this.panelMode = 0;
		this.equipSlot = 0;
		this.listIndex = 0;
		this.activeTab = -1;
		this.game.scrollLines = null;
	}

	/**
	 * Handles items-tab keys: stage 0 moves focus between the bag tab row, equipment slots and bag
	 * grid; stages 1 and 3 move inside the action list; the confirm key opens or runs an action.
	 */
	private void handleItemInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 512:
				if (this.stage == 0) {
					// Moving up from the bag tab row enters the equipment slots at slot 3, the
					// slot drawn on the middle row.
					if (this.panelMode == 0) {
						this.panelMode = 1;
						this.equipSlot = 3;
						break;
					}

					if (this.panelMode == 1) {
						// Vertical steps follow the drawn layout: slot 3 goes up to 0, other slots
						// go up by two (4 to 2, 2 to 0), and results below 0 are clamped to 0.
						if (this.equipSlot == 3) {
							this.equipSlot -= 3;
						} else {
							this.equipSlot -= 2;
						}

						if (this.equipSlot < 0) {
							this.equipSlot = 0;
						}
						break;
					}

					if (this.panelMode == 2) {
						// Moves one grid row up; leaving the top row hands focus back to the tab
						// row, and listScroll snaps to the row that holds listIndex.
						this.listIndex -= 8;
						if (this.listIndex < 0) {
							this.listIndex = 0;
							this.panelMode = 0;
						}

						if (this.listIndex - this.listScroll < 0) {
							this.listScroll = this.listIndex / 8 << 3;
						}
					}
				} else if (this.stage == 1 || this.stage == 3) {
					--this.cursor;
					if (this.cursor < 0) {
						this.cursor = this.menuLabels.length - 1;
					}
				}
				break;
			case 2:
			case 32768:
				if (this.stage == 0) {
					// Moving down from the tab row enters the bag grid only when the current bag
					// has items, so listIndex always points at a real element.
					if (this.panelMode == 0 && this.itemList.size() != 0) {
						this.panelMode = 2;
						break;
					}

					if (this.panelMode == 1) {
						// Slot 0 goes down to 3 and other slots go down by two; passing 4, as 3 +
						// 2 = 5 does, clamps to 4 and returns focus to the tab row.
						if (this.equipSlot == 0) {
							this.equipSlot += 3;
						} else {
							this.equipSlot += 2;
						}

						if (this.equipSlot > 4) {
							this.equipSlot = 4;
							this.panelMode = 0;
						}
						break;
					}

					if (this.panelMode == 2) {
						// Moves one grid row down and clamps to the last item; scrolling starts
						// once the cursor leaves the three visible rows.
						this.listIndex += 8;
						if (this.listIndex >= this.itemList.size()) {
							this.listIndex = this.itemList.size() - 1;
						}

						if (this.listIndex - this.listScroll > 23) {
							// With listIndex 24 and listScroll 0, 24 - 0 > 23 gives (24 - 23) / 8
							// + 1 = 1, shifted left by 3 to a scroll of 8, one row down.
							this.listScroll = (this.listIndex - 23) / 8 + 1 << 3;
						}
					}
				} else if (this.stage == 1 || this.stage == 3) {
					++this.cursor;
					if (this.cursor >= this.menuLabels.length) {
						this.cursor = 0;
					}
				}
				break;
			case 4:
			case 2048:
				if (this.stage == 0) {
					if (this.panelMode == 0) {
						// Left on the tab row cycles the three bag tabs backwards and reloads the
						// list; the value 3 collects items with ids 6 to 11.
						--this.bagIndex;
						if (this.bagIndex < 0) {
							this.bagIndex = 2;
						}

						if (this.bagSlots[this.bagIndex] == 3) {
							this.itemList = this.game.player.findItemsById(new int[]{6, 7, 8, 9, 10, 11});
						} else {
							this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
						}
					} else if (this.panelMode == 1) {
						--this.equipSlot;
						if (this.equipSlot < 0) {
							this.equipSlot = 0;
						}
					} else if (this.panelMode == 2) {
						--this.listIndex;
						if (this.listIndex < 0) {
							this.listIndex = 0;
							this.panelMode = 0;
						}

						if (this.listIndex - this.listScroll < 0) {
							this.listScroll = this.listIndex / 8 << 3;
						}
					}
				}
				break;
			case 8:
			case 8192:
				if (this.stage == 0) {
					if (this.panelMode == 0) {
						++this.bagIndex;
						if (this.bagIndex > this.bagSlots.length - 1) {
							this.bagIndex = 0;
						}

						if (this.bagSlots[this.bagIndex] == 3) {
							this.itemList = this.game.player.findItemsById(new int[]{6, 7, 8, 9, 10, 11});
						} else {
							this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
						}
					} else if (this.panelMode == 1) {
						++this.equipSlot;
						if (this.equipSlot > 4) {
							this.equipSlot = 4;
						}
					} else if (this.panelMode == 2) {
						++this.listIndex;
						if (this.listIndex >= this.itemList.size()) {
							this.listIndex = this.itemList.size() - 1;
						}

						if (this.listIndex - this.listScroll > 23) {
							this.listScroll = (this.listIndex - 23) / 8 + 1 << 3;
						}
					}
				}
				break;
			case 16:
			case 32:
			case 4096:
				// In stage 0 the confirm key builds the action list for the focused item, and the
				// increment below moves to stage 1; on the tab row it only clears the keys.
				if (this.stage == 0) {
					this.game.scrollLines = null;
					if (this.panelMode == 0) {
						GameScreen.canvas.clearKeys();
						return;
					}

					if (this.panelMode == 1) {
						this.selectedItem = null;
						this.selectedItem = this.game.player.equippedItems[this.equipSlot];
						if (this.selectedItem != null) {
							this.menuLabels = new String[1];
							this.menuLabels[0] = "Tháo xuống";
						} else {
							// With an empty equipment slot the stage is decremented first, so the
							// increment below leaves it at 0 and no list opens.
							--this.stage;
						}
					} else if (this.panelMode == 2) {
						// The action list depends on the item kind: kind 0 gets equip, with
						// socketing only for type numbers up to 4; kind 2 gets release and pet
						// actions; kind 1 gets use and hotkey; other kinds only sort and details.
						if (ItemConfig.types[this.selectedItem.typeIndex].kind == 0) {
							if (this.selectedItem.typeIndex <= 4) {
								this.menuLabels = new String[4];
								this.menuLabels[0] = "Trang bị";
								this.menuLabels[1] = "Tương khảm";
								this.menuLabels[2] = "Sắp xếp vật phẩm";
								this.menuLabels[3] = "Thuộc tính vật phẩm";
							} else {
								this.menuLabels = new String[3];
								this.menuLabels[0] = "Trang bị";
								this.menuLabels[1] = "Sắp xếp vật phẩm";
								this.menuLabels[2] = "Thuộc tính vật phẩm";
							}
						} else if (ItemConfig.types[this.selectedItem.typeIndex].kind == 2) {
							this.menuLabels = new String[4];
							this.menuLabels[0] = "Thả";
							this.menuLabels[1] = "Sắp xếp thú nuôi";
							this.menuLabels[2] = "Thuộc tính thú nuôi";
							this.menuLabels[3] = "Kỹ năng thú nuôi";
						} else if (ItemConfig.types[this.selectedItem.typeIndex].kind == 1) {
							this.menuLabels = new String[4];
							this.menuLabels[0] = "Sử dụng";
							this.menuLabels[1] = "Phím tắt";
							this.menuLabels[2] = "Sắp xếp vật phẩm";
							this.menuLabels[3] = "Thuộc tính vật phẩm";
						} else {
							this.menuLabels = new String[2];
							this.menuLabels[0] = "Sắp xếp vật phẩm";
							this.menuLabels[1] = "Thuộc tính vật phẩm";
						}
					}

					++this.stage;
					this.cursor = 0;
				} else if (this.stage == 1) {
					this.game.scrollLines = null;
					String label = this.menuLabels[this.cursor];
					if (label.equals("Sắp xếp vật phẩm") || label.equals("Sắp xếp thú nuôi")) {
						// sort the bag by item type, then by item index
						Player2 player = this.game.player;
						Vector sorted = new Vector(10);
						int remaining = player.bagItems.size();

						for (int type = 0; type < ItemConfig.types.length; ++type) {
							for (int index = 0; index < ItemConfig.types[type].items.length; ++index) {
								for (int k = 0; k < remaining; ++k) {
									StageInfo item = (StageInfo) player.bagItems.elementAt(k);
									if (item.typeIndex == type && item.entryIndex == index) {
										sorted.addElement(item);
										player.bagItems.removeElementAt(k);
										// Removing element k shifts the next item into slot k, so
										// k and the remaining count are both decremented to check
										// that slot again.
										--k;
										--remaining;
									}
								}
							}

							// Stops the outer walk early once every bag item has been moved.
							if (remaining == 0) {
								break;
							}
						}

						player.bagItems = null;
						player.bagItems = sorted;
						this.listIndex = 0;
						this.listScroll = 0;
						if (this.bagSlots[this.bagIndex] != 3) {
							this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
						} else {
							this.itemList = this.game.player.findItemsById(new int[]{6, 7, 8, 9, 10, 11});
						}
					} else if (!label.equals("Trang bị") && !label.equals("Thả")) {
						if (!label.equals("Thuộc tính vật phẩm") && !label.equals("Thuộc tính thú nuôi")) {
							if (label.equals("Kỹ năng thú nuôi")) {
								// Opens the spirit skill overlay with book items (id 11) as the
								// learnable list, starting at skill slot 0 with nothing scrolled.
								this.openSkillImage = DrawUtil.loadImage(this.openSkillImage, "/ui/kaiqi.png");
								this.slvImage = DrawUtil.loadImage(this.slvImage, "/ui/slv.png");
								this.skillPanelOpen = true;
								this.popupList = null;
								this.popupList = this.game.player.findItemsById(new int[]{11});
								this.popupCount = this.popupList.size();
								this.popupScroll = 0;
								this.popupCursor = 0;
								this.popupStep = 0;
								this.skillSlotIndex = 0;
							} else if (label.equals("Tương khảm")) {
								// Equipment whose entry has no sockets cannot be socketed;
								// otherwise the overlay opens with socket materials (id 8) and
								// closes again at once if there are none.
								if (ItemConfig.getEntry(this.selectedItem).hole == 0) {
									GameScreen.addPendingLine("Trang bị không có khả năng tương khảm");
								} else {
									this.jiaoImage = DrawUtil.loadImage(this.jiaoImage, "/ui/jiao.png");
									this.popupList = null;
									this.materialPanelOpen = true;
									this.popupList = this.game.player.findItemsById(new int[]{8});
									this.popupCount = this.popupList.size();
									this.popupScroll = 0;
									this.popupCursor = 0;
									if (this.popupCount == 0) {
										this.closePopup();
										GameScreen.addPendingLine("Không có vật liệu tương khảm");
									} else {
										this.game.setCaption(ItemConfig.describe((StageInfo) this.popupList.elementAt(this.popupCursor)), true);
									}
								}
							} else if (label.equals("Phím tắt")) {
								this.menuLabels = null;
								this.menuLabels = new String[2];
								this.menuLabels[0] = "Phím *";
								this.menuLabels[1] = "Phím #";
								// Stage 4 minus the common decrement below leaves stage 3, where
								// the two hotkey labels are shown and the confirm key stores the
								// item.
								this.stage = 4;
							} else if (label.equals("Sử dụng")) {
								// Using the last item of a stack removes it, so the cursor steps
								// back one place and the scroll back one row when the cursor would
								// be above it.
								if (this.selectedItem.count == 1) {
									if (this.listIndex > 0) {
										--this.listIndex;
									}

									if (this.listScroll > this.listIndex) {
										this.listScroll -= 8;
									}
								}

								this.game.player.useItem(this.selectedItem);
								this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
							} else if (label.equals("Tháo xuống")) {
								this.game.player.unequip(this.selectedItem);
								this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
							}
						} else {
							GameScreen.addPendingLine(ItemConfig.describe(this.selectedItem));
						}
					} else {
						// Equipping moves the item out of the bag, so the cursor and scroll step
						// back the same way before the list is rebuilt.
						this.game.player.equipItem(this.selectedItem);
						if (this.listIndex > 0) {
							--this.listIndex;
						}

						if (this.listScroll > this.listIndex) {
							this.listScroll -= 8;
						}

						this.itemList = this.game.player.getItemsOfType(this.bagSlots[this.bagIndex]);
					}

					--this.stage;
					this.cursor = 0;
				} else if (this.stage == 3) {
					// Stage 3 stores the item's type and entry index in the hotkey slot chosen by
					// cursor 0 or 1, then returns to browsing.
					this.game.player.equippedSkillSlots[this.cursor][0] = this.selectedItem.typeIndex;
					this.game.player.equippedSkillSlots[this.cursor][1] = this.selectedItem.entryIndex;
					this.stage = 0;
				}
				break;
			case 64:
				// Back in stage 0 returns focus to the tab strip and keeps this page shown through
				// savedTab; in any other stage it only closes the open list.
				if (this.stage == 0) {
					this.selectedItem = null;
					this.savedTab = this.activeTab;
					this.game.scrollLines = null;
					this.activeTab = -1;
					this.panelMode = 0;
				} else {
					this.stage = 0;
				}

				this.cursor = 0;
				break;
			default:
				break;
		}

		// After every key the selection and caption are synchronized with the focus: an emptied
		// bag drops focus to the tab row, and the caption is cleared whenever nothing is selected.
		if (this.panelMode == 2) {
			if (this.itemList.size() == 0) {
				this.listIndex = 0;
				this.panelMode = 0;
			} else {
				this.selectedItem = (StageInfo) this.itemList.elementAt(this.listIndex);
				// While the socketing overlay is open its own material caption is shown, so the
				// item caption is not written over it.
				if (!this.materialPanelOpen) {
					this.game.setCaption(ItemConfig.describe(this.selectedItem), true);
				}
			}
		} else if (this.panelMode == 1) {
			this.selectedItem = this.game.player.equippedItems[this.equipSlot];
			if (this.selectedItem != null) {
				this.game.setCaption(ItemConfig.describe(this.selectedItem), true);
			}
		} else {
			this.game.caption = null;
		}

		if (this.selectedItem == null) {
			this.game.caption = null;
		}
	}

	/**
	 * Closes the socketing overlay; popupList becomes null, which the caption step at the end of
	 * handlePopupInput checks for.
	 */
	private void closePopup() {
		this.materialPanelOpen = false;
		this.popupList = null;
		this.jiaoImage = null;
		this.popupStep = 0;
	}

	/**
	 * Drives the socketing overlay: step 0 moves over the 5-wide material grid, step 1 is the coin
	 * confirmation using cursor as a two-way choice.
	 */
	private void handlePopupInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 512:
				if (this.popupStep == 0) {
					this.popupCursor -= 5;
					if (this.popupCursor < 0) {
						this.popupCursor = 0;
					}

					if (this.popupCursor - this.popupScroll < 0) {
						// Snaps the scroll back to the start of the row that now holds the cursor,
						// e.g. cursor 7 gives 7 / 5 * 5 = 5.
						this.popupScroll = this.popupCursor / 5 * 5;
					}
				} else if (this.popupStep == 1) {
					--this.cursor;
					if (this.cursor < 0) {
						this.cursor = 1;
					}
				}
				break;
			case 2:
			case 32768:
				if (this.popupStep == 0) {
					this.popupCursor += 5;
					if (this.popupCursor >= this.popupList.size()) {
						this.popupCursor = this.popupList.size() - 1;
					}

					if (this.popupCursor - this.popupScroll > 14) {
						// Three rows of five show 15 cells, so the grid scrolls once the cursor is
						// more than 14 ahead: cursor 15 with scroll 0 gives ((15 - 14) / 5 + 1) *
						// 5 = 5.
						this.popupScroll = ((this.popupCursor - 14) / 5 + 1) * 5;
					}
				} else if (this.popupStep == 1) {
					++this.cursor;
					if (this.cursor > 1) {
						this.cursor = 0;
					}
				}
				break;
			case 4:
			case 2048:
				if (this.popupStep == 0) {
					--this.popupCursor;
					if (this.popupCursor < 0) {
						this.popupCursor = 0;
					}

					if (this.popupCursor - this.popupScroll < 0) {
						this.popupScroll = this.popupCursor / 5 * 5;
					}
				} else if (this.popupStep == 1) {
					--this.cursor;
					if (this.cursor < 0) {
						this.cursor = 1;
					}
				}
				break;
			case 8:
			case 8192:
				if (this.popupStep == 0) {
					++this.popupCursor;
					if (this.popupCursor >= this.popupList.size()) {
						this.popupCursor = this.popupList.size() - 1;
					}

					if (this.popupCursor - this.popupScroll > 14) {
						this.popupScroll = ((this.popupCursor - 14) / 5 + 1) * 5;
					}
				} else if (this.popupStep == 1) {
					++this.cursor;
					if (this.cursor > 1) {
						this.cursor = 0;
					}
				}
				break;
			case 16:
			case 32:
			case 4096:
				if (this.popupStep == 0) {
					// Counts filled sockets; when every socket the entry provides is filled no
					// material can be added.
					int filled = 0;

					for (int i = 0; i < this.selectedItem.socketGems.length; ++i) {
						if (this.selectedItem.socketGems[i] != -1) {
							++filled;
						}
					}

					StageInfo material = (StageInfo) this.popupList.elementAt(this.popupCursor);
					if (filled == ItemConfig.getEntry(this.selectedItem).hole) {
						GameScreen.addPendingLine("Tương khảm đã đủ");
					} else if (ItemConfig.getEntry(material).typeId == this.selectedItem.typeIndex || ItemConfig.getEntry(material).typeId == 5 || ItemConfig.getEntry(material).typeId == 6) {
						if (ItemConfig.getEntry(material).typeId == this.selectedItem.typeIndex || ItemConfig.getEntry(material).typeId == 5 && this.selectedItem.typeIndex == 1 || ItemConfig.getEntry(material).typeId == 5 && this.selectedItem.typeIndex == 3 || ItemConfig.getEntry(material).typeId == 6 && this.selectedItem.typeIndex == 2 || ItemConfig.getEntry(material).typeId == 5 && this.selectedItem.typeIndex == 3) {
							++this.popupStep;
						} else {
							GameScreen.addPendingLine("Ma thạch không phù hợp với trang bị");
						}
					} else {
						GameScreen.addPendingLine("Ma thạch không phù hợp với trang bị");
					}
				} else if (this.popupStep == 1) {
					if (this.cursor == 1) {
						// Accepting charges 300 coins, puts the material's entry index into the
						// first empty socket, consumes one material and closes the overlay; too
						// few coins only returns to the grid.
						if (GameScreen.coins >= 300) {
							GameScreen.coins -= 300;
							StageInfo material = (StageInfo) this.popupList.elementAt(this.popupCursor);

							for (int i = 0; i < ItemConfig.getEntry(this.selectedItem).hole; ++i) {
								if (this.selectedItem.socketGems[i] == -1) {
									this.selectedItem.socketGems[i] = material.entryIndex;
									break;
								}
							}

							this.game.player.questLevel++;
							GameScreen.addPendingLine(new StringBuffer("#").append(ItemConfig.getEntry(this.selectedItem).name).append("/Tương khảm*").append(ItemConfig.getEntry(material).name).append("/Thành công").toString());
							this.game.player.removeOne(material);
							this.closePopup();
						} else {
							GameScreen.addPendingLine("Không đủ ma tinh");
							this.popupStep = 0;
						}
					} else {
						this.popupStep = 0;
					}
				}
				break;
			case 64:
				this.closePopup();
				break;
			default:
				break;
		}

		// After each key the caption follows the focused material, unless the overlay was closed
		// during this call.
		if (this.popupStep == 0 && this.popupList != null) {
			this.game.setCaption(ItemConfig.describe((StageInfo) this.popupList.elementAt(this.popupCursor)), true);
		}
	}

	/**
	 * Returns the price for a level: 200, 500, 1000, 3000 and 5000 for levels 0 to 4, halved for a
	 * passive skill, so level 2 passive costs 1000 / 2 = 500; other levels keep the previous
	 * costAmount and halve that.
	 */
	private int costFor(int level, boolean activeSkill) {
		switch (level) {
			case 0:
				this.costAmount = 200;
				break;
			case 1:
				this.costAmount = 500;
				break;
			case 2:
				this.costAmount = 1000;
				break;
			case 3:
				this.costAmount = 3000;
				break;
			case 4:
				this.costAmount = 5000;
				break;
			default:
				break;
		}

		if (!activeSkill) {
			this.costAmount /= 2;
		}

		return this.costAmount;
	}

	/**
	 * Handles the skill cost dialog: any direction key flips the choice, and accepting with enough
	 * coins charges costAmount and runs the chosen skill action.
	 */
	private void handleConfirmInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 4:
			case 512:
			case 2048:
				--this.confirmChoice;
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				++this.confirmChoice;
				break;
			case 16:
			case 32:
			case 4096:
				if (this.confirmChoice == 1) {
					if (GameScreen.coins >= this.costAmount) {
						GameScreen.coins -= this.costAmount;
						this.confirmOpen = true;
						// applyAction reads menuLabels[menuIndex] and lowers the stage by two, so
						// the stage is set to 0 right after; confirmOpen is cleared below on every
						// confirm path.
						this.applyAction(this.menuLabels[this.menuIndex]);
						this.stage = 0;
					} else {
						GameScreen.addPendingLine("Không đủ tiền");
						this.stage = 0;
					}
				} else {
					this.stage = 0;
				}

				this.confirmOpen = false;
				break;
			case 64:
				this.confirmOpen = false;
				this.stage = 0;
				break;
			default:
				break;
		}

		if (this.confirmChoice < 0) {
			this.confirmChoice = 1;
		} else if (this.confirmChoice > 1) {
			this.confirmChoice = 0;
		}
	}

	/**
	 * Entry step of the skill tab: loads its images, selects skill 0 and wraps its description to
	 * 152 pixels for the scrolling box.
	 */
	private void initSkills() {
		this.numImage = DrawUtil.loadImage(this.numImage, "/ui/num.png");
		this.skillSlotImage = DrawUtil.loadImage(this.skillSlotImage, "/ui/slvb.png");
		this.skillFullImage = DrawUtil.loadImage(this.skillFullImage, "/ui/slvf.png");
		this.skillSelectImage = DrawUtil.loadImage(this.skillSelectImage, "/ui/skselect.png");
		this.skillSetImage = DrawUtil.loadImage(this.skillSetImage, "/ui/skset.png");
		this.skillWordImage = DrawUtil.loadImage(this.skillWordImage, "/ui/skillword.png");
		this.skillSortImage = DrawUtil.loadImage(this.skillSortImage, "/ui/skillSort.png");
		this.cursor = 0;
		this.stage = 0;
		this.selectedSkill = SkillTable.getSkill(this.cursor);
		String description = SkillTable.describeSkill(this.game.player, this.selectedSkill);
		this.descLines = DrawUtil.wrapText(description, 152);
		this.skillRect[0] = this.originX + 4;
		this.skillRect[1] = this.originY + 20;
		// Resets the shared count that applyAction raises to the highest number of skills seen at
		// level 5.
		GameScreen.maxedSkillCount = 0;
	}

	/**
	 * Handles the spirit level-up dialog: accepting with enough coins raises the spirit's count,
	 * its level, by one and rewraps its description; every confirm path clears the price so the
	 * next press prepares a new dialog.
	 */
	private void handleLevelUpInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 4:
			case 512:
			case 2048:
				--this.levelUpChoice;
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				++this.levelUpChoice;
				break;
			case 16:
			case 32:
			case 4096:
				if (this.levelUpChoice == 1) {
					if (GameScreen.coins >= this.levelUpCost) {
						GameScreen.coins -= this.levelUpCost;
						this.levelUpOpen = true;
						++this.selectedItem.count;
						GameScreen.addPendingLine("Thăng cấp thành công");
						this.levelUpCost = 0;
						String description = new StringBuffer(String.valueOf(ItemConfig.describe(this.selectedItem))).append("@Đẳng cấp ：/").append(this.selectedItem.count).append("&").toString();
						this.babyDescLines = DrawUtil.wrapText(description, 152);
					} else {
						GameScreen.addPendingLine("Không đủ tiền");
						this.levelUpCost = 0;
					}
				} else {
					this.levelUpCost = 0;
				}

				this.levelUpOpen = false;
				break;
			case 64:
				this.levelUpOpen = false;
				this.levelUpCost = 0;
				break;
			default:
				break;
		}

		if (this.levelUpChoice < 0) {
			this.levelUpChoice = 1;
		} else if (this.levelUpChoice > 1) {
			this.levelUpChoice = 0;
		}
	}

	/**
	 * Entry step of the spirit tab: lists type-2 items and moves to the first slot that holds a
	 * spirit, starting with the slot grid focused.
	 */
	private void initBaby() {
		this.babyBackImage = DrawUtil.loadImage(this.babyBackImage, "/ui/babyback.png");
		if (this.slotFrame == null) {
			this.slotFrame = DrawUtil.loadImage(this.slotFrame, "/ui/itemkuang.png");
		}

		if (this.itemImage1 == null) {
			this.itemImage1 = DrawUtil.loadImage(this.itemImage1, "/ui/item01.png");
		}

		if (this.itemImage2 == null) {
			this.itemImage2 = DrawUtil.loadImage(this.itemImage2, "/ui/item02.png");
		}

		this.babyWordImage = DrawUtil.loadImage(this.babyWordImage, "/ui/babyword.png");
		this.game.scrollLines = null;
		this.subMode = 1;
		this.itemList = this.game.player.getItemsOfType(2);
		this.babyIndex = 0;

		// move to the first element slot that holds a spirit
		for (int i = 0; i < 5 && !this.selectSpirit(this.babyIndex); i++) {
			++this.babyIndex;
		}

		// babyIndex reaches 5 only when no slot held a spirit; focus then returns to the tab strip
		// with this page shown and nothing selected.
		if (this.babyIndex == 5) {
			this.savedTab = this.activeTab;
			this.activeTab = -1;
			this.babyDescLines = null;
			this.babyPreview = null;
		}

		this.scrollOffset = 0;
	}

	/**
	 * Reports whether the player owns a spirit whose name ends with the suffix for element and
	 * whose level is at least minLevel; out-of-range elements are clamped to 0 and 4, and itemList
	 * and selectedItem are overwritten while scanning.
	 */
	public final boolean hasMatchingSpirit(int element, int minLevel) {
		if (element < 0) {
			element = 0;
		}

		if (element > this.elements.length - 1) {
			element = 4;
		}

		this.selectedItem = this.game.player.equippedItems[5];
		this.itemList = this.game.player.getItemsOfType(2);

		for (int i = 0; i < this.itemList.size(); ++i) {
			this.selectedItem = (StageInfo) this.itemList.elementAt(i);
			if (ItemConfig.getEntry(this.selectedItem).name.endsWith(this.elements[element]) && this.selectedItem.count >= minLevel) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Leaves the spirit tab: drops its background, description and preview, and returns focus to
	 * the tab strip.
	 */
	private void clearBaby() {
		this.babyBackImage = null;
		this.babyDescLines = null;
		this.babyPreview = null;
		this.activeTab = -1;
	}

	/**
	 * Draws the spirit page: five slots in an X pattern, an animated preview, the equip and
	 * level-up buttons, a level and price bar, a scrolling description and the level-up dialog
	 * when open.
	 */
	private void drawBaby(Graphics graphics) {
		graphics.drawImage(this.babyBackImage, this.originX + 10, this.originY + 10, 0);
		DrawUtil.drawImageRegion(graphics, this.babyBackImage, 0, 0, this.babyBackImage.getWidth(), this.babyBackImage.getHeight(), 3, this.originX + 10 + this.babyBackImage.getWidth(), this.originY + 10, 0);

		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 3; ++col) {
				// Frames are drawn only on the four corners and the center of the 3 by 3 grid, the
				// five cells listed in slotCells below.
				if (row == 0 && col != 1 || row == 2 && col != 1 || row == 1 && col != 0 && col != 2) {
					graphics.drawImage(this.slotFrame, this.originX + 16 + col * 28, this.originY + 16 + row * 28, 0);
				}
			}
		}

		if (this.activeTab == 3) {
			// Maps slot 0 to 4 onto grid cells: 0 top left, 1 top right, 2 bottom left, 3 bottom
			// right, 4 center.
			int[][] slotCells = new int[][]{{0, 0}, {2, 0}, {0, 2}, {2, 2}, {1, 1}};
			graphics.drawImage(this.chooseImage, this.originX + 14 + 28 * slotCells[this.babyIndex][0], this.originY + 14 + 28 * slotCells[this.babyIndex][1], 0);
		}

		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 99, this.originY + 16, 65, 43);
		if (this.babyPreview != null) {
			Animation.draw(this.babyPreview, graphics, this.originX + 99 + 33, this.originY + 16 + 50, 1, GameScreen.frameTick / 2 % Animation.frameCount(this.babyPreview, 1), false);
		}

		graphics.drawImage(this.itemImage2, this.originX + 99, this.originY + 61, 0);
		graphics.drawImage(this.itemImage2, this.originX + 99 + 16, this.originY + 61 + this.itemImage1.getHeight() + 2, 0);
		if (this.activeTab != -1 && this.subMode == 0) {
			if (this.sortIndex == 0) {
				graphics.drawImage(this.itemImage1, this.originX + 99, this.originY + 61, 0);
			} else {
				graphics.drawImage(this.itemImage1, this.originX + 99 + 16, this.originY + 61 + this.itemImage1.getHeight() + 2, 0);
			}
		}

		DrawUtil.drawImageCell(graphics, this.babyWordImage, this.originX + 111, this.originY + 61, this.babyWordImage.getWidth(), this.babyWordImage.getHeight() / 3, 0);
		DrawUtil.drawImageCell(graphics, this.babyWordImage, this.originX + 127, this.originY + 61 + this.itemImage1.getHeight() + 2, this.babyWordImage.getWidth(), this.babyWordImage.getHeight() / 3, 1);
		if (this.activeTab != -1 && this.subMode == 0) {
			if (this.sortIndex == 0) {
				NineSlice.drawNineSlice(graphics, this.chooseImage, this.originX + 97, this.originY + 59, 52, 16);
			} else {
				NineSlice.drawNineSlice(graphics, this.chooseImage, this.originX + 99 + 14, this.originY + 59 + this.itemImage1.getHeight() + 2, 52, 16);
			}
		}

		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 3, this.originY + 61 + this.itemImage1.getHeight() + 25, this.panelWidth - 6, 15);
		int[] wordCells = new int[]{0, 3};

		for (int i = 0; i < 2; ++i) {
			DrawUtil.drawImageCell(graphics, this.menuWord, this.originX + 20 + i * 65, this.originY + 63 + this.itemImage1.getHeight() + 25, this.menuWord.getWidth(), 10, wordCells[i]);
		}

		if (this.selectedItem != null) {
			DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 50, this.originY + 63 + this.itemImage1.getHeight() + 26, new StringBuffer(String.valueOf(this.selectedItem.count)).toString(), 2, false);
			// Shows the price of the next level with the same table as skills: a level-1 spirit
			// gives costFor(0, true) = 200.
			DrawUtil.drawImageDigits(graphics, this.numImage, this.originX + 135, this.originY + 63 + this.itemImage1.getHeight() + 26, new StringBuffer(String.valueOf(this.costFor(this.selectedItem.count - 1, true))).toString(), 2, false);
		}

		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 61 + this.itemImage1.getHeight() + 43, 165, 73);
		graphics.setClip(this.originX + 10, this.originY + 61 + this.itemImage1.getHeight() + 50, 165, 60);
		graphics.setColor(0);
		if (this.babyDescLines != null) {
			for (int i = 0; i < this.babyDescLines.length; ++i) {
				DrawUtil.drawColoredText(graphics, this.babyDescLines[i], this.originX + 10, this.originY + 143 + i * (this.game.charWidth + 2) - this.scrollOffset + 41, 0);
			}

			// The text scrolls one pixel per paint and starts over after its height plus 41 pixels
			// has passed.
			++this.scrollOffset;
			if (this.scrollOffset > (this.game.charWidth + 2) * this.babyDescLines.length + 41) {
				this.scrollOffset = 0;
			}
		}

		graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
		int size = this.itemList.size();
		int[][] slotCells = new int[][]{{0, 0}, {2, 0}, {0, 2}, {2, 2}, {1, 1}};

		// Draws each spirit into the cell of the element its name ends with; for the focused slot,
		// when the spirit's typeId matches the equipped sprite's id, the first button is redrawn
		// with label cell 2.
		for (int element = 0; element < this.elements.length; ++element) {
			for (int i = 0; i < size; ++i) {
				StageInfo item = (StageInfo) this.itemList.elementAt(i);
				String suffix = ItemConfig.getEntry(item).name.substring(ItemConfig.getEntry(item).name.length() - 1);
				if (ItemConfig.getEntry(item).name.endsWith(this.elements[element])) {
					ItemConfig.drawItem(item, graphics, this.originX + 16 + slotCells[element][0] * 28, this.originY + 16 + slotCells[element][1] * 28, true);
					if (this.activeTab == 3 && this.babyIndex == element && this.game.player.equipSprite != null && (byte) ItemConfig.getEntry(item).typeId == this.game.player.equipSprite.spriteId) {
						graphics.drawImage(this.itemImage2, this.originX + 99, this.originY + 61, 0);
						if (this.activeTab != -1 && this.subMode == 0 && this.sortIndex == 0) {
							graphics.drawImage(this.itemImage1, this.originX + 99, this.originY + 61, 0);
						}

						DrawUtil.drawImageCell(graphics, this.babyWordImage, this.originX + 111, this.originY + 61, this.babyWordImage.getWidth(), this.babyWordImage.getHeight() / 3, 2);
					}
				}
			}
		}

		// Uses levelUpChoice as the dialog's choice and levelUpCost as the price in the question
		// text.
		if (this.levelUpOpen) {
			String question = new StringBuffer("Cần đạt cấp độ").append(this.levelUpCost).append("Ma tinh, đồng ý ?").toString();
			int[] pos = DrawUtil.drawDialog(this.game, question, graphics, this.levelUpChoice);
			graphics.drawImage(GameScreen.arrowIcon, pos[0] + GameScreen.frameTick / 3 % 3, pos[1] - 6, 0);
		}
	}

	/**
	 * Draws the skill page: a header highlight for the active or passive group, five rows of slot
	 * and set-key images, the skill tree from SkillTable, the scrolling description and the action
	 * list or cost dialog.
	 */
	private void drawSkills(Graphics graphics) {
		// Splits the space left by the two category images into three equal gaps: (176 - 2 * w) /
		// 3.
		int gapX = (this.panelWidth - (this.skillSortImage.getWidth() << 1)) / 3;
		int gapY = (20 - this.skillSortImage.getHeight() / 2) / 3;
		if (this.activeTab == 2) {
			graphics.setColor(16101646);
			// A skill type other than -1 highlights the left half of the header and a passive
			// skill, type -1, the right half.
			if (SkillTable.getSkill(this.cursor).type != -1) {
				graphics.fillRect(this.originX + 4, this.originY + 5, this.panelWidth - 6 >> 1, 15);
			} else {
				graphics.fillRect(this.originX + this.panelWidth / 2, this.originY + 5, this.panelWidth - 6 >> 1, 15);
			}
		}

		for (int i = 0; i < 2; ++i) {
			DrawUtil.drawImageCell(graphics, this.skillSortImage, this.originX + gapX + i * (gapX + this.skillSortImage.getWidth()), this.originY + gapY * 2 + 2, this.skillSortImage.getWidth(), this.skillSortImage.getHeight() / 2, i);
		}

		for (int row = 0; row < 5; ++row) {
			graphics.setColor(-7779820);
			graphics.fillRect(this.originX + 3, this.originY + 20 + row * 22, this.panelWidth - 6, 20);
			graphics.drawImage(this.slotFrame, this.originX + 4, this.originY + 22 + row * 22, 0);

			for (int col = 0; col < 5; ++col) {
				graphics.drawImage(this.skillSlotImage, this.originX + 21 + (col << 4), this.originY + 22 + row * 22, 0);
			}

			graphics.drawImage(this.skillSetImage, this.originX + 101, this.originY + 24 + row * 22, 0);
			graphics.drawImage(this.skillSetImage, this.originX + 102 + this.skillSetImage.getWidth(), this.originY + 24 + row * 22, 0);
		}

		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 4, this.originY + 130, 165, 61);
		int treeX = this.originX + 5;
		int treeY = this.originY + 22;
		SkillTable.drawTree(this.game.player, this.cursor, graphics, treeX, treeY, 112, 79, this.skillRect, this.activeTab == 2);

		for (int row = 0; row < 5; ++row) {
			DrawUtil.drawImageCell(graphics, this.skillWordImage, this.originX + 107, this.originY + 24 + row * 22, this.skillWordImage.getWidth(), this.skillWordImage.getHeight() / 2, 0);
			DrawUtil.drawImageCell(graphics, this.skillWordImage, this.originX + 108 + this.skillSetImage.getWidth(), this.originY + 24 + row * 22, this.skillWordImage.getWidth(), this.skillWordImage.getHeight() / 2, 1);
		}

		graphics.setClip(this.originX + 10, this.originY + 142, 152, 41);
		graphics.setColor(0);

		// The description is clipped to a 152 by 41 pixel box and scrolled with the same
		// one-pixel-per-paint offset as the spirit page.
		for (int i = 0; i < this.descLines.length; ++i) {
			DrawUtil.drawColoredText(graphics, this.descLines[i], this.originX + 10, this.originY + 121 + i * (this.game.charWidth + 2) - this.scrollOffset + 61, 0);
		}

		++this.scrollOffset;
		if (this.scrollOffset > (this.game.charWidth + 2) * this.descLines.length + 41) {
			this.scrollOffset = 0;
		}

		graphics.setClip(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
		int arrowX = 0;
		int arrowY = 0;
		if (this.stage == 0) {
			arrowX = treeX + 77;
			arrowY = treeY + 39;
		} else if (this.stage == 1 && this.nameChoosing) {
			int boxWidth = (this.game.fontHeight << 2) + 10;
			int boxHeight = this.menuLabels.length * (this.game.charWidth + 4) + 6;
			NineSlice.drawNineSlice(graphics, this.bigPanel, treeX + (112 - boxWidth) / 2, treeY + (79 - boxHeight) / 2, boxWidth, boxHeight);
			graphics.setColor(78, 143, 212);

			for (int i = 0; i < this.menuLabels.length; ++i) {
				graphics.drawString(this.menuLabels[i], treeX + (112 - boxWidth) / 2 + 5, treeY + (79 - boxHeight) / 2 + 5 + i * (this.game.charWidth + 4), 0);
			}

			arrowX = treeX + (112 - boxWidth) / 2 + (boxWidth / 3 << 1);
			arrowY = treeY + (79 - boxHeight) / 2 + 10 + this.menuIndex * (this.game.charWidth + 4);
		}

		if (this.stage == 1 && this.nameChoosing) {
			graphics.drawImage(GameScreen.arrowIcon, arrowX + GameScreen.frameTick / 3 % 3, arrowY, 0);
		}

		// The cost dialog names the first action label and costAmount as set by costFor just
		// before confirmOpen became true.
		if (this.confirmOpen) {
			String question = new StringBuffer(String.valueOf(this.menuLabels[0])).append("Kỹ năng cần").append(this.costAmount).append("Ma tinh, đồng ý ?").toString();
			int[] pos = DrawUtil.drawDialog(this.game, question, graphics, this.confirmChoice);
			graphics.drawImage(GameScreen.arrowIcon, pos[0] + GameScreen.frameTick / 3 % 3, pos[1] - 6, 0);
		}
	}

	/**
	 * Leaves the skill tab: clears the tree origin, the cursor and the scrolling text, and returns
	 * focus to the tab strip.
	 */
	private void resetSkillSelection() {
		this.skillRect[0] = 0;
		this.skillRect[1] = 0;
		this.activeTab = -1;
		this.cursor = 0;
		this.game.scrollLines = null;
	}

	/**
	 * Selects the spirit whose entryIndex equals slot and prepares its description with level and
	 * its preview animation; on a miss all three are cleared, which later code detects through
	 * babyDescLines being null.
	 */
	private boolean selectSpirit(int slot) {
		int size = this.itemList.size();

		for (int i = 0; i < size; ++i) {
			if (slot == ((StageInfo) this.itemList.elementAt(i)).entryIndex) {
				this.selectedItem = (StageInfo) this.itemList.elementAt(i);
				String description = new StringBuffer(String.valueOf(ItemConfig.describe(this.selectedItem))).append("@Đẳng cấp ：/").append(this.selectedItem.count).append("&").toString();
				this.babyDescLines = DrawUtil.wrapText(description, 152);
				this.babyPreview = this.game.painter.getAnimation(ItemConfig.getEntry(this.selectedItem).typeId, 0);
				return true;
			}
		}

		this.selectedItem = null;
		this.babyDescLines = null;
		this.babyPreview = null;
		return false;
	}

	/**
	 * Handles spirit-tab keys: in subMode 1 the cursor moves between the five slots by position;
	 * in subMode 0 the vertical keys pick the action row and the confirm key runs it.
	 */
	private void handleBabyInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 512:
				if (this.subMode == 1) {
					int target = this.babyIndex;
					// Moving up goes from the bottom corners (2, 3) to the center and from the
					// center to top-left slot 0; the top corners stay put.
					if (this.babyIndex != 3 && this.babyIndex != 2) {
						if (this.babyIndex == 4) {
							target = 0;
						}
					} else {
						target = 4;
					}

					this.selectSpirit(target);
					this.babyIndex = target;
					this.scrollOffset = 0;
					break;
				}

				this.sortIndex = 0;
				break;
			case 2:
			case 32768:
				if (this.subMode == 1) {
					int target = this.babyIndex;
					// Moving down goes from the top corners (0, 1) to the center and from the
					// center to bottom-left slot 2.
					if (this.babyIndex != 0 && this.babyIndex != 1) {
						if (this.babyIndex == 4) {
							target = 2;
						}
					} else {
						target = 4;
					}

					this.selectSpirit(target);
					this.babyIndex = target;
					this.scrollOffset = 0;
					break;
				}

				this.sortIndex = 1;
				break;
			case 4:
			case 2048:
				if (this.subMode == 1) {
					// Horizontal moves only cross between corners on the same row: 3 to 2, 1 to 0,
					// 0 to 1 and 2 to 3; the center does not move sideways.
					if (this.babyIndex == 3) {
						this.selectSpirit(2);
						this.scrollOffset = 0;
						this.babyIndex = 2;
						break;
					}

					if (this.babyIndex == 1) {
						this.selectSpirit(0);
						this.scrollOffset = 0;
						this.babyIndex = 0;
					}
					break;
				}

				// With the action column focused, side keys only act while the level-up dialog is
				// open, flipping its choice.
				if (this.levelUpOpen) {
					this.handleLevelUpInput();
					return;
				}
				break;
			case 8:
			case 8192:
				if (this.subMode == 1) {
					if (this.babyIndex == 0) {
						this.selectSpirit(1);
						this.scrollOffset = 0;
						this.babyIndex = 1;
						break;
					}

					if (this.babyIndex == 2) {
						if (this.selectSpirit(3)) {
							this.scrollOffset = 0;
						}

						this.babyIndex = 3;
						this.scrollOffset = 0;
					}
					break;
				}

				if (this.levelUpOpen) {
					this.handleLevelUpInput();
					return;
				}
				break;
			case 16:
			case 32:
			case 4096:
				switch (this.subMode) {
					case 0:
						switch (this.sortIndex) {
							case 0:
								if (this.babyDescLines != null) {
									// Toggles the selected spirit: unequip when it is the item in
									// equipped slot 5, otherwise equip it, and remember its entry
									// index in the player's lastTick.
									if (this.game.player.equippedItems[5] == this.selectedItem) {
										this.game.player.unequip(this.selectedItem);
									} else {
										this.game.player.equipItem(this.selectedItem);
									}

									this.game.player.lastTick = this.selectedItem.entryIndex;
									this.subMode = 0;
								}
								break;
							case 1:
								// The first press prices the level up and opens the dialog; while
								// it is open a press confirms it through handleLevelUpInput; above
								// level 5 only a message is shown.
								if (this.selectedItem.count <= 5) {
									if (this.levelUpCost == 0) {
										this.levelUpCost = this.costFor(this.selectedItem.count - 1, true);
										this.levelUpOpen = true;
										break;
									}

									if (this.levelUpOpen) {
										this.handleLevelUpInput();
										return;
									}
									break;
								}

								GameScreen.addPendingLine("Trước mắt Tinh linh đã đạt cấp cao nhất");
								break;
							default:
								break;
						}
						break;
					case 1:
						// Entering the action column needs a spirit in the focused slot, which
						// selectSpirit signals through babyDescLines.
						if (this.babyDescLines == null) {
							GameScreen.addPendingLine("Trước mắt không tồn tại thuộc tính tinh linh, hãy chọn lại");
							break;
						}

						this.sortIndex = 0;
						this.subMode = 0;
						break;
					default:
						break;
				}
				break;
			case 64:
				// Back closes the level-up dialog first, then returns from the action column to
				// the slot grid, and from the grid leaves the tab; the price is cleared each time.
				switch (this.subMode) {
					case 0:
						if (this.levelUpOpen) {
							this.levelUpOpen = false;
							break;
						}

						this.subMode = 1;
						break;
					case 1:
						this.savedTab = this.activeTab;
						this.activeTab = -1;
						this.babyDescLines = null;
						this.babyPreview = null;
						break;
					default:
						break;
				}

				this.levelUpCost = 0;
				break;
			default:
				break;
		}

		// Keeps babyIndex within the five slots after any move.
		if (this.babyIndex >= 4) {
			this.babyIndex = 4;
		} else if (this.babyIndex <= 0) {
			this.babyIndex = 0;
		}
	}

	/**
	 * Handles skill-tab keys: in stage 0 the four direction keys move through the tree by rank and
	 * rankId; in stages 1 and 2 they move the action list or forward to the cost dialog; the
	 * confirm key advances the stage machine.
	 */
	private void handleSkillInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 512:
				if (this.stage == 0) {
					// skill one tier up in the same branch
					LevelData current = this.selectedSkill;
					LevelData found = null;

					// Looks for the skill one rank lower with the same rankId, the entry above the
					// current one in its branch.
					search:
					for (int i = 0; i < SkillTable.skillCount; i++) {
						if (SkillTable.skills[i].rank == current.rank - 1) {
							for (int k = 0; k < SkillTable.skills.length; k++) {
								if (SkillTable.skills[i].rankId == current.rankId) {
									found = SkillTable.skills[i];
									break search;
								}
							}
						}
					}

					this.nextSkill = found;
					// When no such skill exists the selection stays where it is.
					if (this.nextSkill != null) {
						this.loadSelectedSkill();
						return;
					}
					break;
				}

				if (this.stage != 1 && this.stage != 2) {
					break;
				}

				if (this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				--this.menuIndex;
				if (this.menuIndex < 0) {
					this.menuIndex = this.menuLabels.length - 1;
				}
				break;
			case 2:
			case 32768:
				if (this.stage == 0) {
					// skill one tier down in the same branch
					LevelData current = this.selectedSkill;
					LevelData found = null;

					search:
					for (int i = 0; i < SkillTable.skillCount; i++) {
						if (SkillTable.skills[i].rank == current.rank + 1) {
							for (int k = 0; k < SkillTable.skills.length; k++) {
								if (SkillTable.skills[i].rankId == current.rankId) {
									found = SkillTable.skills[i];
									break search;
								}
							}
						}
					}

					this.nextSkill = found;
					if (this.nextSkill != null) {
						this.loadSelectedSkill();
						return;
					}
					break;
				}

				if (this.stage != 1 && this.stage != 2) {
					break;
				}

				if (this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				++this.menuIndex;
				if (this.menuIndex >= this.menuLabels.length) {
					this.menuIndex = 0;
					return;
				}
				break;
			case 4:
			case 2048:
				if (this.stage == 0) {
					// Looks one rankId to the left, treating rank 4 as rank 3 for this lookup.
					this.nextSkill = SkillTable.findSkill(this.selectedSkill.rank == 4 ? 3 : this.selectedSkill.rank, this.selectedSkill.rankId - 1);
					if (this.nextSkill != null) {
						SkillTable.newOffsets(this.cursor, this.nextSkill.index);
						this.loadSelectedSkill();
						return;
					}
					break;
				}

				if (this.stage != 1 && this.stage != 2) {
					break;
				}

				if (this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				--this.menuIndex;
				if (this.menuIndex < 0) {
					this.menuIndex = this.menuLabels.length - 1;
					return;
				}
				break;
			case 8:
			case 8192:
				if (this.stage == 0) {
					this.nextSkill = SkillTable.findSkill(this.selectedSkill.rank, this.selectedSkill.rankId + 1);
					if (this.nextSkill != null) {
						this.loadSelectedSkill();
						return;
					}
					break;
				}

				if (this.stage != 1 && this.stage != 2) {
					break;
				}

				if (this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				++this.menuIndex;
				if (this.menuIndex >= this.menuLabels.length) {
					this.menuIndex = 0;
					return;
				}
				break;
			case 16:
			case 32:
			case 4096:
				// Stage 0 builds the two-item action list: train for a skill the player lacks,
				// upgrade for one already learned, plus the hotkey entry.
				if (this.stage == 0) {
					this.menuLabels = null;
					this.menuIndex = 0;
					this.menuLabels = new String[2];
					this.active = true;
					if (this.game.player.skillIcons[this.cursor] == null) {
						this.menuLabels[0] = "Tu luyện\n";
					} else {
						this.menuLabels[0] = "Thăng cấp";
					}

					this.menuLabels[1] = "Phím tắt";
				}

				if (this.stage == 1) {
					// The hotkey entry is refused for passive skills and unlearned skills;
					// otherwise applyAction shows the key list, and because it adds one and
					// subtracts two, the increment below leaves stage 1 with nameChoosing set.
					if (!this.menuLabels[this.menuIndex].equals("Thăng cấp") && !this.menuLabels[this.menuIndex].equals("Tu luyện\n")) {
						if (!this.nameChoosing) {
							if (SkillTable.getSkill(this.cursor).type == -1) {
								GameScreen.addPendingLine("Không thể thiết lập kỹ năng bị động");
								return;
							}

							if (this.game.player.skillIcons[this.cursor] == null) {
								GameScreen.addPendingLine("Chưa nâng cấp kỹ năng");
								return;
							}

							this.applyAction(this.menuLabels[this.menuIndex]);
						} else {
							// Choosing a key stores the skill index in that quick slot; stage 1
							// minus 2 plus the increment below returns to stage 0.
							this.game.player.quickSlots[this.menuIndex] = this.cursor;
							this.stage -= 2;
							this.nameChoosing = false;
						}
					} else if (this.game.player.skillIcons[this.cursor] != null && this.game.player.skillIcons[this.cursor].level == 5) {
						GameScreen.addPendingLine("Đã đạt cấp cao nhất");
						--this.stage;
					} else {
						// Prices the train or upgrade and opens the dialog; the increment below
						// then moves to stage 2, where the next confirm goes to
						// handleConfirmInput.
						if (this.game.player.skillIcons[this.cursor] == null) {
							this.costFor(0, SkillTable.getSkill(this.cursor).type != -1);
						} else {
							this.costFor(this.game.player.skillIcons[this.cursor].level, SkillTable.getSkill(this.cursor).type != -1);
						}

						this.confirmOpen = true;
					}
				}

				if (this.stage == 2 && this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				++this.stage;
				return;
			case 64:
				if (this.stage == 0) {
					this.savedTab = this.activeTab;
					this.activeTab = -1;
					this.cursor = 0;
					return;
				}

				// Back in stage 0 leaves the tab; otherwise an open cost dialog gets it to close,
				// and from the action list the tab returns to the tree.
				if (this.confirmOpen) {
					this.handleConfirmInput();
					return;
				}

				this.stage = 0;
				this.nameChoosing = false;
				return;
			default:
				break;
		}
	}

	/**
	 * Entry step of the task tab: sizes the list rows from the font and collects every accepted
	 * task, those with a status counter of 1, offset by Config.mainCount to get its id.
	 */
	private void initTasks() {
		this.taskFontImage = DrawUtil.loadImage(this.taskFontImage, "/ui/taskFont.png");
		this.taskFrameImage = DrawUtil.loadImage(this.taskFrameImage, "/ui/taskkuang.png");
		this.taskZsImage = DrawUtil.loadImage(this.taskZsImage, "/ui/taskzs.png");
		// Fits rows into 76 pixels: a font height of 12 gives 76 / 20 = 3 rows, each 76 / 3 = 25
		// pixels apart.
		this.visibleTaskRows = 76 / (GameCanvas2.fontHeight + 8);
		this.taskRowSpacing = 76 / this.visibleTaskRows;
		this.menuIndex = 0;
		this.taskListFocus = true;
		Vector accepted = new Vector();

		for (int i = 0; i < this.game.player.statusCounters.length; ++i) {
			if (this.game.player.statusCounters[i] == 1) {
				// Ids are collected as strings and parsed back to ints below to fill taskIds
				// alongside the task names.
				accepted.addElement(new StringBuffer(String.valueOf(i + Config.mainCount)).toString());
			}
		}

		int count = accepted.size();
		this.taskNames = null;
		if (count != 0) {
			this.taskIds = new int[count];
			this.taskNames = new String[count];

			for (int i = 0; i < count; ++i) {
				this.taskIds[i] = Integer.parseInt(accepted.elementAt(i).toString());
				this.taskNames[i] = Config.items[this.taskIds[i]].name;
			}
		}
	}

	/**
	 * Draws the task page: the current task in the upper box, a window of accepted tasks from
	 * menuIndex in the lower box, and a frame on whichever box has focus.
	 */
	private void drawTasks(Graphics graphics) {
		for (int i = 0; i < this.visibleTaskRows; ++i) {
			graphics.fillRect(this.originX + 38, this.originY + 110 + i * this.taskRowSpacing, 112, this.taskRowSpacing - 2);
		}

		for (int i = 0; i < 2; ++i) {
			graphics.drawImage(this.taskFrameImage, (GameScreen.canvas.gameAreaWidth - this.taskFrameImage.getWidth()) / 2, this.originY + 10 + i * 75, 0);

			for (int k = 0; k < 2; ++k) {
				graphics.drawImage(this.taskZsImage, (GameScreen.canvas.gameAreaWidth - this.taskFrameImage.getWidth()) / 2 - this.taskZsImage.getWidth() - 3 + k * 125, this.originY + 10 + i * 75, 0);
			}

			DrawUtil.drawImageCell(graphics, this.taskFontImage, this.originX + 69, this.originY + 14 + i * 75, 43, 10, i);
		}

		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 30, 165, 50);
		NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 105, 165, 85);
		String current = "Không";
		graphics.setColor(0);
		// A selectedSkill of -1 leaves the current task shown as the default text; any other value
		// is read as a task id in Config.items.
		if (this.game.player.selectedSkill != -1) {
			current = Config.items[this.game.player.selectedSkill].name;
		}

		graphics.drawString(current, this.originX + 45, this.originY + 49 + (22 - GameCanvas2.fontHeight) / 2, 0);
		if (this.taskNames != null) {
			// Draws the smaller of the row count and the number of accepted tasks, starting at
			// menuIndex.
			for (int i = 0; i < (this.visibleTaskRows > this.taskNames.length ? this.taskNames.length : this.visibleTaskRows); ++i) {
				if (!this.taskListFocus && i + this.menuIndex == this.cursor) {
					graphics.setColor(11992832);
					graphics.drawRect(this.originX + 38, this.originY + 110 + i * this.taskRowSpacing, 112, this.taskRowSpacing - 2);
					graphics.drawRect(this.originX + 37, this.originY + 109 + i * this.taskRowSpacing, 114, this.taskRowSpacing);
					graphics.setColor(0);
				}

				graphics.drawString(this.taskNames[i + this.menuIndex], this.originX + 45, this.originY + 110 + i * this.taskRowSpacing + (this.taskRowSpacing - 2 - GameCanvas2.fontHeight) / 2, 0);
			}
		}

		graphics.setColor(11992832);
		if (this.taskListFocus) {
			graphics.drawRect(this.originX + 37, this.originY + 48, 114, 24);
			graphics.drawRect(this.originX + 38, this.originY + 49, 112, 22);
		}
	}

	private void clearTasks() {
		this.activeTab = -1;
		this.taskFontImage = null;
		this.taskFrameImage = null;
		this.taskZsImage = null;
		this.taskIds = null;
		this.taskNames = null;
	}

	/**
	 * Handles task-tab keys: up and left move toward the current-task box, down and right move
	 * into and along the list, and confirm shows the chosen task's introduction.
	 */
	private void handleTaskInput() {
		switch (GameCanvas2.keyState) {
			case 1:
			case 4:
			case 512:
				if (!this.taskListFocus) {
					// Moving up from the first list entry hands focus back to the current-task
					// box.
					if (this.cursor == 0) {
						this.taskListFocus = true;
					} else {
						--this.cursor;
					}
				}

				if (this.menuIndex >= this.cursor) {
					this.menuIndex = this.cursor;
				}
				break;
			case 2:
			case 8:
			case 32768:
				if (this.taskIds != null && this.taskIds.length > 0) {
					if (this.taskListFocus) {
						this.taskListFocus = false;
					} else if (this.cursor < this.taskIds.length - 1) {
						++this.cursor;
					}

					// Keeps the cursor on the last visible row: with 3 visible rows, cursor 3 sets
					// menuIndex to 3 - 3 + 1 = 1.
					if (this.cursor - this.visibleTaskRows >= 0) {
						this.menuIndex = this.cursor - this.visibleTaskRows + 1;
						return;
					}
				}
				break;
			case 16:
			case 32:
			case 4096: {
				int taskId = -1;
				// The target is the current task when the upper box has focus, otherwise the
				// focused accepted task; -1 means nothing to show.
				if (this.taskListFocus) {
					if (this.game.player.selectedSkill != -1) {
						taskId = this.game.player.selectedSkill;
					}
				} else {
					taskId = this.taskIds[this.cursor];
				}

				if (taskId != -1) {
					StringBuffer path = new StringBuffer("/option/taskintro/");
					path.append(taskId);
					path.append(".txt");
					String text = GameScreen.canvas.readResourceText(path.toString());
					// The text file's first character is dropped before showing the introduction.
					String intro = text.substring(1, text.length());
					// Tasks with values also show how many of the monster named by values[0] have
					// been killed, read from the game's kill table.
					if (Config.items[taskId].values != null) {
						String progress = new StringBuffer(String.valueOf(intro)).append("Đã giết chết#").toString();

						for (int i = 0; i < this.game.monsterKills.length; ++i) {
							if (this.game.monsterKills[i][0] == Config.items[taskId].values[0]) {
								progress = new StringBuffer(String.valueOf(progress)).append(this.game.monsterKills[i][1]).toString();
								break;
							}
						}

						intro = new StringBuffer(String.valueOf(progress)).append("/chỉ").toString();
					}

					GameScreen.addPendingLine(intro);
					return;
				}

				GameScreen.addPendingLine("Chưa nhận nhiệm vụ");
				return;
			}
			case 64:
				this.savedTab = this.activeTab;
				this.activeTab = -1;
				return;
			default:
				break;
		}
	}

	/**
	 * Entry step of the options tab: loads its images and starts on the first row of the top-level
	 * list.
	 */
	private void loadOptionImages() {
		this.optionMenuImage = DrawUtil.loadImage(this.optionMenuImage, "/ui/option_memu.png");
		this.optionImage = DrawUtil.loadImage(this.optionImage, "/ui/op.png");
		this.optionFrameImage = DrawUtil.loadImage(this.optionFrameImage, "/ui/opkuang.png");
		this.cursor = 0;
		this.menuIndex = 0;
		this.stage = 0;
	}

	private void releaseOptionImages() {
		this.optionMenuImage = null;
		this.optionImage = null;
		this.optionFrameImage = null;
	}

	/**
	 * Draws the options page: the achievement list in stage 1 of entry 0, otherwise the six-row
	 * option list with the music and hasChanged switches, the help text, the save slots, or the
	 * return-to-title dialog.
	 */
	private void drawOptions(Graphics graphics) {
		if (this.stage == 1 && this.menuIndex == 0) {
			graphics.drawImage(this.optionFrameImage, (GameScreen.canvas.gameAreaWidth - this.optionFrameImage.getWidth()) / 2, this.originY + 8, 0);
			DrawUtil.drawImageCell(graphics, this.optionMenuImage, (GameScreen.canvas.gameAreaWidth - this.optionMenuImage.getWidth()) / 2, this.originY + 11, this.optionMenuImage.getWidth(), this.optionMenuImage.getHeight() / 8, this.menuIcons[0]);
			NineSlice.drawNineSlice(graphics, this.panelFrame, this.originX + 5, this.originY + 30, 165, 160);
			// The achievement list is clipped to the frame and shifted by 20 pixels per step of
			// the cursor, so the focused entry sits at the top.
			graphics.setClip(this.originX + 5, this.originY + 40, 165, 140);
			graphics.drawImage(this.optionImage, (GameScreen.canvas.gameAreaWidth - this.optionImage.getWidth()) / 2 - 5, this.originY + 40, 0);

			for (int i = 0; i < AnimationStore.achievements.length; ++i) {
				if (this.game.player.unlockedAchievements[i]) {
					graphics.setColor(-16776961);
				} else {
					graphics.setColor(-7779820);
				}

				graphics.drawString(AnimationStore.achievements[i].name, this.originX + 20, this.originY + 40 + (i - this.cursor) * 20, 0);
			}

			graphics.setColor(-7779820);
			graphics.fillRect(this.originX + 146 + 15, this.originY + 46, 2, 136);
			graphics.setColor(16776960);
			// The scroll thumb is drawn by clipping a full-height bar to a 5-pixel window at 47 +
			// cursor * 132 / count.
			graphics.setClip(this.originX + 146 + 15, this.originY + 47 + this.cursor * 132 / AnimationStore.achievements.length, 2, 5);
			graphics.fillRect(this.originX + 146 + 15, this.originY + 47, 2, 132);
			return;
		}

		// The top-level list stays visible in stage 0, on the toggle rows 2 and 3, behind the
		// return dialog of row 5, and whenever focus is on the tab strip.
		if (this.stage == 0 || this.stage == 1 && this.menuIndex == 5 || this.activeTab == -1 || this.stage == 1 && this.menuIndex == 2 || this.stage == 1 && this.menuIndex == 3) {
			int[] switchCells = new int[]{5, 6};

			for (int i = 0; i < this.menuIcons.length; ++i) {
				if (this.activeTab == 5 && i == this.cursor && this.stage == 0) {
					graphics.drawImage(this.optionImage, (GameScreen.canvas.gameAreaWidth - this.optionImage.getWidth()) / 2, this.originY + 18 + i * 28, 0);
				} else {
					graphics.drawImage(this.optionFrameImage, (GameScreen.canvas.gameAreaWidth - this.optionFrameImage.getWidth()) / 2, this.originY + 18 + i * 28, 0);
				}

				if (i == 2 || i == 3) {
					DrawUtil.drawImageCell(graphics, this.optionMenuImage, this.originX + 35, this.originY + 21 + i * 28, this.optionMenuImage.getWidth(), this.optionMenuImage.getHeight() / 8, this.menuIcons[i]);

					for (int k = 0; k < switchCells.length; ++k) {
						DrawUtil.drawImageCell(graphics, this.optionMenuImage, this.originX + 95 + k * 25, this.originY + 21 + i * 28, this.optionMenuImage.getWidth(), this.optionMenuImage.getHeight() / 8, switchCells[k]);
						if (i == 2) {
							// Row 2 marks on or off from musicOn, and row 3 marks on or off from
							// the player's hasChanged flag.
							if (this.musicOn && k == 0) {
								graphics.drawImage(this.chooseImage, this.originX + 95 + k * 25 - 5, this.originY + 21 + i * 28 - 4, 0);
							} else if (!this.musicOn && k == 1) {
								graphics.drawImage(this.chooseImage, this.originX + 95 + k * 25 - 5, this.originY + 21 + i * 28 - 4, 0);
							}
						} else if (this.game.player.hasChanged && k == 0) {
							graphics.drawImage(this.chooseImage, this.originX + 95 + k * 25 - 5, this.originY + 21 + i * 28 - 4, 0);
						} else if (!this.game.player.hasChanged && k == 1) {
							graphics.drawImage(this.chooseImage, this.originX + 95 + k * 25 - 5, this.originY + 21 + i * 28 - 4, 0);
						}
					}
				} else {
					DrawUtil.drawImageCell(graphics, this.optionMenuImage, this.originX + 70, this.originY + 21 + i * 28, this.optionMenuImage.getWidth(), this.optionMenuImage.getHeight() / 8, this.menuIcons[i]);
				}
			}
		} else if (this.stage == 1 || this.menuIndex == 1 && this.stage == 2) {
			if (this.menuIndex == 4) {
				graphics.setColor(0);
				// Help text is shown as a scrollable list; drawScrollList returns the cursor it
				// accepts, which is stored back.
				this.cursor = DrawUtil.drawScrollList(GameScreen.canvas, graphics, this.taskNames, this.cursor, this.originX + 10, this.originY + 10, 155, 160, false);
			} else if (this.menuIndex == 1) {
				// Save slots are drawn 45 pixels apart, highlighted only while the slot list
				// itself, stage 1, has focus.
				for (int i = 0; i < this.taskNames.length; ++i) {
					graphics.drawImage(this.optionFrameImage, (GameScreen.canvas.gameAreaWidth - this.optionFrameImage.getWidth()) / 2, this.originY + 45 + i * 45, 0);
					if (i == this.cursor && this.stage == 1) {
						graphics.drawImage(this.optionImage, (GameScreen.canvas.gameAreaWidth - this.optionImage.getWidth()) / 2, this.originY + 45 + i * 45, 0);
					}

					graphics.setColor(0);
					graphics.drawString(this.taskNames[i], (GameScreen.canvas.gameAreaWidth - GameCanvas2.font.stringWidth(this.taskNames[i])) / 2, this.originY + 49 + i * 45 + (12 - this.game.charWidth) / 2, 0);
				}
			}
		}

		if (this.stage == 1 && this.menuIndex == 5) {
			int[] pos = DrawUtil.drawDialogCentered(this.game, "Xác nhận trở về Menu chính", graphics, this.cursor);
			graphics.drawImage(GameScreen.arrowIcon, pos[0] + GameScreen.frameTick / 3 % 3, pos[1] - 6, 0);
		}
	}

	/**
	 * Leaves the options tab: returns focus to the tab strip and drops the option images.
	 */
	private void resetOptions() {
		this.activeTab = -1;
		this.releaseOptionImages();
	}

	/**
	 * Paints the whole menu each frame: the game map, tiles and HUD first, then the tab strip and
	 * panel, then either the spirit skill overlay alone or the page of the current tab.
	 */
	public final void paint(Graphics graphics) {
		this.game.drawMap(graphics);
		this.game.paintTiles(graphics);
		this.game.paintHud(graphics);
		int width = GameScreen.canvas.gameAreaWidth;
		int height = GameScreen.canvas.gameAreaHeight;

		for (int i = 0; i < this.tabCount; ++i) {
			graphics.drawImage(this.frameImage, this.originX + 4 + i * this.frameImage.getWidth(), this.originY - this.frameImage.getHeight(), 0);
		}

		NineSlice.drawNineSlice(graphics, this.bigPanel, this.originX, this.originY, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.buttonImage, (GameScreen.canvas.gameAreaWidth - this.buttonImage.getWidth()) / 2, this.originY + this.panelHeight - this.buttonImage.getHeight() - 3, 0);

		for (int i = 0; i < this.tabCount; ++i) {
			// With focus on the strip, savedTab is drawn raised with bobbing arrows on the sides
			// that can still be moved to, none to the left of the first tab or right of the last.
			if (this.activeTab == -1) {
				if (this.savedTab == i) {
					graphics.drawImage(this.frameSelImage, this.originX + 2 + i * this.frameImage.getWidth(), this.originY - this.frameSelImage.getHeight() + 3, 0);
					DrawUtil.drawImageCell(graphics, this.tabFrame, this.originX + 7 + i * this.frameImage.getWidth(), this.originY - this.frameSelImage.getHeight() + 7, this.tabFrame.getWidth(), this.tabFrame.getHeight() / this.tabCount, i);
					if (i != 0) {
						graphics.drawImage(this.arrowImage, this.originX + 2 + i * this.frameImage.getWidth() - this.arrowImage.getWidth() - GameScreen.frameTick / 3 % 3, this.originY - this.frameSelImage.getHeight() + 5, 0);
					}

					if (i != this.tabCount - 1) {
						DrawUtil.drawImageRegion(graphics, this.arrowImage, 0, 0, 8, 12, 2, this.originX + 10 + i * this.frameImage.getWidth() - this.arrowImage.getWidth() + this.frameSelImage.getWidth() + GameScreen.frameTick / 3 % 3, this.originY - this.frameSelImage.getHeight() + 5, 0);
					}
				}
			} else if (this.activeTab == i) {
				graphics.drawImage(this.frameSelImage, this.originX + 2 + i * this.frameImage.getWidth(), this.originY - this.frameSelImage.getHeight() + 3, 0);
				DrawUtil.drawImageCell(graphics, this.tabFrame, this.originX + 7 + i * this.frameImage.getWidth(), this.originY - this.frameSelImage.getHeight() + 7, this.tabFrame.getWidth(), this.tabFrame.getHeight() / this.tabCount, i);
			}
		}

		graphics.setColor(-7779820);
		graphics.fillRect(this.originX + 3, this.originY + 3, this.panelWidth - 6, 2);
		// The spirit skill overlay covers the page and ends painting early, so no tab page is
		// drawn while it is open.
		if (this.skillPanelOpen) {
			graphics.setColor(0);
			graphics.fillRect(this.originX + 34, this.originY + 36, 120, 82);
			graphics.fillRect(this.originX + 34, this.originY + 120, 120, 68);
			graphics.setColor(16114369);
			graphics.fillRect(this.originX + 36, this.originY + 38, 56, 14);
			graphics.fillRect(this.originX + 36, this.originY + 54, 56, 62);
			graphics.setColor(13746341);
			graphics.fillRect(this.originX + 38, this.originY + 40, 52, 10);
			graphics.fillRect(this.originX + 38, this.originY + 56, 52, 58);
			graphics.setColor(6574663);
			graphics.fillRect(this.originX + 36, this.originY + 122, 116, 64);

			// the three skill slots of the pet
			for (int i = 0; i < 3; ++i) {
				graphics.setColor(13411656);
				graphics.fillRect(this.originX + 94, this.originY + 38 + i * 27, 58, 24);
				graphics.setColor(5053708);
				graphics.fillRect(this.originX + 96, this.originY + 40 + i * 27, 54, 20);
				graphics.setColor(13411656);
				graphics.fillRect(this.originX + 121, this.originY + 42 + i * 27, 27, 16);
				int highlight = 0;
				// Slot rows use cells 0 and 1 of the open image for locked and opened slots;
				// adding 2 selects the highlighted pair for the slot under the cursor in step 0.
				if (this.popupStep == 0 && i == this.skillSlotIndex) {
					highlight = 2;
				}

				// skillSlots[i][0] is 0 for a locked slot and counts up after unlocking and
				// learning; a learned book, type number 11 in [i][1], is drawn with the entry in
				// [i][2].
				if (this.selectedItem.skillSlots[i][0] == 0) {
					DrawUtil.drawImageCell(graphics, this.slvImage, this.originX + 99, this.originY + 46 + i * 27, 19, 8, i);
					DrawUtil.drawImageCell(graphics, this.openSkillImage, this.originX + 124, this.originY + 45 + i * 27, 21, 10, highlight + 0);
				} else {
					graphics.setColor(0);
					graphics.fillRect(this.originX + 96, this.originY + 40 + i * 27, 20, 20);
					graphics.setColor(13411656);
					graphics.fillRect(this.originX + 116, this.originY + 40 + i * 27, 3, 20);
					if (this.selectedItem.skillSlots[i][1] == 11) {
						ItemConfig.drawItem(ItemConfig.createSlot(this.selectedItem.skillSlots[i][1], this.selectedItem.skillSlots[i][2]), graphics, this.originX + 98, this.originY + 42 + i * 27, true);
					}

					DrawUtil.drawImageCell(graphics, this.openSkillImage, this.originX + 124, this.originY + 45 + i * 27, 21, 10, highlight + 1);
				}
			}

			graphics.setColor(0);
			graphics.fillRect(this.originX + 146, this.originY + 126, 3, 57);
			// Same page formula as the other grids, over 57 pixels and five books per row.
			int scrollPos = 57 / (this.popupList.size() / 5 + 1) * (this.popupScroll / 5);
			graphics.fillRect(this.originX + 144, this.originY + 124 + scrollPos, 7, 7);
			graphics.setColor(16747265);
			graphics.fillRect(this.originX + 146, this.originY + 126 + scrollPos, 3, 3);
			graphics.setColor(0);
			int selX = 0;
			int selY = 0;

			for (int row = 0; row < 3; ++row) {
				for (int col = 0; col < 5; ++col) {
					graphics.fillRect(this.originX + 38 + col * 21, this.originY + 123 + row * 21, 20, 20);
					if (row * 5 + col + this.popupScroll < this.popupCount) {
						ItemConfig.drawItem((StageInfo) this.popupList.elementAt(row * 5 + col + this.popupScroll), graphics, this.originX + 40 + col * 21, this.originY + 125 + row * 21, true);
					}

					if (row * 5 + col + this.popupScroll == this.popupCursor) {
						selX = this.originX + 37 + col * 21;
						selY = this.originY + 122 + row * 21;
					}
				}
			}

			graphics.setColor(0);
			int markerWidth = 0;
			// A name containing a slash is centered as if it were wider by the width of the two
			// marker characters.
			if (ItemConfig.getEntry(this.selectedItem).name.indexOf("/") != -1) {
				markerWidth = GameCanvas2.font.stringWidth("#/");
			}

			DrawUtil.drawColoredText(graphics, ItemConfig.getEntry(this.selectedItem).name, this.originX + 36 + (markerWidth + 56 - GameCanvas2.font.stringWidth(ItemConfig.getEntry(this.selectedItem).name)) / 2, this.originY + 38 + (14 - GameCanvas2.fontHeight) / 2, 0);
			Animation preview = this.game.painter.getAnimation(ItemConfig.getEntry(this.selectedItem).typeId, 0);
			Animation.draw(preview, graphics, this.originX + 63, this.originY + 56 + (58 + Animation.getFrameSize(preview, 1, 0)[1]) / 2, 1, GameScreen.frameTick / 2 % Animation.frameCount(preview, 1), false);
			if (this.popupStep == 2) {
				graphics.setColor(11992832);
				// Step 2 marks the focused book with a double outline instead of the choose image.
				graphics.drawRect(selX, selY, 22, 22);
				graphics.drawRect(selX + 1, selY + 1, 20, 20);
			}

			if (this.popupStep == 1 || this.popupStep == 3) {
				String question = "Mở ô kỹ năng cần 1000 ma tinh, có mở không?";
				if (this.popupStep == 3) {
					// The learning price is the slot's counter times 500, the same amount the
					// confirm handler charges.
					question = new StringBuffer("Học#").append(ItemConfig.getEntry((StageInfo) this.popupList.elementAt(this.popupCursor)).name).append("/Cần*").append(this.selectedItem.skillSlots[this.skillSlotIndex][0] * 500).append("/đ，có học k？").toString();
				}

				int[] pos = DrawUtil.drawDialog(this.game, question, graphics, this.cursor);
				graphics.drawImage(GameScreen.arrowIcon, pos[0] + GameScreen.frameTick / 3 % 3, pos[1] - 6, 0);
			}
			return;
		}

		switch (this.activeTab) {
			case -1:
				switch (this.savedTab) {
					case 0:
						this.drawStatus(graphics);
						break;
					case 1:
						this.drawItems(graphics);
						break;
					case 2:
						this.drawSkills(graphics);
						break;
					case 3:
						this.drawBaby(graphics);
						break;
					case 4:
						this.drawTasks(graphics);
						break;
					case 5:
						this.drawOptions(graphics);
						break;
					default:
						break;
				}

				GameCanvas2.font.stringWidth("一二");
				return;
			case 0:
				this.drawStatus(graphics);
				return;
			case 1:
				this.drawItems(graphics);
				return;
			case 2:
				this.drawSkills(graphics);
				return;
			case 3:
				this.drawBaby(graphics);
				return;
			case 4:
				this.drawTasks(graphics);
				return;
			case 5:
				this.drawOptions(graphics);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs a skill action for the skill at cursor and always lowers stage by two at the end;
	 * callers rely on that, adding one or resetting to 0 afterwards.
	 */
	private void applyAction(String action) {
		LevelData skill = SkillTable.getSkill(this.cursor);
		// Replaces the list with four key labels and raises the stage once, so that after this
		// method's -2 and the caller's +1 the hotkey list stays in stage 1.
		if (action.equals("Phím tắt")) {
			this.active = false;
			this.menuLabels = null;
			this.menuLabels = new String[4];
			this.menuLabels[0] = "Phím 1";
			this.menuLabels[1] = "Phím 3";
			this.menuLabels[2] = "Phím 7";
			this.menuLabels[3] = "Phím 9";
			this.menuIndex = 0;
			this.nameChoosing = true;
			++this.stage;
		} else if (action.equals("Giới thiệt chi tiết")) {
			this.game.wrapText(SkillTable.describeSkill(this.game.player, skill), true);
		} else if (action.equals("Tu luyện\n")) {
			// Training creates the skill at level 1 and applies its level stats; a passive skill
			// with costType 0 also grants values[0] and values[1] and the player's stats are
			// recalculated.
			this.game.player.skillIcons[this.cursor] = new Unit(this.game, skill.aniId, skill.index, 1);
			this.game.effects.applyLevelStats(this.game.player.skillIcons[this.cursor]);
			if (skill.type == -1 && skill.costType == 0) {
				this.game.effects.addStatGain(skill.values[0], skill.values[1]);
				this.game.player.recalcStats();
			}

			// Each training spends one skill point.
			--this.game.player.skillPoints;
			StringBuffer message = new StringBuffer("《");
			message.append(skill.magic);
			message.append("》Tu luyện thành công");
			GameScreen.addPendingLine(message.toString());
			String description = SkillTable.describeSkill(this.game.player, skill);
			this.descLines = DrawUtil.wrapText(description, 152);
		} else if (action.equals("Thăng cấp")) {
			StringBuffer message = new StringBuffer("《");
			message.append(skill.magic);
			int level = this.game.player.skillIcons[this.cursor].level;
			// Levels stop at 5; below that the level rises and a passive skill with costType 0
			// adds values[0] and values[2] again.
			if (level < 5) {
				++this.game.player.skillIcons[this.cursor].level;
				this.game.effects.applyLevelStats(this.game.player.skillIcons[this.cursor]);
				if (skill.type == -1 && skill.costType == 0) {
					this.game.effects.addStatGain(skill.values[0], skill.values[2]);
					this.game.player.recalcStats();
				}

				String description = SkillTable.describeSkill(this.game.player, skill);
				this.descLines = DrawUtil.wrapText(description, 152);
				message.append("》Nâng cấp thành công");
			} else {
				String description = SkillTable.describeSkill(this.game.player, skill);
				this.descLines = DrawUtil.wrapText(description, 152);
				message.append("》Đã đạt cấp cao nhất");
			}

			// Counts skills at level 5 or more and only raises the shared counter, so it records
			// the highest count reached since initSkills reset it.
			int maxed = 0;

			for (int i = 0; i < this.game.player.skillIcons.length; ++i) {
				if (this.game.player.skillIcons[i] != null && this.game.player.skillIcons[i].level >= 5) {
					++maxed;
				}
			}

			if (maxed > GameScreen.maxedSkillCount) {
				GameScreen.maxedSkillCount = maxed;
			}

			GameScreen.addPendingLine(message.toString());
		}

		this.stage -= 2;
	}

	/**
	 * newOffsets is called before cursor changes so it receives both the old and the new skill
	 * index; the description box then restarts from the top.
	 */
	private void loadSelectedSkill() {
		SkillTable.newOffsets(this.cursor, this.nextSkill.index);
		this.cursor = this.nextSkill.index;
		this.selectedSkill = this.nextSkill;
		String description = SkillTable.describeSkill(this.game.player, this.selectedSkill);
		this.descLines = DrawUtil.wrapText(description, 152);
		this.scrollOffset = 0;
	}

	/**
	 * Routes one key press: the spirit skill overlay takes it first, then the socketing overlay,
	 * then the tab strip or the active tab; every path clears the keys before returning.
	 */
	public final void handleInput() {
		if (this.skillPanelOpen) {
			switch (GameCanvas2.keyState) {
				case 1:
				case 512:
					// Step 0 cycles the three skill slots; steps 1 and 3 flip the two-way choice;
					// step 2 moves over the 5-wide book grid like the socket grid.
					if (this.popupStep == 0) {
						--this.skillSlotIndex;
						if (this.skillSlotIndex < 0) {
							this.skillSlotIndex = 2;
						}
					} else if (this.popupStep == 1 || this.popupStep == 3) {
						--this.cursor;
						if (this.cursor < 0) {
							this.cursor = 1;
						}
					} else if (this.popupStep == 2) {
						this.popupCursor -= 5;
						if (this.popupCursor < 0) {
							this.popupCursor = 0;
						}

						if (this.popupCursor - this.popupScroll < 0) {
							this.popupScroll = this.popupCursor / 5 * 5;
						}
					}
					break;
				case 2:
				case 32768:
					if (this.popupStep == 0) {
						++this.skillSlotIndex;
						if (this.skillSlotIndex > 2) {
							this.skillSlotIndex = 0;
						}
					} else if (this.popupStep == 1 || this.popupStep == 3) {
						++this.cursor;
						if (this.cursor > 1) {
							this.cursor = 0;
						}
					} else if (this.popupStep == 2) {
						this.popupCursor += 5;
						if (this.popupCursor >= this.popupList.size()) {
							this.popupCursor = this.popupList.size() - 1;
						}

						if (this.popupCursor - this.popupScroll > 14) {
							this.popupScroll = ((this.popupCursor - 14) / 5 + 1) * 5;
						}
					}
					break;
				case 4:
				case 2048:
					if (this.popupStep == 0) {
						--this.skillSlotIndex;
						if (this.skillSlotIndex < 0) {
							this.skillSlotIndex = 2;
						}
					} else if (this.popupStep == 1 || this.popupStep == 3) {
						--this.cursor;
						if (this.cursor < 0) {
							this.cursor = 1;
						}
					} else if (this.popupStep == 2) {
						--this.popupCursor;
						if (this.popupCursor < 0) {
							this.popupCursor = 0;
						}

						if (this.popupCursor - this.popupScroll < 0) {
							this.popupScroll = this.popupCursor / 5 * 5;
						}
					}
					break;
				case 8:
				case 8192:
					if (this.popupStep == 0) {
						++this.skillSlotIndex;
						if (this.skillSlotIndex > 2) {
							this.skillSlotIndex = 0;
						}
					} else if (this.popupStep == 1 || this.popupStep == 3) {
						++this.cursor;
						if (this.cursor > 1) {
							this.cursor = 0;
						}
					} else if (this.popupStep == 2) {
						++this.popupCursor;
						if (this.popupCursor >= this.popupList.size()) {
							this.popupCursor = this.popupList.size() - 1;
						}

						if (this.popupCursor - this.popupScroll > 14) {
							this.popupScroll = ((this.popupCursor - 14) / 5 + 1) * 5;
						}
					}
					break;
				case 16:
				case 32:
				case 4096:
					if (this.popupStep == 0) {
						if (this.selectedItem.skillSlots[this.skillSlotIndex][0] == 0) {
							this.cursor = 0;
							// A slot unlocks only when the spirit's level is at least (slot + 1) *
							// 3: 3 for slot 0, 6 for slot 1 and 9 for slot 2.
							if (this.selectedItem.count >= (this.skillSlotIndex + 1) * 3) {
								this.popupStep = 1;
							} else {
								GameScreen.addPendingLine("Đẳng cấp chưa đủ");
							}
						} else if (this.popupCount == 0) {
							GameScreen.addPendingLine("Item không có kỹ năng");
						} else {
							this.popupCursor = 0;
							this.popupStep = 2;
						}
					} else if (this.popupStep == 1) {
						if (this.cursor == 1) {
							if (GameScreen.coins >= 1000) {
								GameScreen.coins -= 1000;
								// success chance drops by 40 for each higher slot
								if (DrawUtil.randomInt(100) <= 100 - this.skillSlotIndex * 40) {
									this.selectedItem.skillSlots[this.skillSlotIndex][0] = 1;
									GameScreen.addPendingLine("Mở thành công");
								} else {
									GameScreen.addPendingLine("Mở thất bại");
								}
							} else {
								GameScreen.addPendingLine("Không đủ ma tinh");
							}
						}

						this.popupStep = 0;
					} else if (this.popupStep == 2) {
						++this.popupStep;
						this.cursor = 0;
					} else if (this.popupStep == 3) {
						if (this.cursor == 1) {
							// The price is the slot counter times 500: a slot unlocked to 1 costs
							// 500 to learn into, and learning raises the counter so the next
							// learning costs 1000.
							if (GameScreen.coins >= this.selectedItem.skillSlots[this.skillSlotIndex][0] * 500) {
								GameScreen.coins -= this.selectedItem.skillSlots[this.skillSlotIndex][0] * 500;
								StageInfo book = (StageInfo) this.popupList.elementAt(this.popupCursor);
								this.popupStep = 0;
								this.selectedItem.skillSlots[this.skillSlotIndex][0]++;
								this.selectedItem.skillSlots[this.skillSlotIndex][1] = book.typeIndex;
								this.selectedItem.skillSlots[this.skillSlotIndex][2] = book.entryIndex;
								GameScreen.addPendingLine(new StringBuffer("#").append(ItemConfig.getEntry(this.selectedItem).name).append("/ Đã học *").append(ItemConfig.getEntry(book).name).append("/").toString());
								this.game.player.removeOne(book);
								// The consumed book changes the list, so it is rebuilt, the cursor
								// steps back one place and the scroll one row, and the cursor is
								// clamped to the new size.
								this.popupList = null;
								this.popupList = this.game.player.findItemsById(new int[]{11});
								if (this.popupCursor > 0) {
									--this.popupCursor;
								}

								if (this.popupScroll > this.popupCursor) {
									this.popupScroll -= 5;
								}

								this.popupCount = this.popupList.size();
								if (this.popupCursor >= this.popupCount - 1) {
									this.popupCursor = this.popupCount - 1;
								}
							} else {
								GameScreen.addPendingLine("Không đủ ma tinh");
							}
						}

						this.popupStep = 0;
					}
					break;
				case 64:
					// Back leaves the current step first; only from step 0 does it close the
					// overlay and drop its images.
					if (this.popupStep != 0) {
						this.popupStep = 0;
					} else {
						this.openSkillImage = null;
						this.slvImage = null;
						this.skillPanelOpen = false;
					}
					break;
				default:
					break;
			}

			// In the book step the caption follows the focused book's introduction.
			if (this.popupStep == 2) {
				this.game.setCaption(new StringBuffer(String.valueOf(ItemConfig.getEntry((StageInfo) this.popupList.elementAt(this.popupCursor)).intro)).toString(), true);
			}

			GameScreen.canvas.clearKeys();
			return;
		}

		if (this.materialPanelOpen) {
			this.handlePopupInput();
			GameScreen.canvas.clearKeys();
			return;
		}

		switch (this.activeTab) {
			case -1:
				// On the tab strip the confirm keys, and one of the down keys, enter the tab at
				// tabIndex and run its init method.
				switch (GameCanvas2.keyState) {
					case 2:
					case 16:
					case 32:
					case 4096:
					case 32768:
						this.activeTab = this.tabIndex;
						switch (this.tabIndex) {
							case 0:
								this.refreshAssets();
								break;
							case 1:
								this.initItems();
								break;
							case 2:
								this.initSkills();
								break;
							case 3:
								this.initBaby();
								break;
							case 4:
								this.initTasks();
								break;
							case 5:
								this.loadOptionImages();
								break;
							default:
								break;
						}

						this.cursor = 0;
						break;
					case 4:
					case 2048:
						// Moving along the strip runs the new tab's init and the other tabs' clear
						// methods; those clears set activeTab back to -1, so moving only previews
						// the tab through savedTab and focus stays on the strip.
						--this.tabIndex;
						if (this.tabIndex == -1) {
							this.tabIndex = 5;
						}

						this.activeTab = this.tabIndex;
						this.savedTab = this.activeTab;
						switch (this.tabIndex) {
							case 0:
								this.refreshAssets();
								this.clearItems();
								this.resetSkillSelection();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 1:
								this.initItems();
								this.clearTabState();
								this.resetSkillSelection();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 2:
								this.initSkills();
								this.clearTabState();
								this.clearItems();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 3:
								this.initBaby();
								this.resetSkillSelection();
								this.clearTabState();
								this.clearItems();
								this.clearTasks();
								this.resetOptions();
								break;
							case 4:
								this.initTasks();
								this.clearTabState();
								this.clearItems();
								this.resetSkillSelection();
								this.resetOptions();
								this.clearBaby();
								break;
							case 5:
								this.loadOptionImages();
								this.clearTabState();
								this.clearItems();
								this.resetSkillSelection();
								this.clearTasks();
								this.clearBaby();
								break;
							default:
								break;
						}

						this.cursor = 0;
						break;
					case 8:
					case 8192:
						++this.tabIndex;
						if (this.tabIndex > 5) {
							this.tabIndex = 0;
						}

						this.activeTab = this.tabIndex;
						this.savedTab = this.activeTab;
						switch (this.tabIndex) {
							case 0:
								this.refreshAssets();
								this.clearItems();
								this.resetSkillSelection();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 1:
								this.initItems();
								this.clearTabState();
								this.resetSkillSelection();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 2:
								this.initSkills();
								this.clearTabState();
								this.clearItems();
								this.clearTasks();
								this.resetOptions();
								this.clearBaby();
								break;
							case 3:
								this.initBaby();
								this.resetSkillSelection();
								this.clearTabState();
								this.clearItems();
								this.clearTasks();
								this.resetOptions();
								break;
							case 4:
								this.initTasks();
								this.clearTabState();
								this.clearItems();
								this.resetSkillSelection();
								this.resetOptions();
								this.clearBaby();
								break;
							case 5:
								this.loadOptionImages();
								this.clearTabState();
								this.clearItems();
								this.resetSkillSelection();
								this.clearTasks();
								this.clearBaby();
								break;
							default:
								break;
						}

						this.cursor = 0;
						break;
					// Back on the strip closes the whole menu through release().
					case 64:
						this.release();
						break;
					default:
						break;
				}

				if (this.keyCooldown != 7) {
					this.keyCooldown = 5;
				}
				break;
			case 0:
				this.handleStatusInput();
				break;
			case 1:
				this.handleItemInput();
				break;
			case 2:
				this.handleSkillInput();
				break;
			case 3:
				this.handleBabyInput();
				break;
			case 4:
				this.handleTaskInput();
				break;
			case 5: {
				// Row 5's confirmation: the choice wraps between 0 and 1, and accepting releases
				// the menu and leaves to the title screen.
				if (this.stage == 1 && this.menuIndex == 5) {
					// confirm return to the main menu
					switch (GameCanvas2.keyState) {
						case 1:
						case 4:
						case 512:
						case 2048:
							--this.cursor;
							if (this.cursor < 0) {
								this.cursor = 1;
							}
							break;
						case 2:
						case 8:
						case 8192:
						case 32768:
							++this.cursor;
							if (this.cursor > 1) {
								this.cursor = 0;
							}
							break;
						case 16:
						case 32:
						case 4096:
							if (this.cursor == 1) {
								this.release();
								this.game.exitToTitle();
								break;
							}

							this.stage = 0;
							this.menuIndex = 0;
							this.cursor = 0;
							break;
						default:
							break;
					}
					break;
				}

				switch (GameCanvas2.keyState) {
					case 1:
					case 512:
						--this.cursor;
						break;
					case 2:
					case 32768:
						++this.cursor;
						break;
					case 4:
						// Only these two codes toggle switches: on row 2 the music is flipped and
						// either the current track or track -1 is played; on row 3 the player's
						// hasChanged flag is flipped.
						if (this.stage == 0) {
							if (this.cursor == 2) {
								this.musicOn = !this.musicOn;
								GameScreen.soundOn = this.musicOn;
								SoundManager.setVolume(this.savedVolume);
								if (this.musicOn) {
									GameScreen.soundPlayer.play(SoundManager.currentTrack, -1);
									break;
								}

								GameScreen.soundPlayer.play((byte) -1, -1);
								break;
							}

							if (this.cursor == 3) {
								this.game.player.hasChanged = !this.game.player.hasChanged;
							}
						}
						break;
					case 8:
						if (this.stage == 0) {
							if (this.cursor == 2) {
								this.musicOn = !this.musicOn;
								GameScreen.soundOn = this.musicOn;
								SoundManager.setVolume(this.savedVolume);
								if (this.musicOn) {
									GameScreen.soundPlayer.play(SoundManager.currentTrack, -1);
									break;
								}

								GameScreen.soundPlayer.play((byte) -1, -1);
								break;
							}

							if (this.cursor == 3) {
								this.game.player.hasChanged = !this.game.player.hasChanged;
							}
						}
						break;
					case 16:
					case 32:
					case 4096:
						// On the achievement list the confirm key shows whether the focused
						// achievement is reached, followed by its introduction.
						if (this.stage == 1 && this.menuIndex == 0) {
							StringBuffer text = new StringBuffer(String.valueOf(!this.game.player.unlockedAchievements[this.cursor] ? "&#Chưa đạt được/" : "&*Đã đạt được/"));
							String message = text.append(new StringBuffer(String.valueOf("")).append(AnimationStore.achievements[this.cursor].intro).toString()).toString();
							GameScreen.addPendingLine(message);
							break;
						}

						if (this.stage == 0) {
							// Choosing a row stores it in menuIndex; the toggle rows 2 and 3 keep
							// the cursor so the highlight stays on them.
							this.menuIndex = this.cursor;
							if (this.menuIndex != 2 && this.menuIndex != 3) {
								this.cursor = 0;
							}

							this.taskNames = null;
							switch (this.menuIndex) {
								case 1:
									// Save-slot labels: with auto-save enabled there are three
									// entries, the first being the auto-save slot, otherwise two,
									// labelled with the canvas time labels.
									if (Flow.autoSaveEnabled) {
										this.taskNames = new String[3];
										this.taskNames[0] = "Tự động lưu";
										this.taskNames[1] = GameScreen.canvas.timeLabels[1];
										this.taskNames[2] = GameScreen.canvas.timeLabels[2];
										break;
									}

									this.taskNames = new String[2];
									this.taskNames[0] = GameScreen.canvas.timeLabels[1];
									this.taskNames[1] = GameScreen.canvas.timeLabels[2];
									break;
								case 4: {
									String help = GameScreen.canvas.readResourceText("/help");
									String helpText = help.substring(1, help.length());
									this.taskNames = DrawUtil.wrapText(helpText, 140);
									break;
								}
								default:
									break;
							}
						} else if (this.menuIndex == 1 && this.stage == 1) {
							if (!this.game.noSave) {
								Flow.slotIndex = this.cursor;
								GameSaver saver = new GameSaver(this.game, GameScreen.canvas);
								// With auto-save the cursor is the slot number; without it slots
								// are shifted by one, so cursor 0 saves to slot 1 and takes
								// timeLabels[1] as its label.
								if (Flow.autoSaveEnabled) {
									saver.saveSlot(Flow.slotIndex);
									if (Flow.slotIndex == 0) {
										this.taskNames[0] = "Tự động lưu";
									} else {
										this.taskNames[Flow.slotIndex] = GameScreen.canvas.timeLabels[Flow.slotIndex];
									}
								} else {
									saver.saveSlot(Flow.slotIndex + 1);
									this.taskNames[Flow.slotIndex] = GameScreen.canvas.timeLabels[Flow.slotIndex + 1];
								}

								// Saving steps the stage back to 0, and the increment below brings
								// it back to 1, so the slot list stays open.
								--this.stage;
							} else {
								GameScreen.addPendingLine("Trước mắt không có cách gì bảo vệ nơi này");
								--this.stage;
							}
						}

						// The stage advances except from stage 1, from the save confirmation at
						// stage 2, and from stage 0 on the toggle rows 2 and 3, which act on left
						// and right instead.
						if (this.stage != 1 && (this.menuIndex != 1 || this.stage != 2) && (this.menuIndex != 2 || this.stage != 0) && (this.menuIndex != 3 || this.stage != 0)) {
							++this.stage;
						}
						break;
					case 64:
						if (this.stage == 0) {
							this.savedTab = this.activeTab;
							this.activeTab = -1;
						}

						// Back always lowers the stage, so leaving the tab from stage 0 leaves it
						// at -1; loadOptionImages sets it to 0 again on the next entry.
						--this.stage;
						break;
					default:
						break;
				}

				// Wraps the cursor for the current context: the save slots by their count, a
				// two-way choice at stage 2 of the save entry, the achievements by their count,
				// and the six top-level rows in stage 0.
				if (this.menuIndex == 1 && this.stage == 1) {
					if (this.cursor < 0) {
						this.cursor = this.taskNames.length - 1;
					} else if (this.cursor > this.taskNames.length - 1) {
						this.cursor = 0;
					}
				} else if (this.menuIndex == 1 && this.stage == 2) {
					if (this.cursor < 0) {
						this.cursor = 1;
					} else if (this.cursor > 1) {
						this.cursor = 0;
					}
				}

				if (this.menuIndex == 0 && this.stage == 1) {
					if (this.cursor < 0) {
						this.cursor = AnimationStore.achievements.length - 1;
					}

					if (this.cursor > AnimationStore.achievements.length - 1) {
						this.cursor = 0;
					}
				}

				if (this.stage == 0) {
					if (this.cursor < 0) {
						this.cursor = 5;
						break;
					}

					if (this.cursor > 5) {
						this.cursor = 0;
					}
				}
				break;
			}
			default:
				break;
		}

		GameScreen.canvas.clearKeys();
	}

	/**
	 * Drops every image loaded by open() and the item tab, plus the option images, then pops the
	 * screen state to leave the menu.
	 */
	public final void release() {
		this.bgImage = null;
		this.frameImage = null;
		this.tabFrame = null;
		this.panelFrame = null;
		this.buttonImage = null;
		this.frameSelImage = null;
		this.wordImage = null;
		this.menuWord = null;
		this.arrowImage = null;
		this.chooseImage = null;
		this.bigPanel = null;
		this.bigPanel2 = null;
		this.slotFrame = null;
		this.itemImage1 = null;
		this.itemImage2 = null;
		this.stateAddImage = null;
		this.upArrow = null;
		this.downArrow = null;
		this.releaseOptionImages();
		GameScreen.popState();
	}
}
