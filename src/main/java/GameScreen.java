import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
   long startTime = 0L;
   long frameTime = 0L;
   private static GameScreen instance = null;
   static GameCanvas2 canvas = null;
   static byte gameState = 1;
   private static int[] pageIndexes = new int[5];
   static boolean paused2 = false;
   static SoundManager soundPlayer = null;
   static boolean paused3 = false;
   boolean dirty2;
   TileMap map = new TileMap();
   ResourceCache painter = new ResourceCache(this);
   SpriteUpdater effects = new SpriteUpdater(this);
   ActorUpdater hud = new ActorUpdater(this);
   private int frameCounter = 4;
   private int cameraX = -1;
   private int cameraY = -1;
   private boolean attacking = false;
   static Vector messages = new Vector();
   static int nextId = 1;
   String title = null;
   Player2 player;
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
   int[][] grid = new int[][]{{-1, 0}};
   private MapScriptLoader currentMenu = new MapScriptLoader(this);
   Vector enemies = new Vector();
   Vector bullets = new Vector();
   private Vector activeMenu = null;
   private Vector candidateAction = null;
   Vector doneList = new Vector();
   Vector flags = new Vector();
   Vector monsters = new Vector();
   Vector drops = new Vector();
   public static Vector sharedList = new Vector();
   private ItemData currentStep = null;
   private int shakeOffset = 4;
   private boolean busy2 = false;
   public boolean paused = true;
   public boolean busy = false;
   private int lastX = 0;
   int[] cooldowns = null;
   static int coins = 2000;
   static int collectCount = 0;
   static int countB = 0;
   static int stepCount = 0;
   boolean dirty = false;
   int actionId = 0;
   private int lastY = 0;
   private boolean busy3 = false;
   private int currentId = -1;
   private int selectedIndex = 0;
   private String[] labels2;
   private int[] activeIds;
   private int[] selectedIds = null;
   private int blinkTimer = -1;
   private String[] optionTexts;
   private Vector cache = new Vector();
   private boolean listDirty;
   private int textMode = 0;
   private static Vector sharedQueue = new Vector();
   private static boolean loaded;
   String[] labels = null;
   private boolean textVisible;
   private int scrollSpeed = 0;
   private int baseDamage = 0;
   private int leftMargin = 0;
   String message;
   private boolean bannerVisible;
   private int bannerWidth = 0;
   private int bannerSpeed = 0;
   private int bannerX = 0;
   private int bannerY = 0;
   private Image digitImage = null;
   private Image fontImage = null;
   int activeIndex = 0;
   int flashFrames = 0;
   int comboShake = 0;
   private String[] dialogLines = null;
   private String dialogText;
   private int cellSize = 2;
   int rows = GameCanvas2.fontCharWidth;
   int cols = GameCanvas2.fontHeight;
   private int headSide;
   private Image panelImage;
   private int lineHeight;
   private int lineIndex;
   private int lineCount;
   private int phase = 0;
   private int cellWidth = 40;
   private int cellCount = 0;
   private int[] cellOffsets = null;
   private int cellHeight = 10;
   private Image frameImage;
   private Animation cursorAnim;
   private boolean animPlaying;
   private int animX;
   private int animY;
   private String[] tipLines;
   private int progress;
   private String[] messageLines;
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
   private static Image backgroundImage;
   private static Image titleImage;
   static Image logoImage;
   private Animation effectAnim;
   private Animation hitAnim;
   private Animation levelUpAnim;
   private Animation bossAnim;
   private Animation warnAnim;
   int animFrame;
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
   private int scrollX = 0;
   private int scrollY = 0;
   private Overlay overlay = null;
   private Widget widget = null;
   Panel panel = null;
   private Controller controller = null;
   private Handler handler = null;
   private Animation healthBar = null;
   private Image bgTile = null;
   private String[] modelPaths = new String[]{"/monster/ball.ani", "/monster/Senlin.ani", "/monster/Stone.ani", "/monster/TianMo01.ani"};
   private int loadStep = 0;
   private int loadTotal = 0;
   private boolean loadDone = false;
   private Vector positionHistory = new Vector();
   boolean tracking = false;
   private int[] moveHistory = new int[]{1, 1, 1, 1};
   private int moveStreak = 0;
   private long lastMoveTime = 0L;
   private int mapCols = -1;
   private int mapRows = -1;
   int offsetY = -1;
   int offsetX = -1;
   private int bufCols = -1;
   private int bufRows = -1;
   private int viewCols = -1;
   private int viewRows = -1;
   private Image buffer = null;
   private Graphics bufferGraphics = null;
   private int bufferX = -1;
   private int bufferY = -1;
   private int bufferWidth;
   private int bufferHeight;
   private Image[] tileImages;
   private String[][] pageTexts;
   private int cursor = 0;
   private int count = 0;
   private int scrollOffset = 0;
   private int scrollMax = 0;
   private Rect hitBox = null;
   int choice = -1;
   private int cellOffsetX = 0;
   private int cellOffsetY = 0;
   private Animation pointerAnim;
   private Image pointerImage;
   private Image shadowImage;
   static int tick = 0;
   private boolean shaking = false;
   private int cellSize2 = 16;
   private int blinkState = 0;
   private int level = -1;
   boolean levelChanged = false;
   private int mapX = 0;
   private int mapY = 0;
   int moveStep = 0;
   private int moveDir = 0;
   int moveCount = 0;
   boolean moving = false;
   private boolean centerBanner = false;

   public static GameScreen create(GameCanvas2 owner) {
      if (instance == null) {
         instance = new GameScreen(owner);
      }

      return instance;
   }

   private GameScreen(GameCanvas2 owner) {
      canvas.gameAreaWidth = ((Displayable)canvas).getWidth();
      canvas.gameAreaHeight = ((Displayable)canvas).getHeight() - 32;
      canvas = owner;
   }

   static StageInfo choose(StageInfo first, StageInfo second) {
      for(int index = 0; index < pairTable.length; ++index) {
         int[][] pair;
         if ((pair = pairTable[index])[0][0] == first.stageIndex && pair[0][1] == first.levelIndex && pair[0][2] <= first.rewardCount && pair[1][0] == second.stageIndex && pair[1][1] == second.levelIndex && pair[1][2] <= second.rewardCount || pair[0][0] == second.stageIndex && pair[0][1] == second.levelIndex && pair[0][2] <= second.rewardCount && pair[1][0] == first.stageIndex && pair[1][1] == first.levelIndex && pair[1][2] <= first.rewardCount) {
            first.rewardCount = pair[0][2];
            second.rewardCount = pair[1][2];
            return ItemConfig.createSlot(pair[2][0], pair[2][1]);
         }
      }

      return null;
   }

   private void prepareLoading() {
      this.healthBar = null;
      this.healthBar = new Animation(this.modelPaths[DrawUtil.randomInt(this.modelPaths.length)]);
      pushState((byte)13);
      this.bgTile = DrawUtil.loadImage(this.bgTile, "/loadbar.png");
      this.progress = 0;
      this.messageLines = null;
      if (hintTexts != null) {
         String hint = hintTexts[DrawUtil.randomInt(hintTexts.length)];
         int width = ((Displayable)canvas).getWidth() - 10;
         this.messageLines = DrawUtil.wrapText(hint, width);
      }

   }
}
