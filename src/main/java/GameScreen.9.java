import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Màn chơi chính của game.
 */
public final class GameScreen implements Screen {

	long lastInputTick = 0L;
	long lastUpdateTick = 0L;
	private static GameScreen instance = null;
	static GameCanvas2 canvas = null;
	static byte gameState = 1;
	private static int[] pageIndexes = new int[5];
	static SoundManager soundPlayer = null;
	static boolean paused3 = false;
	boolean dirty2;
	TileMap map = new TileMap();
	TileLayer layer = new TileLayer(this);
	SpriteUpdater effects = new SpriteUpdater(this);
	static Vector messages = new Vector();
	static int nextId = 1;

	String title = null;
	Player2 hero;
	Vector bullets2 = new Vector();
	Vector itemDrops = new Vector(3, 3);
	Vector effectList = new Vector();
	Vector items = new Vector(3);
	Vector effects2 = new Vector(5);
	Vector bullets3 = new Vector(5);
	private Vector pendingOps = new Vector(5);
	Vector enemies2 = new Vector();
	Vector items2 = new Vector(5);
	Vector traps = new Vector(5);
	private Vector overlays = new Vector(5);

	int[][] grid;
	private MapScriptLoader scriptLoader;
	Vector enemies;
	Vector bullets;
	private Vector activeMenu;
	private Vector candidateAction;

	Vector doneList;

	Vector flags;

	Vector monsters;

	Vector drops;

	public static Vector recentEvents = new Vector();

	/** Lệnh script hiện tại. */
	private ItemData step;

	private boolean busy2;

	public boolean paused;

	public boolean busy;

	int[] cooldowns;

	static int coins = 2000;

	static int collectCount = 0;

	static int countB = 0;

	static int stepCount = 0;

	boolean dirty;

	int actionId;

	private int currentId;

	/** Index lựa chọn hiện tại của các menu tạm. */
	private int selectedIndex;

	/** Nhãn menu tạm hiện tại. */
	private String[] labels2;

	/** Tham số phụ kèm menu tạm hiện tại. */
	private int[] frameCounters;

	private int blinkTimer;

	private String[] alertLines;

	private Vector cache;

	private static Vector cache2 = new Vector();

	private static boolean loaded;

	String[] labels;

	private int baseDamage;

	private int leftMargin;

	String caption;

	private String[] dialogLines;

	private int lineHeight;

	private int phase;

	/** Ảnh nền đang phát. */
	private Image backgroundImage;
	/** Animation đang phát. */
	private Animation animation;

	private boolean loadingScreen;

	private int subState;

	private int bottomY;

	private String[] caption2;

	static Image backImage;

	static Image imageB;

	private ItemShop scene;

	MenuScreen2 listPanel;

	private FusionScreen craftView;

	private FusionScreen2 battleHandler;

	private Image[] frames;

	private String[][] frameNames;

	private int cursor;

	private int count;

	private int blinkCounter;

	int choice;

	private int blinkState;

	private int level;

	boolean checkOnly;

	private int mapX;

	private int mapY;

	int attackTimer;

	int active;

	boolean ready;

