/*
 * Runs the main in-game screen as a single shared instance. show() parses the text tables under
 * /option (hints, item formulas, organ types, tasks, achievements and start values) and then
 * enters the first map; after that the canvas calls update() for input and logic and paint() for
 * drawing on every frame. A byte gameState selects what both methods do, and pushState/popState
 * keep up to five earlier states in pageIndexes, so dialogs, menus, fades and cutscene pages fall
 * back to whatever ran before them. Maps are drawn from a ring-buffered image of the lower tile
 * layers, which the scroll methods refill one row or column at a time as the camera moves; the
 * player's world position is moved by the same amount the camera moved. Scripted events are
 * Vectors whose first four elements form a header and whose later elements are ItemData steps:
 * advanceScript walks them from index 4, and runCurrentStep executes each step's kind, some of
 * which push a state that resumes the script when it ends.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 游戏画面：世界渲染与对白文字
// 游戏场景
// 管理关卡加载、角色移动、对话与事件脚本等逻辑
/**
 * Màn chơi chính của game.
 */
public final class GameScreen implements Screen {
   /**
    * Set to the current time near the end of show(), after the data tables have been parsed.
    */
   long startTime = 0L;
   long frameTime = 0L;
   /**
    * Singleton slot: filled by create() on its first call and cleared by reset(), so the next
    * create() builds a new screen.
    */
   private static GameScreen instance = null;
   /**
    * Static so that static helpers such as addPendingLine and drawCorners can reach the game-area
    * size without an instance; assigned once in the constructor.
    */
   static GameCanvas2 canvas = null;
   // 当前游戏状态
   static byte gameState = 1;
   // 状态栈，0 表示空位
   private static int[] pageIndexes = new int[5];
   static boolean paused2 = false;
   /**
    * Played from exitToTitle and when a Flow purchase or cancel finishes and Flow.playSound is
    * set.
    */
   static SoundManager soundPlayer = null;
   static boolean soundOn = false;
   boolean noLight;
   /**
    * Holds the current map's layers and objects; refilled by loadMap through map.load and read by
    * the collision tests, scroll methods and tile drawing.
    */
   TileMap map = new TileMap();
   /**
    * Caches animations per (mapId, sheet); enterState calls releaseAll on it for every map change,
    * and show() fills its path tables from ani.txt.
    */
   ResourceCache painter = new ResourceCache(this);
   /**
    * spawnSprites is called when a skill is cast, and updateSprites runs each frame while
    * skillEffects or sortedSkillEffects hold anything.
    */
   SpriteUpdater effects = new SpriteUpdater(this);
   /**
    * Its tileCache receives the seven-column organ table parsed in show(), and updateActors runs
    * once per world frame from updateFrame.
    */
   ActorUpdater hud = new ActorUpdater(this);
   /**
    * Shared countdown: the notice bar in paint() holds at full height while this counts down from
    * 4, and state 4's typewriter uses it as a three-frame delay between characters, so the two
    * users can change each other's timing.
    */
   private int frameCounter = 4;
   /**
    * World-pixel point the view centres on. The movement code shifts the player by the amount this
    * moved, so it stays tied to the player's position unless a scripted pan moves it.
    */
   private int cameraX = -1;
   private int cameraY = -1;
   private boolean attacking = false;
   static Vector messages = new Vector();
   static int nextId = 1;
   /**
    * When set, enterState shows it as a sliding notice after the map has loaded, but only if its
    * flag argument is true.
    */
   String title = null;
   Player2 player;
   Vector npcs = new Vector();
   /**
    * Rows of {spriteId, animation row}: paintWorld draws damageAnim above the player (id 0) or the
    * NPC whose typeId matches; script kind 57 edits the rows.
    */
   Vector itemDrops = new Vector(3, 3);
   Vector monsterList = new Vector();
   /**
    * Tiles with collision boxes; map objects are added here by loadMap, checkCollision and
    * isBlocked2 test against them, and paintWorld draws the non-walkable ones under the sprites.
    */
   Vector organs = new Vector(3);
   Vector sortedSkillEffects = new Vector(5);
   Vector skillEffects = new Vector(5);
   private Vector pendingOps = new Vector(5);
   /**
    * Bullets lying on the map: kinds 0 and 1 are pulled toward the player and collected in
    * updateFrame, while kind 2 is opened only with the action key.
    */
   Vector pickups = new Vector();
   /**
    * Rows of {mapId, pickup index} added whenever a kind-2 pickup is opened.
    */
   Vector openedChests = new Vector(5);
   /**
    * Rows of four ints; script kind 30 updates column 3 of a row matching the first three columns
    * or appends the row, and kind 31 removes every row whose first column matches.
    */
   Vector monsterItems = new Vector(5);
   /**
    * Entities created by script kinds 43 and 75; updateFrame removes each one once its repeats
    * counter reaches 0, and the draw methods paint them above the map.
    */
   private Vector overlays = new Vector(5);
   /**
    * Kill counters as {id, count} rows, where id -1 marks a free row; registerId and unregisterId
    * manage the rows and a monster's death increments the row for its templateId.
    */
   int[][] monsterKills = new int[][]{{-1, 0}};
   private MapScriptLoader currentMenu = new MapScriptLoader(this);
   /**
    * Spawn rectangles; overlapping one while facing its dir (or any facing when dir is 4) offers
    * the script registered for (1, area id).
    */
   Vector eventAreas = new Vector();
   /**
    * Script Vectors: element 0 is the trigger type, 1 the trigger id, 2 the script id that
    * chooseSkill looks up, and 3 a trigger parameter; steps start at index 4.
    */
   Vector eventScripts = new Vector();
   /**
    * Rows of {mapId, script id} recorded by script kind 7 and removed by kind 25.
    */
   Vector doneList = new Vector();
   /**
    * Three-int rows added by kind 23 without duplicates and removed by kind 24.
    */
   Vector flags = new Vector();
   Vector placedBlocks = new Vector();
   Vector triggeredOrgans = new Vector();
   public static Vector sharedList = new Vector();
   /**
    * Index of the next step inside activeMenu; clearScript resets it to 4 because elements 0 to 3
    * are the script header.
    */
   private int shakeOffset = 4;
   public boolean paused = true;
   private int lastX = 0;
   /**
    * Starts at 2000, is set to 10000 for a new game by initSprites and to 1000 by resetLevel;
    * rewards add to it and kind 16 subtracts.
    */
   static int coins = 2000;
   static int chestsOpened = 0;
   static int sideQuestCount = 0;
   static int maxedSkillCount = 0;
   /**
    * Id of the sprite the camera follows during scripted walks (0 is the player); -1 when no
    * sprite is followed. Set by script kind 10 and cleared when a walk state ends.
    */
   private int currentId = -1;
   /** Nhãn menu tạm hiện tại. */
   private String[] choiceLabels;
   /**
    * Sprite ids waited on by state 15 (0 means the player), taken from column 0 of a kind-49
    * step's grid.
    */
   private int[] activeIds;
   private int[] selectedIds = null;
   /**
    * Bit position of the only key that closes an alert: update compares keyState with 1 <<
    * blinkTimer, so 4 waits for key state 16. It is reset to -1 after every pass through the
    * per-state key handling.
    */
   private int blinkTimer = -1;
   private String[] optionTexts;
   /**
    * Strings waiting for the sliding notice bar; only the head of the queue is shown and it is
    * removed after sliding out.
    */
   private Vector noticeQueue = new Vector();
   private boolean listDirty;
   /**
    * How far the notice bar has slid down, from 0 to fontHeight + 10; addLine only restarts the
    * hold counter while this is 0.
    */
   private int noticeSlide = 0;
   private static Vector sharedQueue = new Vector();
   /**
    * Static so addPendingLine can set it; true while messageQueue holds pages for the centred
    * message box.
    */
   private static boolean messageShowing;
   private boolean textVisible;
   String message;
   private boolean bannerVisible;
   private int bannerY = 0;
   int flashFrames = 0;
   int comboShake = 0;
   /**
    * Speaker name drawn in the caption box of the dialog state, from
    * NpcInfo.entries[step.extra].name.
    */
   private String dialogText;
   /**
    * Dialog lines that fit in the 55-pixel text area; for example a 16-pixel font gives 55 / 16 =
    * 3 rows.
    */
   private int dialogRows = 2;
   int charWidth = GameCanvas2.fontCharWidth;
   int fontHeight = GameCanvas2.fontHeight;
   private int headSide;
   private Image panelImage;
   /**
    * State 4 uses this as the index of the line being typed; state 18 reuses it as the vertical
    * pixel offset of the scrolling ending text.
    */
   private int lineHeight;
   /**
    * First dialog line in the visible window; a confirm key raises it by one once the window is
    * full.
    */
   private int lineIndex;
   private int lineCount;
   /**
    * Together with cellHeight, cellCount and cellOffsets these are laid out by initLayout for the
    * map-entry transition.
    */
   private int cellWidth = 40;
   private int cellCount = 0;
   private int[] cellOffsets = null;
   private int cellHeight = 10;
   private Animation cursorAnim;
   private boolean animPlaying;
   private int animX;
   private int animY;
   private String[] tipLines;
   /**
    * Loading-bar percentage from 0 to 100; setMode raises it in steps of 10 and state 13 draws a
    * bar that wide.
    */
   private int progress;
   /**
    * Hint text shown under the loading bar, wrapped to the canvas width minus 10.
    */
   private String[] messageLines;
   /**
    * Parsed from hintTxt.txt in show(); prepareLoading picks one entry at random.
    */
   private static String[] hintTexts;
   private static int[][][] pairTable;
   private static Image iconImage;
   private static Image arrowImage;
   static Image panelIcon;
   static Image frameIcon;
   static Image numberIcon;
   static Image arrowIcon;
   static Image selectIcon;
   static Image lockIcon;
   private static Animation sharedAnim;
   private static Image titleImage;
   static Image logoImage;
   private Animation effectAnim;
   private Animation hitAnim;
   private Animation castEffectAnim;
   private Animation bossAnim;
   private Animation warnAnim;
   int castEffectFrame;
   private Animation arrowAnim;
   private Animation coinAnim;
   private Animation smokeAnim;
   private Animation fireAnim;
   private Animation iceAnim;
   private Animation flashAnim;
   private Image menuBg;
   private Image menuFrame;
   private Image buttonImage;
   private Image buttonPressed;
   private Image tabImage;
   private Image tabSelected;
   private Image scrollBar;
   private Image scrollThumb;
   private Image slotImage;
   private Image slotSelected;
   private Image itemFrame;
   private Image skillFrame;
   private Image starImage;
   private Image lockImage;
   private Image mapImage;
   Image screenImage;
   private ItemShop overlay = null;
   private ShopMenu widget = null;
   MenuScreen2 panel = null;
   private FusionScreen controller = null;
   private FusionScreen2 handler = null;
   /**
    * prepareLoading picks one of these four animation files at random for the loading screen.
    */
   private String[] modelPaths = new String[]{"/monster/ball.ani", "/monster/Senlin.ani", "/monster/Stone.ani", "/monster/TianMo01.ani"};
   private int loadStep = 0;
   private int loadTotal = 0;
   private boolean loadDone = false;
   /**
    * Trail of {x, y, facing} samples for the follower sprite; recordPath appends one on each
    * change and replays the oldest after ten.
    */
   private Vector positionHistory = new Vector();
   boolean tracking = false;
   private int[] moveHistory = new int[]{1, 1, 1, 1};
   /**
    * Counts direction taps for checkCombo and returns to 0 on the second tap or on any other
    * direction.
    */
   private int moveStreak = 0;
   private long lastMoveTime = 0L;
   /**
    * Number of tile columns that cover the game area, or the full map width when the map is too
    * narrow to scroll; used to centre partial tiles.
    */
   private int mapCols = -1;
   private int mapRows = -1;
   /**
    * Width of the ring buffer in tiles, usually one more than mapCols so a partly visible column
    * on each side still fits.
    */
   private int bufCols = -1;
   private int bufRows = -1;
   private int viewCols = -1;
   private int viewRows = -1;
   private int bufferX = -1;
   private int bufferY = -1;
   private int bufferWidth;
   private int bufferHeight;
   private Image[] tileImages;
   private String[][] pageTexts;
   /**
    * Number of slide pages loaded by script kind 79 and shown in state 27.
    */
   private int count = 0;
   private int scrollOffset = 0;
   private int scrollMax = 0;
   /**
    * The player's attack rectangle in screen coordinates, set in paintWorld only on a frame with
    * attacking true and frameTimer 1, otherwise null.
    */
   private Rect hitBox = null;
   /**
    * Screen-shake amplitude set by script kind 41; -1 turns shaking off.
    */
   int choice = -1;
   private Animation pointerAnim;
   private Image pointerImage;
   private Image shadowImage;
   static int tick = 0;
   private boolean shaking = false;
   /**
    * Side of the grid cells that pickups are spread over by placeFreeCell, in pixels.
    */
   private int dropCellSize = 16;
   /**
    * Drawing mode set by script kind 76: 0 selects drawWorld (sprites only, no tiles), any other
    * value selects paintWorld.
    */
   private int level = -1;
   boolean levelChanged = false;
   private int mapX = 0;
   private int mapY = 0;
   /**
    * Index into the movement table of the action-6 or action-11 dash in updateFrame.
    */
   int moveStep = 0;
   private int moveDir = 0;
   int moveCount = 0;
   boolean moving = false;
   private MapScriptLoader scriptLoader;
   /**
    * Counters indexed by step.limit: kinds 63 and 64 add and subtract, kind 62 branches on them.
    * Only one counter exists, so step.limit must be 0.
    */
   int[] cooldowns;
   /**
    * Countdown timer switch: kind 35 sets this and puts the seconds in actionId; paintWorld draws
    * and decrements the time, and chooseAction fires trigger (2, 3) once it reaches 0.
    */
   boolean dirty;
   int actionId;
   /**
    * Lines of the rising scroll box in paint(); setting them to null ends the box on the next
    * frame.
    */
   String[] scrollLines;
   private int scrollSpeed;
   /**
    * Text of the banner that slides in from the bottom and scrolls right to left; set by
    * setCaption.
    */
   String caption;
   private int bannerSpeed;
   private int bannerX;
   private Image digitImage;
   private Image fontImage;
   /**
    * Combo counter drawn at the top right by paintWorld; updateFrame zeroes it once flashFrames
    * passes 25.
    */
   int activeIndex;
   /**
    * Recipes as [input1, input2, output], each {type, entry, count}, parsed from itemFormula.txt
    * and searched by choose().
    */
   private static int[][][] formulas;
   static Image cornerImage1;
   static Image cornerImage2;
   static Image cornerImage3;
   static Image backImage;
   private Animation motionAni;
   private Animation areaHintAni;
   private Animation appearAni;
   private Animation deathAni;
   private Animation sendManAni;
   private Animation boxAni;
   private Animation aidMagicAni;
   private Animation damageAnim;
   private Image imgTop;
   private Image dialogImage;
   private Image cursorIcon;
   private Image captionBg;
   private Image moreIcon;
   private Image delayIcon;
   private Image damageDigits;
   private Image damageBackground;
   private Image imgStar;
   private Image bottomBar;
   private Image bottomLeftImage;
   private Image bottomRightImage;
   private Image imgFrame;
   private Image imgGlow;
   private Image expBar;
   Image shadowIcon;
   /**
    * Text rows the message box can show at once: (gameAreaHeight - 10) / fontHeight minus 2 spare
    * rows.
    */
   private int messageRows;
   /**
    * Set by show(); the first state-1 frame whose step is not of kind 19 clears it and unlocks
    * input.
    */
   private boolean layoutReady;
   /**
    * Global tick for animations, wrapped to 0 after 1000; setMode and updateAnimation also bump
    * it.
    */
   static int frameTick = 0;
   long endTime = 0L;
   /**
    * Pages for the centred message box, each a String[] already wrapped to the game width minus
    * 40.
    */
   private static Vector messageQueue = new Vector();
   private static Image whiteTile;
   private static Image blackTile;
   static Image smallDigits;
   private static Animation bannerAnim;
   private static Image imgPage;
   private static Image barImage;
   static Image frameImage;
   /**
    * Set by resetLevel; the key-64 shop in state 1 opens only while this and Flow.ready are both
    * true.
    */
   boolean cancelled;
   private long tapStartMs;
   /**
    * Top-left world pixel of the view, derived from the camera by updateScroll and clamped to the
    * map.
    */
   int scrollX;
   int scrollY;
   /**
    * Screen position where the ring buffer's top-left corner is drawn; the scroll methods move it
    * by the step size and jump it back by one tile whenever a row or column is refilled.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Image holding the lower map layers for bufCols × bufRows tiles, used as a ring indexed from
    * bufHeadX and bufHeadY.
    */
   private Image buffer;
   private Graphics bufferGraphics;
   /**
    * Map column and row held by the buffer's logical first column and row, that is, the ones
    * stored at bufHeadX and bufHeadY.
    */
   private int bufferFirstCol;
   private int bufferFirstRow;
   /**
    * Physical buffer column and row where the logical first column and row start; drawMap splits
    * the image at these to undo the wrap.
    */
   private int bufHeadX;
   private int bufHeadY;
   /**
    * Set by script kind 77 when its index is 0 or more: checkCollision then reports only overlap
    * with the player, and paintWorld skips monsters and the follower.
    */
   boolean checkOnly;
   /**
    * Double-tap dash flag from checkCombo or a type-1 skill: while set, updateFrame pushes the
    * player through a nine-entry dash table and the diagonal keys are ignored.
    */
   boolean ready;
   /**
    * Prompt flag: set when a dialog page is fully typed or a candidate action waits for the action
    * key; it shows the blinking icon and is cleared by the action key.
    */
   private boolean busy3;
   private int selectedIndex;
   /**
    * Lines of the blinking alert box set by script kind 71; while non-null, paint() draws only the
    * alert over the screen.
    */
   private String[] alertLines;
   private boolean noticeShowing;
   private boolean scrollTextShowing;
   /**
    * Height of the rising scroll box: it grows 4 pixels a frame up to three text lines and shrinks
    * at the end.
    */
   private int scrollBoxHeight;
   private int scrollTextY;
   String notice;
   private boolean bannerActive;
   private int bannerSlide;
   private int bannerWidth;
   /**
    * Wrapped dialog text for state 4, and the ending text scrolled in state 18.
    */
   private String[] dialogLines;
   /**
    * Speaker id of the current dialog: 0 is the player, whose portrait sits on the left; any other
    * id is an NPC shown on the right.
    */
   private int captionSide;
   private Image headImage;
   /**
    * How many characters of the line being typed are visible.
    */
   private int captionCut;
   private int subState;
   /**
    * Y of the first line of scrolling text in states 19 and 27; it moves up by one pixel per
    * frame.
    */
   private int bottomY;
   private String[] fontShowLines;
   private ItemShop scene;
   private ShopMenu cutscene;
   MenuScreen2 listPanel;
   private FusionScreen craftView;
   private FusionScreen2 battleHandler;
   private Animation loadingAnim;
   private Image loadBarTile;
   /**
    * First row shown when a message page is taller than messageRows; paint() clamps it between 0
    * and lines minus rows.
    */
   private int messageScroll;
   private Image[] frames;
   private String[][] frameNames;
   private int cursor;
   /**
    * Slide offset of the speaker portrait, starting at +30 for NPCs and -30 for the player and
    * moving 5 pixels toward 0 each frame.
    */
   private int bannerTimer;
   /**
    * Screen-shake jitter added to all world drawing; paintWorld sets it from choice and zeroes it
    * again after drawing.
    */
   private int cellOffsetX;
   private int cellOffsetY;
   long lastTickTime = 0L;
   long tickTime = 0L;
   private int lineDelay = 4;
   private boolean hasPendingLines;
   private int screenMode;
   private static Vector pendingLines = new Vector();
   private static boolean hasContent;
   private boolean textShowing;
   private int textStep;
   private int scroll;
   private int textY;
   String captionText;
   private boolean captionDone;
   private int captionLen;
   private int captionSpeed;
   private int captionX;
   private int slideY;
   private static Image tileImage;
   private Image[] slideImages;
   private String[][] slideTexts;
   private int slideIndex;
   private int slideCount;
   private int fadeStep;
   private Animation ringAnimation;
   private int fadeDirection;
   Vector projectiles = new Vector();
   public boolean noSave;
   private Image jingLingIcon;            // icon của item JingLing
   long timeStart = 0L;
   long timeLast = 0L;
   private static int[] counters = new int[5];
   static boolean stateFlag = false;
   boolean visible;
   TileMap screenState = new TileMap();
   Vector actors = new Vector();
   Vector objects = new Vector();
   private Vector messageBuffer = new Vector(5);
   Vector itemBuffer = new Vector(5);
   int[][] cells;
   private MapScriptLoader popup;
   private Vector activeMenu;
   private Vector pendingMenu;
   private ItemData currentStep;
   public boolean firstFlag;
   public boolean secondFlag;
   static int totalCount = 0;
   /** Index lựa chọn hiện tại của các menu tạm. */
   private int menuIndex;
   /** Tham số phụ kèm menu tạm hiện tại. */
   private int[] menuOptions;
   private boolean shown;
   private int speakerId;
   static Image sharedImage;
   /**
    * Index into the double-tap dash table in updateFrame; reset to 0 when a dash starts or ends.
    */
   int active;
   Image image;
   /**
    * One-hot record of the last direction pressed, in the order up, down, left, right; a repeat of
    * the same direction may start the double-tap dash.
    */
   private int[] lastKeys = new int[]{1, 1, 1, 1};
   private int holdCounter;
   /**
    * Fade depth from 0 to 10 used by the fade states; a value of 10 blacks out the view in
    * drawWorld and paintWorld.
    */
   private int blinkCounter;
   /**
    * Fade mode: 0 and 1 count blinkCounter up, -1 and -2 count it down; drawFadeTiles uses black
    * tiles for 1 and -2 and white tiles for 0 and -1.
    */
   private int blinkState;
   int castTimer;
   int chargeTime;
   /**
    * Transition number taken from a kind-19 step: an even value fades with the counter rising from
    * 0, an odd value with it falling from 10.
    */
   private int phase;
   /**
    * Animation row of sendManAni for the teleport state: 0 during the outgoing half, 1 after the
    * sprites have been moved.
    */
   private int cursorX;
   private int spFiy;
   /**
    * True between resetStates and the first cycle end in updateAnimation, which then moves the
    * sprites instead of finishing.
    */
   private boolean resetDone;
   int attackTimer;
   long lastInputTick = 0L;
   long lastUpdateTick = 0L;
   ResourceCache layer = new ResourceCache(this);
   Player2 hero;
   /**
    * Script offered this frame by an area or an NPC the player faces; the action key promotes it
    * to activeMenu.
    */
   private Vector candidateAction;
   public static Vector recentEvents = new Vector();
   /** Lệnh script hiện tại. */
   // 当前执行的脚本步骤
   private ItemData step;
   /**
    * Set when a kind-0 step changes map; paintWorld draws nothing until initLayout clears it.
    */
   private boolean changingMap;
   private int[] frameCounters;
   /** Ảnh nền đang phát. */
   private Image backgroundImage;
   /** Animation đang phát. */
   private Animation animation;
   /**
    * When true, paintWorld shows only backgroundImage and animation on black instead of the world.
    */
   private boolean loadingScreen;
   /**
    * Hit-spark animations, loaded the first time a monster is hit; the B animation is used for
    * critical hits.
    */
   private Animation bonusAnimA;
   private Animation bonusAnimB;
   /**
    * Frame of the teleport animation, computed from frameTick with a period of seven frames.
    */
   private int sendManFrame;
   static SoundManager activePopup = null;
   /**
    * Paint counter for the countdown timer; one second passes each time it reaches 1000 /
    * frameDelay.
    */
   private int lastY;
   private static boolean cacheLoaded;
   private int optLeft, optRight;
   private Image overlayImage;
   int animFillRight;
   static int globalCounter = 0;
   private int animFillLeft;
   /**
    * Places the prompt icon at the centre of the screen instead of the right edge; it is reset
    * after one paint.
    */
   private boolean centerBanner;
   long lastTime = 0L;
   static boolean started = false;
   boolean pendingRefresh;
   Vector tiles = new Vector(3);
   private Vector queued = new Vector(5);
   Vector decorations = new Vector(5);
   Vector particles = new Vector(5);
   int[][] killCounts;
   private MapScriptLoader currentMap;
   Vector events;
   Vector markers;
   Vector regions;
   boolean timerVisible;
   boolean comboArmed;

   /**
    * Returns the single GameScreen, building it on the first call; later calls return that
    * instance and ignore their argument until reset() clears it.
    */
   public static GameScreen create(GameCanvas2 owner) {
      if (instance == null) {
         instance = new GameScreen(owner);
      }

      return instance;
   }

   /**
    * The game area is the canvas minus a 32-pixel strip at the bottom, which paintHud fills with
    * the status bar.
    */
   private GameScreen(GameCanvas2 owner) {
      canvas = owner;
      canvas.gameAreaWidth = canvas.getWidth();
      canvas.gameAreaHeight = canvas.getHeight() - 32;
   }

   /**
    * Looks for a recipe matching the two input stacks in either order: type and entry must match
    * and each stack must hold at least the recipe amount. For example, recipe
    * {{5,3,2},{5,7,1},{8,1,0}} accepts first (5,3) with count 4 and second (5,7) with count 1,
    * sets their counts to 2 and 1, and returns a new slot for type 8 entry 1. Returns null when no
    * recipe matches.
    */
   static StageInfo choose(StageInfo first, StageInfo second) {
      for(int index = 0; index < formulas.length; ++index) {
         int[][] pair;
         if ((pair = formulas[index])[0][0] == first.typeIndex && pair[0][1] == first.entryIndex && pair[0][2] <= first.count && pair[1][0] == second.typeIndex && pair[1][1] == second.entryIndex && pair[1][2] <= second.count || pair[0][0] == second.typeIndex && pair[0][1] == second.entryIndex && pair[0][2] <= second.count && pair[1][0] == first.typeIndex && pair[1][1] == first.entryIndex && pair[1][2] <= first.count) {
            first.count = pair[0][2];
            second.count = pair[1][2];
            return ItemConfig.createSlot(pair[2][0], pair[2][1]);
         }
      }

      return null;
   }

   /**
    * Switches to the loading state (13) before a map change: paint then shows a random creature
    * animation riding the progress bar and a random hint; enterState pops the state once the map
    * is ready.
    */
   private void prepareLoading() {
      this.loadingAnim = null;
      this.loadingAnim = new Animation(this.modelPaths[DrawUtil.randomInt(this.modelPaths.length)]);
      pushState((byte)13);
      this.loadBarTile = DrawUtil.loadImage(this.loadBarTile, "/loadbar.png");
      this.progress = 0;
      this.messageLines = null;
      if (hintTexts != null) {
         String hint = hintTexts[DrawUtil.randomInt(hintTexts.length)];
         int width = canvas.getWidth() - 10;
         this.messageLines = DrawUtil.wrapText(hint, width);
      }

   }

