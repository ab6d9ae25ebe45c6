import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    long startTime = 0;
    long endTime = 0;
   
   
    static GameCanvas2 canvas = null;
   
   static byte gameState = 1;

    static boolean paused2 = false;
   static SoundManager soundPlayer = null;
   static boolean paused3 = false;
   
   boolean dirty2;
   
   TileMap map = new TileMap();
   
   ResourceCache painter = new ResourceCache(this);
   
   SpriteUpdater effects = new SpriteUpdater(this);
   
   ActorUpdater hud = new ActorUpdater(this);
   
   static Vector messages = new Vector();

   
   static int nextId = 1;
   
   Player2 player;
   Vector effects2 = new Vector(5);
   Vector items2 = new Vector(5);
  
   int[][] grid;
   private MapScriptLoader scriptLoader;
   Vector doneList;
   int[] cooldowns;
   boolean dirty;
   int actionId;
   String[] labels;
   private int scrollSpeed;
   String caption;
   private int bannerSpeed;
   private int bannerX; 
   private Image digitImage;
   private Image fontImage;
   int activeIndex;
   private int cellSize;
   int rows;
   int cols;
   private int progress;
   private static String[] hintTexts;
   
   private static int[][][] formulas;
   
   static Image hudImage1;
   
   static Image hudImage2;
   static Image hudImage3;  
   static Image backImage;
   private Animation buttonLeft;
   private Animation buttonRight;
   private Animation appearAni;
   private Animation deathAni;
   private Animation levelUpAnim;
   private Animation buttonDown;
   private Animation boxAni;
   private Animation aidMagicAni;
   private Animation damageAnim;
   private Image imgTop;
   private Image barImage2;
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
   Image icon;
   
   private int rowHeight;
   
   private boolean layoutReady;
   
   private Vector positionHistory;

   static int animFrame2 = 0;
   

   public final void show()
   {
      canvas.gameAreaHeight = canvas.getHeight() - 32;
      canvas.gameAreaWidth = canvas.getWidth();
      setupScreen();
      

      
      this.cellSize = 55 / GameCanvas2.fontHeight;
     
      this.rowHeight = (canvas.gameAreaHeight - 5 - 5 )/ cols;
      this.rowHeight -= 2;
      
      canvas.inputLocked = true;
      this.layoutReady = true;
 
      if (GameCanvas2.fontHeight + 2 > 20)
      {
         int j = GameCanvas2.fontHeight;
      }
      String text = this.canvas.readResourceText("/option/hintTxt.txt");
      int count = 0;
      count = text.indexOf("@count=", 0);
      count = text.indexOf("=", count);
      hintTexts = new String[Integer.parseInt(text.substring(count + 1, text.indexOf("\r\n", count)))];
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
      String text1 = this.canvas.readResourceText("/option/itemFormula.txt");
      int count2 = 0;
      count2 = text1.indexOf("@count=", 0);
      count2 = text1.indexOf("=", count2);
      formulas = new int[Integer.parseInt(text1.substring(count2 + 1, text1.indexOf("\r\n", count2)))][3][3];
      int position2 = count2;
      for (int i = 0; i < formulas.length; i++)
      {
         int begin = 0;
         begin = text1.indexOf("@", position2);
         int end = 0;
         end = text1.indexOf("|", begin);
         // each entry reads "a+b=c"
         String formula = text1.substring(begin + 1, end);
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
     
      String text2 = this.canvas.readResourceText("/option/organ.txt");
      int count3 = 0;
      count3 = text2.indexOf("@count=", 0);
      count3 = text2.indexOf("=", count3);
      hud.tileCache = new int[Integer.parseInt(text2.substring(count3 + 1, text2.indexOf("\r\n", count3)))][7];
      int position3 = count3;
      for (int i = 0; i < hud.tileCache.length; i++)
      {
         int begin = 0;
         
         int next = 0;
         int start = text2.indexOf("@type", position3);
         // start of the following entry; optional fields past it belong to that entry
         next = text2.indexOf("@type", start + 1);
         
         begin = text2.indexOf("=", start) + 1;
         int end = 0;
         end = text2.indexOf("|", begin);
         hud.tileCache[i][0] = Integer.parseInt(text2.substring(begin, end));
         //animation
         start = text2.indexOf("@ani", begin);
         begin = text2.indexOf("=", start) + 1;
         end = text2.indexOf("|", begin);
         hud.tileCache[i][1] = Integer.parseInt(text2.substring(begin, end));
         start = text2.indexOf("@stop", begin);
         begin = text2.indexOf("=", start) + 1;
         end = text2.indexOf("|", begin);
         hud.tileCache[i][2] = Integer.parseInt(text2.substring(begin, end));
         start = text2.indexOf("@dead", begin);
         position3 = begin = text2.indexOf("=", start) + 1;
         end = text2.indexOf("|", begin);
         hud.tileCache[i][3] = Integer.parseInt(text2.substring(begin, end));
         //寻找magic
         start = text2.indexOf("@magic", begin);
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][4] = -1;
         }
         else
         {
            begin = text2.indexOf("=", start) + 1;
            end = text2.indexOf("|", begin);
            hud.tileCache[i][4] = Integer.parseInt(text2.substring(begin, end));
         }
         start = text2.indexOf("@wait", begin);
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][5] = -1;
         }
         else
         {
            begin = text2.indexOf("=", start) + 1;
            end = text2.indexOf("|", begin);
            hud.tileCache[i][5] = Integer.parseInt(text2.substring(begin, end));
         }
         start = text2.indexOf("@hurt", begin);
         if (((start > next) && (next != -1)) || (start == -1))
         {
            hud.tileCache[i][6] = -1;
         }
         else
         {
            begin = text2.indexOf("=", start) + 1;
            end = text2.indexOf("|", begin);
            hud.tileCache[i][6] = Integer.parseInt(text2.substring(begin, end));
         }
      }
      

      SkillTable.load();
      
      setMode(10, false);
      
      String text3 = this.canvas.readResourceText("/option/task.txt");
      
      int count4 = 0;
      count4 = text3.indexOf("@count", 0);
      count4 = text3.indexOf("=", count4);
      Config.items = new Setting[Integer.parseInt(text3.substring(count4 + 1, text3.indexOf("\r\n", count4)))];
      
      int start = text3.indexOf("@maincount", count4);
      int begin = 0;
      begin = text3.indexOf("=", start);
      Config.index = Integer.parseInt(text3.substring(begin + 1, text3.indexOf("\r\n", begin)));
      Config.total = Config.items.length - Config.index;
      int position4 = begin;
      for (int i = 0; i < Config.items.length; i++)
      {
         int qinkou = Config.index;
         
         int end = 0;
         begin = 0;
         begin = text3.indexOf("@task", position4);
         begin = text3.indexOf("=", begin);
         end = text3.indexOf("|", begin);
         String name = text3.substring(begin + 1, end);
         begin = text3.indexOf("@sw", begin);
         begin = text3.indexOf("=", begin);
         end = text3.indexOf("|", begin);
         position4 = begin;
         int begin5 = 0;
         begin5 = Integer.parseInt(text3.substring(begin + 1, end));
         int[] begin6 = null;
         // "@km" is optional and only counts when it comes before the next task
         if (((text3.indexOf("@km", position4) != -1) && (text3.indexOf("@km", position4) < text3.indexOf("@task", position4))) || ((text3.indexOf("@km", position4) != -1) && (text3.indexOf("@task", position4) == -1)))
         {
            position4 = text3.indexOf("@km=", position4);
            end = text3.indexOf("|", position4);
            begin6 = DrawUtil.parseIntArray(text3.substring(position4 + 4, end), 2);
         }
         Config.items[i] = new Setting();
         Config.items[i].enabled = false;
         Config.items[i].name = name;
         Config.items[i].values = begin6;
      }
      
      String text4 = this.canvas.readResourceText("/option/achievement.txt");
      
      int count5 = 0;
      count5 = text4.indexOf("@count", 0);
      count5 = text4.indexOf("=", count5);
      AnimationStore.animations = new Achievement[Integer.parseInt(text4.substring(count5 + 1, text4.indexOf("\r\n", count5)))];
      
      String targetString = "@name";
      String initial = text4;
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
      
      for (int i = 0; i < AnimationStore.animations.length; i++)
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
            value = DrawUtil.parseIntGrid(mString, 3);
         }
         count5 = data.indexOf("=", data.indexOf("@intro", count5));
         String info = data.substring(count5 + 1, data.indexOf("|", count5));
         AnimationStore.animations[i] = new Achievement();
         AnimationStore.animations[i].name = name;
         AnimationStore.animations[i].intro = info;
         AnimationStore.animations[i].manLevelUp = level;
         AnimationStore.animations[i].monsterCount = monster;
         AnimationStore.animations[i].achieve = value;
         AnimationStore.animations[i].potion = medical;
         AnimationStore.animations[i].magic = magic;
         AnimationStore.animations[i].manMoney = needmoney;
         AnimationStore.animations[i].allPowerCount = starnum;
         AnimationStore.animations[i].task = task;
         AnimationStore.animations[i].baby = children;
      }
      ItemConfig.loadConfig();  
      ExtraData.load(); 
      setMode(10, false);
      TileMap.loadMapValues(this.canvas);
      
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
      
      
      if (this.painter.effects == null)
      {
         
         
         
         String text5 = this.canvas.readResourceText("/option/ani.txt");
         
         this.painter.effectPaths = this.painter.parseEntries(text5, "npc");
         if (this.painter.effectPaths != null)
         {
            this.painter.effects = new Animation[this.painter.effectPaths.length];
         }
         this.painter.animationPaths = this.painter.parseEntries(text5, "magic");
         if (this.painter.animationPaths != null)
         {
            this.painter.animations = new Animation[this.painter.animationPaths.length];
         }
         this.painter.imagePaths = this.painter.parseEntries(text5, "monster");
         if (this.painter.imagePaths != null)
         {
            this.painter.images = new Animation[this.painter.imagePaths.length];
         }
         this.painter.bitmapPaths = this.painter.parseEntries(text5, "sprite");
         if (this.painter.bitmapPaths != null)
         {
            this.painter.bitmaps = new Animation[this.painter.bitmapPaths.length];
         }
         this.painter.spritePaths = this.painter.parseEntries(text5, "mapsp");
         if (this.painter.spritePaths != null)
         { 
            this.painter.sprites = new Animation[this.painter.spritePaths.length];   
         }  
      }
      this.digitImage = DrawUtil.loadImage(this.digitImage, "/numOto.png");
      this.fontImage = DrawUtil.loadImage(this.fontImage, "/fontOto.png");
      this.buttonLeft = new Animation("/motion.ani");
      this.buttonDown = new Animation("/sendMan.ani");
      this.buttonRight = new Animation("/fountHint.ani");
      this.appearAni = new Animation("/appear.ani");
      this.deathAni = new Animation("/death.ani");
      this.levelUpAnim = new Animation("/skilleff.ani");
      this.boxAni = new Animation("/box.ani");
      this.aidMagicAni = new Animation("/AidMagic.ani");
      this.damageAnim = new Animation("/Tmotion.ani");
      this.imgTop = DrawUtil.loadImage(this.imgTop, "/speak.png");
      this.barImage2 = DrawUtil.loadImage(this.barImage2, "/dialog1.png");
      this.cursorIcon = DrawUtil.loadImage(this.cursorIcon, "/dialog2.png");
      this.captionBg = DrawUtil.loadImage(this.captionBg, "/dialog3.png");
      this.moreIcon = DrawUtil.loadImage(this.moreIcon, "/nextpage.png");
      this.icon = DrawUtil.loadImage(this.icon, "/Shadow.png");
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
      
      this.player.posX = (x / 4 << 2);
      this.player.posY = (y / 4 << 2);
      this.player.setDirection(d, 0, -1);
      
      newPosition = neruiMap.indexOf("@initpower");
      newPosition = neruiMap.indexOf("=", newPosition);
      int t = neruiMap.indexOf("|", newPosition);
      this.player.baseY = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@inittec");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseTech = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initknowledge");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseA = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initphysical");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseZ = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@initluck");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.baseTotal = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      
      newPosition = neruiMap.indexOf("@grownHp");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.zScale = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownMp");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.bScale = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownPattack");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.yScale = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownPdel");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.zScale2 = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownTattack");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.aScale = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@grownTdel");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.bScale2 = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());
      newPosition = neruiMap.indexOf("@level");
      newPosition = neruiMap.indexOf("=", newPosition);
      t = neruiMap.indexOf("|", newPosition);
      this.player.level = Integer.parseInt(neruiMap.substring(newPosition + 1, t).toString());

      this.player.reset();  
      GameSaver save = null;
     
      setMode(10, false);
      
      boolean flag = false;
      if (GameCanvas2.pendingAction != -1)
      {
         save = new GameSaver(this, this.canvas);
         flag = save.loadSlot(GameCanvas2.pendingAction);
         GameCanvas2.pendingAction = -1;
      }
      setMode(10, false);
      
      if (!flag)
      {
         resetTasks();
         enterState(nextId);
         initSprites();
      }
      else
      {
         enterState(nextId, this.player.posX / 4 << 2, this.player.posY / 4 << 2, this.player.direction % 4, true);
         this.player.recalcStatsNoReset();
         this.player.flashTimer = Player2.expForLevel(this.player.level);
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
         if (this.positionHistory.size() > 10)
         {
            int[] pos2 = (int[])this.positionHistory.elementAt(0);
            this.positionHistory.removeElementAt(0);
            this.player.equipSprite.posX = pos2[0];
            this.player.equipSprite.posY = pos2[1];
            this.player.equipSprite.setDirection(pos2[2], 1, -1);
         }
      }
      if (this.player.checkState(0))
      {
         this.player.equipSprite.setDirection(this.player.direction % 4, 0, -1);
      }
      this.player.equipSprite.update();
      this.player.equipSprite.sheet = 4;
   }
   
   public final void setMode(int i, boolean reset)
   {
      animFrame2++;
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
   
   private void resetTasks()
   {
      for (int i = 0; i < Config.items.length; i++)
      {
         Config.items[i].enabled = false;
         Config.items[i].count = 0;
      }
      this.doneList.removeAllElements();
   }
}