	private void runCurrentStep() {
		if (step == null) {
			return;
		}

		switch (step.kind) {
			case 0 : // mở map
				caption = null;
				labels = null;
				this.initActionSets();
				this.setupLevel(0, false);
				this.enterMap(step.index, step.posX, step.posY, step.extra, true);
				break;
			case 19 :
				this.initLayout();
				break;
			case 1 : // thêm nhiệm vụ vào DS nhiệm vụ

				Config.items[step.index].state = 1;
				Config.items[step.index].done = false;
				String _s = "Nhiệm vụ chủ tuyến *";
				if (step.index < Config.index) {
					hero.selectedSkill = step.index;

				} else {
					hero.statusCounters[step.index - Config.index] = 1;
					_s = "Nhiệm vụ chi tuyến  $";
				}

				StringBuffer sb = new StringBuffer("Nhận được");
				sb.append(_s).append(Config.items[step.index].target).append("/ nhiệm vụ");
				addPendingLine(sb.toString());

				if (Config.items[step.index].rewards != null) {
					registerId(Config.items[step.index].rewards[0]);
				}

				break;
			case 29 : // đếm lùi rồi chạy lệnh tiếp
				step.index--;
				if (step.index <= 0) {
					advanceScript();
					return;
				}
				break;
			case 20 : // hoàn thành nhiệm vụ
				if (Config.items[step.index].state != 0) {
					Config.items[step.index].done = true;
					Config.items[step.index].state = -1;
				}

				_s = "Nhiệm vụ chủ tuyến *";
				if (step.index < Config.index) {
					hero.selectedSkill = -1;
				} else {
					hero.statusCounters[step.index - Config.index] = 0;
					_s = "Nhiệm vụ chi tuyến  $";
					++countB;
				}

				sb = new StringBuffer("Hoàn thành");
				sb.append(_s).append(Config.items[step.index].target).append("/ nhiệm vụ");
				addPendingLine(sb.toString());

				if (Config.items[step.index].rewards != null) {
					unregisterId(Config.items[this.step.index].rewards[0]);
				}
				break;

			case 10 : // lấy vị trí sprite rồi làm tiếp như lệnh 8
				currentId = step.index;
				Entity _e = findSpriteById(this.step.index);
				this.step.posX = _e.posX;
				this.step.posY = _e.posY;
			case 8 :
				this.pushState((byte) 5);
				break;

			case 33 :
				registerId(step.index);
				break;
			case 34 :
				unregisterId(step.index);
				break;
			case 35 :
				dirty = true;
				actionId = step.index;
				break;
			case 36 :
				dirty = false;
				actionId = 0;
				break;
			case 21 : // Text Box
				switch (step.index) {
					case 0 :
						addPendingLine(step.title);
						break;
					case 1 :
						addLine(step.title);
						break;
					case 2 :
						setCaption(step.title, false);
						break;
					default :
						addPendingLine(step.title);
						break;
				}
				break;
			case 42 :
				int _over = step.index;
				cache2.removeAllElements();
				cache.removeAllElements();
				labels = null;
				caption = null;
				enemies.removeAllElements();
				bullets.removeAllElements();
				activeMenu = null;
				candidateAction = null;

				doneList.removeAllElements();
				flags.removeAllElements();
				bullets2.removeAllElements();
				effectList.removeAllElements();
				items.removeAllElements();
				hero.selectedTask = -1;

				effects2.removeAllElements();
				bullets3.removeAllElements();
				pendingOps.removeAllElements();
				enemies2.removeAllElements();
				items2.removeAllElements();
				traps.removeAllElements();
				this.lineHeight = canvas.gameAreaHeight;

				String _s1 = canvas.readResourceText("/over" + _over);
				_s1 = _s1.substring(1, _s1.length());
				this.dialogLines = DrawUtil.wrapText(_s1,
						((Displayable) canvas).getWidth() - 10);

				GameCanvas2.mode++;
				GameScreen.gameState = 18;
				pageIndexes = new int[5];

				break;
			case 37 : // hủy nhiệm vụ
				Config.items[step.index].done = false;
				Config.items[step.index].state = 0;
				if (step.index < Config.index) {
					hero.selectedSkill = -1;
				} else {
					hero.statusCounters[step.index - Config.index] = 0;
				}
				break;
			case 39 :
				resetLevel();
				break;
			case 40 : // lưu
				GameSaver saver = new GameSaver(instance, canvas);
				saver.saveSlot(step.index);

				break;

			case 23 :
				addFlag();
				break;
			case 24 :
				removeFlag();
				break;
			case 25 :
				removeDoneStep();
				break;

			case 22 : // đặt state
				setMonsterState();
				break;

			case 57 :
				updateItemDrops();
				break;
			case 62 :
				if (step.extra <= cooldowns[step.limit]) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			// cộng cống hiến
			case 63 :
				cooldowns[step.limit] += step.index;
				sb = new StringBuffer("Tăng cống hiến #");
				sb.append(step.index);
				GameScreen.addPendingLine(sb.toString());
			break;

			// trừ cống hiến
			case 64 :
				cooldowns[step.limit] = cooldowns[step.limit] - step.index;
				sb = new StringBuffer("Mất #");
				sb.append(step.index).append("/ cống hiến");
				GameScreen.addPendingLine(sb.toString());
				break;

			case 65 :
				applyEvents();
				break;

			case 66 :
				openDialog();
				break;

			case 43 :
				spawnOverlays();
				break;
			case 44 :
				if (!overlays.isEmpty()) {
					for (int i = 0; i < overlays.size(); i++) {
						_e = (Entity) overlays.elementAt(i);
						if (_e.typeId == step.index) {
							overlays.removeElementAt(i);
							break;
						}
					}
				}
				break;
			case 67 :
				bottomY = (canvas.gameAreaHeight) * 4 / 5;
				final int _i = step.index;
				final String _s3 = step.title;
				subState = _i;
				caption2 = DrawUtil.wrapText(_s3,
						canvas.gameAreaWidth - 20);
				pushState((byte) 19);
				break;
			case 71 :
				final int _i1 = step.index;
				final String _s2 = step.title;
				blinkTimer = _i1;
				alertLines = DrawUtil.wrapText(_s2,
						canvas.gameAreaWidth - 40);
				break;

			case 9 :
				pushState((byte) 6);
				enableStates();
				break;
			case 45 :
				Flow.start(step.index);
				break;
			case 46 :
				if (Flow.isReady(step.index)) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;

			case 54 :
				hero.applyEffect(step.index);
				break;
			case 55 :
				int _index = step.index;
				this.blinkState = _index;
				if (this.blinkState == 0 || this.blinkState == 1) {
					this.blinkCounter = 0;
				} else if (this.blinkState == -1 || this.blinkState == -2) {
					this.blinkCounter = 10;
				}
				pushState((byte) 20);
				break;
			case 50 :
				craftView = new FusionScreen(this);
				craftView.loadAssets();
				pushState((byte) 16);
				break;

			case 51 :
				battleHandler = new FusionScreen2(this);
				battleHandler.loadImages();
				pushState((byte) 17);
				break;
			case 53 :
				canvas.clearKeys();
				break;

			case 52 :
				canvas.clearKeys();
				canvas.addKeyDownMask(step.index);

				break;

			case 27 :
				pushState((byte) 11);

				this.resetStates();
				return;

			case 48 :
				chooseBranch();
				break;

			case 38 :
				hero.recalcPositions();
				break;

			case 49 :
				pushState((byte) 15);
				loadStepStates();
				break;

			case 72 :
				ObjectInfo _o = new ObjectInfo(6, step.index);
				hero.addItem(_o);
				break;

			case 74 :
				this.pushState((byte) 21);
				enableStates();

				break;

			case 41 :
				this.choice = step.index;
				break;

			case 30 : // thêm bẫy
				addTraps();
				break;
			case 31 : // xóa bẫy
				removeTraps();
				break;
			case 32 : // thưởng điểm thuộc tính / kỹ năng
				if (step.index == 0) {
					hero.bonusOffX += step.limit;
					hero.mappedX += step.limit;
					hero.mappedXCopy = hero.mappedX;
				} else {
					hero.bonusOffY += step.limit;
					hero.offsetY2 += step.limit;
				}

				sb = new StringBuffer("Thưởng $");
				if (step.index == 0) {
					sb.append("Điểm thuộc tính/  *");

				} else {
					sb.append("Điểm kỹ năng/  *");
				}
				sb.append(step.limit).append("/  Điểm");
				addPendingLine(sb.toString());
				break;
			case 11 :
				if (step.index == -1 && instance.hero.bagItems.size() == 0) {
					// balô không có đồ
					addPendingLine("Balô trống");
				} else {
					pushState((byte) 7);
					if (scene == null) {
						scene = new ItemShop(this, step.index);
					}
				}
				break;
			case 12 : // menu lựa chọn
				pushState((byte) 8);
				labels2 = step.labels;
				frameCounters = step.values;
				selectedIndex = 0;
				break;
			case 61 :
				final int _i1a = step.index;
				switch (_i1a) {
					case 0 :
						cache2.removeAllElements();
						loaded = false;
						break;
				}
				break;
			case 58 :
				if (step.index == 0) {
					canvas.inputLocked = false;
				} else {
					canvas.inputLocked = true;
				}
				break;

			case 75 :
				spawnOverlays();
				pushState((byte) 22);
				break;
			case 76 :
				final int _i1b = step.index;
				level = _i1b;
				this.pushState((byte) 23);
				break;

			case 77 :
				final int _i1c = step.index;
				if (_i1c >= 0)
					checkOnly = true;
				else
					checkOnly = false;
				pushState((byte) 24);
				break;

			case 78 :
				mapX = step.cost;
				mapY = step.index;
				if (listPanel == null) {
					listPanel = new MenuScreen2(this);
				}
				if (listPanel.hasMatchingMaterial(mapX, mapY)) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			case 79 : // nạp các trang ảnh kèm chữ
				String[][] _pages = step.pages;
				bottomY = canvas.gameAreaHeight;
				cursor = 0;
				count = _pages.length;
				frameNames = new String[count][];
				frames = new Image[count];
				for (int i = 0; i < count; i++) {
					frames[i] = DrawUtil.loadImage(frames[i], _pages[i][0]);
					frameNames[i] = DrawUtil.wrapText(_pages[i][1],
							canvas.gameAreaWidth - 20);
				}
				pushState((byte) 27);
				break;
			case 6 :
				chooseSkill(step.index);
				break;
			case 3 :
				if (Config.items[step.index].state != 0) {
					Config.items[step.index].state = step.limit;
				}
				break;
			case 2 :
				blinkState = 1;
				blinkCounter = 0;
				pushState((byte) 26);
				break;
			case 56 :
				if (step.index <= hero.maxStage) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			case 13 :
				if (hero.hasItems(step.cost, step.index, step.bonus)) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			case 17 :
				giveItems(step.posX, step.posY, step.bonus, true);
				break;

			case 14 :
				if (step.index <= GameScreen.coins) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;

			case 16 :
				coins = coins - step.index;
				sb = new StringBuffer("Mất #");
				sb.append(step.index).append("/ma tinh");
				GameScreen.addPendingLine(sb.toString());
				break;
			case 18 :
				rewardCoins(step.index, true);
				break;
			case 15 : // mất vật phẩm
				sb = new StringBuffer("Mất @");
				sb.append(ItemConfig.getEntry(step.posX, step.posY).name);
				boolean result = hero.consumeItems(
						step.posX, step.posY, step.bonus);
				if (!result) {
					GameScreen.addPendingLine("Thiếu hoặc không có vật phẩm");
				} else {
					if (step.bonus == 1 || step.bonus == -99)
						sb.append("/");
					else
						sb.append("/ x ").append(step.bonus);
					GameScreen.addPendingLine(sb.toString());
				}
				break;
			case 73 :
				hero.levelUpTo(step.index);
				break;

			case 28 : // trả hero về vị trí đã lưu
				Walker _p = hero;
				_p.holdLastFrame = false;
				_p.drawX = _p.baseX;
				_p.drawY = _p.baseY;
				break;

			case 7 :
				addDoneStep();
				break;
			case 5 : // ảnh hoặc animation nền
				loadingScreen = step.flag;
				if (step.note == null || step.note.equals("")) {
					backgroundImage = null;
					animation = null;
				} else if (step.note.indexOf(".ani") != -1) {
					animation = new Animation(step.note);
				} else {
					backgroundImage = DrawUtil.loadImage(backgroundImage,
							step.note);
				}
				if (step.extra == 2 && step.extra == 3) {
					int _iw = step.extra;
				}
				break;
			case 4 :
				pushState((byte) 4);
				loadStepContent();
				return;
			default :
				break;
		}

		if (step.kind == 0) {
			busy2 = true;
			step = new ItemData(++phase, 19);
		} else if (step.kind != 8 && step.kind != 10 && step.kind != 27
				&& step.kind != 29 && step.kind != 71 && step.kind != 4) {
			advanceScript();
		}
	}