   /**
    * Loads every data table, builds the player, then enters either the saved game or the start
    * map; between tables it calls setMode so the screen repaints with a rising progress value.
    */
   public final void show()
   {
      canvas.gameAreaHeight = canvas.getHeight() - 32;
      canvas.gameAreaWidth = canvas.getWidth();
      loadImages();
      

      
      // The dialog text area is 55 pixels tall; a font 16 pixels high gives three rows.
      this.dialogRows = 55 / GameCanvas2.fontHeight;
     
      // For a 320-pixel canvas the game area is 288 pixels, so with a 16-pixel font (288 - 10) /
      // 16 = 17 rows, minus 2 gives 15.
      this.messageRows = (canvas.gameAreaHeight - 5 - 5 )/ fontHeight;
      this.messageRows -= 2;
      
      // Keys stay locked until update() meets its first state-1 frame while layoutReady is set.
      canvas.inputLocked = true;
      this.layoutReady = true;
 
      if (GameCanvas2.fontHeight + 2 > 20)
      {
         int j = GameCanvas2.fontHeight;
      }
      // hintTxt.txt starts with an "@count=N" line ending in CRLF and then holds N entries written
      // as "@text|"; a missing count makes parseInt throw.
      String text = this.canvas.readResourceText("/option/hintTxt.txt");
      int count = 0;
      count = text.indexOf("@count=", 0);
      count = text.indexOf("=", count);
      hintTexts = new String[Integer.parseInt(text.substring(count + 1, text.indexOf("\r\n", count)))];
      // Each entry runs from the next '@' to the following '|', and the search resumes at that
      // '|', so hint text cannot contain either character.
      int position = count;
      for (int i = 0; i < hintTexts.length; i++)
      {
         int end = 0;
         int begin = 0;
         begin = text.indexOf("@", position);
         end = text.indexOf("|", begin);
         hintTexts[i] = text.substring(begin + 1, end);
         position = end;
      }
      // itemFormula.txt uses the same header; each entry "@a+b=c|" holds three three-int groups,
      // split at the '+' and the '='.
      String formulaText = this.canvas.readResourceText("/option/itemFormula.txt");
      int count2 = 0;
      count2 = formulaText.indexOf("@count=", 0);
      count2 = formulaText.indexOf("=", count2);
      formulas = new int[Integer.parseInt(formulaText.substring(count2 + 1, formulaText.indexOf("\r\n", count2)))][3][3];
      int position2 = count2;
      for (int i = 0; i < formulas.length; i++)
      {
         int begin = 0;
         begin = formulaText.indexOf("@", position2);
         int end = 0;
         end = formulaText.indexOf("|", begin);
         // each entry reads "a+b=c"
         String formula = formulaText.substring(begin + 1, end);
         int next = 0;
         int[][] tempData = new int[3][3];
         begin = formula.indexOf("+");
         formula.substring(0, 0);
         tempData[0] = DrawUtil.parseIntArray(formula.substring(0, begin), 3);
         next = begin + 1;
         begin = formula.indexOf("=");
         tempData[1] = DrawUtil.parseIntArray(formula.substring(next, begin), 3);
         tempData[2] = DrawUtil.parseIntArray(formula.substring(begin + 1, formula.length()), 3);
         formulas[i] = tempData;
         position2 = end;
      }
     
      // organ.txt entries begin with "@type=", followed by the required tags @ani, @stop and @dead
      // and the optional tags @magic, @wait and @hurt; each entry fills one seven-int row of
      // hud.tileCache, with -1 for an optional tag that is missing.
      String organText = this.canvas.readResourceText("/option/organ.txt");
      int count3 = 0;
      count3 = organText.indexOf("@count=", 0);
      count3 = organText.indexOf("=", count3);
      hud.tileCache = new int[Integer.parseInt(organText.substring(count3 + 1, organText.indexOf("\r\n", count3)))][7];
      int position3 = count3;
      for (int i = 0; i < hud.tileCache.length; i++)
      {
         int begin = 0;
         
         int next = 0;
         int start = organText.indexOf("@type", position3);
         // start of the following entry; optional fields past it belong to that entry
         next = organText.indexOf("@type", start + 1);
         
         begin = organText.indexOf("=", start) + 1;
         int end = 0;
         end = organText.indexOf("|", begin);
         hud.tileCache[i][0] = Integer.parseInt(organText.substring(begin, end));
         //animation
         start = organText.indexOf("@ani", begin);
         begin = organText.indexOf("=", start) + 1;
         end = organText.indexOf("|", begin);
         hud.tileCache[i][1] = Integer.parseInt(organText.substring(begin, end));
         start = organText.indexOf("@stop", begin);
         begin = organText.indexOf("=", start) + 1;
         end = organText.indexOf("|", begin);
         hud.tileCache[i][2] = Integer.parseInt(organText.substring(begin, end));
         start = organText.indexOf("@dead", begin);
         // The resume point is moved to the value of @dead, so the next entry's "@type" search
         // starts after this entry's required fields.
         position3 = begin = organText.indexOf("=", start) + 1;
         end = organText.indexOf("|", begin);
         hud.tileCache[i][3] = Integer.parseInt(organText.substring(begin, end));
         //寻找magic
         start = organText.indexOf("@magic", begin);
         // An optional tag counts only if it appears before the next entry's @type, or if this is
         // the last entry (next is -1). Example: if @magic sits at 900 and the next @type at 850,
         // the tag belongs to the next entry and this row gets -1.
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][4] = -1;
         }
         else
         {
            begin = organText.indexOf("=", start) + 1;
            end = organText.indexOf("|", begin);
            hud.tileCache[i][4] = Integer.parseInt(organText.substring(begin, end));
         }
         // The @wait search starts from begin, which points past @magic's value when that tag was
         // taken and past @dead's value otherwise.
         start = organText.indexOf("@wait", begin);
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][5] = -1;
         }
         else
         {
            begin = organText.indexOf("=", start) + 1;
            end = organText.indexOf("|", begin);
            hud.tileCache[i][5] = Integer.parseInt(organText.substring(begin, end));
         }
         start = organText.indexOf("@hurt", begin);
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][6] = -1;
         }
         else
         {
            begin = organText.indexOf("=", start) + 1;
            end = organText.indexOf("|", begin);
            hud.tileCache[i][6] = Integer.parseInt(organText.substring(begin, end));
         }
      }
      

      SkillTable.load();
      
      // Raises the loading progress by 10 and repaints at once, so the screen keeps changing while
      // the tables load.
      setMode(10, false);
      
      // task.txt holds "@count" for all tasks and "@maincount" for main tasks; the first mainCount
      // entries are main tasks and the rest are side tasks. Each entry has "@task=name|", "@sw=n|"
      // and an optional "@km=" pair.
      String taskText = this.canvas.readResourceText("/option/task.txt");
      
      int count4 = 0;
      count4 = taskText.indexOf("@count", 0);
      count4 = taskText.indexOf("=", count4);
      Config.items = new Setting[Integer.parseInt(taskText.substring(count4 + 1, taskText.indexOf("\r\n", count4)))];
      
      int start = taskText.indexOf("@maincount", count4);
      int begin = 0;
      begin = taskText.indexOf("=", start);
      Config.mainCount = Integer.parseInt(taskText.substring(begin + 1, taskText.indexOf("\r\n", begin)));
      Config.sideCount = Config.items.length - Config.mainCount;
      int position4 = begin;
      for (int i = 0; i < Config.items.length; i++)
      {
         int qinkou = Config.mainCount;
         
         int end = 0;
         begin = 0;
         begin = taskText.indexOf("@task", position4);
         begin = taskText.indexOf("=", begin);
         end = taskText.indexOf("|", begin);
         String name = taskText.substring(begin + 1, end);
         begin = taskText.indexOf("@sw", begin);
         begin = taskText.indexOf("=", begin);
         end = taskText.indexOf("|", begin);
         // The resume point moves to @sw's '=', so the optional @km is looked up only after this
         // task's @sw.
         position4 = begin;
         int begin5 = 0;
         begin5 = Integer.parseInt(taskText.substring(begin + 1, end));
         int[] begin6 = null;
         // "@km" is optional and only counts when it comes before the next task
         if (((taskText.indexOf("@km", position4) != -1) && (taskText.indexOf("@km", position4) < taskText.indexOf("@task", position4))) || ((taskText.indexOf("@km", position4) != -1) && (taskText.indexOf("@task", position4) == -1)))
         {
            // The pair starts four characters after the found "@km=" and ends at the next '|'; it
            // becomes the task's values, and values[0] later names the kill counter registered
            // when the task starts.
            position4 = taskText.indexOf("@km=", position4);
            end = taskText.indexOf("|", position4);
            begin6 = DrawUtil.parseIntArray(taskText.substring(position4 + 4, end), 2);
         }
         Config.items[i] = new Setting();
         Config.items[i].enabled = false;
         Config.items[i].name = name;
         Config.items[i].values = begin6;
      }
      
      // achievement.txt gives the count, then one entry per "@name"; the text is cut into chunks
      // that each run from one "@name" to the next.
      String achievementText = this.canvas.readResourceText("/option/achievement.txt");
      
      int count5 = 0;
      count5 = achievementText.indexOf("@count", 0);
      count5 = achievementText.indexOf("=", count5);
      AnimationStore.achievements = new AnimationPack[Integer.parseInt(achievementText.substring(count5 + 1, achievementText.indexOf("\r\n", count5)))];
      
      String targetString = "@name";
      String initial = achievementText;
      Vector assist = new Vector();
      // split the text into one chunk per "@name" entry
      int check = initial.indexOf(targetString);
      while (check != -1)
      {
         int following = initial.indexOf(targetString, check + 1);
         if (following == -1)
         {
            assist.addElement(initial.substring(check, initial.length()));
         }
         else
         {
            assist.addElement(initial.substring(check, following));
         }
         check = following;
      }
      String[] array = new String[assist.size()];
      assist.copyInto(array);
      String[] stringData = array;
      
      // The header count must not exceed the number of @name chunks, or stringData[i] fails.
      // Inside a chunk the optional tags are searched in this fixed order, and a missing tag
      // leaves count5 at -1, which String.indexOf treats as the start of the chunk.
      for (int i = 0; i < AnimationStore.achievements.length; i++)
      {
         String data = stringData[i];
         count5 = data.indexOf("@name", count5);
         count5 = data.indexOf("=", count5);
         String name = data.substring(count5 + 1, data.indexOf("|", count5));
         int level = -1;
         
         if ((count5 = data.indexOf("@manleveup", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            level = Integer.parseInt(data.substring(count5 + 1, data.indexOf("|", count5)));
         }
         int monster = -1;
         if ((count5 = data.indexOf("@monstercount", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String monsterString = data.substring(count5 + 1, data.indexOf("|", count5));
            monster = Integer.parseInt(monsterString.toString());
         }
         int medical = -1;
         if ((count5 = data.indexOf("@potion", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            medical = Integer.parseInt(mString.toString());
         }
         int magic = -1;
         if ((count5 = data.indexOf("@magic", count5)) != -1)
         {
              count5 = data.indexOf("=", count5);
              String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            magic = Integer.parseInt(mString.toString());
         }
         int needmoney = -1;
         if ((count5 = data.indexOf("@manmoney", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            needmoney = Integer.parseInt(mString.toString());
         }
         int task = -1;
         if ((count5 = data.indexOf("@task", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            task = Integer.parseInt(mString.toString());
         }
         int starnum = -1;
         if ((count5 = data.indexOf("@allPowerCount", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            starnum = Integer.parseInt(mString.toString());
         }
         int children = -1;
         if ((count5 = data.indexOf("@baby", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            children = Integer.parseInt(mString.toString());
         }
         int[][] value = (int[][]) null;
         if ((count5 = data.indexOf("@achieve", count5)) != -1)
         {
            count5 = data.indexOf("=", count5);
            String mString = data.substring(count5 + 1, data.indexOf("|", count5));
            // The @achieve value becomes a grid with three columns.
            value = DrawUtil.parseIntGrid(mString, 3);
         }
         // @intro is required in every chunk; its text up to '|' becomes the description.
         count5 = data.indexOf("=", data.indexOf("@intro", count5));
         String info = data.substring(count5 + 1, data.indexOf("|", count5));
         AnimationStore.achievements[i] = new AnimationPack();
         AnimationStore.achievements[i].name = name;
         AnimationStore.achievements[i].intro = info;
         AnimationStore.achievements[i].manLevelUp = level;
         AnimationStore.achievements[i].monsterCount = monster;
         AnimationStore.achievements[i].achieve = value;
         AnimationStore.achievements[i].potion = medical;
         AnimationStore.achievements[i].magic = magic;
         AnimationStore.achievements[i].manMoney = needmoney;
         AnimationStore.achievements[i].allPowerCount = starnum;
         AnimationStore.achievements[i].task = task;
         AnimationStore.achievements[i].baby = children;
      }
      ItemConfig.loadConfig();  
      ExtraData.load(); 
      setMode(10, false);
      TileMap.loadMapValues(this.canvas);
      
      // Monster templates are loaded only once, even if show() runs again.
      if (MonsterTemplates.templates == null)
      {
         MonsterTemplates.loadTemplates();
      }
      if (MonsterTemplates.extraTemplates == null)
      {
         MonsterTemplates.loadExtraTemplates();
      }
      
      setMode(10, false);
      startTime = System.currentTimeMillis();
      
      
      // The animation path tables are parsed from ani.txt once per section ("npc", "magic",
      // "monster", "sprite", "mapsp"); the matching Animation arrays are only sized here.
      if (this.painter.npcAnims == null)
      {
         
         
         
         String aniText = this.canvas.readResourceText("/option/ani.txt");
         
         this.painter.npcAnimPaths = this.painter.parseEntries(aniText, "npc");
         if (this.painter.npcAnimPaths != null)
         {
            this.painter.npcAnims = new Animation[this.painter.npcAnimPaths.length];
         }
         this.painter.magicAnimPaths = this.painter.parseEntries(aniText, "magic");
         if (this.painter.magicAnimPaths != null)
         {
            this.painter.magicAnims = new Animation[this.painter.magicAnimPaths.length];
         }
         this.painter.monsterAnimPaths = this.painter.parseEntries(aniText, "monster");
         if (this.painter.monsterAnimPaths != null)
         {
            this.painter.monsterAnims = new Animation[this.painter.monsterAnimPaths.length];
         }
         this.painter.spriteAnimPaths = this.painter.parseEntries(aniText, "sprite");
         if (this.painter.spriteAnimPaths != null)
         {
            this.painter.spriteAnims = new Animation[this.painter.spriteAnimPaths.length];
         }
         this.painter.mapSpriteAnimPaths = this.painter.parseEntries(aniText, "mapsp");
         if (this.painter.mapSpriteAnimPaths != null)
         { 
            this.painter.mapSpriteAnims = new Animation[this.painter.mapSpriteAnimPaths.length];   
         }  
      }
      this.digitImage = DrawUtil.loadImage(this.digitImage, "/numOto.png");
      this.fontImage = DrawUtil.loadImage(this.fontImage, "/fontOto.png");
      this.motionAni = new Animation("/motion.ani");
      this.sendManAni = new Animation("/sendMan.ani");
      this.areaHintAni = new Animation("/fountHint.ani");
      this.appearAni = new Animation("/appear.ani");
      this.deathAni = new Animation("/death.ani");
      this.castEffectAnim = new Animation("/skilleff.ani");
      this.boxAni = new Animation("/box.ani");
      this.aidMagicAni = new Animation("/AidMagic.ani");
      this.damageAnim = new Animation("/Tmotion.ani");
      this.imgTop = DrawUtil.loadImage(this.imgTop, "/speak.png");
      this.dialogImage = DrawUtil.loadImage(this.dialogImage, "/dialog1.png");
      this.cursorIcon = DrawUtil.loadImage(this.cursorIcon, "/dialog2.png");
      this.captionBg = DrawUtil.loadImage(this.captionBg, "/dialog3.png");
      this.moreIcon = DrawUtil.loadImage(this.moreIcon, "/nextpage.png");
      this.shadowIcon = DrawUtil.loadImage(this.shadowIcon, "/Shadow.png");
      this.damageDigits = DrawUtil.loadImage(this.damageDigits, "/hurtNum.png");
      this.damageBackground = DrawUtil.loadImage(this.damageBackground, "/hurtEng.png");
      this.imgStar = DrawUtil.loadImage(this.imgStar, "/manlv.png");
      this.bottomBar = DrawUtil.loadImage(this.bottomBar, "/manstate.png");
      this.bottomLeftImage = DrawUtil.loadImage(this.bottomLeftImage, "/gameleft.png");
      this.bottomRightImage = DrawUtil.loadImage(this.bottomRightImage, "/gameright.png");
      this.imgFrame = DrawUtil.loadImage(this.imgFrame, "/lvkuang.png");
      this.imgGlow = DrawUtil.loadImage(this.imgGlow, "/manadd.png");
      this.expBar = DrawUtil.loadImage(this.expBar, "/exp.png");
      this.delayIcon = DrawUtil.loadImage(this.delayIcon, "/delay.png");
      this.player = new Player2(this, (byte)0, 0, 0, 0);
      this.player.lane = 2;
      
      // init.txt holds "@key=value|" pairs for the start map, the start position and facing, the
      // base stats and the growth rates.
      String neruiMap = this.canvas.readResourceText("/option/init.txt");
      int newPosition = neruiMap.indexOf("@PhoneID");
      newPosition = neruiMap.indexOf("=", newPosition);
      GameCanvas2.lastText = neruiMap.substring(newPosition + 1, neruiMap.indexOf("|", newPosition));
      this.cooldowns = new int[1];
      newPosition = neruiMap.indexOf("@currentSence");
      newPosition = neruiMap.indexOf("=", newPosition);
      nextId = Integer.parseInt(neruiMap.substring(newPosition + 1, neruiMap.indexOf("|", newPosition)).toString());
      
      newPosition = neruiMap.indexOf("@manX");
      newPosition = neruiMap.indexOf("=", newPosition);
      int x = Integer.parseInt(neruiMap.substring(newPosition + 1, neruiMap.indexOf("|", newPosition)).toString());
      
      newPosition = neruiMap.indexOf("@manY");
      newPosition = neruiMap.indexOf("=", newPosition);
      int y = Integer.parseInt(neruiMap.substring(newPosition + 1, neruiMap.indexOf("|", newPosition)).toString());
      
      newPosition = neruiMap.indexOf("@manDir");
      newPosition = neruiMap.indexOf("=", newPosition);
      int d = Integer.parseInt(neruiMap.substring(newPosition + 1, neruiMap.indexOf("|", newPosition)).toString());
      
      // Positions are snapped to multiples of 4, the unit used by movePlayer and enterState; for
      // example x = 130 becomes 128.
      this.player.posX = (x / 4 << 2);
      this.player.posY = (y / 4 << 2);
      this.player.setDirection(d, 0, -1);
      
      newPosition = neruiMap.indexOf("@initpower");
      newPosition = neruiMap.indexOf("=", newPosition);
      int t = neruiMap.indexOf("|", newPosition);
      this.player.basePower = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@inittec");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseTech = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initknowledge");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseKnowledge = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initphysical");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.basePhysical = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initluck");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseLuck = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@grownHp");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.hpPerPhysical = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownMp");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.mpPerTech = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownPattack");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.attackPerPower = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownPdel");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.defensePerPhysical = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownTattack");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.magicAttackPerKnowledge = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownTdel");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.magicDefensePerTech = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@level");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.level = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());

      this.player.reset();  
      GameSaver save = null;
     
      setMode(10, false);
      
      boolean flag = false;
      // A pending slot number loads that save and is then cleared; flag is true only when loading
      // succeeded.
      if (GameCanvas2.slotToLoad != -1)
      {
         save = new GameSaver(this, this.canvas);
         flag = save.loadSlot(GameCanvas2.slotToLoad);
         GameCanvas2.slotToLoad = -1;
      }
      setMode(10, false);
      
      // New game: tasks are cleared, the start map from init.txt is entered and initSprites hands
      // out the starting kit. Loaded game: the saved map and position are entered and the stats
      // are rebuilt from the saved values.
      if (!flag)
      {
         resetTasks();
         enterState(nextId, this.player.posX, this.player.posY, this.player.direction % 4, true);
         initSprites();
      }
      else
      {
         enterState(nextId, this.player.posX / 4 << 2, this.player.posY / 4 << 2, this.player.direction % 4, true);
         this.player.recalcStatsNoReset();
         this.player.nextLevelExp = Player2.expForLevel(this.player.level);
      }
      gameState = 1;
   }
   
   // the follower replays the player's recent positions, trailing ten steps behind
   private void recordPath()
   {
      if (this.player.equipSprite == null)
      {
         return;
      }
      this.player.equipSprite.sheet = 0;
      // The first sample seeds the trail; later samples are added only when position or facing
      // change, so standing still does not move the follower.
      if (this.positionHistory.size() == 0)
      {
         int[] array = new int[3];
         array[0] = this.player.posX;
         array[1] = this.player.posY;
         array[2] = (this.player.direction % 4);
         this.positionHistory.addElement(array);
      }
      else
      {
         int[] array = (int[])this.positionHistory.elementAt(this.positionHistory.size() - 1);
         if ((array[0] != this.player.posX) || (array[1] != this.player.posY) || (array[2] != (this.player.direction % 4)))
         {
            int[] position = new int[3];
            position[0] = this.player.posX;
            position[1] = this.player.posY;
            position[2] = (this.player.direction % 4);
            this.positionHistory.addElement(position);
         }
         // At eleven entries the oldest is dropped and the follower jumps to it, which keeps it
         // ten recorded changes behind the player.
         if (this.positionHistory.size() > 10)
         {
            int[] pos2 = (int[])this.positionHistory.elementAt(0);
            this.positionHistory.removeElementAt(0);
            this.player.equipSprite.posX = pos2[0];
            this.player.equipSprite.posY = pos2[1];
            this.player.equipSprite.setDirection(pos2[2], 1, -1);
         }
      }
      // While player.isFacing(0) holds, the follower turns to the player's facing and its own
      // action is set to 0.
      if (this.player.isFacing(0))
      {
         this.player.equipSprite.setDirection(this.player.direction % 4, 0, -1);
      }
      this.player.equipSprite.update();
      this.player.equipSprite.sheet = 4;
   }
   
   /**
    * Loading-bar step with a synchronous repaint: reset forces 100; otherwise i is added, with i =
    * 0 first restarting at 0, and the total is capped at 100 (95 + 10 gives 100). frameTick is
    * bumped so the loading animation moves on each call.
    */
   public final void setMode(int i, boolean reset)
   {
      frameTick++;
      if (reset)
      {
         this.progress = 100;
      }
      else
      {
         if (i == 0)
         {
            this.progress = 0;
         }
         this.progress += i;
         if (this.progress > 100)
         {
            this.progress = 100;
         }
      }
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }
   
   /**
    * Every task becomes inactive with count 0, and the done-script list is emptied.
    */
   private void resetTasks()
   {
      for (int i = 0; i < Config.items.length; i++)
      {
         Config.items[i].enabled = false;
         Config.items[i].count = 0;
      }
      this.doneList.removeAllElements();
   }

    /**
     * Reached from script kind 39: re-enters the current map at the player's position, then clears
     * the bonus and quest counters, sets coins to 1000 and resets the player.
     */
    private void resetLevel() {
    	enterState(nextId, this.player.posX, this.player.posY, this.player.direction % 4, true);
        this.cancelled = true;
        this.player.bonusLevel = 0;
        maxedSkillCount = 0;
        sideQuestCount = 0;
        chestsOpened = 0;
        sideQuestCount = 0;
        this.player.questLevel = 0;
        SpriteUpdater.resetStatGains();
        this.player.mode = 1;
        coins = 1000; // 铜钱 
        this.player.reset();
    }

    /**
     * New-game kit: every skill gets a level-3 Unit, and skills from index 5 on add a stat gain of
     * values[0] by values[2] × level. Quick slots 0 to 3 hold skills 0 to 3, four equipment pieces
     * use entry 24 of types 0 to 3, and items are given with the two type-5 stacks bound to the
     * equipped item slots.
     */
    private void initSprites() {
        SpriteUpdater.resetStatGains();
        for (int i = 0; i < this.player.skillIcons.length; i++) {
            LevelData levelData = SkillTable.getSkill(i);
            (this.player.skillIcons[i] = new Unit(instance, levelData.aniId, levelData.index, 1)).level = 3;
            if (i >= 5) {
                SpriteUpdater.addStatGain(levelData.values[0], levelData.values[2] * this.player.skillIcons[i].level);
                instance.player.recalcStats();
            }
            SpriteUpdater.applyLevelStats(this.player.skillIcons[i]);
        }
        coins = 10000;
        this.player.quickSlots[0] = 0;
        this.player.quickSlots[1] = 1;
        this.player.quickSlots[2] = 2;
        this.player.quickSlots[3] = 3;
        for (int i2 = 0; i2 < 4; i2++) {
        	this.player.equippedItems[i2] = new StageInfo(i2, 24);
        }
        StageInfo gra2e = new StageInfo(5, 3);
        this.player.addItems(gra2e, 100);
        StageInfo gra2e3 = new StageInfo(5, 7);
        this.player.addItems(gra2e3, 100);
        this.player.equippedSkillSlots[0][0] = 5;
        this.player.equippedSkillSlots[0][1] = 3;
        this.player.equippedSkillSlots[1][0] = 5;
        this.player.equippedSkillSlots[1][1] = 7;
        StageInfo gra2ee = new StageInfo(8, 1);
        this.player.addItems(gra2ee, 5);
        StageInfo gra2ee2 = new StageInfo(8, 2);
        this.player.addItems(gra2ee2, 5);
        StageInfo gra2ee3 = new StageInfo(8, 3);
        this.player.addItems(gra2ee3, 5);
        StageInfo gra3 = new StageInfo(6, 0);
        this.player.addItems(gra3, 1);
        StageInfo gra4 = new StageInfo(6, 1);
        this.player.addItems(gra4, 1);
        StageInfo gra5 = new StageInfo(6, 2);
        this.player.addItems(gra5, 1);
        StageInfo gra6 = new StageInfo(6, 3);
        this.player.addItems(gra6, 1);
        StageInfo gra7 = new StageInfo(6, 4);
        this.player.addItems(gra7, 1);
        this.player.recalcStats();
    }

    /**
     * Shared images for the overlay boxes, corner arrows and fade tiles, kept in static fields for
     * every screen.
     */
    static void loadImages() {
        whiteTile = DrawUtil.loadImage(whiteTile, "/white.png");
        blackTile = DrawUtil.loadImage(blackTile, "/black.png");
        cornerImage1 = DrawUtil.loadImage(cornerImage1, "/jiao1.png");
        cornerImage2 = DrawUtil.loadImage(cornerImage2, "/jiao2.png");
        cornerImage3 = DrawUtil.loadImage(cornerImage3, "/jiao3.png");
        backImage = DrawUtil.loadImage(backImage, "/arrow.png");
        smallDigits = DrawUtil.loadImage(smallDigits, "/smallNum.png");
        barImage = DrawUtil.loadImage(barImage, "/exp.png");
        imgPage = DrawUtil.loadImage(imgPage, "/page.png");
        arrowIcon = DrawUtil.loadImage(arrowIcon, "/finger.png");
        bannerAnim = new Animation("/anniu.ani");
        frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
    }

    /**
     * Draws 16 × 16 cells from page.png. Corner 0 draws the bottom-left cell and then leaves the
     * switch, so it also draws the bottom-right cell below it; corner 1 draws only the
     * bottom-right cell; corners 2 and 3 draw a pair and return; other values draw nothing.
     */
    static void drawCorners(Graphics g, int corner) {
        switch (corner) {
            case 0: { // 左下角
                DrawUtil.drawImageCell(g, imgPage, 0, canvas.gameAreaHeight - 16, 16, 16, 2);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                DrawUtil.drawImageCell(g, imgPage, 5, canvas.gameAreaHeight - 21, 16, 16, 0);
                DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 21, canvas.gameAreaHeight - 21, 16, 16, 2);
                return;
            }
            case 3: {
                DrawUtil.drawImageCell(g, imgPage, 7, canvas.getHeight() - 22, 16, 16, 2);
                DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 7 - 17, canvas.getHeight() - 22, 16, 16, 1);
                return;
            }
            default: {
                return;
            }
        }
		DrawUtil.drawImageCell(g, imgPage, canvas.gameAreaWidth - 16, canvas.gameAreaHeight - 16, 16, 16, 1);
    }

    /**
     * Loads /maps/<id>.map, sizes the ring buffer, places the camera and paints the whole buffer,
     * then loads the map's script and turns map objects into organ tiles. The camera starts at the
     * player's position, so enterState must have set that position first.
     */
    private void loadMap(int mapId) {
    	instance.choice = -1;
    	this.cameraX = this.player.posX;
    	this.cameraY = this.player.posY;
        if (this.player.equipSprite != null) {
        	this.player.equipSprite.posX = this.player.posX;
        	this.player.equipSprite.posY = this.player.posY;
        	this.player.equipSprite.setDirection(this.player.direction % 4, 0, -1);
        	this.positionHistory.removeAllElements();
        }
        canvas.clearKeys();
        this.player.clearState();
        StringBuffer pathBuffer = new StringBuffer("/maps/");
        pathBuffer.append(new StringBuffer(String.valueOf(mapId)).append(".map").toString());
        String path = pathBuffer.toString();
        int startX = this.cameraX;
        int startY = this.cameraY;
        int targetX = startX;
        String mapPath = path;
        this.map.load(mapPath);
        // Tiles needed to cover the game area, rounded up: with 16-pixel tiles, 240 pixels need 15
        // and 250 pixels need 16.
        int cols = canvas.gameAreaWidth % TileMap.tileWidth != 0 ? 
        		canvas.gameAreaWidth / TileMap.tileWidth + 1 : canvas.gameAreaWidth / TileMap.tileWidth;
        int rows = canvas.gameAreaHeight % TileMap.tileHeight != 0 ? 
        		canvas.gameAreaHeight / TileMap.tileHeight + 1 : canvas.gameAreaHeight / TileMap.tileHeight;
        // A map at most one column wider than the view is buffered whole; otherwise the buffer is
        // one column wider than the view so a partial tile on both sides fits.
        if (this.map.columns - 2 < cols) {
        	this.mapCols = this.map.columns;
        	this.bufCols = this.map.columns;
        } else {
        	this.mapCols = cols;
        	this.bufCols = this.mapCols + 1;
        }

        if (this.map.rows - 2 < rows) {
        	this.mapRows = this.map.rows;
        	this.bufRows = this.map.rows;
        } else {
        	this.mapRows = rows;
        	this.bufRows = this.mapRows + 1;
        }
        this.buffer = null;
        this.buffer = Image.createImage(TileMap.tileWidth * this.bufCols, TileMap.tileHeight * this.bufRows);
        this.bufferGraphics = this.buffer.getGraphics();

        // A start position of -1 means the map centre, shifted half a tile on odd sizes.
        if (targetX == -1) {
        	this.cameraX = this.map.columns * TileMap.tileWidth / 2 + TileMap.tileWidth;
            if (this.map.columns % 2 != 0) {
            	this.cameraX += TileMap.tileWidth / 2;
            }
        } else {
        	this.cameraX = targetX;
        }

        if (startY == -1) {
        	this.cameraY = this.map.rows * TileMap.tileHeight / 2;
            if (this.map.rows % 2 != 0) {
            	this.cameraY += TileMap.tileHeight / 2;
            }
        } else {
        	this.cameraY = startY;
        }

        this.updateScroll();
        // Buffer column holding scrollX, one less when scrollX lies exactly on a tile edge: with
        // 16-pixel tiles, scrollX 40 gives 2 and 48 gives 3 - 1 = 2. The result is clamped so the
        // buffer stays inside the map.
        this.bufferFirstCol = this.scrollX % TileMap.tileWidth != 0 ? this.scrollX / TileMap.tileWidth : this.scrollX / TileMap.tileWidth - 1;
        this.bufferFirstRow = this.scrollY % TileMap.tileHeight != 0 ? this.scrollY / TileMap.tileHeight : this.scrollY / TileMap.tileHeight - 1;
        if (this.bufferFirstCol < 0) {
        	this.bufferFirstCol = 0;
        } else if (this.bufferFirstCol > this.map.columns - this.bufCols) {
        	this.bufferFirstCol = this.map.columns - this.bufCols;
        }

        if (this.bufferFirstRow < 0) {
        	this.bufferFirstRow = 0;
        } else if (this.bufferFirstRow > this.map.rows - this.bufRows) {
        	this.bufferFirstRow = this.map.rows - this.bufRows;
        }
        this.redrawBuffer();
        // Screen x of the buffer's left edge: back by the distance the view starts into the first
        // buffered column, and back by half the amount the whole tiles overhang the game area.
        // Example: scrollX 40, first column 2, 16 tiles of 16 pixels in a 250-pixel area gives
        // -(40 - 32) - 6 / 2 = -11.
        this.offsetX = -1 * (this.scrollX - this.bufferFirstCol * TileMap.tileWidth) - (this.mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        this.offsetY = -1 * (this.scrollY - this.bufferFirstRow * TileMap.tileHeight) - (this.mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;

        if (gameState == 13) {
        	this.setMode(10, true);
        }
        this.currentMenu.loadMapScript(mapId);
        // Map objects become organ Tiles with sheet 5 and kind 0; kind 0 passes checkCollision's
        // filter, so an object with a collision box blocks walkers, and walkable objects are
        // depth-sorted with sprites in paintWorld.
        if (this.map.objects != null && this.map.objects.length != 0) {
            for (int i5 = 0; i5 < this.map.objects.length; ++i5) {
                Tile objectTile;
                (objectTile = new Tile(instance, 99, 0, this.map.objects[i5].mapX, this.map.objects[i5].mapY)).mapId = (byte)this.map.objects[i5].mapType;
                objectTile.sheet = 5;
                objectTile.kind = 0;
                objectTile.walkable = true;
                instance.organs.addElement(objectTile);
            }
        }
        System.gc();
    }

    /**
     * Applies the reward for a completed Flow action and then writes save slot 0 whatever the id.
     * Case 3 gives the last entry of types 0 and 1 or of types 2 to 4, depending on
     * ShopMenu.lastSelection; cases 10 to 13 give entry 8, 12, 16 or 20 of types 0 to 4.
     */
    private void handleAction(int actionId) {
        switch (actionId) {
            case -1: {
                break;
            }
            case 0: {
                Flow.process(actionId);
                break;
            }
            case 1: { // 加20000铜钱
                coins += 20000;
                break;
            }
            case 2: {
                this.player.levelUpTo(3);
                coins += 2000;
                break;
            }
            case 3: {
                if (ShopMenu.lastSelection == 0) {
                    for (int i = 0; i < 2; ++i) {
                        this.giveItems(i, ItemConfig.types[i].items.length - 1, 1, true);
                    }
                    break;
                }
                for (int j = 2; j < 5; ++j) {
                    this.giveItems(j, ItemConfig.types[j].items.length - 1, 1, true);
                }
                break;
            }
            case 4: {
            	instance.player.recalcPositions();
                break;
            }
            // Full restore: effects are cleared, hp and mp are refilled and pendingCount is set to
            // 75; monster attacks land only while pendingCount is 0 and updateFrame counts it
            // down, so monsters cannot hit for 75 frames.
            case 5: {
                this.skillEffects.removeAllElements();
                this.sortedSkillEffects.removeAllElements();
                this.player.resting = true;
                this.player.idle = true;
                this.player.setDirection(this.player.direction % 4, 0, -1);
                this.player.hp = this.player.maxHp;
                this.player.mp = this.player.maxMp;
                this.player.lockedTarget = -1;
                this.player.hoverTarget = -1;
                this.choice = -1;
                this.player.pendingCount = 75;
                final int count = this.monsterList.size();
                for (int i = 0; i < count; ++i) {
                    final Monster monster;
                    if ((monster = (Monster) this.monsterList.elementAt(i)).active&&monster.visible) {
                        monster.dodging = false;
                        // Active visible monsters whose info.type is 10 or higher lose half their
                        // hp, the rest drop to 0; update2 runs for every monster in the list.
                        if (monster.info.type >= 10) {
                            monster.hp /= 2;
                        } else {
                        	monster.hp = 0;
                        }
                    }
                    monster.update2();
                }
                this.player.attacking = false;
                coins += 2000;
                break;
            }
            case 6: {
                player.bonusSkillPoints += 5;
                player.skillPoints += 5;
                coins += 2000;
                break;
            }
            case 7:
            case 8: {
                Flow.process(actionId);
                break;
            }
            case 9: {
                Flow.process(actionId);
                break;
            }
            case 10: {
                this.applyToAllUnits(8);
                break;
            }
            case 11: {
                this.applyToAllUnits(12);
                break;
            }
            case 12: {
                this.applyToAllUnits(16);
                break;
            }
            case 13: {
                this.applyToAllUnits(20);
                break;
            }
            default: {
                System.out.print(new StringBuffer("sms error").append(actionId).toString());
                break;
            }
        }
        final GameSaver game;
        (game = new GameSaver(instance, canvas)).saveSlot(0);
    }

    private void applyToAllUnits(int level) {
        for (int i = 0; i < 5; ++i) {
            this.giveItems(i, level, 1, true);
        }
    }

    /**
     * Runs the external request for the current Flow state with the message from Flow.buildText
     * and the app property "jixingID". On success the reward is applied; a failed state 5 clears
     * the text queues and returns to the title. The state and keys are cleared in every case.
     */
    public final void refreshScreen() {
        String msg = Flow.buildText(Flow.flowState, null);
        final String property = ((MIDlet)canvas.midlet).getAppProperty("jixingID");
        final boolean ok = GameCanvas.runApplication(canvas.midlet, canvas, msg, Flow.appId, 0, true, GameCanvas2.gameName, new StringBuffer("##").append(Flow.idPrefix).append(property).toString());
        Flow.flowPending = false;
        if (ok) {
            this.handleAction(Flow.flowState);
        } else if (Flow.flowState == 5) {
        	messageQueue.removeAllElements();
        	noticeQueue.removeAllElements();
            this.exitToTitle();
        }
        Flow.flowState = -1;
        canvas.clearKeys();
    }
    
    /**
     * True on the second tap within 800 ms of the first: a tap at 1000 ms and one at 1500 ms give
     * 500 < 800. The streak returns to 0 on every second tap, whether or not it counted.
     */
    private boolean checkCombo() {
        boolean b = false;
        ++this.moveStreak;
        if (1 == this.moveStreak) {
            this.tapStartMs = System.currentTimeMillis();
        }
        else if (2 == this.moveStreak) {
            if (System.currentTimeMillis() - this.tapStartMs < 800L) {
                b = true;
            }
            this.moveStreak = 0;
        }
        return b;
    }

    /**
     * Lists the tiles that the rectangle touches, column by column: when x is not on a tile edge
     * the last column is the one holding x + width, and when it is only the start column is
     * listed; rows work the same way. With 16-pixel tiles, x 10 and width 10 give columns 0 and 1,
     * and x 20 gives column 1 only.
     */
    static int[][] createGrid(int x, int y, final int width, final int height) {
        int startCol = x / TileMap.tileWidth;
        int endCol = (x % TileMap.tileWidth == 0)?startCol:((x + width) / TileMap.tileWidth);
        int startRow = y / TileMap.tileHeight;
        int endRow = (y % TileMap.tileHeight == 0)?startRow:((y + height) / TileMap.tileHeight);
        int[][] grid = new int[(endCol - startCol + 1) * (endRow - startRow + 1)][2];
        int i = 0;
        for (int j = startCol; j <= endCol; ++j) {
            for (int k = startRow; k <= endRow; ++k) {
                grid[i][0] = j;
                grid[i][1] = k;
                ++i;
            } 
        }
        return grid;
    }

    /**
     * Returns 1 when the walker placed at (x, y) would overlap the player, a blocking monster or a
     * blocking organ, 2 when the organ hit has kind 6, and 0 otherwise; a walker whose animation
     * has no collision box never collides.
     */
    private int checkCollision(Walker walker, int x, int y)
    {
        final Rect collisionRect;
        if ((collisionRect = Animation.getCollisionRect(this.painter.getAnimation(walker.mapId, walker.sheet), walker.direction, walker.frame)) == null) {
            return 0;
        }
        final Rect playerRect = Animation.getCollisionRect(this.painter.getAnimation(player.mapId, player.sheet), player.direction, player.frame);
        collisionRect.x += x;
        collisionRect.y += y;
        playerRect.x += this.player.posX;
        playerRect.y += this.player.posY;
        // A walker of typeId 0 on sheet 1 is the player and skips the self-overlap test; any other
        // walker overlapping the player is blocked by the final return.
        if (walker.typeId == 0 && walker.sheet == 1
        		|| !DrawUtil.rectsOverlap(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, playerRect.x, playerRect.y, playerRect.width, playerRect.height)) {
        	// With checkOnly set only the player test applies, and monsters and organs are
        	// ignored.
        	if (checkOnly) {
        		return 0;
        	}
	        final int size = this.monsterList.size();
	        for (int i = 0; i < size; ++i) {
	            final Monster monster;
	            Rect monsterRect;
	            // Monsters block while active and not passive, or while a death or appear
	            // animation runs (actionId not -1).
	            if (((monster = (Monster)this.monsterList.elementAt(i)).active && !monster.info.passive || monster.actionId != -1)
	            		&& (monsterRect = Animation.getCollisionRect(this.painter.getAnimation(monster.mapId, monster.sheet), monster.direction, monster.frame)) != null) {
	        		monsterRect.x += monster.posX;
	        		monsterRect.y += monster.posY;
	        		// A monster does not collide with itself: the same typeId on sheet 0 is
	        		// skipped.
	        		if ((walker.typeId != monster.typeId || walker.sheet != 0)
	        				&& DrawUtil.rectsOverlap(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, monsterRect.x, monsterRect.y, monsterRect.width, monsterRect.height)) {
	            		return 1;
	        		}
	        		if (checkOnly) {
        				return 0;
	        		}
		        }
	        }
	        final int size2 = this.organs.size();
	        for (int j = 0; j < size2; ++j) {
	            final Tile organ = (Tile)this.organs.elementAt(j);
	            final Rect organRect;
	            if ((organRect = Animation.getCollisionRect(this.painter.getAnimation(organ.mapId, organ.sheet), organ.direction, organ.frame)) != null) {
		            organRect.x += organ.posX;
		            organRect.y += organ.posY;
		            // Organs of kind 3 and 5 never block, kind 1 blocks only while active2, and a
		            // sheet-3 walker with the organ's typeId ignores it.
		            if ((walker.typeId != organ.typeId || walker.sheet != 3) && organ.kind != 3 && (organ.kind != 1 || organ.active2) && organ.kind != 5
		            		&& DrawUtil.rectsOverlap(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height, organRect.x, organRect.y, organRect.width, organRect.height)) {
		                return ((organ.kind == 6) ? 2 : 1);
		            }
		            if (checkOnly) {
		            	return 0;
		            }
	            }
	        }
	        return 0;
        }
        return 1;
    }

    /**
     * Tests one step of walker.moveStep in dir (0 to 3 straight, 4 to 7 diagonal) without moving
     * anything: 0 means free and 1 means blocked. A kind-6 organ lets the step through without the
     * tile test; otherwise every tile under the moved collision box is checked.
     */
    final int tryMove(Walker walker, int dir) {
	    int x = walker.posX;
		int y = walker.posY;
        final Animation animation;
        final Rect collisionRect = Animation.getCollisionRect(animation = this.painter.getAnimation(walker.mapId, walker.sheet), walker.direction, walker.frame);
        switch (dir) {// 行走行为
        case 0: {
            y -= walker.moveStep;
            break;
        }
        case 1: {
            y += walker.moveStep;
            break;
        }
        case 2: {
            x -= walker.moveStep;
            break;
        }
        case 3: {
            x += walker.moveStep;
            break;
        }
        case 4: { //  左上
            y -= walker.moveStep;
            x -= walker.moveStep;
            break;
        }
        case 5: {  // 右上
            y -= walker.moveStep;
            x += walker.moveStep;
            break;
        }
        case 6: {  // 左下
            y += walker.moveStep;
            x -= walker.moveStep;
            break;
        }
        case 7: {   // 右下
            y += walker.moveStep;
            x += walker.moveStep;
            break;
        }
        }
        int checkCol = 0;
        int checkCollVal;
        if ((checkCollVal = (checkCol = this.checkCollision(walker, x, y))) == 1) {
            return 1;
        }
        if (checkCollVal == 2) {
            return 0;
        }
        int[][] createGrid = createGrid(x + collisionRect.x, y + collisionRect.y, collisionRect.width, collisionRect.height);
        checkCol = 0;
        while (checkCol < createGrid.length) {
            // Leaving the map is blocked, as is an empty (0) tile on layer 0, or a non-zero map
            // value on any layer but the last; the last layer is the one paintTiles draws above
            // sprites.
            if (createGrid[checkCol][0] < 0 || createGrid[checkCol][0] >= this.map.columns || createGrid[checkCol][1] < 0 || createGrid[checkCol][1] >= this.map.rows) { // 边界限制
                return 1;
            }
        	for (int b = 0; b < this.map.layers.length - 1; b++) {
        		short tile = this.map.layers[b][createGrid[checkCol][0]][createGrid[checkCol][1]];
        		if (b == 0 && tile == 0) {
        			return 1;
        		} else if (this.map.getMapValue(tile) != 0) {
        			return 1;
        		}
        	}
            checkCol++;
        }
        return 0;
    }
    /**
     * Chooses a side to slip past a corner after a straight step failed, probing a full 16 pixels
     * ahead. Returns 1 when the first listed cell (left column or top row, since createGrid lists
     * column by column) is free, -1 when only that cell is blocked, and 0 when every cell is
     * blocked, a single cell is covered or the probe leaves the map.
     */
    private int countMatches(Walker walker, int dir) {
    	int x = walker.posX;
		int y = walker.posY;
        switch (dir) {
        case 0:
        case 4:
        case 5:   { y -= 16 ; break; }
        case 1:
        case 6:
        case 7:   { y += 16; break; }
        case 2: { x -= 16; break; }
        case 3: { x += 16; break; }
        }
        Animation animation;
        Rect collisionRect = Animation.getCollisionRect(animation = painter.getAnimation(walker.mapId, walker.sheet), walker.direction, walker.frame);
        int checkCol = 0;
        int checkCollVal;
        if ((checkCollVal = (checkCol = this.checkCollision(walker, x, y))) == 1) {
            return 1;
        }
        if (checkCollVal == 2) {
            return 0;
        }
        int[][] createGrid;
        if ((createGrid = createGrid(x + collisionRect.x, y + collisionRect.y, collisionRect.width, collisionRect.height)).length == 1){
            return 0;
        }
        checkCol = 1;
        int note3 = -1;

        for (int i2 = 0; i2 < createGrid.length; i2++) {
            if (createGrid[i2][0] < 0 || createGrid[i2][0] >= this.map.columns || createGrid[i2][1] < 0 || createGrid[i2][1] >= this.map.rows) { // 边界限制
                return 0;
            }
        	for (int b = 0; b < this.map.layers.length - 1; b++) {
        		short tile = this.map.layers[b][createGrid[i2][0]][createGrid[i2][1]];
        		if (b == 0 && tile == 0) {
        			return 0;
        		} else if (this.map.getMapValue(tile) != 0) {
                    // A blocked first cell clears checkCol; any other blocked cell clears note3,
                    // so both being 0 means every probed tile is blocked.
                    if (i2 == 0) {
                        checkCol = 0;
                    } else {
                        note3 = 0;
                    }
        		}
        	}
        }

        if (checkCol != 0) {
            return checkCol;
        }
        if (note3 != 0) {
            return note3;
        }
        return 0;
    }
    
    /**
     * The same tile test as tryMove but for one tile coordinate: 1 outside the map, on an empty
     * layer-0 tile or on a blocking value in any but the last layer.
     */
    final int isBlocked(int x, int y) {
        if (x < 0 || y < 0 || x > this.map.columns - 1 || y > this.map.rows - 1) { // 边界限制
            return 1;
        }
        
    	for (int b = 0; b < this.map.layers.length - 1; b++) {
    		short tile = this.map.layers[b][x][y];
    		if (b == 0 && tile == 0) {
    			return 1;
    		} else if (this.map.getMapValue(tile) != 0) {
    			return 1;
    		}
    	}
        return 0;
    }
    
    /**
     * Moves the camera up by step, undoing it at the map top or when the player's collision box
     * would leave the map. The buffer moves only while the view is not clamped, so at the edges
     * the player walks on screen instead.
     */
    private void scrollUp(int step) {
        cameraY -= step;
        if (cameraY < 0) {
        	cameraY += step;
            return;
        }
        Rect collisionRect = Animation.getCollisionRect(painter.getAnimation(player.mapId, player.sheet), player.direction, player.frame);
        if (cameraY + collisionRect.y < 0) {
        	cameraY += step;
            return;
        }
        updateScroll();
        int edge = cameraY - mapRows * map.tileHeight / 2;
        // The view's top must lie in [0, map height - view height); outside that range
        // updateScroll clamps and the map image stays put.
        if (edge >= 0 && edge < map.rows * map.tileHeight - mapRows * map.tileHeight) {
        	int newOffset = offsetY + step;
            // Once the buffer top would come below the centred margin a row is needed above: the
            // row at the ring head is redrawn with map row bufferFirstRow and the offset jumps
            // back one tile. Example with margin 0 and 16-pixel tiles: offsetY -2 plus step 4
            // gives 2, so a row is added and offsetY becomes 2 - 16 = -14.
            if (newOffset > (canvas.gameAreaHeight - mapRows * map.tileHeight) / 2) {
                bufferFirstRow--;
                // At the top of the map no row can be added; the index is restored and the offset
                // is left as it was.
                if (bufferFirstRow < 0) {
                	bufferFirstRow++;
                    return;
                }
                bufHeadY--;
                if (bufHeadY < 0) {
                	bufHeadY = bufRows - 1;
                }
                if (bufferGraphics == null) {
                	bufferGraphics = buffer.getGraphics();
                }
                // The new row's tiles follow the column rotation: buffer column i below bufHeadX
                // holds map column i + bufferFirstCol + (bufCols - bufHeadX). With bufCols 16,
                // bufHeadX 3 and first column 10, buffer column 0 shows map column 23.
                for (int i = 0; i < bufHeadX; ++i) {
                    map.drawLowerLayers(bufferGraphics, i * TileMap.tileWidth, bufHeadY * TileMap.tileHeight, i + bufferFirstCol + (bufCols - bufHeadX), bufferFirstRow);
                }
                // Buffer columns from bufHeadX on hold map column (j - bufHeadX) + bufferFirstCol;
                // with the same numbers buffer column 3 shows map column 10.
                for (int j = bufHeadX; j < bufCols; ++j) {
                    map.drawLowerLayers(bufferGraphics, j * TileMap.tileWidth, bufHeadY * TileMap.tileHeight, j - bufHeadX + bufferFirstCol, bufferFirstRow);
                }
                // The Graphics is dropped after each refill and fetched again before the next one.
                bufferGraphics = null;
                offsetY = newOffset - map.tileHeight;
            }
            else {
            	offsetY = newOffset;
            }
        }
    }
    
    /**
     * Moves the camera right by step, undone past the map's right edge or when the right side of
     * the player's box would leave the map; the buffer scrolls only while the view's left edge
     * lies in (0, map width - view width].
     */
    private void scrollRight(int step) {
    	cameraX += step;
        if (cameraX > map.columns * map.tileWidth) {
        	cameraX -= step;
            return;
        }
        Rect collisionRect = Animation.getCollisionRect(painter.getAnimation(player.mapId, player.sheet), player.direction, player.frame);
        if (cameraX + collisionRect.x + collisionRect.width > map.columns * map.tileWidth) {
        	cameraX -= step;
            return;
        }
        updateScroll();
        int edge = cameraX - mapCols * map.tileWidth / 2;
        if (edge > 0 && edge <= map.columns * map.tileWidth - mapCols * map.tileWidth) {
        	int newOffset = offsetX - step;
            // When the buffer's right edge would fall short of the game area's right margin, the
            // column leaving on the left (at bufHeadX) is redrawn with map column bufferFirstCol +
            // bufCols - 1, then the head advances and wraps and the offset moves forward one tile.
            if (newOffset + bufCols * map.tileWidth < canvas.gameAreaWidth - (canvas.gameAreaWidth - mapCols * map.tileWidth) / 2) {
            	int nextCol = bufferFirstCol + 1;
                // At the map's right end no column remains, so neither the buffer nor the offset
                // changes on this step.
                if (nextCol + bufCols <= map.columns) {
                	bufferFirstCol = nextCol;
	                if (bufferGraphics == null) {
	                	bufferGraphics = buffer.getGraphics();
	                }
	                // Rows of the new column follow the row rotation, split at bufHeadY like the
	                // columns in scrollUp.
	                for (int i = 0; i < bufHeadY; ++i) {
	                	map.drawLowerLayers(bufferGraphics, bufHeadX * map.tileWidth, i * map.tileHeight, bufCols - 1 + bufferFirstCol, i + bufferFirstRow + (bufRows - bufHeadY));
	                }
	                for (int j = bufHeadY; j < bufRows; ++j) {
	                	map.drawLowerLayers(bufferGraphics, bufHeadX * map.tileWidth, j * map.tileHeight, bufCols - 1 + bufferFirstCol, j - bufHeadY + bufferFirstRow);
	                }
	            	bufHeadX++;
	                // The head wraps to 0 after the last buffer column, so the ring stays within
	                // bufCols.
	                if (bufHeadX % bufCols == 0) {
	                	bufHeadX = 0;
	                }
	                bufferGraphics = null;
	                offsetX = newOffset + map.tileWidth;
                }
            }
            else {
            	offsetX = newOffset;
            }
        }
    }
    
    /**
     * Moves the camera down by step; the buffer scrolls only while the view's top lies in (0, map
     * height - view height].
     */
    private void scrollDown(int step) {
    	cameraY += step;
        if (cameraY > map.rows * map.tileHeight) {
        	cameraY -= step;
            return;
        }
        if (cameraY > map.rows * map.tileHeight) {
        	cameraY -= step;
            return;
        }
        updateScroll();
        int edge = cameraY - mapRows * map.tileHeight / 2;
        if (edge > 0 && edge <= map.rows * map.tileHeight - mapRows * map.tileHeight) {
        	int newOffset = offsetY - step;
            // When the buffer's bottom edge would rise above the lower margin, the row at bufHeadY
            // is refilled with map row bufferFirstRow + bufRows - 1 and the head moves down one
            // row, wrapping at bufRows.
            if (newOffset + bufRows * map.tileHeight < canvas.gameAreaHeight - (canvas.gameAreaHeight - mapRows * map.tileHeight) / 2) {
            	int nextRow = bufferFirstRow + 1;
                if (nextRow + bufRows <= map.rows) {
                	bufferFirstRow = nextRow;
	                if (bufferGraphics == null) {
	                	bufferGraphics = buffer.getGraphics();
	                }
	                for (int i = 0; i < bufHeadX; ++i) {
	                	map.drawLowerLayers(bufferGraphics, i * map.tileWidth, bufHeadY * map.tileHeight, i + bufferFirstCol + (bufCols - bufHeadX), bufRows - 1 + bufferFirstRow);
	                }
	                for (int j = bufHeadX; j < bufCols; ++j) {
	                	map.drawLowerLayers(bufferGraphics, j * map.tileWidth, bufHeadY * map.tileHeight, j - bufHeadX + bufferFirstCol, bufRows - 1 + bufferFirstRow);
	                }
	            	bufHeadY++;
	                if (bufHeadY % bufRows == 0) {
	                	bufHeadY = 0;
	                }
	                bufferGraphics = null;
	                offsetY = newOffset + map.tileHeight;
                }
            }
            else {
            	offsetY = newOffset;
            }
        }
    }

    /**
     * Mirror of scrollRight: the camera moves left unless it, or the left side of the player's
     * box, would leave the map, and the buffer scrolls while the view's left edge lies in [0, map
     * width - view width).
     */
    private void scrollLeft(int step) {
        cameraX -= step;
        if (cameraX < 0) {
            cameraX += step;
            return;
        }

        Rect rect = Animation.getCollisionRect(painter.getAnimation(player.mapId, player.sheet), player.direction,
                player.frame);
        if (cameraX + rect.x < 0) {
            cameraX += step;
            return;
        }

        updateScroll();
        int leftEdge;
        if ((leftEdge = cameraX - mapCols * TileMap.tileWidth / 2) >= 0
                && leftEdge < map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth) {
            int newX = offsetX + step;
            // Once the buffer's left edge would pass the left margin, a column from the map's left
            // side is needed; at column 0 nothing changes.
            if (newX > (canvas.gameAreaWidth - mapCols * TileMap.tileWidth) / 2) {
                final int newCol;
                if ((newCol = bufferFirstCol - 1) < 0) {
                    return;
                }
                // the buffer is a ring: move its head one column left and redraw that column
                bufferFirstCol = newCol;

                bufHeadX--;
                if (bufHeadX < 0) {
                    bufHeadX = bufCols - 1;
                }

                if (bufferGraphics == null) {
                    bufferGraphics = buffer.getGraphics();
                }

                for (int pass = 0; pass <= 0; ++pass) {
                    // Buffer rows above bufHeadY hold map rows row + bufferFirstRow + (bufRows -
                    // bufHeadY), because the rows are rotated too.
                    for (int row = 0; row < bufHeadY; ++row) {
                        map.drawLowerLayers(bufferGraphics,
                                bufHeadX * TileMap.tileWidth,
                                row * TileMap.tileHeight,
                                bufferFirstCol,
                                row + bufferFirstRow + (bufRows
                                        - bufHeadY));
                    }
                }
                for (int pass = 0; pass <= 0; ++pass) {
                    for (int bufferRow = bufHeadY; bufferRow < bufRows; ++bufferRow) {
                        map.drawLowerLayers(bufferGraphics,
                                bufHeadX * TileMap.tileWidth,
                                bufferRow * TileMap.tileHeight,
                                bufferFirstCol,
                                bufferRow - bufHeadY + bufferFirstRow);
                    }
                }
                bufferGraphics = null;

                offsetX = newX - TileMap.tileWidth;
                return;
            }
            offsetX = newX;
        } else {
            return;
        }
    }

    /**
     * Paints every buffer tile with head (0, 0), so logical and physical positions match; cells
     * past the map's edge are skipped. The inner break only ends the current column.
     */
    private void redrawBuffer() {
        for (int i = 0; i < bufCols; i++) {
            for (int j = 0; j < bufRows; j++) {
                if (i + bufferFirstCol >= map.columns || j + bufferFirstRow >= map.rows) {
                    break;
                }
                map.drawLowerLayers(
                        bufferGraphics,
                        i * TileMap.tileWidth,
                        j * TileMap.tileHeight,
                        i + bufferFirstCol,
                        j + bufferFirstRow
                );
            }
        }
        bufferGraphics = null;
        bufHeadX = bufHeadY = 0;
    }

    /**
     * Derives the view's top-left from the camera and clamps it to the map. Example with a
     * 256-pixel view over a 640-pixel map: camera 100 gives -28, clamped to 0; camera 600 gives
     * 472, clamped to 384.
     */
    private void updateScroll() {
        scrollX = cameraX - mapCols * TileMap.tileWidth / 2;
        if (scrollX < 0)
            scrollX = 0;
        else
        if (scrollX > map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth)
            scrollX =  map.columns * TileMap.tileWidth - mapCols * TileMap.tileWidth;
        scrollY = cameraY - mapRows * TileMap.tileHeight / 2;
        if (scrollY < 0) {
            scrollY = 0;
        } else {
            if (scrollY > map.rows * TileMap.tileHeight - mapRows * TileMap.tileHeight) {
                scrollY =  map.rows * TileMap.tileHeight - mapRows * TileMap.tileHeight;
            }
        }
    }

    /**
     * Draws the ring buffer, centred when the map is narrower or shorter than the game area. With
     * the head at (0, 0) one blit is enough; otherwise the part from the head onward comes first
     * on screen and the wrapped part is placed after it, giving two or four blits.
     */
    final void drawMap(Graphics graphics) {
        int cellOffsetX = this.cellOffsetX;
        int cellOffsetY = this.cellOffsetY;
        if (buffer == null) {
            return;
        }


        if (map.columns * TileMap.tileWidth <= canvas.gameAreaWidth) {
            offsetX = (canvas.gameAreaWidth - (map.columns * TileMap.tileWidth)) >> 1;
        }
        if (map.rows * TileMap.tileHeight <= canvas.gameAreaHeight) {
            offsetY = (canvas.gameAreaHeight - (map.rows * TileMap.tileHeight)) >> 1;
        }

        // the buffer wraps at bufHeadX/bufHeadY, so it is drawn in up to four pieces
        if (bufHeadX == 0 && bufHeadY ==0) {
            graphics.drawImage(buffer, offsetX + cellOffsetX, offsetY + cellOffsetY, 0);
            return;
        } else if (bufHeadX != 0 && bufHeadY == 0) {
            // Head column only: buffer columns bufHeadX and up are drawn at the left and columns 0
            // to bufHeadX - 1 continue to their right. With bufCols 16 and head 3, thirteen
            // columns come first and three follow.
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    bufHeadX * TileMap.tileWidth,
                    0,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    bufRows * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY,
                    0,
                    0,
                    bufHeadX * TileMap.tileWidth,
                    bufRows * TileMap.tileHeight
            );
            return;
        } else if (bufHeadX == 0 && bufHeadY != 0) {
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    0,
                    bufHeadY * TileMap.tileHeight,
                    bufCols * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    0,
                    0,
                    bufCols * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
        } else {
            // Both axes wrapped: four quadrants are drawn so logical row and column order are
            // restored.
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY,
                    bufHeadX * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    bufHeadX * TileMap.tileWidth,
                    0,
                    (bufCols - bufHeadX) * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY,
                    0,
                    bufHeadY * TileMap.tileHeight,
                    bufHeadX * TileMap.tileWidth,
                    (bufRows - bufHeadY) * TileMap.tileHeight
            );
            DrawUtil.drawImageClipped(
                    graphics,
                    buffer,
                    offsetX + cellOffsetX + (bufCols - bufHeadX) * TileMap.tileWidth,
                    offsetY + cellOffsetY + (bufRows - bufHeadY) * TileMap.tileHeight,
                    0,
                    0,
                    bufHeadX * TileMap.tileWidth,
                    bufHeadY * TileMap.tileHeight
            );
        }
    }

    /**
     * Draws the frame for the current gameState, then the overlays shared by all states: the
     * alert, the message box, the notice bar, the banner, the scroll box and the Flow soft-key
     * bar.
     */
    public final void paint(Graphics g) {
        switch (gameState) {
            // Plain world states: level 0 draws sprites only through drawWorld, any other level
            // the full map through paintWorld.
            case 1:
            case 5:
            case 6:
            case 11:
            case 15:
            case 21:
            case 24:
                if (level == 0) {
                    drawWorld(g);
                    break;
                }
                paintWorld(g);
                break;

            // Dialog state: world and HUD, then the speaker portrait sliding in by bannerTimer,
            // the dialog bar, the speaker name box and the typed lines.
            case 4:
                try {
                    if (level == 0) {
                        drawWorld(g);
                    } else {
                        paintWorld(g);
                    }
                    paintHud(g);
                    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    if (bannerTimer > 0) {
                        bannerTimer -= 5;
                        if (bannerTimer < 0) {
                            bannerTimer = 0;
                        }
                    } else if (bannerTimer < 0) {
                        bannerTimer += 5;
                        if (bannerTimer > 0) {
                            bannerTimer = 0;
                        }
                    }
                    int barHeight = dialogImage.getHeight();
                    if (headImage != null) {
                        g.drawImage(headImage, (captionSide == 0 ? 0 : canvas.gameAreaWidth - headImage.getWidth()) + bannerTimer, canvas.getHeight() - barHeight - headImage.getHeight(), 0);
                    }
                    int tiles = (canvas.gameAreaWidth - 32) / 16 + 1;
                    g.setClip(16, canvas.getHeight() - dialogImage.getHeight(), canvas.gameAreaWidth - 28, dialogImage.getHeight());
                    for (int tile = 0; tile < tiles; ++tile) {
                        // The bar repeats dialog1.png's middle 16-pixel strip; anchor 36 is
                        // Graphics.BOTTOM | Graphics.LEFT, so the strip sits on the screen's
                        // bottom edge.
                        g.drawRegion(dialogImage, 16, 0, 16, 60, 0, 16 + (tile << 4), canvas.getHeight(), 36);
                    }
                    g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                    g.drawRegion(dialogImage, 0, 0, 16, 60, 0, 0, canvas.getHeight(), 36);
                    // Transform 2 is Sprite.TRANS_MIRROR and anchor 40 is BOTTOM | RIGHT, so the
                    // left cap is reused mirrored on the right edge.
                    g.drawRegion(dialogImage, 0, 0, 16, 60, 2, canvas.gameAreaWidth, canvas.getHeight(), 40);
                    if (!dialogText.equals("")) {
                        g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                        g.setColor(0);
                        int captionWidth = GameCanvas2.font.stringWidth(dialogText) + 20;
                        int captionHeight = captionBg.getHeight();
                        // The name box goes on the side opposite the portrait: right for the
                        // player (side 0) and left for NPCs; it is 20 pixels wider than the name.
                        int captionX = captionSide != 0 ? 0 : canvas.gameAreaWidth - captionWidth;
                        int captionTiles = captionWidth / 18 + 1;
                        g.setClip(0, canvas.getHeight() - barHeight - captionHeight, captionX + captionWidth, captionHeight);
                        for (int tile = 0; tile < captionTiles; ++tile) {
                            g.drawRegion(captionBg, 18, 0, 18, captionHeight, 0, captionX + 18 + tile * 18, canvas.getHeight() - barHeight, 36);
                        }
                        g.drawRegion(captionBg, 0, 0, 18, captionHeight, 0, captionX, canvas.getHeight() - barHeight, 36);
                        g.drawRegion(captionBg, 0, 0, 18, captionHeight, 2, captionX + captionWidth, canvas.getHeight() - barHeight, 40);
                        g.setClip(0, 0, canvas.gameAreaWidth, canvas.getHeight());
                        if (headImage != null) {
                            g.drawImage(cursorIcon, captionSide == 0 ? 80 : canvas.gameAreaWidth - 100, canvas.getHeight() - dialogImage.getHeight() + 3, 36);
                        }
                        g.drawString(dialogText, captionX + 10, canvas.getHeight() - barHeight - captionHeight + 4, 20);
                    }
                    // Lines from lineIndex through the one being typed (lineHeight) are drawn, the
                    // last one cut to captionCut characters; the page icon bobs by up to 2 pixels
                    // while busy3 is set.
                    if (dialogLines != null) {
                        g.setColor(0);
                        int line = lineIndex;
                        while (true) {
                            if (line > lineHeight) {
                                if (busy3) {
                                    g.drawImage(moreIcon, canvas.gameAreaWidth - 22 + canvas.frameCounter / 3 % 3, canvas.getHeight() - 21, 0);
                                }
                                break;
                            }
                            if (dialogLines[line] == null) {
                                break;
                            }
                            // the line being typed shows only its first captionCut characters
                            DrawUtil.drawColoredText(g, line == lineHeight ? dialogLines[lineHeight].substring(0, captionCut) : dialogLines[line], 13,
                                    canvas.getHeight() + 2 - barHeight + (55 - fontHeight * dialogRows) / 2 + fontHeight * (line - lineIndex), 0);
                            ++line;
                        }
                    }
                    break;
                } catch (Exception ex) {
                    break;
                }

            case 7:
                scene.paint(g);
                paintHud(g);
                break;

            // Choice menu: a box of labels × fontHeight + 10 pixels centred on the game area,
            // labels centred in it and the finger icon 10 pixels right of the selected label.
            case 8:
                {
                    if (level == 0) {
                        drawWorld(g);
                    } else {
                        paintWorld(g);
                    }
                    int boxHeight = choiceLabels.length * fontHeight + 10;

                    NineSlice.drawNineSlice(
                            g,
                            imgTop,
                            0,
                            (canvas.gameAreaHeight - boxHeight) / 2,
                            canvas.gameAreaWidth,
                            boxHeight
                    );

                    for (int i3 = 0; i3 < choiceLabels.length; ++i3) {
                        g.drawString(choiceLabels[i3],
                                (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(choiceLabels[i3])) / 2,
                                (canvas.gameAreaHeight - boxHeight) / 2 + 5 + i3 * fontHeight, 0);
                    }

                    g.drawImage(arrowIcon, canvas.gameAreaWidth / 2 + GameCanvas2.font
                                    .stringWidth(choiceLabels[menuIndex]) / 2 + 10,
                            (canvas.gameAreaHeight - boxHeight) / 2 + 10 + menuIndex * fontHeight, 0);
                    break;
                }

            // Transition state: the world is drawn, then blinkCounter layers of fade tiles.
            case 9:
                if (level == 0) {
                    drawWorld(g);
                } else {
                    paintWorld(g);
                }
                drawFadeTiles(g);
                break;

            case 10:
                listPanel.paint(g);
                break;

            case 12:
                cutscene.paint(g);
                break;

            // Loading screen: the bar is gameAreaWidth × progress / 100 wide, laid as 18-pixel
            // tiles rounded up (240 pixels at 40 gives 96 pixels, six tiles), with the animation
            // riding at its end.
            case 13:
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);

                    int barY = canvas.gameAreaHeight - 15 + 32;
                    int barWidth = canvas.gameAreaWidth * 100 * progress / 10000;
                    int tileCount = barWidth / 18 + 1;
                    for (int i4 = 0; i4 < tileCount; i4++) {
                        g.drawImage(loadBarTile, i4 * 18, barY, 0);
                    }

                    Animation.draw(loadingAnim, g, barWidth, barY + 9, 7, frameTick % Animation.frameCount(loadingAnim, 7), false);

                    int textY = (canvas.gameAreaHeight + 32) / 2;
                    g.setColor(255, 255, 255);
                    if (messageLines != null) {
                        for (int i6 = 0; i6 < messageLines.length; i6++) {
                            DrawUtil.drawColoredText(g, messageLines[i6], canvas.
                                    getWidth() - GameCanvas2.font.stringWidth(messageLines[i6]) >> 1, textY, 0);
                            textY += GameCanvas2.font.getHeight();
                        }
                    }
                    break;
                }

            // Fusion screens are drawn over the lower map buffer and the upper tiles, without
            // sprites.
            case 16:
                drawMap(g);
                paintTiles(g);
                craftView.paint(g);
                break;

            case 17:
                drawMap(g);
                paintTiles(g);
                battleHandler.paint(g);
                break;

            // Ending text on black, shifted up as update lowers lineHeight; a label is anchored to
            // the bottom right (anchor 40).
            case 18:
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    g.setColor(255, 255, 255);
                    int height = GameCanvas2.font.getHeight();
                    for (int i1 = 0; i1 < dialogLines.length; ++i1) {
                        g.drawString(dialogLines[i1], 5, lineHeight + i1 * (height + 3), 0);
                    }
                    g.setColor(0, 0, 0);
                    g.fillRect(0, canvas.gameAreaHeight + 32 - height, canvas.getWidth(), height);
                    g.setColor(255, 255, 255);
                    g.drawString("K\u1ebft th\u00fac", canvas.gameAreaWidth, canvas.gameAreaHeight + 32, 40);
                    break;
                }

            // Rising text in the middle band from h/6 to 5h/6 of the game area. Lines above
            // 2·(h/6) fade in stages: invisible more than 20 pixels above it, then brighter greys
            // and finally white.
            case 19:
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setColor(0);
                g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                switch (subState) {
                    case 0:
                        g.setClip(0, canvas.gameAreaHeight / 6, canvas.gameAreaWidth, (2 * canvas.gameAreaHeight) / 3);
                        // lines fade in as they scroll up past the top third
                        for (int i5 = 0; i5 < fontShowLines.length; i5++) {
                            if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 20) {
                                g.setColor(0);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 14) {
                                g.setColor(5592405);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 10) {
                                g.setColor(8947848);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 5) {
                                g.setColor(12303291);
                            } else if (bottomY + i5 * GameCanvas2.fontHeight < (canvas.gameAreaHeight / 6) * 2) {
                                g.setColor(15658734);
                            } else {
                                g.setColor(16777215);
                            }
                            // Lines still set to black are skipped instead of drawn.
                            if (g.getColor() != 0) {
                                DrawUtil.drawColoredText(g, fontShowLines[i5], 10, bottomY + i5 * GameCanvas2.fontHeight, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 20:
                if (level == 0) {
                    drawWorld(g);
                } else {
                    paintWorld(g);
                }
                drawFadeTiles(g);
                break;

            case 22:
                if (level == 0) {
                    drawWorld(g);
                    break;
                }
                paintWorld(g);
                break;

            case 23:
                drawWorld(g);
                break;

            case 26:
                if (level == 0)
                    drawWorld(g);
                else
                    paintWorld(g);
                drawFadeTiles(g);
                break;

            // Slide pages: the same fading text over a black screen, with the page image anchored
            // top-centre (anchor 17 is TOP | HCENTER).
            case 27:
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setColor(0);
                g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
                for (int idx = 0; idx < frameNames[cursor].length; idx++) {
                    if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 20)
                        g.setColor(0);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 14)
                        g.setColor(5592405);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 10)
                        g.setColor(8947848);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (2 * (canvas.gameAreaHeight / 6)) - 5)
                        g.setColor(12303291);
                    else if (bottomY + idx * GameCanvas2.fontHeight < (canvas.gameAreaHeight / 6) * 2)
                        g.setColor(15658734);
                    else
                        g.setColor(16777215);

                    if (g.getColor() != 0) {
                        DrawUtil.drawColoredText(g, frameNames[cursor][idx], 10, bottomY + idx * GameCanvas2.fontHeight, 0);
                    }
                }

                g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
                g.drawImage(frames[cursor], canvas.gameAreaWidth / 2, 0, 17);
                g.setColor(16777215);
                g.drawString("B\u1ecf qua", canvas.gameAreaWidth, canvas.gameAreaHeight + 32, 40);
                break;

            default:
                break;
        }
        // The alert blinks between white and grey every five frames and returns early, so no other
        // overlay draws while it is up. The shift binds looser than the subtraction, so (width -
        // 10 - text width) as a whole is halved.
        if (alertLines != null) {
            if (canvas.frameCounter % 10 < 5) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(170, 170, 170);
            }

            if (frameImage == null) {
                frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
            }
            NineSlice.drawNineSlice(g, frameImage, 0, 0, canvas.gameAreaWidth, (fontHeight + 3) * alertLines.length);
            for (int i = 0; i < alertLines.length; i++) {
                g.drawString(alertLines[i], canvas.gameAreaWidth - 10 - GameCanvas2.font.stringWidth(alertLines[i])
                        >> 1, 3 + i * (fontHeight + 3), 0);
            }
            return;
        }
        // The message box shows the first queued page, limited to messageRows rows; it is
        // left-aligned at x 20 while a Flow action is pending and centred otherwise.
        if (messageShowing) {
            // An empty queue turns the box off and ends the paint for this frame.
            if (messageQueue.isEmpty()) {
                messageShowing = false;
                return;
            }

            String[] sy = (String[]) messageQueue.elementAt(0);
            int v = sy.length;
            if (v > messageRows) {
                v = messageRows;
            }

            NineSlice.drawNineSlice(g, imgTop, 0, (canvas.gameAreaHeight - fontHeight * v - 10) / 2, canvas.gameAreaWidth,
                    fontHeight * v + 10);
            g.setColor(16777215);
            // Pages taller than the box scroll: messageScroll is clamped to [0, lines - rows]
            // before drawing.
            if ((sy.length - messageRows) > 0) {
                if (messageScroll > sy.length - messageRows) {
                    messageScroll = (sy.length - messageRows);
                } else
                if (messageScroll < 0) {
                    messageScroll = 0;
                }
                for (int i = messageScroll; i < (messageScroll + messageRows); i++) {
                    DrawUtil.drawColoredText(g, sy[i],
                            Flow.action != -1 ? 20 :
                                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(sy[i])) / 2,
                            (canvas.gameAreaHeight - ((fontHeight * messageRows))
                                    - 10) / 2 + 5 + ((i - messageScroll) * fontHeight), 0);
                }
            } else {
                for (int i = 0; i < sy.length; i++) {
                    DrawUtil.drawColoredText(g, sy[i],
                            Flow.action != -1 ? 20 :
                                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(sy[i])) / 2,
                            (canvas.gameAreaHeight - (fontHeight * sy.length)
                                    - 10) / 2 + 5 + i * fontHeight, 0);
                }
            }

            if (sy.length > messageRows && messageScroll != sy.length - messageRows) {
                g.drawImage(moreIcon, canvas.gameAreaWidth - 25 + canvas.frameCounter / 3 % 3,
                        (canvas.gameAreaHeight + ((fontHeight) * messageRows)) / 2 - 13, 0);
            }
        }
        // The notice slides down 2 pixels a frame to fontHeight + 10, holds there while
        // frameCounter counts down from 4, then slides back up and is dequeued. With a 16-pixel
        // font that is 13 frames in, 4 held and 13 out.
        if (noticeShowing) {
            if (noticeQueue.isEmpty()) {
                noticeShowing = false;
                return;
            }
            String string = noticeQueue.elementAt(0).toString();
            if (frameCounter > 0) {
                noticeSlide = noticeSlide + 2;
                if (noticeSlide > fontHeight + 10) {
                    noticeSlide = fontHeight + 10;
                    --frameCounter;
                }
            } else {
                noticeSlide = noticeSlide - 2;
                if (noticeSlide < 0) {
                    noticeQueue.removeElementAt(0);
                    frameCounter = 4;
                    noticeSlide = 0;
                }
            }
            NineSlice.drawNineSlice(g, imgTop, 0, noticeSlide - (fontHeight + 10), canvas.gameAreaWidth,
                    fontHeight + 10);
            g.setColor(0);
            DrawUtil.drawColoredText(g, string,
                    (canvas.gameAreaWidth - GameCanvas2.font.stringWidth(string)) / 2,
                    noticeSlide - fontHeight - 5,
                    0);
        }
        // The banner rises from the bottom, then its text moves left by bannerSpeed each frame
        // until fully past -(width + 10), then the bar sinks and the caption is cleared. In the
        // dialog state it keeps moving but is not drawn.
        if (bannerActive) {
            if (caption == null) {
                bannerActive = false;
                return;
            }
            if (bannerX == canvas.gameAreaWidth) {
                bannerSlide = bannerSlide + 2;
                if (bannerSlide > fontHeight + 10) {
                    bannerSlide = fontHeight + 10;
                    bannerX -= bannerSpeed;
                }
            } else if (bannerX > -(bannerWidth + 10)) {
                bannerX -= bannerSpeed;
            } else {
                bannerX -= bannerSpeed;
                bannerSlide -= 2;
                if (bannerSlide < 0) {
                    bannerSlide = 0;
                    caption = null;
                    bannerActive = false;
                    return;
                }
            }
            if (gameState != 4) {
                if (frameImage == null) {
                    frameImage = DrawUtil.loadImage(frameImage, "/kuang.png");
                }
                NineSlice.drawNineSlice(g, frameImage, 0, canvas.gameAreaHeight -
                        bannerSlide, canvas.gameAreaWidth, fontHeight + 10);
                g.setColor(0);
                g.setClip(10, 0, canvas.gameAreaWidth - 20, canvas.gameAreaHeight);
                DrawUtil.drawColoredText(g, caption, bannerX,
                        canvas.gameAreaHeight - fontHeight - 5, 0);
            }
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }
        // The scroll box grows 4 pixels a frame to three lines while the text waits at the bottom,
        // then the text rises by scrollSpeed until the last line is three lines above the top,
        // then the box shrinks and the text is dropped.
        if (scrollTextShowing) {
            if (scrollLines == null) {
                scrollTextShowing = false;
                return;
            }
            if (scrollBoxHeight < (fontHeight * 3) && scrollTextY == canvas.gameAreaHeight) {
                scrollBoxHeight += 4;
            } else if (scrollTextY >= canvas.gameAreaHeight - (scrollLines.length + 3) *
                    (fontHeight + 4)) {
                scrollTextY -= scrollSpeed;
            } else {
                scrollBoxHeight -= 4;
                if (scrollBoxHeight <= 0) {
                    this.scrollLines = null;
                    scrollTextShowing = false;
                    return;
                }
            }

            NineSlice.drawNineSlice(g, imgTop, 0, canvas.gameAreaHeight - scrollBoxHeight,
                    canvas.gameAreaWidth, scrollBoxHeight);
            g.setColor(0);
            g.setClip(10, canvas.gameAreaHeight - (fontHeight * 3) + 5, canvas.gameAreaWidth,
                    fontHeight * 3 - 10);
            for (int i = 0; i < scrollLines.length; i++) {
                DrawUtil.drawColoredText(g, scrollLines[i], 10,
                        scrollTextY + (fontHeight + 4) * i, 0);
            }

            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
        }
        // While a Flow action is pending, a black bar across the bottom shows two soft-key labels,
        // the left one in red.
        if (Flow.enabled && Flow.action != -1) {
            String string;
            if ((string = Flow.buildText(Flow.action, null)) != null) {
                addPendingLine(string);
            }
            g.setColor(0);
            g.fillRect(0, canvas.gameAreaHeight - GameCanvas2.fontHeight, canvas.gameAreaWidth,
                    GameCanvas2.fontHeight);
            g.setColor(16777215);
            g.drawString("Tr\u1edf l\u1ea1i", canvas.gameAreaWidth - GameCanvas2.font.stringWidth("Tr\u1edf l\u1ea1i"),
                    canvas.gameAreaHeight - GameCanvas2.fontHeight, 0);
            g.setColor(16711680);
            g.drawString("C\u1ea7n", 0, canvas.gameAreaHeight - GameCanvas2.fontHeight, 0);
        }
    }

    // 添加对白行（空闲时重置减速计数）
    public final void addLine(String line) {
        if (noticeSlide == 0) {
            frameCounter = 4;
        }
        noticeQueue.addElement(line);
        noticeShowing = true;
    }

    // 按宽度折行并显示文本
    public final void wrapText(String str, boolean reset) {
        this.scrollTextShowing = true;
        scrollLines = DrawUtil.wrapText(str, canvas.gameAreaWidth - 40);
        scrollSpeed = 2;
        scrollBoxHeight = 0;
        scrollTextY = canvas.gameAreaHeight;
    }

    // 运行时添加过场文本（折行存入待处理队列）
    public static void addPendingLine(String text) {
        messageQueue.addElement(DrawUtil.wrapText(text, canvas.gameAreaWidth - 40));
        messageShowing = true;
    }

    // 设置标题（速度 2 px 每帧）
    public final void setCaption(String caption, boolean reset) {
        // A running banner is not replaced unless reset is true; the new text starts at the right
        // edge of the game area.
        if (!bannerActive || reset) {
            bannerActive = true;
            this.caption = caption;
            bannerWidth = GameCanvas2.font.stringWidth(caption);
            bannerX = canvas.gameAreaWidth;
            bannerSpeed = 2;
        }
    }

    // 用 50x50 的图块平铺全屏，叠加 fadeStep 次形成渐变
    private void drawFadeTiles(Graphics g) {
        // Modes 1 and -2 stack black tiles and modes 0 and -1 white ones, blinkCounter layers
        // deep; a screen side shorter than 50 pixels gets no tiles, and otherwise width / 50 + 1
        // tiles cover it (240 pixels need 5).
        if (blinkState != 0 && blinkState != -1) {
            if (blinkState == 1 || blinkState == -2) {
                for (int i = 0; i < blinkCounter; i++) {
                    for (int tx = 0; tx < (canvas.getWidth() / 50 == 0 ? canvas.getWidth() / 50
                            : canvas.getWidth() / 50 + 1); tx++) {
                        for (int ty = 0; ty < (canvas.getHeight() / 50 == 0
                                ? canvas.getHeight() / 50 : canvas.getHeight() / 50 + 1); ty++) {
                            g.drawImage(blackTile, tx * 50, ty * 50, 0);
                        }
                    }
                }
            }
            return;
        }
        for (int i = 0; i < blinkCounter; i++) {
            for (int tx = 0; tx < (canvas.getWidth() / 50 == 0 ? canvas.getWidth() / 50
                    : canvas.getWidth() / 50 + 1); tx++) {
                for (int ty = 0; ty < (canvas.getHeight() / 50 == 0 ? canvas.getHeight() / 50
                        : canvas.getHeight() / 50 + 1); ty++) {
                    g.drawImage(whiteTile, tx * 50, ty * 50, 0);
                }
            }
        }
    }

    // 翻到下一张过场图，全部播完后释放资源
    private void nextSlide() {
        // Each new page starts its text at the bottom; after the last page the images and texts
        // are released and state 27 is popped.
        cursor++;
        bottomY = canvas.gameAreaHeight;
        if (cursor >= count) {
            for (int i = 0; i < count; i++) {
                frames[i] = null;
                frameNames[i] = null;
            }
            frameNames = null;
            frames = null;
            bottomY = canvas.gameAreaHeight;
            cursor = 0;
            count = 0;
            popState();
        }
    }

    // 绘制地图层（实体 + 覆盖动画）
    private void drawWorld(Graphics g) {
        // 黑色背景填充区域外空隙
        g.setColor(0);
        g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);

        // Centres the whole-tile grid on the game area the same way loadMap's offset does.
        int offsetX = (mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        int offsetY = (mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;

        // 收集实体
        Vector toRender = new Vector(5, 3);
        Vector b1 = concatFrames(npcs, monsterList);
        Vector b2 = concatFrames(b1, toRender);
        Vector allEntities = concatFrames(b2, sortedSkillEffects);
        allEntities.addElement(player);
        if (player.equipSprite != null) {
            allEntities.addElement(player.equipSprite);
        }

        // 排序
        Vector ordered = sortByPriority(allEntities);
        int count = ordered.size();

        Rect playerBounds = Animation.getCollisionRect(painter.getAnimation(player.mapId, player.sheet), player.direction, player.frame);
        playerBounds.x += player.posX - scrollX - offsetX;
        playerBounds.y += player.posY - scrollY - offsetY;

        // 只绘制处于屏幕内、sheet 为 1 的实体
        for (int i = 0; i < count; i++) {
            Entity tmp;
            if ((tmp = (Entity) ordered.elementAt(i)).solid) {
                int[] b = Animation.getFrameSize(painter.getAnimation(tmp.mapId, tmp.sheet == 4 ? 0 : tmp.sheet), tmp.direction, tmp.frame);
                // On screen means the sprite's half-width reaches the view horizontally, its foot
                // (posY) is not above the top and its head is not below the bottom.
                if (tmp.posX - scrollX - offsetX + b[0] / 2 >= 0
                        && tmp.posX - scrollX - offsetX - b[0] / 2 <= canvas.gameAreaWidth
                        && tmp.posY - scrollY - offsetY >= 0
                        && tmp.posY - scrollY - offsetY - b[1] <= canvas.gameAreaHeight
                        && tmp.sheet == 1) {
                    Animation.draw(painter.getAnimation(tmp.mapId, tmp.sheet == 4 ? 0 : tmp.sheet), g,
                            tmp.posX - scrollX + tmp.offsetX - offsetX,
                            tmp.posY - scrollY + tmp.offsetY - offsetY,
                            tmp.direction, tmp.frame, false);
                }
            }
        }

        // 渐变到第 10 级时整屏涂黑
        if (blinkState == 0 && blinkCounter == 10) {
            g.setColor(0);
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        } else if (blinkState == 1 && blinkCounter == 10) {
            g.setColor(0);
            g.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            g.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }

        // 覆盖动画
        if (!overlays.isEmpty()) {
            int count2 = overlays.size();
            for (int i = 0; i < count2; i++) {
                Entity entity = (Entity) overlays.elementAt(i);
                Animation.draw(painter.getAnimation(entity.mapId, entity.sheet), g,
                        entity.posX - scrollX - offsetX,
                        entity.posY - scrollY - offsetY,
                        entity.direction, entity.frame, false);
            }
        }
    }

    // 绘制光圈动画，每两帧前进一格，播完回到第 0 格
    private void drawAnimation(Monster obj, int x, int y, Graphics g) {
        if (ringAnimation == null) {
            ringAnimation = new Animation("/quanquan.ani");
        }
        // obj.extra is the monster's own frame counter for the ring; the ring therefore runs at
        // half the tick rate.
        if (frameTick % 2 == 0) {
            obj.extra++;
        }
        Animation.draw(ringAnimation, g, x, y, 0, obj.extra, false);
        if (Animation.frameCount(ringAnimation, 0) - 1 == obj.extra) {
            obj.extra = 0;
        }
    }

    /**
     * Draws the 32-pixel status strip: the follower's skill cooldown at the top left, four skill
     * quick slots, two item slots, the bar frame, coins, hp, mp and experience, plus target info.
     */
    public final void paintHud(Graphics graphics) {
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.setColor(-7779820);
        graphics.fillRect(0, canvas.getHeight() - 32, canvas.getWidth(), 32);
        LevelData skillLevel;
        // With a follower, its skill (id lastTick + 10) shows at the top left; the cooldown shade
        // covers 16 × count / (delay + 1) pixels, so delay 9 and count 5 shade 8 pixels from the
        // bottom up. The count is lowered here once per paint.
        if (instance.player.equipSprite != null) {
            skillLevel = SkillTable.getSkill(instance.player.lastTick + 10);
            if (skillLevel != null) {
                if (instance.player.skillSprites[instance.player.lastTick] == null) {
                    instance.player.initSkill(instance.player.lastTick);
                }

                Unit skillSprite = instance.player.skillSprites[instance.player.lastTick];
                if (skillSprite != null) {
                    if (skillSprite.count > 0) {
                        skillSprite.count--;
                    }

                    itemFrame = DrawUtil.loadImage(itemFrame, "/ui/itemkuang.png");
                    jingLingIcon = DrawUtil.loadImage(jingLingIcon, "/itempng/JingLing.png");
                    delayIcon = DrawUtil.loadImage(delayIcon, "/delay.png");
                    graphics.drawImage(itemFrame, 5, 5, 20);
                    DrawUtil.drawImageCell(graphics, jingLingIcon, 8, 8, 10, 10, instance.player.lastTick);
                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    DrawUtil.drawImageClipped(graphics, delayIcon, 5, 5 + (16 - 16 * skillSprite.count / (skillLevel.delay + 1)), 0, 16 - 16 * skillSprite.count / (skillLevel.delay + 1), 16, 16 * skillSprite.count / (skillLevel.delay + 1));
                }
            }
        }

        Unit skillSprite;
        // Skill quick slots sit 74 pixels into the bar and 17 pixels apart, each shaded by its
        // cooldown like the follower's slot.
        for (int i = 0; i < 4; ++i) {
            if (player.quickSlots[i] != -1) {
                skillLevel = SkillTable.getSkill(player.quickSlots[i]);
                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                SkillTable.drawIcon(skillLevel.imageId, graphics, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 74 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8);
                skillSprite = instance.player.skillIcons[player.quickSlots[i]];
                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                DrawUtil.drawImageClipped(graphics, delayIcon, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 74 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8 + (16 - 16 * skillSprite.count / (skillLevel.delay + 1)), 0, 16 - 16 * skillSprite.count / (skillLevel.delay + 1), 16, 16 * skillSprite.count / (skillLevel.delay + 1));
            }
        }

        // An item slot whose item is no longer in the bag is emptied here.
        for (int i = 0; i < 2; ++i) {
            if (player.equippedSkillSlots[i][0] != -1) {
                StageInfo levelInfo = ItemConfig.createSlot(player.equippedSkillSlots[i][0], player.equippedSkillSlots[i][1]);
                if (player.hasItem(levelInfo.typeIndex, levelInfo.entryIndex, 1)) {
                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                    ItemConfig.drawItem(levelInfo, graphics, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 140 + i * 17, canvas.getHeight() - bottomBar.getHeight() + 8, false);
                } else {
                    player.equippedSkillSlots[i][0] = -1;
                }
            }
        }

        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(bottomBar, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2, canvas.getHeight() - bottomBar.getHeight(), 0);
        graphics.drawImage(bottomLeftImage, 0, canvas.getHeight() - bottomLeftImage.getHeight(), 0);
        graphics.drawImage(bottomRightImage, canvas.gameAreaWidth - bottomRightImage.getWidth(), canvas.getHeight() - bottomRightImage.getHeight(), 0);
        graphics.drawImage(imgFrame, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2, canvas.getHeight() - bottomBar.getHeight() - imgFrame.getHeight(), 0);
        // Target info is shown while pendingLevelUps is below 100 and that counter rises once per
        // paint, so the panel lasts about 100 paints.
        if (player.activeMenu != null && instance.player.pendingLevelUps < 100) {
            instance.player.pendingLevelUps++;
            DrawUtil.drawShadowText(graphics, player.activeMenu.template.name, 0, 45, 16724736, 0);
            DrawUtil.drawDigits(graphics, 0, canvas.fontHeight + 2 + 45, player.activeMenu.hp + "/" + player.activeMenu.maxHp, 2, false);
            DrawUtil.drawImageCell(graphics, barImage, 0, canvas.fontHeight + 10 + 45, 24, 7, 3);
            DrawUtil.drawDigits(graphics, 20, canvas.fontHeight + 10 + 45, player.activeMenu.level + "", 0, false);
        }

        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawUtil.drawImageNumber(graphics, imgStar, (canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 30, canvas.getHeight() - bottomBar.getHeight() - imgFrame.getHeight() + 4, coins + "", 0, 5, 8);
        // Bars are 50 pixels wide and black paint covers the lost part: hp 30 of 120 keeps 12
        // pixels and blacks out 38.
        int hpWidth = 50 * player.hp / player.maxHp;
        int mpWidth = 50 * player.mp / player.maxMp;
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.setColor(0);
        graphics.fillRect((canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 22 + hpWidth, canvas.getHeight() - bottomBar.getHeight() + 7, 50 - hpWidth, 4);
        graphics.fillRect((canvas.gameAreaWidth - bottomBar.getWidth()) / 2 + 22 + mpWidth, canvas.getHeight() - bottomBar.getHeight() + 16, 50 - mpWidth, 4);
        // The clip cuts expBar down to experience / nextLevelExp of its width.
        graphics.setClip((canvas.gameAreaWidth - expBar.getWidth()) / 2, canvas.getHeight() - expBar.getHeight(), expBar.getWidth() * player.experience / player.nextLevelExp, expBar.getHeight());
        graphics.drawImage(expBar, (canvas.gameAreaWidth - expBar.getWidth()) / 2, canvas.getHeight() - expBar.getHeight(), 0);
        graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        // Menu-like states get two filled squares and the corner arrows.
        if (gameState == 12 || gameState == 7 || gameState == 10) {
            graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            graphics.setColor(130, 70, 17);
            graphics.fillRect(5, canvas.getHeight() - 26, 21, 21);
            graphics.fillRect(canvas.gameAreaWidth - 5 - 22, canvas.getHeight() - 26, 21, 21);
            drawCorners(graphics, 3);
        }
    }

    /**
     * Draws the top layer tile by tile each frame at the same spots as the buffer, after the
     * sprites, so these tiles cover them. The loop maps columns without the ring rotation.
     */
    final void paintTiles(Graphics graphics) {
        for (int col = bufferFirstCol; col < bufferFirstCol + bufCols; col++) {
            for (int row = bufferFirstRow; row < bufferFirstRow + bufRows; row++) {
                map.drawUpperLayer(graphics, offsetX + cellOffsetX + (col - bufferFirstCol) * TileMap.tileWidth, offsetY + cellOffsetY + (row - bufferFirstRow) * TileMap.tileHeight, col, row);
            }
        }
    }

    /**
     * Returns the first monster with the typeId, or null.
     */
    private Monster findMonster(int typeId) {
        int size = monsterList.size();
        for (int i = 0; i < size; i++) {
            if (((Monster) monsterList.elementAt(i)).typeId == typeId) {
                return (Monster) monsterList.elementAt(i);
            }
        }
        return null;
    }

    private Walker findNpc(int typeId) {
        int size = npcs.size();
        for (int i = 0; i < size; i++) {
            if (((Walker) npcs.elementAt(i)).typeId == typeId) {
                return (Walker) npcs.elementAt(i);
            }
        }
        return null;
    }

    // sắp xếp theo posY: các thực thể không paused trước, paused sau
    private Vector sortByPriority(Vector v) {
        Vector priority = new Vector();
        Vector back = new Vector();
        int size = v.size();
        int i;
        Entity e;
        int relativeIndex;
        int c;
        for (i = 0; i < size; i++) {
            if (!(e = (Entity) v.elementAt(i)).paused) {
                if (((relativeIndex = priority.size()) == 0) || e.posY > ((Entity) priority.elementAt(relativeIndex - 1)).posY) {
                    priority.addElement(e);
                } else {
                    c = e.posY;
                    for (relativeIndex = 0; relativeIndex < priority.size(); relativeIndex++) {
                        if (c <= ((Entity) priority.elementAt(relativeIndex)).posY) {
                            priority.insertElementAt(e, relativeIndex);
                            break;
                        }
                    }
                }
            }
        }
        for (i = 0; i < size; i++) {
            if ((e = (Entity) v.elementAt(i)).paused) {
                if (((relativeIndex = back.size()) == 0) || e.posY > ((Entity) back.elementAt(relativeIndex - 1)).posY) {
                    back.addElement(e);
                } else {
                    c = e.posY;
                    for (relativeIndex = 0; relativeIndex < back.size(); relativeIndex++) {
                        if (c <= ((Entity) back.elementAt(relativeIndex)).posY) {
                            back.insertElementAt(e, relativeIndex);
                            break;
                        }
                    }
                }
            }
        }

        return concatFrames(priority, back);
    }

    /**
     * Copies both lists into a new Vector, casting every element to Unit; either list may be null.
     */
    public static Vector mergeLists(Vector list1, Vector list2) {
        Vector mergedList = new Vector();
        int i;
        if (list1 != null) {
            for (i = 0; i < list1.size(); ++i) {
                mergedList.addElement((Unit)list1.elementAt(i));
            }
        }

        if (list2 != null) {
            for (i = 0; i < list2.size(); ++i) {
                mergedList.addElement((Unit)list2.elementAt(i));
            }
        }

        return mergedList;
    }

    /**
     * Same as mergeLists, but the elements are cast to Entity.
     */
    private static Vector concatFrames(Vector list1, Vector list2) {
        Vector mergedList = new Vector();
        int i;
        if (list1 != null) {
            for (i = 0; i < list1.size(); ++i) {
                mergedList.addElement((Entity)list1.elementAt(i));
            }
        }

        if (list2 != null) {
            for (i = 0; i < list2.size(); ++i) {
                mergedList.addElement((Entity)list2.elementAt(i));
            }
        }

        return mergedList;
    }

	 /**
	  * Frame logic: handle the alert, then keys (Flow purchase, message box or per-state input),
	  * then advance the current state, then start or run script steps.
	  */
	 public final void update() {
	        // While a kind-71 alert waits, only the key state equal to 1 << blinkTimer closes it
	        // and moves the script on; any other key is dropped and the rest of update is skipped,
	        // freezing the game.
	        if (step != null && (step.kind == 71)) {
	            if (alertLines == null) {
	                runCurrentStep();
	            }
	            if (alertLines != null && GameCanvas2.keyState == (1<<blinkTimer)) {
	                alertLines = null;
	                step = null;
	                advanceScript();
	            } else {
	                canvas.clearKeys();
	                return;
	            }
	        }
	        // The label lets key handling end early with break handleKeys and go straight to the
	        // state update below.
	        handleKeys: {
	        if (GameCanvas2.keyState != 0) {
	            // Action 2012 is the death prompt set by chooseAction; its confirm keys return to
	            // the title.
	            if (Flow.action == 2012) {
	                switch (GameCanvas2.keyState) {
	                    case 16:
	                    case 32:
	                    case 64:
	                    case 4096:
	                        messageQueue.removeAllElements();
	                        this.noticeQueue.removeAllElements();
	                        this.exitToTitle();
	                        break;
	                    default:
	                        break;
	                }
	            } else if (Flow.action != -1) {
	                switch (GameCanvas2.keyState) {
	                    case 1:
	                    case 512:
	                        this.messageScroll--;
	                        canvas.clearKeys();
	                        break handleKeys;
	                    case 32768:
	                    case 2:
	                        this.messageScroll++;
	                        canvas.clearKeys();
	                        break handleKeys;
	                    case 32:
	                        // With progress short of the goal the request is sent; the wait text
	                        // is repainted first so it shows before the call returns. On success
	                        // progress rises and slot 0 is saved; on failure the error text
	                        // replaces the box and handling stops.
	                        if (Flow.progress < Flow.goal) {
	                            messageQueue.removeAllElements();
	                            addPendingLine("Xin ch\u1edd........");
	                            canvas.repaint();
	                            canvas.serviceRepaints();
	                            if (Flow.isDone()) {
	                                Flow.progress++;
	                                addPendingLine("G\u1eedi th\u00e0nh c\u00f4ng");
	                                GameSaver saver = new GameSaver(instance, canvas);
	                                saver.saveSlot(0);
	                            } else {
	                                Flow.failed = true;
	                                messageQueue.removeAllElements();
	                                String message = Flow.errorFor(Flow.action, (String) null);
	                                if (message != null) {
	                                    addPendingLine(message);
	                                }
	                                canvas.clearKeys();
	                                break handleKeys;
	                            }
	                        }
	                        // Enough progress pays for the action: goal is subtracted, the reward
	                        // is applied and the action is cleared.
	                        if (Flow.progress >= Flow.goal) {
	                            Flow.progress -= Flow.goal;
	                            messageQueue.removeAllElements();
	                            addPendingLine("Mua th\u00e0nh c\u00f4ng");
	                            this.handleAction(Flow.action);
	                            if (Flow.playSound) {
	                                soundPlayer.play((byte) -99, 0);
	                            }
	                            Flow.action = -1;
	                        } else {
	                            Flow.failed = true;
	                            messageQueue.removeAllElements();
	                            String message = Flow.errorFor(Flow.action, (String) null);
	                            if (message != null) {
	                                addPendingLine(message);
	                            }
	                        }
	                        canvas.clearKeys();
	                        break handleKeys;
	                    // Cancel: action 5 also leaves for the title. The plain break lets the
	                    // same key state reach the message-box handling below.
	                    case 64:
	                        switch (Flow.action) {
	                            case 5:
	                                messageQueue.removeAllElements();
	                                this.noticeQueue.removeAllElements();
	                                this.exitToTitle();
	                                break;
	                            default:
	                                break;
	                        }
	                        if (Flow.playSound) {
	                            soundPlayer.play((byte) -99, 0);
	                        }
	                        Flow.action = -1;
	                        break;
	                    default:
	                        break handleKeys;
	                }
	            }
	            // While a message box is shown it takes every key: scroll, or close the first page
	            // and clear any Flow action.
	            if (messageShowing) {
	                switch (GameCanvas2.keyState) {
	                    case 1:
	                    case 512:
	                        this.messageScroll--;
	                        break;
	                    case 32768:
	                    case 2:
	                        this.messageScroll++;
	                        break;
	                    case 16:
	                    case 64:
	                    case 4096:
	                        if (!messageQueue.isEmpty()) {
	                            messageQueue.removeElementAt(0);
	                        }
	                        if (messageQueue.isEmpty()) {
	                            messageShowing = false;
	                        }
	                        Flow.action = -1;
	                        break;
	                    default:
	                        break;
	                }
	                canvas.clearKeys();
	            } else if (!canvas.inputLocked && gameState == 1 && this.activeMenu != null && this.blinkTimer == -1) {
	                canvas.clearKeys();
	            } else {
	                stateSwitch: switch (gameState) {
	                    case 1:
	                        // The first key press decides double taps: repeating the direction the
	                        // player already faces within 800 ms sets ready, which updateFrame
	                        // turns into a dash; the action key while ready starts action 6 and
	                        // its short lunge.
	                        this.player.selectedIndex = -1;
	                        // a repeated press toward the facing direction starts charging
	                        switch (GameCanvas2.keyDown) {
	                            case 1:
	                            case 512:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.direction % 4, 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[0] == 1 && this.player.direction % 4 == 0) {
	                                    this.ready = this.checkCombo();
	                                } else {
	                                    this.moveStreak = 0;
	                                }
	                                // Remembers only the latest direction, so alternating
	                                // directions never completes a double tap.
	                                this.lastKeys = new int[] {1, 0, 0, 0};
	                                break;
	                            case 2:
	                            case 32768:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[1] == 1 && this.player.getDirection() == 1) {
	                                    this.ready = this.checkCombo();
	                                } else {
	                                    this.moveStreak = 0;
	                                }
	                                this.lastKeys = new int[] {0, 1, 0, 0};
	                                break;
	                            case 4:
	                            case 2048:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[2] == 1 && this.player.getDirection() == 2) {
	                                    this.ready = this.checkCombo();
	                                } else {
	                                    this.moveStreak = 0;
	                                }
	                                this.lastKeys = new int[] {0, 0, 1, 0};
	                                break;
	                            case 8:
	                            case 8192:
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break stateSwitch;
	                                }
	                                if (this.lastKeys[3] == 1 && this.player.getDirection() == 3) {
	                                    this.ready = this.checkCombo();
	                                } else {
	                                    this.moveStreak = 0;
	                                }
	                                this.lastKeys = new int[] {0, 0, 0, 1};
	                                break;
	                            case 16:
	                            case 4096:
	                                if (this.ready) {
	                                    this.active = 0;
	                                    this.ready = false;
	                                    this.player.setDirection(this.player.direction % 4, 6, 1);
	                                    this.player.bonusActive = true;
	                                    this.moveStep = 0;
	                                    break stateSwitch;
	                                }
	                                break;
	                            default:
	                                break;
	                        }
	                        // Held directions walk only in actions 0 and 1. A free step scrolls
	                        // the camera and moves the player by the camera change; a blocked step
	                        // asks countMatches which way to slip around the corner.
	                        switch (GameCanvas2.keyState) {
	                            case 1:
	                            case 512: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 0) {
	                                    this.player.setDirection(0, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(0, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollUp(this.player.moveStep);
	                                    // The player moves by what the camera actually moved, so
	                                    // no camera movement at an edge means no player movement.
	                                    this.player.posX += f - cameraX;
	                                    this.player.posY -= ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 2) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollLeft(this.player.moveStep);
	                                            this.player.posX -= f - cameraX;
	                                            this.player.posY += ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 3) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX += cameraX - f;
	                                        this.player.posY += ff - cameraY;
	                                    }
	                                }
	                                break;
	                            }
	                            case 2:
	                            case 32768: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 1) {
	                                    this.player.setDirection(1, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(1, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollDown(this.player.moveStep);
	                                    this.player.posX += f - cameraX;
	                                    this.player.posY += cameraY - ff;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 2) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollLeft(this.player.moveStep);
	                                            this.player.posX -= f - cameraX;
	                                            this.player.posY += ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 3) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX += cameraX - f;
	                                        this.player.posY += ff - cameraY;
	                                    }
	                                }
	                                break;
	                            }
	                            case 4:
	                            case 2048: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 2) {
	                                    this.player.setDirection(2, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(2, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollLeft(this.player.moveStep);
	                                    this.player.posX -= f - cameraX;
	                                    this.player.posY += ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 0) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollUp(this.player.moveStep);
	                                            this.player.posX += f - cameraX;
	                                            this.player.posY -= ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 1) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.player.posX += f - cameraX;
	                                        this.player.posY += cameraY - ff;
	                                    }
	                                }
	                                break;
	                            }
	                            // Diagonals are tested with tryMove's diagonal directions and move
	                            // the camera on both axes; the player keeps facing left or right.
	                            case 5:
	                            case 2560:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 2) {
	                                        this.player.setDirection(2, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 4) == 0) {
	                                        this.player.setDirection(2, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollUp(this.player.moveStep);
	                                        this.scrollLeft(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 6:
	                            case 34816:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 2) {
	                                        this.player.setDirection(2, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 6) == 0) {
	                                        this.player.setDirection(2, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.scrollLeft(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 8:
	                            case 8192: {
	                                if (!this.player.isFacing(0) && !this.player.isFacing(1)) {
	                                    break;
	                                }
	                                if (this.ready) {
	                                    this.player.setDirection(this.player.getDirection(), 7, 1);
	                                    break;
	                                }
	                                if (this.player.getDirection() != 3) {
	                                    this.player.setDirection(3, 0, -1);
	                                }
	                                if (this.tryMove(this.player, this.player.getDirection()) == 0) {
	                                    this.player.setDirection(3, 1, -1);
	                                    int f = this.cameraX;
	                                    int ff = this.cameraY;
	                                    this.scrollRight(this.player.moveStep);
	                                    this.player.posX += cameraX - f;
	                                    this.player.posY += ff - cameraY;
	                                    break;
	                                }
	                                int side;
	                                if ((side = this.countMatches(this.player, this.player.getDirection())) != 0) {
	                                    if (side == 1) {
	                                        if (this.tryMove(this.player, 0) == 0) {
	                                            int f = this.cameraX;
	                                            int ff = this.cameraY;
	                                            this.scrollUp(this.player.moveStep);
	                                            this.player.posX += f - cameraX;
	                                            this.player.posY -= ff - cameraY;
	                                        }
	                                    } else if (this.tryMove(this.player, 1) == 0) {
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.player.posX += f - cameraX;
	                                        this.player.posY += cameraY - ff;
	                                    }
	                                }
	                                break;
	                            }
	                            case 9:
	                            case 8704:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 3) {
	                                        this.player.setDirection(3, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 5) == 0) {
	                                        this.player.setDirection(3, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollUp(this.player.moveStep);
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            case 10:
	                            case 40960:
	                                if (!this.ready) {
	                                    if (this.player.getDirection() != 3) {
	                                        this.player.setDirection(3, 0, -1);
	                                    }
	                                    if (this.tryMove(this.player, 7) == 0) {
	                                        this.player.setDirection(3, 1, -1);
	                                        int f = this.cameraX;
	                                        int ff = this.cameraY;
	                                        this.scrollDown(this.player.moveStep);
	                                        this.scrollRight(this.player.moveStep);
	                                        this.player.posX -= f - cameraX;
	                                        this.player.posY -= ff - cameraY;
	                                    }
	                                }
	                                break;
	                            // Action key: the first pickup within a 16 × 16 overlap ends the
	                            // search, and a chest (kind 2) is opened, recorded and rewarded.
	                            // Without a pickup the key advances the attack chain of actions 2
	                            // to 6, or starts the waiting candidate script.
	                            case 16:
	                            case 4096:
	                                if (this.busy3) {
	                                    this.busy3 = false;
	                                }
	                                if (!this.player.attacking) {
	                                    int len = this.pickups.size();
	                                    boolean picked = false;
	                                    for (int i = 0; i < len; i++) {
	                                        Bullet bol = (Bullet) this.pickups.elementAt(i);
	                                        if (DrawUtil.rectsOverlap(bol.x, bol.y, 16, 16, instance.player.posX,
	                                                instance.player.posY, 16, 16)) {
	                                            // Chests with type -99 give coins (tid is the
	                                            // amount); others give count items of type and tid.
	                                            if (bol.kind == 2) {
	                                                this.openedChests.addElement(new int[]{
	                                                        GameScreen.nextId,
	                                                        bol.index
	                                                });
	                                                this.pickups.removeElementAt(i);
	                                                if (bol.type == -99) rewardCoins(bol.tid, false);
	                                                else giveItems(bol.type, bol.tid, bol.count, false);
	                                                GameScreen.chestsOpened++;
	                                                picked = true;
	                                            }
	                                            break;
	                                        }
	                                    }
	                                    if (!picked) {
	                                        if (this.candidateAction == null) {
	                                            Player2 hero = this.player;
	                                            if (!hero.isFacing(1) && !hero.isFacing(0)) {
	                                                if (hero.isFacing(2)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 3, 1);
	                                                } else if (hero.isFacing(3)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 4, 1);
	                                                } else if (hero.isFacing(4)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 5, 1);
	                                                } else if (hero.isFacing(5)) {
	                                                    hero.scheduleDirection(hero.getDirection(), 6, 1);
	                                                    hero.bonusActive = true;
	                                                }
	                                            } else {
	                                                hero.setDirection(hero.getDirection(), 2, 1);
	                                            }
	                                        } else {
	                                            this.activeMenu = this.candidateAction;
	                                            canvas.clearKeys();
	                                        }
	                                    } else {
	                                        canvas.clearKeys();
	                                    }
	                                }
	                                break;
	                            // Opens the menu panel over the game (state 10).
	                            case 32:
	                                if (this.listPanel == null) {
	                                    this.listPanel = new MenuScreen2(this);
	                                }
	                                canvas.gameAreaHeight = canvas.getHeight() - 32;
	                                this.listPanel.open();
	                                canvas.clearKeys();
	                                pushState((byte) 10);
	                                break;
	                            // Opens the shop only once resetLevel has set cancelled and Flow
	                            // reports ready.
	                            case 64:
	                                if (Flow.ready && this.cancelled) {
	                                    if (this.cutscene == null) {
	                                        this.cutscene = new ShopMenu(this);
	                                    }
	                                    this.cutscene.resetState();
	                                    canvas.clearKeys();
	                                    pushState((byte) 12);
	                                }
	                                break;
	                            // Casts the follower's skill: its level comes from equipment slot
	                            // 5's count, it needs a cooldown of 0 and enough mp, then the
	                            // cooldown is set to the skill delay, the cast action (16) starts
	                            // and follow-up actions depend on the skill type.
	                            case 128:
	                                if (!this.player.canAct()) {
	                                    if (this.player.equipSprite == null) {
	                                        addPendingLine("Tinh linh ch\u01b0a xu\u1ea5t chi\u1ebfn");
	                                    } else {
	                                        this.player.skillSprites[this.player.equippedItems[5].entryIndex].level = this.player.equippedItems[5].count;
	                                        Unit spriteSetup = this.player.skillSprites[this.player.equippedItems[5].entryIndex];
	                                        SkillTable.getSkill(10 + this.player.equippedItems[5].entryIndex);
	                                        this.player.lastTick = this.player.equippedItems[5].entryIndex;
	                                        if (spriteSetup.count != 0) {
	                                            this.player.game.addLine("K\u1ef9 n\u0103ng ch\u01b0a chu\u1ea9n b\u1ecb xong");
	                                        } else {
	                                            this.player.selectedIndex = spriteSetup.typeId;
	                                            this.player.lastSelect = spriteSetup.level;
	                                            LevelData data = SkillTable.getSkill(spriteSetup.typeId);
	                                            this.player.paused5 = true;
	                                            boolean enough = false;
	                                            if (this.player.game.player.mp >= spriteSetup.cost) {
	                                                enough = true;
	                                            } else {
	                                                this.player.game.addLine("Kh\u00f4ng \u0111\u1ee7 ma l\u1ef1c");
	                                            }
	                                            if (enough) {
	                                                spriteSetup.count = data.delay;
	                                                this.player.attacking = true;
	                                                this.player.setDirection(this.player.getDirection(), 16, 1);
	                                                this.player.game.castEffectFrame = 0;
	                                                if (data.type == 11) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 13, 1);
	                                                } else if (data.type == 17 || data.type == 19) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 14, 1);
	                                                } else if (data.type == 5) {
	                                                    this.player.scheduleDirection(this.player.getDirection(), 14, 1);
	                                                }
	                                                this.player.game.effects.spawnSprites(spriteSetup, this.player);
	                                                if (this.player.game.player.mp >= spriteSetup.cost) {
	                                                    this.player.game.player.mp -= spriteSetup.cost;
	                                                }
	                                            }
	                                        }
	                                    }
	                                }
	                                canvas.clearKeys();
	                                break;
	                            // Quick-slot keys cast the bound skill: an empty slot, an unready
	                            // skill or a skill of type -1 only show a notice. costType 0 pays
	                            // with hp, which must stay above the cost; other types pay with mp
	                            // the same way.
	                            case 256:
	                            case 1024:
	                            case 16384:
	                            case 65536: {
	                                Player2 hero = this.player;
	                                int pressed = GameCanvas2.keyState;
	                                if (!hero.canAct() && !hero.attacking) {
	                                    int slot = -1;
	                                    switch (pressed) {
	                                        case 256:
	                                            if (hero.quickSlots[0] != -1) {
	                                                slot = hero.quickSlots[0];
	                                            }
	                                            break;
	                                        case 1024:
	                                            if (hero.quickSlots[1] != -1) {
	                                                slot = hero.quickSlots[1];
	                                            }
	                                            break;
	                                        case 16384:
	                                            if (hero.quickSlots[2] != -1) {
	                                                slot = hero.quickSlots[2];
	                                            }
	                                            break;
	                                        case 65536:
	                                            if (hero.quickSlots[3] != -1) {
	                                                slot = hero.quickSlots[3];
	                                            }
	                                            break;
	                                        default:
	                                            break;
	                                    }
	                                    if (slot == -1) {
	                                        hero.game.addLine("H\u00e3y chu\u1ea9n b\u1ecb k\u1ef9 n\u0103ng");
	                                    } else {
	                                        Unit skill = hero.skillIcons[slot];
	                                        if (skill.count != 0) {
	                                            hero.game.addLine("K\u1ef9 n\u0103ng ch\u01b0a chu\u1ea9n b\u1ecb xong");
	                                        } else {
	                                            hero.selectedIndex = skill.typeId;
	                                            hero.lastSelect = skill.level;
	                                            LevelData data = SkillTable.getSkill(skill.typeId);
	                                            if (data.type == -1) {
	                                                hero.game.addLine("Kh\u00f4ng th\u1ec3 kh\u1edfi \u0111\u1ed9ng k\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng");
	                                            } else {
	                                                hero.paused5 = true;
	                                                boolean paid = false;
	                                                if (data.costType == 0) {
	                                                    if (hero.game.player.hp > skill.cost) {
	                                                        hero.game.player.hp -= skill.cost;
	                                                        paid = true;
	                                                    } else {
	                                                        hero.game.addLine("Kh\u00f4ng \u0111\u1ee7 m\u00e1u");
	                                                    }
	                                                } else if (hero.game.player.mp > skill.cost) {
	                                                    hero.game.player.mp -= skill.cost;
	                                                    paid = true;
	                                                } else {
	                                                    hero.game.addLine("Kh\u00f4ng \u0111\u1ee7 ma l\u1ef1c");
	                                                }
	                                                if (paid) {
	                                                    skill.count = SkillTable.getSkill(slot).delay;
	                                                    hero.attacking = true;
	                                                    hero.setDirection(hero.getDirection(), 16, 1);
	                                                    hero.game.castEffectFrame = 0;
	                                                    // Type 0 schedules action 9, type 2 action 10 with
	                                                    // castTimer reset, and type 1 action 8 and the dash
	                                                    // through ready.
	                                                    if (data.type == 0) {
	                                                        hero.scheduleDirection(hero.getDirection(), 9, 1);
	                                                    } else if (data.type == 2) {
	                                                        hero.scheduleDirection(hero.getDirection(), 10, 1);
	                                                        hero.game.castTimer = 0;
	                                                    } else if (data.type == 1) {
	                                                        hero.scheduleDirection(hero.getDirection(), 8, 1);
	                                                        hero.game.active = 0;
	                                                        hero.game.ready = true;
	                                                    }
	                                                    hero.game.effects.spawnSprites(skill, hero);
	                                                }
	                                            }
	                                        }
	                                    }
	                                }
	                                canvas.clearKeys();
	                                break;
	                            }
	                            // These two key states come from the follower buttons in
	                            // pointerPressed.
	                            case 131072:
	                                this.player.useQuickSlot(true);
	                                break;
	                            case 262144:
	                                this.player.useQuickSlot(false);
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    // Confirm first completes the line being typed, then scrolls one line
	                    // while more remain, and finally ends the dialog: the speaker's marker is
	                    // cleared, the state popped and the script advanced.
	                    case 4:
	                        if (GameCanvas2.keyState == 16 || GameCanvas2.keyState == 4096 || GameCanvas2.keyState == 64) {
	                            if (this.captionCut < this.dialogLines[this.lineHeight].length() - 1) {
	                                this.captionCut = this.dialogLines[this.lineHeight].length() - 1;
	                            } else if (this.lineIndex + this.dialogRows < this.dialogLines.length) {
	                                this.lineIndex++;
	                            } else {
	                                if (this.captionSide != 0) {
	                                    int size = this.npcs.size();
	                                    for (int i = 0; i < size; i++) {
	                                        Walker actor = (Walker) this.npcs.elementAt(i);
	                                        if (actor.typeId == this.captionSide) {
	                                            actor.target = -1;
	                                            break;
	                                        }
	                                    }
	                                } else {
	                                    this.player.target = -1;
	                                }
	                                popState();
	                                this.advanceScript();
	                            }
	                        }
	                        canvas.clearKeys();
	                        break;
	                    case 7:
	                        this.scene.handleKey();
	                        if (gameState != 7) {
	                            this.scene = null;
	                        }
	                        break;
	                    // Up or left and down or right move the selection with wrap-around;
	                    // confirm switches to the script chosen by the option's value and pops the
	                    // menu.
	                    case 8:
	                        switch (GameCanvas2.keyState) {
	                            case 1:
	                            case 4:
	                            case 512:
	                            case 2048:
	                                this.menuIndex--;
	                                if (this.menuIndex < 0) {
	                                    this.menuIndex = this.menuOptions.length - 1;
	                                }
	                                break;
	                            case 2:
	                            case 8:
	                            case 8192:
	                            case 32768:
	                                this.menuIndex++;
	                                if (this.menuIndex > this.menuOptions.length - 1) {
	                                    this.menuIndex = 0;
	                                }
	                                break;
	                            case 16:
	                            case 4096:
	                                this.chooseSkill(this.menuOptions[this.menuIndex]);
	                                popState();
	                                break;
	                            default:
	                                break;
	                        }
	                        canvas.clearKeys();
	                        break;
	                    // Delegated screens are dropped once their handler leaves their state, so
	                    // a later open builds a fresh one.
	                    case 10:
	                        this.listPanel.handleInput();
	                        if (gameState != 10) {
	                            this.listPanel = null;
	                        }
	                        break;
	                    case 12:
	                        this.cutscene.handleInput();
	                        if (gameState != 12) {
	                            this.cutscene = null;
	                        }
	                        break;
	                    case 16:
	                        this.craftView.onKeyPressed();
	                        if (gameState != 16) {
	                            this.craftView = null;
	                        }
	                        break;
	                    case 17:
	                        this.battleHandler.update();
	                        if (gameState != 17) {
	                            this.battleHandler = null;
	                        }
	                        break;
	                    // Key 64 asks the canvas to quit from the ending screen.
	                    case 18:
	                        if (GameCanvas2.keyState == 64) {
	                            GameCanvas2.quitRequest = 1;
	                            canvas.clearKeys();
	                            break;
	                        }
	                        canvas.clearKeys();
	                        break;
	                    case 19:
	                        switch (this.subState) {
	                            case 0:
	                                switch (GameCanvas2.keyState) {
	                                    case 16:
	                                    case 4096:
	                                        // Confirm speeds the rising text by 2 pixels for each
	                                        // press.
	                                        this.bottomY -= 2;
	                                        break;
	                                    default:
	                                        break;
	                                }
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    case 27:
	                        switch (GameCanvas2.keyState) {
	                            case 16:
	                            case 4096:
	                                this.bottomY -= 2;
	                                break;
	                            case 64:
	                                this.nextSlide();
	                                canvas.clearKeys();
	                                break;
	                            default:
	                                break;
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                // Any key handled by the state switch also ends alert waiting.
	                this.blinkTimer = -1;
	            }
	        } else if (player != null && player.isFacing(1) && gameState == 1) {
	            player.normalizeDirection();
	        }
	        }
	        // While a message box is shown the world stays frozen unless input is locked and the
	        // current step is a countdown (29) or a message clear (61).
	        if (messageShowing && (!canvas.inputLocked || step == null || (step.kind != 61 && step.kind != 29))) {
	            return;
	        }
	        frameTick++;
	        if (frameTick > 1000) frameTick = 0;
	        switch (gameState) {
	            // After the world update, the first state-1 frame following show() or a map
	            // transition unlocks input.
	            case 1:
	                updateFrame();
	                if (layoutReady && (step == null || step.kind != 19)) {
	                    layoutReady = false;
	                    canvas.inputLocked = false;
	                }
	                break;
	            // Typewriter: one character every three frames; at the end of a line it either
	            // stops with the page icon, on the last line or the last visible row, or starts
	            // the next line. Five characters take 15 frames.
	            case 4:
	                frameCounter--;
	                if (this.frameCounter <= 0) {
	                    this.frameCounter = 3;
	                    this.captionCut++;
	                    if (this.dialogLines != null && this.captionCut > this.dialogLines[this.lineHeight].length()) {
	                        if (this.lineHeight == this.dialogLines.length - 1 || this.lineHeight == this.dialogRows + this.lineIndex - 1) {
	                            this.captionCut = this.dialogLines[this.lineHeight].length();
	                            this.busy3 = true;
	                        } else {
	                            this.lineHeight++;
	                            this.captionCut = 0;
	                        }
	                    }
	                }
	                break;
	            // Scripted pan: the camera steps by step.amount on each axis toward the target and
	            // the script resumes when both coordinates match.
	            case 5:
	                if (this.cameraX - this.step.posX > 0) {
	                    this.scrollLeft(this.step.amount);
	                } else if (this.cameraX - this.step.posX < 0) {
	                    this.scrollRight(this.step.amount);
	                }
	                if (this.cameraY - this.step.posY > 0) {
	                    this.scrollUp(this.step.amount);
	                } else if (this.cameraY - this.step.posY < 0) {
	                    this.scrollDown(this.step.amount);
	                }
	                if (this.cameraY == this.step.posY && this.cameraX == this.step.posX) {
	                    popState();
	                    this.advanceScript();
	                }
	                break;
	            case 6:
	                updateMovesAlt();
	                break;
	            case 7:
	                if (this.scene != null) {
	                    ItemShop current = this.scene;
	                }
	                break;
	            case 9:
	                advancePulse();
	                break;
	            case 10:
	                if (this.listPanel != null) {
	                    MenuScreen2 current = this.listPanel;
	                }
	                break;
	            case 11:
	                updateAnimation();
	                break;
	            case 15:
	                checkArrival();
	                break;
	            case 16:
	                if (this.craftView != null) {
	                    FusionScreen current = this.craftView;
	                }
	                break;
	            case 17:
	                if (this.battleHandler != null) {
	                    FusionScreen2 current = this.battleHandler;
	                }
	                break;
	            // Ending text rises one pixel a frame and restarts at the screen bottom once every
	            // line has left the top.
	            case 18:
	                this.lineHeight--;
	                int backRep = GameCanvas2.font.getHeight();
	                if (this.lineHeight < -this.dialogLines.length * backRep) {
	                    this.lineHeight = canvas.getHeight();
	                }
	                break;
	            // Rising text moves up one pixel a frame and the state pops when the last line
	            // passes h/6.
	            case 19:
	                switch (this.subState) {
	                    case 0:
	                        this.bottomY--;
	                        if (this.bottomY < canvas.gameAreaHeight / 6 - (this.fontShowLines.length * GameCanvas2.fontHeight)) {
	                            popState();
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                break;
	            // State 26 fades in to 10, switches to counting down and, at 0, re-enters the
	            // current map and pops; state 20 pops once the counter reaches its end in either
	            // direction.
	            case 20:
	            case 26:
	                if (this.gameState == 26) {
	                    if (this.blinkState == 0 || this.blinkState == 1) {
	                        this.blinkCounter++;
	                    } else if (this.blinkState == -2 || this.blinkState == -1) {
	                        this.blinkCounter--;
	                    }
	                    if (this.blinkState == 1 && this.blinkCounter >= 10) {
	                        this.blinkState = -2;
	                    }
	                    if (this.blinkState == -2 && this.blinkCounter == 0) {
	                        this.enterState(GameScreen.nextId, this.player.posX, this.player.posY,
	                                this.player.getDirection(), false);
	                        popState();
	                    }
	                } else {
	                    if (this.blinkState == 0 || this.blinkState == 1) {
	                        this.blinkCounter++;
	                    } else if (this.blinkState == -2 || this.blinkState == -1) {
	                        this.blinkCounter--;
	                    }
	                    if (this.blinkState == 0 && this.blinkCounter >= 10 || this.blinkState == 1
	                            && this.blinkCounter >= 10 || this.blinkState == -1
	                            && this.blinkCounter == 0 || this.blinkState == -2
	                            && this.blinkCounter == 0) {
	                        popState();
	                        break;
	                    }
	                }
	                break;
	            case 21:
	                updateMoves();
	                break;
	            // Overlay playback: the world runs as in state 1 until every overlay has finished.
	            case 22:
	            	if (!overlays.isEmpty()) {
	                    this.updateFrame();
	                    if (layoutReady && (step == null || step.kind != 19)) {
	                        layoutReady = false;
	                        canvas.inputLocked = false;
	                    }
	                } else {
	                    popState();
	                }
	                break;
	            // These states pop on their first update, so they show for one frame.
	            case 23:
	                popState();
	                break;
	            case 24:
	                popState();
	                break;
	            // Slide text auto-scrolls and moves to the next page once it rises past the image
	            // height.
	            case 27:
	                this.bottomY--;
	                if (this.bottomY < this.frames[this.cursor].getHeight() - (this.frameNames[this.cursor].length * GameCanvas2.fontHeight)) {
	                    this.nextSlide();
	                }
	                break;
	            default:
	                break;
	        }
	        // A script chosen by a trigger or a menu gets its first step loaded here.
	        if(this.activeMenu != null && this.step == null) {
	        	this.nextScriptStep();
	        }
	        // Steps run only in the plain world state and in the panels that can leave a script
	        // waiting; everywhere else the pushed state must pop first.
	        if (gameState == 1 || gameState == 16 || gameState == 17
	                || gameState == 10 || gameState == 12 || gameState == 7) {
	            this.runCurrentStep();
	        } else if ((gameState == 16 || gameState == 17 || gameState == 10
	                || gameState == 12 || gameState == 7)
	                && step != null
	                && (step.kind == 29 || step.kind == 52
	                || step.kind == 53 || step.kind == 21)) {
	            this.runCurrentStep();
	        }
	    }

/**
 * Transition state 9: an even phase counts blinkCounter up to 10, an odd phase down to 0, then the
 * state pops.
 */
private void advancePulse()
	{
		boolean done=false;
				if(phase%2 == 0)
				{
					blinkCounter++;
					if(blinkCounter == 10) done=true;
				}
				else
				{
					blinkCounter--;
					if(blinkCounter == 0) done=true;
				}
				if(done) popState();
} // advancePulse

// direction: 0 up, 1 down, 2 left, 3 right
private void setCursor(int dir, int dist)
{
	switch(dir)
	{
		case 0:
		scrollUp(dist);
		break;
		case 1:
		scrollDown(dist);
		break;
		case 2:
		scrollLeft(dist);
		break;
		case 3:
		scrollRight(dist);
		break;
	}
}// setCursor

/**
 * State 15 updates the player and NPCs until each listed sprite's repeats is no longer positive;
 * an id without a matching NPC counts as done.
 */
private void checkArrival()
{
	int i,n;
	player.update();
	for(i=0,n=npcs.size();i < n;i++) ((Entity)npcs.elementAt(i)).update();
	
	for(i=0;i < activeIds.length;i++)
    {
        int base,size;
        if(activeIds[i] != 0)
        {
            for(base=npcs.size(),size=0;size<base;size++)
                if((activeIds[i] == ((Walker)npcs.elementAt(size)).typeId) && ((Walker)npcs.elementAt(size)).repeats>0) return;
        }
        else if(player.repeats>0) return;
    }
    popState();
} // checkArrival

	/**
	 * State 21: every looping walker heads for (tileX, tileY) and faces `speed` on arrival. The
	 * camera follows currentId by its displacement, one axis per frame with x first. The state
	 * pops when nobody is looping any more.
	 */
	private void updateMoves()
	{
        int prevX=0;
		int prevY=0;
		if(currentId != -1)
		{
            Entity sprite;
            prevX = (sprite = findSpriteById(currentId)).posX;
            prevY = sprite.posY;
        }

		if(player.looping)
		{
			if(player.followPath(player.tileX,player.tileY,true))
			{
				player.looping=false;
				player.tileX=0;
				player.tileY=0;
				player.setDirection(player.speed,0,-1);
			}
			else player.update();
			
		}

		for(int i=0,n=npcs.size();i < n;i++)
		{
            Walker walker;
            if((walker=(Walker)npcs.elementAt(i)).looping)
				if(walker.followPath(walker.tileX,walker.tileY,true))
				{
					walker.looping=false;
					walker.tileX=0;
					walker.tileY=0;
					walker.setDirection(walker.speed,0,-1);
				}
				else walker.update();
		}

		if(currentId != -1)
		{
            int newX;
            Entity sprite;
            newX = (sprite = findSpriteById(currentId)).posX;
            int newY = sprite.posY;
         
			if(prevX-newX > 0) setCursor(2,prevX-newX);
			else if(prevX-newX < 0) setCursor(3,newX-prevX);
			else if(prevY-newY > 0) setCursor(0,prevY-newY);
			else if(prevY-newY < 0) setCursor(1,newY-prevY);
		}

		boolean done=true;
		for(int i=0,n=npcs.size();i < n;i++) if(((Walker)npcs.elementAt(i)).looping) done=false;
		if(player.looping)					done=false;
		if(done) { popState();currentId=-1; }
	} // updateMoves
	
/**
 * State 6: the same as updateMoves but with followPathBounded.
 */
private void updateMovesAlt()
	{
        int prevX=0;
		int prevY=0;
		if(currentId != -1)
		{
            Entity sprite;
            prevX = (sprite = findSpriteById(currentId)).posX;
            prevY = sprite.posY;
        }

		if(player.looping)
		{
			if(player.followPathBounded(player.tileX,player.tileY,true))
			{
				player.looping=false;
				player.tileX=0;
				player.tileY=0;
				player.setDirection(player.speed,0,-1);	
			}
			else player.update();
			
		}

		for(int i=0,n=npcs.size();i < n;i++)
		{
            Walker walker;
            if((walker=(Walker)npcs.elementAt(i)).looping)
				if(walker.followPathBounded(walker.tileX,walker.tileY,true))
				{
					walker.looping=false;
					walker.tileX=0;
					walker.tileY=0;
					walker.setDirection(walker.speed,0,-1);
				}
				else walker.update();
		}

		if(currentId != -1)
		{
            Entity sprite;
            int newX = (sprite = findSpriteById(currentId)).posX;
            int newY = sprite.posY;
			if(prevX-newX > 0) setCursor(2,prevX-newX);
			else if(prevX-newX < 0) setCursor(3,newX-prevX);
			else if(prevY-newY > 0) setCursor(0,prevY-newY);
			else if(prevY-newY < 0) setCursor(1,newY-prevY);
		}

		boolean done=true;
		for(int i=0,n=npcs.size();i < n;i++) if(((Walker)npcs.elementAt(i)).looping) done=false;
		if(player.looping)					done=false;
		if(done) { popState();currentId=-1; }
	} // updateMovesAlt

/**
 * Teleport state 11: sendManFrame runs 0 to 6 every three ticks. The first time it reaches 6
 * (resetDone) the listed sprites are moved, with -99 meaning the player's coordinate for NPCs, and
 * the second animation row starts; the next time they become solid again, the script advances and
 * the state pops.
 */
private void updateAnimation()
{
	sendManFrame=frameTick++/3 % 7;

	if(sendManFrame == 6)
	{
		sendManFrame=0;
		if(resetDone)
		{

			for(int i=0,n2=npcs.size();i < step.grid.length;i++)
			{
				if(step.grid[i][0] != 0)
				{
					for(int j=0;j < n2;j++)
						if(((Walker)npcs.elementAt(j)).typeId == step.grid[i][0])
						{
							if(step.grid[i][1] == -99) ((Walker)npcs.elementAt(j)).posX=player.posX;
							else						((Walker)npcs.elementAt(j)).posX=step.grid[i][1];
							if(step.grid[i][2] == -99) ((Walker)npcs.elementAt(j)).posY=player.posY;
							else						((Walker)npcs.elementAt(j)).posY=step.grid[i][2];
							((Walker)npcs.elementAt(j)).setDirection(step.grid[i][3],0,-1);
							break;
						}
				}
				else
				{
					player.posX=step.grid[i][1];
					player.posY=step.grid[i][2];
					player.setDirection(step.grid[i][3],0,-1);
				}
			}
			cursorX=1;
			resetDone=false;
			return;
		}


		for(int i=0,n2=npcs.size();i < step.grid.length;i++)
		{
			if(step.grid[i][0] != 0)
			{
				for(int j=0;j < n2;j++)
					if(((Walker)npcs.elementAt(j)).typeId == step.grid[i][0])
					{

						((Walker)npcs.elementAt(j)).solid=true;
						((Walker)npcs.elementAt(j)).finished=false;
						break;
					}
			}
			else
			{
				player.solid=true;
				player.finished=false;
			}
		}

		advanceScript();
		popState();
	}
} // updateAnimation

/**
 * Adds the pickup to a free cell of the dropCellSize grid. It is kept where it is if no organ
 * blocks it and no pickup shares its cell; with no pickups yet the inner loop never runs, so it is
 * kept unchecked. Otherwise square rings around its cell are searched.
 */
public final void placeFreeCell(Bullet bullet)
	{
		int			n = pickups.size();
        for(int i=1;GameCanvas2.running;i++)
		{
			boolean valid=true;
			for(int k=0;k < n;k++)
			{
                Bullet bul;
			    bul = (Bullet)pickups.elementAt(k);

				if(isBlocked2(bullet.x,bullet.y) || bullet.x/dropCellSize == bul.x/dropCellSize && bullet.y/dropCellSize == bul.y/dropCellSize)
				{
					valid = false;
					break;
				}
			}
			if(valid)
			{
				pickups.addElement(bullet);
				break;
			}

			// walk a square spiral around the bullet's cell until a free cell turns up
			for(int xc=bullet.x/dropCellSize,yc=bullet.y/dropCellSize,turns=i,loops=1;GameCanvas2.running;)
			{
				int lens = 3;

				for(loops=1;turns > lens*lens;loops++) lens+=2;

				int x2=xc;
				int y2=yc;
				int div=turns-(lens-2)*(lens-2);
				switch(div/(lens-1))
				{
					case 0:
					x2-=loops;
					y2-=loops;
					y2+=div%(lens-1);
					break;

					case 1:
					x2-=loops;
					y2+=loops;
					x2+=div%(lens-1);
					break;

					case 2:
					x2+=loops;
					y2+=loops;
					y2-=div%(lens-1);
					break;

					case 3:
					x2+=loops;
					y2-=loops;
					x2-=div%(lens-1);
					break;
				}

				// A ring cell is taken when neither an organ nor its tile blocks it; i jumps to
				// turns, so if the outer check then finds another pickup there, the search resumes
				// from the next ring cell.
				if(!isBlocked2(x2*dropCellSize,y2*dropCellSize) && isBlocked(x2,y2)==0)
				{
					bullet.x=x2*dropCellSize;
					bullet.y=y2*dropCellSize;
					i=turns;
					break;
				}
				else turns++;
			}
		}
	} // placeFreeCell

    /**
     * True when any organ's collision box overlaps the 24 × 24 square whose bottom-right corner is
     * (x, y).
     */
    private boolean isBlocked2(int x, int y)
{
	Rect area = new Rect(x - 24, y - 24, 24, 24);

	Entity tile;
	for (int i = 0, n = organs.size(); i < n; i++)
	{
        Rect box;
		tile = (Tile)organs.elementAt(i);
		if((box = Animation.getCollisionRect(painter.getAnimation(tile.mapId,tile.sheet),tile.direction,tile.frame)) != null)
		{
			box.x+=tile.posX;
			box.y+=tile.posY;

			if(DrawUtil.rectsOverlap(area.x, area.y, area.width, area.height, box.x, box.y, box.width, box.height)) return true;
		}
	}
	return false;
}// isBlocked2

	/**
	 * Runs the current script step once by its kind. Kinds that wait (8, 10, 27, 29, 71, 4) keep
	 * the step; most others advance at the end, and if they pushed a state the next step waits,
	 * because update only runs steps in states 1, 7, 10, 12, 16 and 17.
	 */
	private void runCurrentStep() {
		if (step == null) {
			return;
		}

		switch (step.kind) {
			// Map change: caption and scroll text are cleared, the loading screen is shown and the
			// new map entered; after the switch the step is replaced with one built from ++phase
			// and 19, and changingMap hides the world until initLayout runs.
			case 0 : // mở map
				caption = null;
				scrollLines = null;
				this.prepareLoading();
				this.setMode(0, false);
				this.enterState(step.index, step.posX, step.posY, step.extra, true);
				break;
			case 19 :
				this.initLayout();
				break;
			// Starts task step.index: a main task (below mainCount) becomes the player's selected
			// task and a side task sets its status counter; a task with @km values also registers
			// its kill counter.
			case 1 : // thêm nhiệm vụ vào DS nhiệm vụ

				Config.items[step.index].count = 1;
				Config.items[step.index].enabled = false;
				String _s = "Nhiệm vụ chủ tuyến *";
				if (step.index < Config.mainCount) {
					player.selectedSkill = step.index;

				} else {
					player.statusCounters[step.index - Config.mainCount] = 1;
					_s = "Nhiệm vụ chi tuyến  $";
				}

				StringBuffer sb = new StringBuffer("Nhận được");
				sb.append(_s).append(Config.items[step.index].name).append("/ nhiệm vụ");
				addPendingLine(sb.toString());

				if (Config.items[step.index].values != null) {
					registerId(Config.items[step.index].values[0]);
				}

				break;
			// Countdown: the same step stays current and loses 1 each update until it reaches 0.
			case 29 : // đếm lùi rồi chạy lệnh tiếp
				step.index--;
				if (step.index <= 0) {
					advanceScript();
					return;
				}
				break;
			// Finishes a task that was started, marking it done with count -1; side tasks also
			// raise sideQuestCount, and the task's kill counter is released.
			case 20 : // hoàn thành nhiệm vụ
				if (Config.items[step.index].count != 0) {
					Config.items[step.index].enabled = true;
					Config.items[step.index].count = -1;
				}

				_s = "Nhiệm vụ chủ tuyến *";
				if (step.index < Config.mainCount) {
					player.selectedSkill = -1;
				} else {
					player.statusCounters[step.index - Config.mainCount] = 0;
					_s = "Nhiệm vụ chi tuyến  $";
					++sideQuestCount;
				}

				sb = new StringBuffer("Hoàn thành");
				sb.append(_s).append(Config.items[step.index].name).append("/ nhiệm vụ");
				addPendingLine(sb.toString());

				if (Config.items[step.index].values != null) {
					unregisterId(Config.items[this.step.index].values[0]);
				}
				break;

			// Has no break and continues into kind 8 on purpose: the pan target becomes the
			// sprite's current position, and currentId is set.
			case 10 : // lấy vị trí sprite rồi làm tiếp như lệnh 8
				currentId = step.index;
				Entity _e = findSpriteById(this.step.index);
				this.step.posX = _e.posX;
				this.step.posY = _e.posY;
			case 8 :
				// The pan state advances the script itself when the camera arrives.
				this.pushState((byte) 5);
				break;

			case 33 :
				registerId(step.index);
				break;
			case 34 :
				unregisterId(step.index);
				break;
			// Starts the countdown with step.index seconds; kind 36 stops it.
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
			// Ending: every runtime list is cleared, "/over" plus the index is read without its
			// first character and wrapped, and state 18 is set directly with a fresh, empty state
			// stack.
			case 42 :
				int _over = step.index;
				messageQueue.removeAllElements();
				noticeQueue.removeAllElements();
				scrollLines = null;
				caption = null;
				eventAreas.removeAllElements();
				eventScripts.removeAllElements();
				activeMenu = null;
				candidateAction = null;

				doneList.removeAllElements();
				flags.removeAllElements();
				npcs.removeAllElements();
				monsterList.removeAllElements();
				organs.removeAllElements();
				player.selectedSkill = -1;

				sortedSkillEffects.removeAllElements();
				skillEffects.removeAllElements();
				pendingOps.removeAllElements();
				pickups.removeAllElements();
				openedChests.removeAllElements();
				monsterItems.removeAllElements();
				this.lineHeight = canvas.gameAreaHeight;

				String _s1 = canvas.readResourceText("/over" + _over);
				_s1 = _s1.substring(1, _s1.length());
				this.dialogLines = DrawUtil.wrapText(_s1,
						canvas.getWidth() - 10);

				GameCanvas2.mode++;
				GameScreen.gameState = 18;
				pageIndexes = new int[5];

				break;
			case 37 : // hủy nhiệm vụ
				Config.items[step.index].enabled = false;
				Config.items[step.index].count = 0;
				if (step.index < Config.mainCount) {
					player.selectedSkill = -1;
				} else {
					player.statusCounters[step.index - Config.mainCount] = 0;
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
			// Branch: counter step.limit at least step.extra switches to script posX, otherwise to
			// posY.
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
				applyStepValues();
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
			// Rising text in state 19, starting at four fifths of the game area height; subState
			// comes from step.index.
			case 67 :
				bottomY = (canvas.gameAreaHeight) * 4 / 5;
				final int _i = step.index;
				final String _s3 = step.title;
				subState = _i;
				fontShowLines = DrawUtil.wrapText(_s3,
						canvas.gameAreaWidth - 20);
				pushState((byte) 19);
				break;
			// Shows the alert and waits for key state 1 << index; update resumes the script when
			// it closes.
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
				player.gainExp(step.index);
				break;
			// Fade with mode step.index: modes 0 and 1 count up from 0, -1 and -2 down from 10.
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

			// Teleport animation; returns so the step stays until updateAnimation advances it.
			case 27 :
				pushState((byte) 11);

				this.resetStates();
				return;

			case 48 :
				chooseBranch();
				break;

			case 38 :
				player.recalcPositions();
				break;

			case 49 :
				pushState((byte) 15);
				loadStepStates();
				break;

			case 72 :
				StageInfo _o = new StageInfo(6, step.index);
				player.addItem(_o);
				break;

			case 74 :
				this.pushState((byte) 21);
				enableStates();

				break;

			case 41 :
				this.choice = step.index;
				break;

			case 30 : // thêm bẫy
				addMonsterItems();
				break;
			case 31 : // xóa bẫy
				removeMonsterItems();
				break;
			// Index 0 grants stat points and resets the unspent stat points to the new total;
			// other indexes grant skill points.
			case 32 : // thưởng điểm thuộc tính / kỹ năng
				if (step.index == 0) {
					player.bonusStatPoints += step.limit;
					player.statPoints += step.limit;
					player.statPointsLeft = player.statPoints;
				} else {
					player.bonusSkillPoints += step.limit;
					player.skillPoints += step.limit;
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
			// Bag (index -1) with an empty bag only shows a message; otherwise state 7 opens and
			// the shop object is created if none exists yet.
			case 11 :
				if (step.index == -1 && instance.player.bagItems.size() == 0) {
					// balô không có đồ
					addPendingLine("Balô trống");
				} else {
					pushState((byte) 7);
					if (scene == null) {
						scene = new ItemShop(this, step.index);
					}
				}
				break;
			// Choice menu: labels and their script ids come from the step, and the selection
			// starts at 0.
			case 12 : // menu lựa chọn
				pushState((byte) 8);
				choiceLabels = step.labels;
				menuOptions = step.values;
				menuIndex = 0;
				break;
			case 61 :
				final int _i1a = step.index;
				switch (_i1a) {
					case 0 :
						messageQueue.removeAllElements();
						messageShowing = false;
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

			// Branches on whether the menu panel finds a matching spirit for (cost, index); the
			// panel is created if needed.
			case 78 :
				mapX = step.cost;
				mapY = step.index;
				if (listPanel == null) {
					listPanel = new MenuScreen2(this);
				}
				if (listPanel.hasMatchingSpirit(mapX, mapY)) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			// Each page row is {image path, text}; all images are loaded and all texts wrapped
			// before the slides start.
			case 79 : // nạp các trang ảnh kèm chữ
				String[][] _pages = step.rows;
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
				if (Config.items[step.index].count != 0) {
					Config.items[step.index].count = step.limit;
				}
				break;
			// Fade to black, then reload the current map (state 26).
			case 2 :
				blinkState = 1;
				blinkCounter = 0;
				pushState((byte) 26);
				break;
			case 56 :
				if (step.index <= player.level) {
					chooseSkill(step.posX);
				} else {
					chooseSkill(step.posY);
				}
				break;
			case 13 :
				if (player.hasItem(step.cost, step.index, step.bonus)) {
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
			// Removes bonus items of (posX, posY); an amount of 1 or -99 leaves out the "x count"
			// part of the message.
			case 15 : // mất vật phẩm
				sb = new StringBuffer("Mất @");
				sb.append(ItemConfig.getEntry(step.posX, step.posY).name);
				boolean result = player.consumeItems(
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
				player.levelUpTo(step.index);
				break;

			case 28 : // trả hero về vị trí đã lưu
				Walker _p = player;
				_p.holdLastFrame = false;
				_p.posX = player.checkpointX;
				_p.posY = player.checkpointY;
				break;

			case 7 :
				addDoneStep();
				break;
			// Background for paintWorld's loading view: an empty note clears both fields, a ".ani"
			// path loads an animation and anything else an image.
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
			// Dialog: returns so the step stays until the dialog closes from the confirm key.
			case 4 :
				pushState((byte) 4);
				loadStepContent();
				return;
			default :
				break;
		}

		// A map change swaps in the transition step; the listed kinds wait for their states to
		// advance the script.
		if (step.kind == 0) {
			changingMap = true;
			step = new ItemData(++phase, 19);
		} else if (step.kind != 8 && step.kind != 10 && step.kind != 27
				&& step.kind != 29 && step.kind != 71 && step.kind != 4) {
			advanceScript();
		}
	}

	/**
	 * Each grid row becomes an overlay Entity; column 6 sets repeats, after which updateFrame
	 * removes it, and a 1 in column 7 holds the last frame.
	 */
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

	/**
	 * Leaves for the title screen (nextScreen 1), playing sound 0 when sound is on, and clears the
	 * queues and map lists; the instance itself stays alive.
	 */
	public final void exitToTitle() {
		if (soundOn) {
			soundPlayer.play((byte) 0, -1);
		}

		Flow.action = -1;
		canvas.inCity = true;
		GameCanvas2.nextScreen = 1;
		messageQueue.removeAllElements();
		noticeQueue.removeAllElements();
		scrollLines = null;
		caption = null;
		eventAreas.removeAllElements();
		eventScripts.removeAllElements();
		activeMenu = null;
		candidateAction = null;
		doneList.removeAllElements();
		flags.removeAllElements();
		npcs.removeAllElements();
		monsterList.removeAllElements();
		organs.removeAllElements();
		player.selectedSkill = -1;

		sortedSkillEffects.removeAllElements();
		skillEffects.removeAllElements();
		pendingOps.removeAllElements();
		pickups.removeAllElements();
		openedChests.removeAllElements();
		monsterItems.removeAllElements();
	}

	/**
	 * Thêm id vào bảng nếu nó chưa có; dùng lại ô trống hoặc nối thêm hàng.
	 */
	private void registerId(int id) {
		// First pass: an id already present is left alone. Second pass: a free row (id -1, count
		// already 0) is reused. Otherwise a new {id, 0} row is appended, so registering 7 into
		// {{-1,0}} reuses that row.
		int _i = 0;
		for (; _i < monsterKills.length; _i++) {
			if (monsterKills[_i][0] == id) {
				return;
			}
		}
		if (_i == monsterKills.length) {
			for (_i = 0; _i < monsterKills.length; _i++) {
				if (monsterKills[_i][0] == -1) {
					monsterKills[_i][0] = id;
					return;
				}
			}
			if (_i == monsterKills.length) {
				int[] _v = new int[2];
				_v[0] = id;
				monsterKills = DrawUtil.appendRow(monsterKills, _v);
			}
			return;
		}

	}

	/**
	 * Xóa id khỏi bảng.
	 */
	private void unregisterId(int id) {
		// Only the first matching row is freed, and its count returns to 0.
		for (int i = 0; i < monsterKills.length; i++) {
			if (monsterKills[i][0] == id) {
				monsterKills[i][0] = -1;
				monsterKills[i][1] = 0;
				return;
			}
		}
	}

	/**
	 * Thêm flag nếu nó chưa tồn tại trong danh sách.
	 */
	private void addFlag() {
		// Flags are equal when all three values match; the step's own values array is what gets
		// stored.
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
	private void removeMonsterItems() {
		// After a removal both the index and the length step back so the next row is not skipped.
		int _i = 0;
		int[] _v;
		int _l = monsterItems.size();
		for (; _i < _l; _i++) {
			_v = (int[]) monsterItems.elementAt(_i);
			if (_v[0] == step.index) {
				monsterItems.removeElementAt(_i);
				_i--;
				_l--;
			}
		}
	}

	/**
	 * Cập nhật giá trị cho bẫy hiện có hoặc thêm mới.
	 */
	private void addMonsterItems() {
		// A row matching on the first three columns gets column 3 updated, otherwise the grid row
		// is appended; _l grows so later grid rows are also compared with newly added ones.
		int j = 0;
		boolean _z = false;
		int[] _v;
		int _l = monsterItems.size();
		for (int i = 0; i < step.grid.length; i++) {
			_z = false;
			for (j = 0; j < _l; j++) {
				_v = (int[]) monsterItems.elementAt(j);
				if (_v[0] == step.grid[i][0] && _v[1] == step.grid[i][1]
						&& _v[2] == step.grid[i][2]) {
					_v[3] = step.grid[i][3];
					_z = true;
					break;
				}
			}
			if (!_z) {
				monsterItems.addElement(step.grid[i]);
				_l++;
			}
		}
	}

	/**
	 * Gỡ flag tương ứng trong danh sách flag.
	 */
	private void removeFlag() {
		// Removes only the first flag whose three values match.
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
		// Without a grid every marker is cleared and made visible again. With one, each row {id,
		// marker} sets the player (id 0) or the first NPC with that typeId; paintWorld plays the
		// marker's intro while visible, then loops row `target`.
		if (step.grid == null) {
			int wlSz = npcs.size();
			for (int i = 0; i < wlSz; i++) {
				((Walker) npcs.elementAt(i)).target = -1;
				((Walker) npcs.elementAt(i)).visible = true;
			}
			player.target = -1;
			player.visible = true;
			return;
		}

		int wlSz = npcs.size();
		for (int i = 0; i < step.grid.length; i++) {
			for (int j = 0; j < wlSz; j++) {
				Walker _wl = (Walker) npcs.elementAt(j);
				if (step.grid[i][0] == 0) {
					player.target = step.grid[i][1];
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
		// Rows are {sprite id, value}: an existing row gets the new value, or is removed when the
		// value is -1. After a removal i steps back so the same grid row is checked again, finds
		// nothing and, being -1, is not added.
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

    /**
     * Sets up a transition from step.index: even phases fade in from 0, odd phases from 10, and
     * the cell size depends on the phase. cellCount is the width over the cell size plus 1 (240 /
     * 20 + 1 = 13). Then state 9 starts.
     */
    private void initLayout() {
        if (this.changingMap) {
            this.changingMap = false;
        }
        this.phase = this.step.index;
        this.cellHeight = 0;
        if (this.phase % 2 == 0) {
            this.blinkState = 1;
            this.blinkCounter = 0;
        } else {
            this.blinkState = -2;
            this.blinkCounter = 10;
        }
        switch (this.phase) {
            case 0:
                this.cellWidth = 0;
                this.cellHeight = 20;
                break;
            case 1:
                this.cellWidth = 20;
                this.cellHeight = 20;
                break;
            case 2:
            case 4:
                this.cellWidth = 0;
                this.cellHeight = 16;
                break;
            case 3:
            case 5:
                this.cellWidth = 16;
                this.cellHeight = 16;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                if (this.phase % 2 == 0) {
                    this.blinkState = 1;
                    this.blinkCounter = 0;
                } else {
                    this.blinkState = -2;
                    this.blinkCounter = 10;
                }
                this.cellWidth = 20;
                this.cellHeight = 20;
                break;
            default:
                break;
        }
        this.cellCount = canvas.gameAreaWidth / (this.cellWidth == 0 ? this.cellHeight : this.cellWidth) + 1;
        if (this.phase == 6 || this.phase == 7 || this.phase == 8 || this.phase == 9) {
            this.cellOffsets = new int[this.cellCount];
        }
        if (this.phase == 7 || this.phase == 9) {
            for (int i = 0; i < this.cellOffsets.length; i++) {
                this.cellOffsets[i] = this.cellWidth;
            }
        }
        int areaHeight = canvas.gameAreaHeight;
        if (this.cellWidth == 0) {
            int size = this.cellHeight;
        } else {
            int size = this.cellWidth;
        }
        pushState((byte) 9);
    }

    /**
     * true sends the message to the message box, false to the sliding notice.
     */
    private void rewardCoins(final int n, final boolean b) {
        coins += n;
        StringBuffer sb;
        (sb = new StringBuffer("Nh\u1eadn \u0111\u01b0\u1ee3c #")).append(n);
        sb.append("/ma tinh");
        if (b) {
            addPendingLine(sb.toString());
            return;
        }
        addLine(sb.toString());
    }

    /**
     * Types 0 to 6 except 5, plus 10 and 11, are added one object per unit; other types are
     * stacked at most 50 per slot, so 120 becomes 50, 50 and 20. The message appends "x count"
     * unless the count is 1.
     */
    public final void giveItems(final int type, final int id, final int count, final boolean pending) {
        int remaining = count;
        if (type <= 6 && type != 5 || type == 10 || type == 11) {
            for (int j = 0; j < count; ++j) {
                final StageInfo item = ItemConfig.createSlot(type, id);
                this.player.addItem(item);
            }
        } else {
            // 可堆叠物品每组最多 50 个
            while (remaining > 0) {
                final StageInfo item = ItemConfig.createSlot(type, id);
                if (remaining > 50) {
                    item.count = 50;
                    remaining -= 50;
                } else {
                    item.count = remaining;
                    remaining -= item.count;
                }
                this.player.addItem(item);
            }
        }
        StringBuffer sb;
        (sb = new StringBuffer("Nh\u1eadn \u0111\u01b0\u1ee3c @")).append(ItemConfig.getEntry(type, id).name);
        if (count == 1) {
            sb.append("/");
        } else {
            sb.append("/ x ");
            sb.append(count);
        }
        if (pending) {
            addPendingLine(sb.toString());
            return;
        }
        addLine(sb.toString());
    }

    /**
     * Counter step.index at least step.bonus switches to script posX; a lower or missing counter
     * switches to posY.
     */
    private void chooseBranch() {
        for (int i = 0; i < this.monsterKills.length; ++i) {
            if (this.monsterKills[i][0] == this.step.index) {
                if (this.monsterKills[i][1] >= this.step.bonus) {
                    this.chooseSkill(this.step.posX);
                    return;
                }
                this.chooseSkill(this.step.posY);
                return;
            }
        }
        this.chooseSkill(this.step.posY);
    }

    /**
     * Turns every NPC with a matching typeId, not just the first, or the player for id 0, to the
     * row's direction.
     */
    private void applyEvents() {
        final int size = this.npcs.size();
        for (int i = 0; i < this.step.grid.length; ++i) {
            int[][] steps = this.step.grid;
            if (this.step.grid[i][0] != 0) {
                for (int j = 0; j < size; ++j) {
                    final Walker walker;
                    if (this.step.grid[i][0] == (walker = (Walker) this.npcs.elementAt(j)).typeId) {
                        walker.setDirection(this.step.grid[i][1], 0, -1);
                    }
                }
            } else {
                this.player.setDirection(this.step.grid[i][1], 0, -1);
            }
        }
    }

    /**
     * Rows are {id, direction, repeats}; the direction field is written directly, without
     * setDirection, and state 15 waits for repeats to run out.
     */
    private void loadStepStates() {
        final int size = this.npcs.size();
        this.activeIds = new int[this.step.grid.length];
        for (int i = 0; i < this.step.grid.length; ++i) {
            final int[] array = this.step.grid[i];
            this.activeIds[i] = array[0];
            if (array[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.npcs.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.npcs.elementAt(j)).repeats = array[2];
                        ((Walker) this.npcs.elementAt(j)).direction = array[1];
                        break;
                    }
                }
            } else {
                this.player.repeats = array[2];
                this.player.direction = array[1];
            }
        }
    }

    /**
     * Rows are {id, tileX, tileY, final direction}; the final direction is stored in `speed` and
     * applied on arrival.
     */
    private void enableStates() {
        final int size = this.npcs.size();
        for (int i = 0; i < this.step.grid.length; ++i) {
            final int[] array;
            if ((array = this.step.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.npcs.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.npcs.elementAt(j)).looping = true;
                        ((Walker) this.npcs.elementAt(j)).tileX = array[1];
                        ((Walker) this.npcs.elementAt(j)).tileY = array[2];
                        ((Walker) this.npcs.elementAt(j)).speed = array[3];
                        break;
                    }
                }
            } else {
                this.player.looping = true;
                this.player.tileX = array[1];
                this.player.tileY = array[2];
                this.player.speed = array[3];
            }
        }
    }

    /**
     * Hides the listed sprites (not solid, finished) for the teleport; resetDone makes the first
     * animation cycle move them.
     */
    private void resetStates() {
        this.cursorX = (this.sendManFrame = 0);
        this.resetDone = true;
        final int size = this.npcs.size();
        for (int i = 0; i < this.step.grid.length; ++i) {
            final int[] array;
            if ((array = this.step.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.npcs.elementAt(j)).typeId == array[0]) {
                        ((Walker) this.npcs.elementAt(j)).solid = false;
                        ((Walker) this.npcs.elementAt(j)).finished = true;
                        break;
                    }
                }
            } else {
                this.player.solid = false;
                this.player.finished = true;
            }
        }
    }

    /**
     * Rows are {id, x, y, direction}; -99 takes the player's coordinate for NPCs, while the
     * player's row is copied as it is.
     */
    private void applyStepValues() {
        final int size = this.npcs.size();
        for (int i = 0; i < this.step.grid.length; ++i) {
            final int[] array;
            if ((array = this.step.grid[i])[0] != 0) {
                for (int j = 0; j < size; ++j) {
                    if (((Walker) this.npcs.elementAt(j)).typeId == array[0]) {
                        // -99 表示沿用玩家坐标
                        if (array[1] == -99) {
                            ((Walker) this.npcs.elementAt(j)).posX = this.player.posX;
                        } else {
                            ((Walker) this.npcs.elementAt(j)).posX = array[1];
                        }
                        if (array[2] == -99) {
                            ((Walker) this.npcs.elementAt(j)).posY = this.player.posY;
                        } else {
                            ((Walker) this.npcs.elementAt(j)).posY = array[2];
                        }
                        ((Walker) this.npcs.elementAt(j)).setDirection(array[3], 0, -1);
                        break;
                    }
                }
            } else {
                this.player.posX = array[1];
                this.player.posY = array[2];
                this.player.setDirection(array[3], 0, -1);
            }
        }
    }

    /**
     * Id 0 is the player; otherwise the first NPC with that typeId, or null.
     */
    private Walker findSpriteById(final int n) {
        if (n == 0) {
            return this.player;
        }
        for (int size = this.npcs.size(), i = 0; i < size; ++i) {
            if (((Walker) this.npcs.elementAt(i)).typeId == n) {
                return (Walker) this.npcs.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Replaces the running script with the one whose element 2 equals value; the last match wins,
     * and with no match no script runs.
     */
    private void chooseSkill(final int value) {
        this.clearScript();
        Vector found = null;
        final int size = this.eventScripts.size();
        for (int i = 0; i < size; ++i) {
            if (Integer.parseInt(((Vector) this.eventScripts.elementAt(i)).elementAt(2).toString()) == value) {
                found = (Vector) this.eventScripts.elementAt(i);
            }
        }
        this.activeMenu = found;
    }

    /**
     * Records {mapId, script id} once; for the current map the script is also removed from
     * eventScripts so it cannot trigger again here.
     */
    private void addDoneStep() {
        final int[] e = {this.step.limit, this.step.index};
        final int size = this.doneList.size();
        for (int i = 0; i < size; ++i) {
            final int[] array;
            if ((array = (int[]) this.doneList.elementAt(i))[0] == e[0] && array[1] == e[1]) {
                return;
            }
        }
        this.doneList.addElement(e);
        if (this.step.limit == GameScreen.nextId) {
            final int size2 = this.eventScripts.size();
            for (int j = 0; j < size2; ++j) {
                final Vector vector;
                if (Integer.parseInt((String) (vector = (Vector) this.eventScripts.elementAt(j)).elementAt(2)) == this.step.index) {
                    this.eventScripts.removeElementAt(j);
                    return;
                }
            }
        }
    }

    private void removeDoneStep() {
        final int size = this.doneList.size();
        for (int i = 0; i < size; ++i) {
            final int[] array;
            if ((array = (int[]) this.doneList.elementAt(i))[0] == this.step.limit && array[1] == this.step.index) {
                this.doneList.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Prepares a dialog: effects and notices are cleared, the note is wrapped to the game width
     * minus 24 and the speaker found. An NPC speaker gets a marker and, with step.flag, turns to
     * the player, and its portrait slides from +30; the player's slides from -30. The portrait is
     * /head/<name>.png when the NPC entry names one.
     */
    private void loadStepContent() {
        instance.sortedSkillEffects.removeAllElements();
        this.player.selectTarget = -1;
        instance.skillEffects.removeAllElements();
        if (this.noticeQueue != null) {
            this.noticeQueue.removeAllElements();
        }
        if (this.scrollLines != null) {
            this.scrollLines = null;
        }
        final String note = this.step.note;
        final int width = canvas.gameAreaWidth - 24;
        final GameCanvas2 canvas1 = GameScreen.canvas;
        this.dialogLines = DrawUtil.wrapText(note, width);
        if (this.dialogLines == null) {
            popState();
        }
        this.dialogText = NpcInfo.entries[this.step.extra].name;
        this.captionSide = this.step.extra;
        if (this.captionSide != 0) {
            for (int size = this.npcs.size(), j = 0; j < size; ++j) {
                final Walker walker;
                if ((walker = (Walker) this.npcs.elementAt(j)).typeId == this.captionSide) {
                    walker.target = 1;
                    if (this.step.flag) {
                        walker.setDirection(walker.directionTo(this.player.posX, this.player.posY, true), 0, -1);
                    }
                    this.bannerTimer = 30;
                    break;
                }
            }
        } else {
            this.player.target = 1;
            this.bannerTimer = -30;
        }
        this.headImage = null;
        if (NpcInfo.entries[this.captionSide].head.equals("")) {
            this.headImage = null;
        } else {
            this.headImage = DrawUtil.loadImage(this.headImage,
                    DrawUtil.appendTo(new StringBuffer("/head/"),
                    new StringBuffer(String.valueOf(NpcInfo.entries[this.captionSide].head)).append(".png").toString()));
        }
        this.lineHeight = 0;
        this.captionCut = 0;
        this.lineIndex = 0;
    }

    /**
     * Saves the current state in the first empty slot and switches; with all five slots full the
     * old state is lost. 0 marks an empty slot.
     */
    private static void pushState(final byte state) {
        for (int i = 0; i < GameScreen.pageIndexes.length; ++i) {
            if (GameScreen.pageIndexes[i] == 0) {
                GameScreen.pageIndexes[i] = GameScreen.gameState;
                break;
            }
        }
        gameState = state;
    }

    /**
     * Returns to the most recently saved state; with an empty stack the state is unchanged.
     */
    public static void popState() {
        for (int i = GameScreen.pageIndexes.length - 1; i >= 0; --i) {
            if (GameScreen.pageIndexes[i] != 0) {
                gameState = (byte) GameScreen.pageIndexes[i];
                GameScreen.pageIndexes[i] = 0;
                return;
            }
        }
    }

    /**
     * Clears everything tied to the old map, releases cached animations, snaps the position to 4
     * pixels and loads the map. An open menu panel is released first, the loading bar advances in
     * state 13 and that state is popped at the end.
     */
    private void enterState(final int mapId, final int posX, final int posY, final int direction, final boolean b) {
        canvas.clearKeys();
        if (GameScreen.gameState == 10) {
            this.listPanel.release();
            this.listPanel = null;
        }
        GameScreen.nextId = mapId;
        this.overlays.removeAllElements();
        this.painter.releaseAll();
        this.bonusAnimA = null;
        this.bonusAnimB = null;
        this.eventAreas.removeAllElements();
        this.eventScripts.removeAllElements();
        this.npcs.removeAllElements();
        this.pickups.removeAllElements();
        this.monsterList.removeAllElements();
        if (GameScreen.gameState == 13) {
            setMode(10, false);
        }
        this.organs.removeAllElements();
        this.noticeQueue.removeAllElements();
        this.sortedSkillEffects.removeAllElements();
        this.player.selectTarget = -1;
        this.skillEffects.removeAllElements();
        // 坐标对齐到 4 像素
        this.player.posX = posX / 4 << 2;
        this.player.posY = posY / 4 << 2;
        this.player.setDirection(direction, 0, -1);
        if (GameScreen.gameState == 13) {
            setMode(10, false);
        }
        loadMap(mapId);
        if (this.title != null && b) {
            addLine(this.title);
        }
        if (GameScreen.gameState == 13) {
            this.loadingAnim = null;
            this.loadBarTile = null;
            popState();
        }
    }

    /**
     * Takes the step at shakeOffset; after taking the last one the script is cleared, so the next
     * frame looks for triggers again. A 7-element script yields steps 4, 5 and 6.
     */
    private void advanceScript() {
        this.step = null;
        if (this.activeMenu == null) {
            return;
        }
        this.step = (ItemData) this.activeMenu.elementAt(this.shakeOffset);
        ++this.shakeOffset;
        if (this.activeMenu.size() == this.shakeOffset) {
            this.clearScript();
        }
    }

    /**
     * Like advanceScript but called when a script has just been chosen and no step exists yet.
     */
    private void nextScriptStep() {
        this.step = (ItemData) this.activeMenu.elementAt(this.shakeOffset);
        ++this.shakeOffset;
        if (this.activeMenu.size() == this.shakeOffset) {
            this.clearScript();
        }
    }

    // 脚本步骤从第 4 个元素开始读取
    private void clearScript() {
        this.activeMenu = null;
        this.shakeOffset = 4;
    }

    /**
     * Moves in 4-pixel steps in the facing direction and stops at the first blocked step or one
     * where the camera could not move; 16 pixels are at most four steps.
     */
    private void movePlayer(final int distance) {
        for (int j = 0; j < distance / 4; ++j) {
            int moved = 0;
            switch (this.player.direction % 4) {
                case 0: {
                    if (this.tryMove(this.player, 0) == 0) {
                        final int prevY = this.cameraY;
                        this.scrollUp(4);
                        if (prevY - this.cameraY > 0) {
                            moved = 1;
                        }
                        this.player.posY -= prevY - this.cameraY;
                    }
                    break;
                }
                case 1: {
                    if (this.tryMove(this.player, 1) == 0) {
                        final int prevY = this.cameraY;
                        this.scrollDown(4);
                        this.player.posY += this.cameraY - prevY;
                        if (this.cameraY - prevY > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                case 2: {
                    if (this.tryMove(this.player, 2) == 0) {
                        final int prevX = this.cameraX;
                        this.scrollLeft(4);
                        this.player.posX -= prevX - this.cameraX;
                        if (prevX - this.cameraX > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                case 3: {
                    if (this.tryMove(this.player, 3) == 0) {
                        final int prevX = this.cameraX;
                        this.scrollRight(4);
                        this.player.posX += this.cameraX - prevX;
                        if (this.cameraX - prevX > 0) {
                            moved = 1;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // 镜头未能移动时停止
            if (moved == 0) {
                return;
            }
        }
    }

    /**
     * World tick for state 1 (and state 22): dashes, cooldowns, pickups, the follower, NPC
     * wandering, monsters, overlays and effects, then the search for a script trigger.
     */
    private void updateFrame() {
        attacking = false;
        if (!player.isFacing(16)) {
            player.timeStopped = false;
            player.skillActive = false;
        }
        // The action-6 lunge follows 16, 8, 4 then zeros, one entry every second frame.
        if (player.isFacing(6) && animFillLeft == 0 && player.bonusActive) {
            int[] movements = new int[]{16, 8, 4, 0, 0, 0, 0};
            if (moveStep < movements.length) {
                if (canvas.frameCounter % 2 == 0) {
                    movePlayer(movements[moveStep]);
                    if (++moveStep >= movements.length) {
                        player.bonusActive = false;
                        moveStep = 0;
                        animFillLeft = 1;
                    }
                }
            }
        }

        // Action 11 waits 18 entries, then lunges 16, 8 and 4 pixels; it ends when the table runs
        // out or the player is back in action 0.
        if (player.isFacing(11)) {
            int[] movements = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 8, 4, 0, 0};
            if (canvas.frameCounter % 2 == 0) {
                movePlayer(movements[moveStep++]);
            }
            if (moveStep >= movements.length || player.isFacing(0)) {
                moveStep = 0;
                animFillLeft = 1;
            }
        }
        if (player.isFacing(6)) {
            animFillLeft = 0;
        }
        if (player.isFacing(13)) {
            if (player.state == 7 || player.state == 8 || player.state == 9 || player.state == 10 || player.state == 11) {
                animFillRight = 3;
            } else {
                animFillRight = -1;
            }
        }
        // The double-tap dash covers 16 × 5 + 8 × 3 + 4 = 108 pixels over 18 frames, unless the
        // player is casting (action 16).
        if (ready && !player.isFacing(16)) {
            int[] movements = new int[]{16, 16, 16, 16, 16, 8, 8, 8, 4};
            if (canvas.frameCounter % 2 == 0) {
                movePlayer(movements[active++]);
            }
            if (active >= movements.length) {
                active = 0;
                ready = false;
            }
        }
        // Directions 8 to 27 and 32 to 47 count as attack frames, which paintWorld needs to build
        // hitBox.
        if (player.direction > 7 && player.direction < 28 || player.direction >= 32 && player.direction < 48) {
            attacking = true;
        }
        if (activeIndex > 0) {
            if (++flashFrames > 25) {
                activeIndex = 0;
            }
        }
        if (player.pendingCount > 0) {
            --player.pendingCount;
        }
        for (int i = 0; i < player.quickSlots.length; i++) {
            if (player.quickSlots[i] == -1) {
                continue;
            }
            Unit data = instance.player.skillIcons[player.quickSlots[i]];
            if (data != null && data.count > 0)
                data.count--;
        }
        // Pickups of kind 0 and 1 within a 40-pixel box of the player drift 4 pixels a frame on
        // each axis toward it; on contact, kind 1 gives coins and kind 0 an item of type `amount`
        // and id `bonus`.
        Vector list = new Vector();
        for (int i = 0, j = pickups.size(); i < j; ++i) {
            Bullet harm = (Bullet) pickups.elementAt(i);
            if (harm.kind == 0 || harm.kind == 1) {
                list.addElement(harm);
            }
        }
        if (list.size() != 0) {
            for (int i = 0, j = list.size(); i < j; ++i) {
                Bullet harm = (Bullet) list.elementAt(i);
                if (!DrawUtil.rectsOverlap(harm.x, harm.y, 16, 16, instance.player.posX - 40, instance.player.posY - 40, 80, 80)) {
                    continue;
                }
                int moveTile = 4;
                if (harm.y > instance.player.posY) {
                    harm.y -= moveTile;
                    if (harm.y < instance.player.posY) {
                        harm.y = instance.player.posY;
                    }
                } else if (harm.y < instance.player.posY) {
                    harm.y += moveTile;
                    if (harm.y > instance.player.posY) {
                        harm.y = instance.player.posY;
                    }
                }
                if (harm.x > instance.player.posX) {
                    harm.x -= moveTile;
                    if (harm.x < instance.player.posX) {
                        harm.x = instance.player.posX;
                    }
                } else if (harm.x < instance.player.posX) {
                    harm.x += moveTile;
                    if (harm.x > instance.player.posX) {
                        harm.x = instance.player.posX;
                    }
                }
                if (DrawUtil.rectsOverlap(harm.x, harm.y, 16, 16, instance.player.posX, instance.player.posY, 16, 16)) {
                    if (harm.kind == 1) {
                        rewardCoins(harm.amount, false);
                    } else {
                        giveItems(harm.amount, harm.bonus, 1, false);
                    }
                    list.removeElement(harm);
                    pickups.removeElement(harm);
                    // The index and the count step back because the collected pickup was removed
                    // from the list.
                    --i;
                    --j;
                }
            }
        }
        hud.updateActors();
        recordPath();
        // Potions are used automatically below a third of hp or mp, but only while alive and after
        // hasChanged.
        if (player.hp > 0 && player.hasChanged) {
            if (player.hp < player.maxHp / 3) {
                player.autoUseItems(0);
            }
            if (player.mp < player.maxMp / 3) {
                player.autoUseItems(1);
            }
        }
        player.updateStatus();
        player.checkAchievements();
        // On the first frame of actions 10 and 9 the follower's trail is reset to the player,
        // action 9 also moving the player 80 pixels.
        if (player.isFacing(10) && player.state == 0 && player.frame == 1) {
            positionHistory.removeAllElements();
            if (player.equipSprite != null) {
                player.equipSprite.posX = player.posX;
                player.equipSprite.posY = player.posY;
            }
        }
        if (player.isFacing(9) && player.state == 0 && player.frame == 1) {
            movePlayer(80);
            positionHistory.removeAllElements();
            if (player.equipSprite != null) {
                player.equipSprite.posX = player.posX;
                player.equipSprite.posY = player.posY;
            }
        }
        player.update();
        for (int i = 0, j = npcs.size(); i < j; ++i) {
            Walker bot = (Walker) npcs.elementAt(i);
            // Wandering NPCs stop when more than 50 pixels from home in their walking direction or
            // when blocked. After more than ten idle ticks they may pick a random direction, when
            // DrawUtil.randomInt(100) exceeds 50, and walk again.
            if (bot.wanders) {
                int oldDir = bot.direction % 4;
                if ((bot.posY > bot.homeY + 50 && oldDir == 1
                        || bot.posY < bot.homeY - 50 && oldDir == 0
                        || bot.posX > bot.homeX + 50 && oldDir == 3
                        || bot.posX < bot.homeX - 50 && oldDir == 2)
                        && bot.isFacing(1)) {
                    bot.setDirection(oldDir, 0, -1);
                }
                if (!bot.stepForward(2, true) && bot.isFacing(1)) {
                    bot.setDirection(oldDir, 0, -1);
                }
                if (bot.isFacing(0)) { // đứng yên thì có cơ hội quay đầu đi tiếp
                    if (bot.idleTicks == 0) {
                        oldDir = DrawUtil.toOddNeighbor(oldDir);
                    }
                    if (bot.idleTicks <= 10) {
                        bot.idleTicks++;
                    }
                    if (bot.idleTicks > 10) {
                        if (DrawUtil.randomInt(100) > 50) {
                            oldDir = DrawUtil.randomInt(4);
                        }
                        bot.setDirection(oldDir, 1, -1);
                        bot.idleTicks = 0;
                    }
                }
            }
            bot.update();
        }
        // Monsters freeze while time is stopped; elites and monsters whose spawner is inactive are
        // removed unless keepAlive.
        if (!player.timeStopped) {
            for (int i = 0, j = monsterList.size(); i < j; ++i) {
                Monster quai = (Monster) monsterList.elementAt(i);
                if (quai.elite && !quai.keepAlive) {
                    monsterList.removeElementAt(i);
                    j--;
                    --i;
                } else if (!quai.spawner.active && !quai.keepAlive) {
                    monsterList.removeElementAt(i);
                    j--;
                    --i;
                } else {
                    quai.update2();
                }
            }
        }
        if (!overlays.isEmpty()) {
            for (int i = 0, j = overlays.size(); i < j; i++) {
                Entity object = (Entity) overlays.elementAt(i);
                object.update();
                if (object.repeats == 0) {
                    overlays.removeElementAt(i);
                    --i;
                    j = overlays.size();
                }
            }
        }
        Vector needUpdateAni = mergeLists(skillEffects, sortedSkillEffects);
        if (needUpdateAni.size() != 0) {
            effects.updateSprites();
        }
        // Trigger search, only with no script and no step: entry (0, 0) first, then chooseAction's
        // automatic triggers, then an area the player overlaps and faces, then a solid NPC the
        // player faces within 15 extra pixels.
        candidateAction = null;
        if (activeMenu == null && step == null) {
            activeMenu = findActionEntry(0, 0);
            if (activeMenu == null) {
                activeMenu = chooseAction();
                if (activeMenu != null) {
                    player.normalizeDirection();
                    animFillRight = -1;
                }
            }
            if (activeMenu == null) {
                for (int i = 0, len = eventAreas.size(); i < len; ++i) {
                    int spriteId;
                    int action;
                    Spawn object = (Spawn) eventAreas.elementAt(i);
                    Entity eA = player;
                    int aX = eA.posX;
                    int aY = eA.posY;
                    Rect rA = Animation.getCollisionRect(painter.getAnimation(eA.mapId, eA.sheet), eA.direction, eA.frame);
                    spriteId = aX + rA.x;
                    action = aY + rA.y;
                    boolean collide = DrawUtil.rectsOverlap(spriteId, action, rA.width, rA.height, object.x, object.y, object.width, object.height);
                    if (collide && (object.dir == ((Player2) eA).direction % 4 || object.dir == 4)) {
                        candidateAction = findActionEntry(1, object.id);
                        break;
                    }
                }
                if (candidateAction == null) {
                    for (int i = 0, len = npcs.size(); i < len; ++i) {
                        Walker object = (Walker) npcs.elementAt(i);
                        Entity eA = player;
                        int rect1X = eA.posX;
                        int rect1Y = eA.posY;
                        Rect rA = Animation.getCollisionRect(painter.getAnimation(eA.mapId, eA.sheet), eA.direction, eA.frame);
                        int rect2X = object.posX;
                        int rect2Y = object.posY;
                        Rect rB = Animation.getCollisionRect(painter.getAnimation(object.mapId, object.sheet), object.direction, object.frame);
                        boolean collide = false;
                        if (rA != null && rB != null) {
                            // vùng chạm được nới thêm 15 mỗi phía, theo chiều ngang hoặc chiều dọc
                            if (DrawUtil.rectsOverlap(rect1X + rA.x - 15, rect1Y + rA.y, rA.width + 30, rA.height, rect2X + rB.x, rect2Y + rB.y, rB.width, rB.height)
                                    || DrawUtil.rectsOverlap(rect1X + rA.x, rect1Y + rA.y - 15, rA.width, rA.height + 30, rect2X + rB.x, rect2Y + rB.y, rB.width, rB.height)) {
                                // The NPC's side is taken from the larger axis of the offset, ties
                                // going vertical: dx 10 and dy -10 give up (0).
                                int dx = object.posX - eA.posX;
                                int dy = object.posY - eA.posY;
                                int dir;
                                if (Math.abs(dy) < Math.abs(dx)) {
                                    dir = dx > 0 ? 3 : 2;
                                } else {
                                    dir = dy > 0 ? 1 : 0;
                                }
                                collide = ((Player2) eA).direction % 4 == dir;
                            }
                        }
                        if (collide && object.solid) {
                            candidateAction = findActionEntry(0, object.typeId);
                            break;
                        }
                    }
                }
            }
        }
        // An entry whose element 3 is 0 starts at once; any other waits behind the prompt icon for
        // the action key.
        if (candidateAction != null && activeMenu == null) {
            int type = Integer.parseInt(candidateAction.elementAt(3).toString());
            if (type == 0) {
                activeMenu = candidateAction;
            } else {
                Integer.parseInt(candidateAction.elementAt(1).toString());
                busy3 = true;
                centerBanner = true;
            }
        }
        if (candidateAction == null) {
            busy3 = false;
        }
    }

    /**
     * Automatic triggers of type 2: death (id 0), countdown at 0 (id 3), an hp threshold (id 4),
     * an item held (id 1) and a kill count reached (id 2). Their element 3 is an int[] with the
     * parameters.
     */
    private Vector chooseAction() {
        Vector entry = null;
        if (player.hp <= 0 && player.isOnLastFrame(0) && player.needsRecalc) {
            entry = findActionEntry(2, 0);
            // Death without a script either starts Flow action 5 or asks for confirmation through
            // action 2012.
            if (entry == null) {
                if (Flow.action == 8) {
                    return null;
                }
                if (Flow.enabled) {
                    Flow.start(5);
                } else {
                    Flow.action = 2012;
                    addPendingLine("Đã trọng thương, bấm xác nhận để trở về !");
                }
            }
            return entry;
        }
        if (dirty && actionId == 0) {
            dirty = false;
            entry = findActionEntry(2, 3);
            return entry;
        }
        int type;
        entry = findActionEntry(2, 4);
        if (entry != null) {
            type = ((int[]) entry.elementAt(3))[0];
            if (type == 0) {
                // Type 0 watches the player: 200 max hp at 30 percent fires below 60 hp; type 1
                // watches any monster of template [1].
                if ((player.maxHp * ((int[]) entry.elementAt(3))[2] / 100) > player.hp) {
                    return entry;
                }
            } else if (type == 1) {
                for (int i = 0, len = instance.monsterList.size(); i < len; ++i) {
                    Monster object = (Monster) instance.monsterList.elementAt(i);
                    if (object.templateId == ((int[]) entry.elementAt(3))[1] && (object.maxHp * ((int[]) entry.elementAt(3))[2] / 100) > object.hp) {
                        return entry;
                    }
                }
            }
        }
        entry = findActionEntry(2, 1);
        if (entry != null) {
            int modX = ((int[]) entry.elementAt(3))[0];
            int ox = ((int[]) entry.elementAt(3))[1];
            int limit = ((int[]) entry.elementAt(3))[2];
            if (player.hasItem(modX, ox, limit)) {
                return entry;
            }
        }
        entry = findActionEntry(2, 2);
        if (entry != null) {
            int mapId = ((int[]) entry.elementAt(3))[1];
            int completeDegree = ((int[]) entry.elementAt(3))[2];
            for (int i = 0; i < monsterKills.length; ++i) {
                if (monsterKills[i][0] != mapId) {
                    continue;
                }
                if (monsterKills[i][1] >= completeDegree) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first script whose header type and id match, parsed from elements 0 and 1.
     */
    private Vector findActionEntry(int type, int id) {
        for (int i = 0, j = eventScripts.size(); i < j; ++i) {
            Vector recode = (Vector) eventScripts.elementAt(i);
            if (Integer.parseInt(recode.elementAt(0).toString()) == type && Integer.parseInt(recode.elementAt(1).toString()) == id) {
                return recode;
            }
        }
        return null;
    }

    /**
     * Drops the references held by the screen, including static ones such as frameImage, and
     * clears the singleton so create() builds a new one.
     */
    public final void reset() {
        dialogLines = null;
        npcs = null;
        monsterList = null;
        organs = null;
        sortedSkillEffects = null;
        skillEffects = null;
        pendingOps = null;
        pickups = null;
        openedChests = null;
        monsterItems = null;
        overlays = null;
        map = null;
        painter.releaseAll();
        bonusAnimA = null;
        aidMagicAni = null;
        monsterKills = null;
        currentMenu = null;
        eventAreas = null;
        eventScripts = null;
        activeMenu = null;
        candidateAction = null;
        doneList = null;
        flags = null;
        motionAni = null;
        areaHintAni = null;
        appearAni = null;
        sendManAni = null;
        boxAni = null;
        bonusAnimA = null;
        imgTop = null;
        dialogImage = null;
        cursorIcon = null;
        frameImage = null;
        bonusAnimB = null;
        delayIcon = null;
        damageDigits = null;
        damageBackground = null;
        imgStar = null;
        bottomBar = null;
        bottomLeftImage = null;
        bottomRightImage = null;
        imgFrame = null;
        imgGlow = null;
        shadowIcon = null;
        buffer = null;
        overlayImage = null;
        instance = null;
    }

    /**
     * Turns taps into key bits: in state 1 two follower buttons, four quick-slot buttons and the
     * follower skill icon at the top left have their own bits, and any other tap sends 4096.
     */
    public final void pointerPressed(int x, int y) {
        int touch = 0;
        if (gameState == 1) {
            for (int i = 0; i < 2; i++) {
                // The hit found in one pass is sent at the start of the next iteration or after
                // the loop, so a match on the last button still gets sent.
                if (touch != 0) {
                    canvas.addKeyDown(131072);
                    return;
                }
                if (DrawUtil.isInRect(canvas.gameAreaWidth / 2 + 48 + i * 17, canvas.getHeight() - 25, 16, 16, x, y)) {
                    switch (i) {
                        case 1:
                            touch = 262144;
                            break;
                        case 0:
                        default:
                            touch = 131072;
                            break;
                    }
                }
            }
            for (int i = 0; i < 4; i++) {
                if (touch != 0) {
                    canvas.addKeyDown(touch);
                    return;
                }
                if (DrawUtil.isInRect(canvas.gameAreaWidth / 2 - 14 + i * 17, canvas.getHeight() - 25, 16, 16, x, y)) {
                    switch (i) {
                        case 0:
                            touch = 256;
                            break;
                        case 1:
                            touch = 1024;
                            break;
                        case 2:
                            touch = 16384;
                            break;
                        case 3:
                            touch = 65536;
                            break;
                    }
                }
            }
            if (touch != 0) {
                canvas.addKeyDown(touch);
                return;
            }
            if (instance.player != null && instance.player.equipSprite != null && DrawUtil.isInRect(0, 0, 25, 25, x, y)) {
                touch = 128;
            }
        }
        if (touch == 0) {
            touch = 4096;
        }
        canvas.addKeyDown(touch);
    }

    /**
     * Full world draw: map buffer, pickups, area hints, organs, depth-sorted sprites with shadows
     * and markers, monster combat, upper tiles, overlays, floating numbers, HUD, timer, combo and
     * fade.
     */
    private void paintWorld(Graphics graphics) {
        if (this.changingMap) {
            return;
        }
        // The loading view hides the world and shows only the centred image and animation.
        if (this.loadingScreen) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight + 32);
            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, (canvas.gameAreaWidth - this.backgroundImage.getWidth()) / 2, (canvas.gameAreaHeight - this.backgroundImage.getHeight()) / 2, 0);
            }
            if (this.animation != null) {
                Animation.draw(this.animation, graphics, canvas.gameAreaWidth / 2, canvas.gameAreaHeight / 2, 0, frameTick % Animation.frameCount(this.animation, 0), false);
            }
            return;
        }
        // Screen shake: jitter the camera on every other frame while active
        if (this.choice != -1) {
            // Zero offsets get a jitter of -2 × choice plus DrawUtil.randomInt(4 × choice); with
            // choice 3 that is -6 + randomInt(12).
            if (this.cellOffsetX == 0 && this.cellOffsetY == 0) {
                this.cellOffsetX -= this.choice << 1;
                this.cellOffsetX += DrawUtil.randomInt(this.choice << 2);
                this.cellOffsetY -= this.choice << 1;
                this.cellOffsetY += DrawUtil.randomInt(this.choice << 2);
            } else {
                this.cellOffsetX = 0;
                this.cellOffsetY = 0;
            }
        } else {
            this.cellOffsetX = 0;
            this.cellOffsetY = 0;
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        // While paused5 is set the map layers are left out, so sprites appear on black.
        if (!this.player.paused5) {
            this.drawMap(graphics);
        }
        int mapOffsetX = (this.mapCols * TileMap.tileWidth - canvas.gameAreaWidth) / 2;
        int mapOffsetY = (this.mapRows * TileMap.tileHeight - canvas.gameAreaHeight) / 2;
        int cameraX = mapOffsetX + this.cellOffsetX;
        int cameraY = mapOffsetY + this.cellOffsetY;
        graphics.setColor(0, 0, 0);
        int bulletCount = this.pickups.size();
        // Pickups use boxAni's row for their kind and change frame every three ticks.
        for (int idx = 0; idx < bulletCount; idx++) {
            Bullet bullet = (Bullet) this.pickups.elementAt(idx);
            Animation.draw(this.boxAni, graphics, bullet.x - this.scrollX - cameraX, bullet.y - this.scrollY - cameraY, bullet.kind, frameTick / 3 % Animation.frameCount(this.boxAni, bullet.kind), false);
        }
        int enemyCount = this.eventAreas.size();
        // Areas with dir 4 accept any facing and get no hint animation.
        for (int idx = 0; idx < enemyCount; idx++) {
            Spawn spawn;
            if ((spawn = (Spawn) this.eventAreas.elementAt(idx)).dir != 4) {
                Animation.draw(this.areaHintAni, graphics, spawn.x + spawn.width / 2 - this.scrollX - cameraX, spawn.y + spawn.height / 2 - this.scrollY - cameraY, spawn.dir, frameTick / 3 % Animation.frameCount(this.areaHintAni, spawn.dir),
                        false);
            }
        }
        int itemCount = this.organs.size();
        Vector drawList = new Vector(5, 3);
        // Walkable organs join the depth sort; the others are drawn first, underneath all sprites.
        for (int idx = 0; idx < itemCount; idx++) {
            Tile tile = (Tile) this.organs.elementAt(idx);
            Entity entity = tile;
            if (tile.walkable) {
                drawList.addElement(entity);
            } else {
                Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
        }
        Vector listA;
        Vector listB;
        Vector listC;
        (listC = concatFrames(listB = concatFrames(listA = concatFrames(this.npcs, this.monsterList), drawList), this.sortedSkillEffects)).addElement(this.player);
        if (this.player.equipSprite != null) {
            listC.addElement(this.player.equipSprite);
        }
        Vector sorted;
        int sortedCount = (sorted = sortByPriority(listC)).size();
        Rect heroBox = Animation.getCollisionRect(this.painter.getAnimation(this.player.mapId, this.player.sheet), this.player.direction, this.player.frame);
        Rect heroBox1 = heroBox;
        heroBox.x += this.player.posX - this.scrollX - cameraX;
        heroBox1.y += this.player.posY - this.scrollY - cameraY;
        Object placeholder = null;
        // Shadows are drawn under visible monsters with a marker, under the follower (sheet 4) and
        // under sheet-1 sprites, 24 pixels left and 15 up from their feet.
        for (int idx = 0; idx < sortedCount; idx++) {
            Entity entity;
            if ((entity = (Entity) sorted.elementAt(idx)).active) {
                if (entity.sheet == 0 && !this.checkOnly) {
                    Monster monster;
                    if ((monster = findMonster(entity.typeId)).template.markerId != -1 && monster.solid) {
                        graphics.drawImage(this.shadowIcon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                    }
                    if (monster.elite) {
                        drawAnimation(monster, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, graphics);
                    }
                } else if (entity.sheet == 4 && !this.checkOnly) {
                    graphics.drawImage(this.shadowIcon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                } else if (entity.sheet == 1) {
                    graphics.drawImage(this.shadowIcon, entity.posX - this.scrollX - cameraX - 24, entity.posY - this.scrollY - cameraY - 15, 0);
                }
                // Solid sprites are drawn even off screen unless paused5 is set; the on-screen
                // test only gates the cast flash and the checkOnly filter.
                if (entity.solid) {
                    int[] bounds;
                    if ((bounds = Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), entity.direction, entity.frame)) == null) {
                        System.out.println(new StringBuffer("id").append(entity.typeId).append("tempAni.type == ").append(entity.sheet)
                                .append("tempAni.id == ").append(entity.mapId).toString());
                    }
                    if (entity.posX - this.scrollX - cameraX + bounds[0] / 2 >= 0 && entity.posX - this.scrollX - cameraX - bounds[0] / 2 <= canvas.gameAreaWidth && entity.posY - this.scrollY - cameraY >= 0
                            && entity.posY - this.scrollY - cameraY - bounds[1] <= canvas.gameAreaHeight) {
                        // While the player casts (action 16) the cast effect plays above them, one
                        // frame per paint, until its last frame.
                        if (this.player.isFacing(16) && entity.mapId == 0 && entity.sheet == 1) {
                            Animation.draw(this.castEffectAnim, graphics, entity.posX - this.scrollX + entity.offsetX - cameraX, entity.posY - this.scrollY + entity.offsetY - cameraY - 20, 0, this.castEffectFrame, false);
                            if (this.castEffectFrame < Animation.frameCount(this.castEffectAnim, 0)) {
                                this.castEffectFrame++;
                            }
                        }
                        if (!this.checkOnly) {
                            Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX,
                                    entity.posY - this.scrollY + entity.offsetY - cameraY, entity.direction, entity.frame, false);
                        } else if (entity.sheet != 0 && entity.sheet != 4) {
                            Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX,
                                    entity.posY - this.scrollY + entity.offsetY - cameraY, entity.direction, entity.frame, false);
                        }
                    } else if (!this.player.paused5) {
                        Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet == 4 ? 0 : entity.sheet), graphics, entity.posX - this.scrollX + entity.offsetX - cameraX, entity.posY - this.scrollY + entity.offsetY - cameraY,
                                entity.direction, entity.frame, false);
                    }
                } else if (gameState == 11 && entity.sheet == 1) {
                    Animation.draw(this.sendManAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, this.cursorX, this.sendManFrame, false);
                }
                // For the player, hitBox is built only on attack frames with frameTimer 1; the
                // itemDrops marker for id 0 (player) or the NPC's typeId is drawn above the head.
                if (entity.sheet == 1 && !this.player.hideLabels) {
                    if (entity.typeId == 0) {
                        if (this.attacking && this.player.frameTimer == 1) {
                            this.hitBox = Animation.getActionRect(this.painter.getAnimation(entity.mapId, entity.sheet), entity.direction, entity.frame);
                            if (this.hitBox != null) {
                                this.hitBox.x += entity.posX - this.scrollX - cameraX;
                                this.hitBox.y += entity.posY - this.scrollY - cameraY;
                            }
                        } else {
                            this.hitBox = null;
                        }
                        int dropCount = this.itemDrops.size();
                        for (int idx2 = 0; idx2 < dropCount; idx2++) {
                            int[] bounds;
                            if ((bounds = (int[]) this.itemDrops.elementAt(idx2))[0] == 0) {
                                Animation.draw(this.damageAnim, graphics, entity.posX - this.scrollX - cameraX,
                                        entity.posY - this.scrollY - cameraY - Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 5, bounds[1],
                                        frameTick / 3 % Animation.frameCount(this.damageAnim, bounds[1]), false);
                                break;
                            }
                        }
                    } else {
                        Entity entity2 = findNpc(entity.typeId);
                        int dropCount = this.itemDrops.size();
                        for (int idx2 = 0; idx2 < dropCount; idx2++) {
                            int[] bounds;
                            if ((bounds = (int[]) this.itemDrops.elementAt(idx2))[0] == entity2.typeId) {
                                Animation.draw(this.damageAnim, graphics, entity.posX - this.scrollX - cameraX,
                                        entity.posY - this.scrollY - cameraY - Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 5, bounds[1],
                                        frameTick / 3 % Animation.frameCount(this.damageAnim, bounds[1]), false);
                                break;
                            }
                        }
                    }
                } else if (entity.sheet == 0 && !this.checkOnly) {
                    Monster monster = findMonster(entity.typeId);
                    Animation frameAnim = this.painter.getAnimation(entity.mapId, entity.sheet);
                    if (monster.dodging) {
                        int[] steps;
                        int facing = (steps = new int[]{4, 2, 1})[monster.lastHitCount];
                        Player2 hero;
                        monster.moveSteps((hero = instance.player).direction % 4, facing);
                        monster.lastHitCount++;
                        if (monster.lastHitCount >= steps.length) {
                            monster.lastHitCount = 0;
                            monster.dodging = false;
                        }
                    }
                    if (monster.blocked) {
                        int[] steps;
                        int facing = (steps = new int[]{4, 2, 1})[monster.pendingTicks];
                        Player2 hero;
                        monster.moveSteps((hero = instance.player).direction % 4, facing);
                        monster.pendingTicks++;
                        if (monster.pendingTicks >= steps.length) {
                            monster.blocked = false;
                            monster.pendingTicks = 0;
                        }
                    }
                    int[] bounds = Animation.getFrameSize(frameAnim, 0, 0);
                    // Status effects and hit reactions run only in state 1 with no message box.
                    if (gameState == 1 && !messageShowing) {
                        int px = entity.posX - this.scrollX - cameraX;
                        int py = entity.posY - this.scrollY - cameraY;
                        int pxCopy = px;
                        Graphics drawTarget = graphics;
                        Walker walker = monster;
                        if (walker.statusEffect > 0) {
                            if (walker.statusTimer < 0) {
                                walker.statusEffect = -1;
                            } else {
                                walker.statusTimer--;
                                Animation.draw(this.aidMagicAni, drawTarget, pxCopy, py, walker.statusEffect - 1, walker.statusTimer / 2 % Animation.frameCount(this.aidMagicAni, walker.statusEffect - 1), false);
                            }
                        }
                        // Hit spark frame: ((hitFrom minus 2 if above 5) × 4) plus the player's
                        // facing, and any result of 3 or more uses 0. The spark ends when
                        // hitStreak reaches the last frame of bonusAnimA's row.
                        if (monster.hitFrom >= 0 && this.attacking && monster.hitFrom != 4) {
                            if (this.bonusAnimA == null) {
                                this.bonusAnimA = new Animation("/beiji01.ani");
                            }
                            if (this.bonusAnimB == null) {
                                this.bonusAnimB = new Animation("/beiji02.ani");
                            }
                            Player2 hero;
                            int frameIdx;
                            if ((frameIdx = ((monster.hitFrom > 5 ? monster.hitFrom - 2 : monster.hitFrom) << 2) + (hero = this.player).direction % 4) >= 3) {
                                frameIdx = 0;
                            }
                            if (monster.critical) {
                                Animation.draw(this.bonusAnimB, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] / 2, 0, monster.hitStreak, false);
                            } else {
                                Animation.draw(this.bonusAnimA, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] / 2, frameIdx, monster.hitStreak, false);
                            }
                            if (frameTick % 2 == 0) {
                                monster.hitStreak++;
                            }
                            if (Animation.frameCount(this.bonusAnimA, frameIdx) - 1 == monster.hitStreak) {
                                monster.hitFrom = -1;
                            }
                        } else {
                            monster.hitFrom = -1;
                        }
                        // A player hit uses the selected skill's values with [2] set to the skill
                        // level, or {100, 0, 0} for a plain attack; a negative damage value marks
                        // a critical for the number display.
                        if (this.hitBox != null && monster.solid) {
                            if (monster.hp <= 0) {
                                continue;
                            }
                            Rect monsterBox = Animation.getCollisionRect(frameAnim, entity.direction, entity.frame);
                            if (DrawUtil.rectsOverlap(this.hitBox.x, this.hitBox.y, this.hitBox.width, this.hitBox.height, monsterBox.x + entity.posX - this.scrollX - cameraX, monsterBox.y + entity.posY - this.scrollY - cameraY, monsterBox.width,
                                    monsterBox.height)) {
                                int[] attackStats;
                                if (instance.player.selectedIndex != -1) {
                                    LevelData levelData;
                                    (attackStats = (levelData = SkillTable.getSkill(instance.player.selectedIndex)).values)[2] = instance.player.lastSelect;
                                } else {
                                    (attackStats = new int[3])[0] = 100;
                                    attackStats[1] = 0;
                                    attackStats[2] = 0;
                                }
                                int power = this.player.attack;
                                Player2 hero = this.player;
                                Player2 hero2 = this.player;
                                Player2 hero3 = this.player;
                                int damage = monster.takeDamage(power, true, attackStats, 0);
                                if (monster.critical) {
                                    damage = -damage;
                                }
                                if (damage != 0) {
                                    this.attacking = true;
                                    if (monster.info.type != 99) {
                                        if (this.player.isFacing(8)) {
                                            Player2 hero4;
                                            this.player.setDirection((hero4 = this.player).direction % 4, 11, 1);
                                            this.active = 0;
                                            this.ready = false;
                                        }
                                        if (monster.info.type < 10) {
                                            if (this.player.isFacing(2) || this.player.isFacing(3) || this.player.isFacing(4)) {
                                                Player2 hero4;
                                                int facingDir = (hero4 = this.player).direction % 4;
                                                int stepA = 1;
                                                int stepB = 5;
                                                int facing = facingDir;
                                                Entity entity2 = monster;
                                                // Actions 2 to 4 push the monster 5 pixels along the
                                                // player's facing; 5, 6, 9, 10 and 11 start other
                                                // knockbacks; monsters of type 10 or more only react
                                                // outside this block.
                                                if (facing == 0) {
                                                    entity2.offsetY -= stepB;
                                                } else if (facing == 1) {
                                                    entity2.offsetY += stepB;
                                                } else if (facing == 2) {
                                                    entity2.offsetX -= stepB;
                                                } else if (facing == 3) {
                                                    entity2.offsetX += stepB;
                                                }
                                                monster.changeDirection(stepA);
                                            } else if (this.player.isFacing(5)) {
                                                monster.blocked = true;
                                                monster.changeDirection(-1);
                                            } else if (this.player.isFacing(6)) {
                                                monster.dodging = true;
                                                monster.changeDirection(1);
                                            } else if (this.player.isFacing(11)) {
                                                if (this.player.frame >= 14 && this.player.frame < 20) {
                                                    monster.changeDirection(-1);
                                                    Player2 hero4;
                                                    monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                } else if (!this.player.isOnLastFrame(1)) {
                                                    monster.changeDirection(-1);
                                                } else {
                                                    monster.dodging = true;
                                                    monster.changeDirection(1);
                                                }
                                            } else if (this.player.isFacing(10)) {
                                                monster.changeDirection(-1);
                                                if (!this.player.hasFramesAhead(2)) {
                                                    Player2 hero4;
                                                    monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                }
                                            } else if (this.player.isFacing(9)) {
                                                Player2 hero4;
                                                monster.moveSteps((hero4 = instance.player).direction % 4, 8);
                                                monster.changeDirection(-1);
                                            } else {
                                                monster.changeDirection(1);
                                            }
                                        }
                                    } else {
                                        monster.changeDirection(1);
                                    }
                                }
                                if (monster.hp >= 0) {
                                    monster.pushDamage(damage);
                                }
                            }
                        } else if (!this.player.paused5) {
                            Player2 hero;
                            if (this.player.isFacing(9) && this.player.hasFramesAhead(2) && (hero = this.player).direction % 4 < 2) {
                                monster.offsetY = 0;
                            }
                            monster.offsetX = 0;
                            if (monster.offsetY > 0) {
                                monster.offsetY -= 4;
                                if (monster.offsetY <= 0) {
                                    monster.normalizeDirection();
                                    monster.offsetY = 0;
                                }
                            } else if (monster.offsetY < 0) {
                                monster.offsetY += 4;
                                if (monster.offsetY >= 0) {
                                    monster.normalizeDirection();
                                    monster.offsetY = 0;
                                }
                            }
                        }
                        Rect rect2;
                        // Monsters hit the player in actions 2 or 3 when their action box overlaps
                        // the player's box on frameTimer 4, pendingCount is 0 and the player is
                        // alive; the player flinches (action 15) and a lethal hit holds the last
                        // frame.
                        if ((monster.isFacing(2) || monster.isFacing(3)) && instance.player.pendingCount == 0 && (rect2 = Animation.getActionRect(frameAnim, entity.direction, entity.frame)) != null) {
                            if (this.player.hp <= 0 && this.player.needsRecalc) {
                                continue;
                            }
                            if ((heroBox1.width != 0 || heroBox1.height != 0) && DrawUtil.rectsOverlap(heroBox1.x, heroBox1.y, heroBox1.width, heroBox1.height,
                                    rect2.x + entity.posX - this.scrollX - cameraX, rect2.y + entity.posY - this.scrollY - cameraY, rect2.width, rect2.height) && monster.frameTimer == 4) {
                                Player2 hero = this.player;
                                int power = monster.attack;
                                int templateGroup = monster.template.group;
                                int damage = hero.takeDamage(power, true);
                                if (this.player.critical) {
                                    damage = -damage;
                                }
                                if (damage != 0 && !this.player.canAct()) {
                                    Player2 hero2;
                                    this.player.setDirection((hero2 = this.player).direction % 4, 15, 1);
                                }
                                this.player.pushDamage(damage);
                                if (this.player.hp <= 0) {
                                    this.player.needsRecalc = true;
                                    this.player.holdLastFrame = true;
                                }
                            }
                        }
                        // Death / respawn animation once no damage numbers are left on screen
                        if (monster.recentDamage[0] == -1 && monster.recentDamage[1] == -1 && monster.recentDamage[2] == -1) {
                            // A dead solid monster becomes non-solid and starts the death
                            // animation (actionId 1); its counter advances 3 per paint and it
                            // shows frame counter / 6, so frames 0 to 4 each appear twice until
                            // the counter reaches 30. Death then deactivates it, counts the kill
                            // and drops loot; an appear animation makes it solid again.
                            if (monster.solid) {
                                if (monster.hp <= 0) {
                                    monster.solid = false;
                                    monster.actionId = 1;
                                }
                            } else if (monster.actionId != -1) {
                                if (monster.frameCounter2++ / 6 != 5) {
                                    if (monster.actionId == 1) {
                                        Animation.draw(this.deathAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, monster.actionId, monster.frameCounter2++ / 6, false);
                                        monster.frameCounter2++;
                                    } else {
                                        Animation.draw(this.appearAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, monster.actionId, monster.frameCounter2++ / 6, false);
                                        monster.frameCounter2++;
                                    }
                                } else {
                                    monster.frameCounter2 = 0;
                                    if (monster.actionId == 1) {
                                        monster.active = false;
                                        instance.player.bonusLevel++;
                                        for (int idx3 = 0; idx3 < monsterKills.length; idx3++) {
                                            if (monsterKills[idx3][0] == monster.templateId) {
                                                monsterKills[idx3][1]++;
                                                break;
                                            }
                                        }
                                        monster.dropLoot();
                                    } else {
                                        monster.solid = true;
                                    }
                                    monster.actionId = -1;
                                }
                            }
                        }
                    }
                    // Health bar under the monster, coloured by level difference
                    if (monster.hp > 0) {
                        // Under 1000 hp the width is scaled by 100 first to keep precision: base
                        // 40 and 30 of 120 hp give 10 pixels. Red means the monster is more than 5
                        // levels above the player, white more than 5 below.
                        int barBase = bounds[0];
                        int barWidth;
                        if (monster.hp < 1000) {
                            barWidth = barBase * 100 * monster.hp / monster.maxHp / 100;
                        } else {
                            barWidth = barBase * monster.hp / monster.maxHp;
                        }
                        graphics.setColor(2367050);
                        int barX = entity.posX - this.scrollX - (barBase + 2) / 2 - cameraX;
                        int barY = entity.posY - this.scrollY - cameraY + 2;
                        graphics.drawRect(barX, barY, barBase + 1, 4);
                        if (monster.level - this.player.level > 5) {
                            graphics.setColor(16711680);
                        } else if (this.player.level - monster.level > 5) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(1044480);
                        }
                        graphics.fillRect(barX + 1, barY + 1, barWidth, 3);
                    }
                }
                // Markers play an intro from row 0 at a third of the paint rate until frame 3,
                // then loop their own row.
                if (entity.target != -1) {
                    if (entity.visible) {
                        Animation.draw(this.motionAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 8, 0,
                                entity.state++ / 3, false);
                        if (entity.state / 3 == 3) {
                            entity.visible = false;
                        }
                    } else {
                        Animation.draw(this.motionAni, graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet), entity.direction, entity.frame)[1] + 8,
                                entity.target, frameTick / 3 % Animation.frameCount(this.motionAni, entity.target), false);
                    }
                }
            }
        }
        if (this.player.paused5) {
            return;
        }
        // Upper tiles cover the sprites; overlays and skill effects (drawn with direction and
        // direction + 1) go over them.
        this.paintTiles(graphics);
        if (!this.overlays.isEmpty()) {
            int overlayCount = this.overlays.size();
            for (int idx = 0; idx < overlayCount; idx++) {
                Entity entity = (Entity) this.overlays.elementAt(idx);
                Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
        }
        int skillEffectCount = instance.skillEffects.size();
        for (int idx = 0; idx < skillEffectCount; idx++) {
            Entity entity;
            if ((entity = (Unit) this.skillEffects.elementAt(idx)).solid) {
                Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
                Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction + 1, entity.frame, false);
            }
        }
        // Floating damage and experience numbers
        if (gameState == 1) {
            // Up to three damage numbers per walker float up by damageTimer and 5 pixels per slot:
            // positive values use plain digits, 0 a miss cell and negative values critical digits
            // with a label. When the timer passes 3 the list shifts. Experience gains rise above
            // the player the same way.
            for (int idx = 0; idx < sortedCount; idx++) {
                Entity entity;
                if ((entity = (Entity) sorted.elementAt(idx)).sheet == 0 && !this.checkOnly || entity.sheet == 1 && entity.typeId == 0) {
                    Walker who;
                    if (entity.sheet == 1) {
                        who = this.player;
                    } else {
                        who = findMonster(entity.typeId);
                    }
                    int[] bounds = Animation.getFrameSize(this.painter.getAnimation(entity.mapId, entity.sheet), 0, 0);
                    for (int idx2 = 2; idx2 >= 0; idx2--) {
                        if (who.recentDamage[idx2] != -1) {
                            if (who.recentDamage[idx2] > 0) {
                                DrawUtil.drawImageNumber(graphics, this.damageDigits, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - who.damageTimer - cameraY - bounds[1] - idx2 * 5,
                                        new StringBuffer(String.valueOf(who.recentDamage[idx2])).toString(), 2 - idx2, 8, 13);
                            } else if (who.recentDamage[idx2] == 0) {
                                DrawUtil.drawImageCell(graphics, this.damageBackground, entity.posX - this.scrollX - cameraX - 17, entity.posY - this.scrollY - cameraY - 12 - bounds[1] - who.damageTimer - idx2 * 5,
                                        30, 14, 2 - idx2 << 1);
                            } else if (who.recentDamage[idx2] < 0) {
                                DrawUtil.drawImageNumber(graphics, this.damageDigits, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY - bounds[1] - who.damageTimer - idx2 * 5,
                                        new StringBuffer(String.valueOf(-who.recentDamage[idx2])).toString(), 2 - idx2, 8, 13);
                                DrawUtil.drawImageCell(graphics, this.damageBackground, entity.posX - this.scrollX - cameraX - 17, entity.posY - this.scrollY - cameraY - 15 - bounds[1] - who.damageTimer - idx2 * 5,
                                        30, 14, (2 - idx2 << 1) + 1);
                                this.player.critical = true;
                            }
                            who.damageTimer++;
                        }
                        if (entity.sheet == 1 && entity.typeId == 0 && this.player.expHistory[idx2] != -1) {
                            DrawUtil.drawImageCell(graphics, barImage, entity.posX - this.scrollX - 22 - cameraX, entity.posY - this.scrollY - cameraY - 40 - this.player.expTimer - idx2 * 3, 24, 7, 2);
                            DrawUtil.drawDigits(graphics, entity.posX - this.scrollX - 5 - cameraX, entity.posY - this.scrollY - cameraY - 40 - this.player.expTimer - idx2 * 3,
                                    new StringBuffer("+").append(this.player.expHistory[idx2]).toString(), 2, false);
                            this.player.expTimer++;
                        }
                    }
                    if (this.player.expTimer > 3) {
                        this.player.expTimer = 0;
                        this.player.shiftExpHistory(-1);
                    }
                    if (who.damageTimer > 3) {
                        who.pushDamage(-1);
                        who.damageTimer = 0;
                    }
                }
            }
        }
        // Shake offsets are zeroed after drawing, so the next paint picks a fresh jitter.
        this.cellOffsetX = 0;
        this.cellOffsetY = 0;
        // The level-up animation plays at half speed and clears itself after frameCount × 2
        // paints.
        if (this.player.levelChanged) {
            Walker who = this.player;
            int px = this.player.posX - this.scrollX - cameraX;
            int py = this.player.posY - this.scrollY - cameraY;
            int pxCopy = px;
            Graphics drawTarget = graphics;
            Walker walker = who;
            if (walker.levelUpState != -1 && walker.levelUpAnimation != null) {
                Animation.draw(walker.levelUpAnimation, drawTarget, pxCopy, py - 30, 0, walker.levelUpTick / 2, false);
                walker.levelUpTick++;
                if (walker.levelUpTick == Animation.frameCount(walker.levelUpAnimation, 0) << 1) {
                    walker.levelUpState = -1;
                    walker.levelUpAnimation = null;
                    this.player.levelChanged = false;
                }
            }
        }
        if (gameState != 4) {
            this.paintHud(graphics);
        }
        // Countdown timer, shown as minutes/seconds
        if (this.dirty) {
            int digitLevel = 2;
            if (this.actionId < 120) {
                digitLevel = 0;
            }
            if (this.actionId < 60) {
                digitLevel = 1;
            }
            StringBuffer buffer = new StringBuffer();
            if (this.actionId / 60 < 10) {
                buffer.append("0");
                buffer.append(this.actionId / 60);
            } else {
                buffer.append(this.actionId / 60);
            }
            buffer.append("/");
            if (this.actionId % 60 < 10) {
                buffer.append("0");
                buffer.append(this.actionId % 60);
            } else {
                buffer.append(this.actionId % 60);
            }
            DrawUtil.drawDigits(graphics, canvas.gameAreaWidth - 35, 0, buffer.toString(), digitLevel, false);
            if (gameState == 1 && Flow.action == -1 && !messageShowing) {
                this.lastY++;
                if (this.lastY >= 1000 / GameCanvas2.frameDelay) {
                    this.lastY = 0;
                    this.actionId--;
                }
            }
        }
        // Combo counter with a decaying shake
        if (this.activeIndex > 0) {
            if (gameState != 1) {
                return;
            }
            int shakeX = 0;
            int shakeY = 0;
            if (this.comboShake > 0) {
                int shakeBase;
                shakeX = (shakeBase = 0 - this.comboShake / 2) + DrawUtil.randomInt(this.comboShake);
                int shakeBase2;
                shakeY = (shakeBase2 = 0 - this.comboShake / 2) + DrawUtil.randomInt(this.comboShake);
                this.comboShake /= 2;
            }
            graphics.drawImage(this.fontImage, canvas.gameAreaWidth - 42 + shakeX, shakeY + 30, 0);
            int digitCount = new StringBuffer(String.valueOf(this.activeIndex)).toString().length();
            int shakeCursor = 0;
            for (int idx2 = 0; idx2 < digitCount; idx2++) {
                int digit = Integer.parseInt(new StringBuffer(String.valueOf(this.activeIndex)).toString().substring(idx2, idx2 + 1));
                DrawUtil.drawImageCell(graphics, this.digitImage, canvas.gameAreaWidth - 42 - (digitCount - idx2) * 20 + (idx2 % 2 == 0 ? -shakeX : shakeX),
                        32 + (idx2 % 2 == 0 ? shakeY - 4 : 4 - shakeY), 20, 30, digit);
            }
        }
        // The prompt icon shows while busy3 is set, centred once when a candidate action raised
        // it.
        if (this.busy3) {
            Animation.draw(bannerAnim, graphics, centerBanner ? canvas.gameAreaWidth / 2 : canvas.gameAreaWidth - 10, canvas.gameAreaHeight, 0, frameTick / 5 % 2, false);
            centerBanner = false;
        }
        if (this.player.statPointsLeft != 0) {
            DrawUtil.drawImageCell(graphics, imgGlow, canvas.gameAreaWidth - 5 - imgGlow.getWidth(), 5, 15, 15, 0);
        }
        // At full fade depth the view is blacked out and the overlays are drawn again on top,
        // ending the paint.
        if (this.blinkState == 0 && this.blinkCounter == 10) {
            graphics.setColor(0);
            graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        } else if (this.blinkState == 1 && this.blinkCounter == 10) {
            graphics.setColor(0);
            graphics.setClip(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
            graphics.fillRect(0, 0, canvas.gameAreaWidth, canvas.gameAreaHeight);
        }
        if (this.blinkCounter == 10 && !this.overlays.isEmpty()) {
            int overlayCount2 = this.overlays.size();
            for (int idx = 0; idx < overlayCount2; idx++) {
                Entity entity = (Entity) this.overlays.elementAt(idx);
                Animation.draw(this.painter.getAnimation(entity.mapId, entity.sheet), graphics, entity.posX - this.scrollX - cameraX, entity.posY - this.scrollY - cameraY, entity.direction, entity.frame, false);
            }
            return;
        }
    }
}