	private void spawnOverlays() {
		for (int i = 0; i < step.grid.length; i++) {
			final int[] _eData = step.grid[i];
			Entity _e = new Entity(this, (byte) _eData[2],
					_eData[0], _eData[3],
					_eData[4], 0, _eData[5], (byte) 4,
					_eData[1], 0);
			_e.repeats = _eData[6];
			if (_eData[7] == 1) {
				_e.holdLastFrame = true;
			}
			overlays.addElement(_e);
		}
	}

	public final void reset() {
		if (paused3) {
			soundPlayer.play((byte) 0, -1);
		}

		Flow.current = -1;
		canvas.active = true;
		GameCanvas2.nextScreen = 1;
		cache2.removeAllElements();
		cache.removeAllElements();
		labels = null;
		caption = null;
		enemies.removeAllElements();
		bullets.removeAllElements();
		activeMenu = null;
		candidateAction = null;
		doneList.removeAllElements();
		flags.removeAllElements();
		bullets2.removeAllElements();
		effectList.removeAllElements();
		items.removeAllElements();
		hero.selectedTask = -1;

		effects2.removeAllElements();
		bullets3.removeAllElements();
		pendingOps.removeAllElements();
		enemies2.removeAllElements();
		items2.removeAllElements();
		traps.removeAllElements();
	}

	/**
	 * Thêm id vào bảng nếu nó chưa có; dùng lại ô trống hoặc nối thêm hàng.
	 */
	private void registerId(int id) {
		int _i = 0;
		for (; _i < grid.length; _i++) {
			if (grid[_i][0] == id) {
				return;
			}
		}
		if (_i == grid.length) {
			for (_i = 0; _i < grid.length; _i++) {
				if (grid[_i][0] == -1) {
					grid[_i][0] = id;
					return;
				}
			}
			if (_i == grid.length) {
				int[] _v = new int[2];
				_v[0] = id;
				grid = DrawUtil.appendRow(grid, _v);
			}
			return;
		}

	}

	/**
	 * Xóa id khỏi bảng.
	 */
	private void unregisterId(int id) {
		for (int i = 0; i < grid.length; i++) {
			if (grid[i][0] == id) {
				grid[i][0] = -1;
				grid[i][1] = 0;
				return;
			}
		}
	}

	/**
	 * Thêm flag nếu nó chưa tồn tại trong danh sách.
	 */
	private void addFlag() {
		int _i = 0;
		boolean _z = true;
		for (; _i < flags.size(); _i++) {
			int[] _v = (int[]) flags.elementAt(_i);
			if (_v[0] == this.step.values[0]
					&& _v[1] == this.step.values[1]
					&& _v[2] == this.step.values[2]) {
				_z = false;
				break;
			}
		}
		if (_z) {
			flags.addElement(this.step.values);
		}
	}

	/**
	 * Gỡ toàn bộ bẫy có cùng id với lệnh hiện tại.
	 */
	private void removeTraps() {
		int _i = 0;
		int[] _v;
		int _l = traps.size();
		for (; _i < _l; _i++) {
			_v = (int[]) traps.elementAt(_i);
			if (_v[0] == step.index) {
				traps.removeElementAt(_i);
				_i--;
				_l--;
			}
		}
	}

	/**
	 * Cập nhật giá trị cho bẫy hiện có hoặc thêm mới.
	 */
	private void addTraps() {
		int j = 0;
		boolean _z = false;
		int[] _v;
		int _l = traps.size();
		for (int i = 0; i < step.grid.length; i++) {
			_z = false;
			for (j = 0; j < _l; j++) {
				_v = (int[]) traps.elementAt(j);
				if (_v[0] == step.grid[i][0] && _v[1] == step.grid[i][1]
						&& _v[2] == step.grid[i][2]) {
					_v[3] = step.grid[i][3];
					_z = true;
					break;
				}
			}
			if (!_z) {
				traps.addElement(step.grid[i]);
				_l++;
			}
		}
	}

	/**
	 * Gỡ flag tương ứng trong danh sách flag.
	 */
	private void removeFlag() {
		int _i = 0;
		int[] _v;
		int _l = flags.size();
		for (; _i < _l; _i++) {
			_v = (int[]) flags.elementAt(_i);
			if (_v[0] == this.step.values[0]
					&& _v[1] == this.step.values[1]
					&& _v[2] == this.step.values[2]) {
				flags.removeElementAt(_i);
				return;
			}
		}

	}

	/**
	 * Đặt target theo id hoặc reset toàn bộ nếu không có grid.
	 */
	private void setMonsterState() {
		if (step.grid == null) {
			int wlSz = bullets2.size();
			for (int i = 0; i < wlSz; i++) {
				((Walker) bullets2.elementAt(i)).target = -1;
				((Walker) bullets2.elementAt(i)).visible = true;
			}
			hero.target = -1;
			hero.visible = true;
			return;
		}

		int wlSz = bullets2.size();
		for (int i = 0; i < step.grid.length; i++) {
			for (int j = 0; j < wlSz; j++) {
				Walker _wl = (Walker) bullets2.elementAt(j);
				if (step.grid[i][0] == 0) {
					hero.target = step.grid[i][1];
					break;
				} else if (_wl.typeId == step.grid[i][0]) {
					_wl.target = step.grid[i][1];
					break;
				}
			}
		}
	}

	/**
	 * Cập nhật hoặc gỡ bỏ item drop tuỳ theo giá trị trong grid (-1 là gỡ).
	 */
	private void updateItemDrops() {
		boolean _z;
		int[] iVal = null;
		int _l = 0;
		for (int i = 0; i < step.grid.length; i++) {
			_z = true;
			_l = itemDrops.size();
			for (int j = 0; j < _l; j++) {
				iVal = (int[]) itemDrops.elementAt(j);
				if (iVal[0] == step.grid[i][0]) {
					if (step.grid[i][1] == -1) {
						itemDrops.removeElementAt(j);
						i--;
					} else {
						iVal[1] = step.grid[i][1];
					}
					_z = false;
					break;
				}
			}
			if (_z && step.grid[i][1] != -1) {
				itemDrops.addElement(step.grid[i]);
			}
		}
	}
}
