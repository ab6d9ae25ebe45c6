/*
 * Shows the startup logos one after another and then asks whether to turn sound on. show sets the
 * game area and loads the images, update advances a tick counter and the display state, and paint
 * draws whatever the state selects. State values below 2 show a logo, and 2 shows the sound
 * prompt; answering it sets the sound flag, starts or stops music and requests screen 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏开始，进行各种设置
 */
public final class SplashScreen implements Screen {
  private static SplashScreen instance = null;
  private GameCanvas2 game = null;
  private Image[] frames = null;
  private Image musicIcon = null;
  /**
   * Display state: 0 and 1 pick a logo frame, 2 is the sound question, and negative values wait
   * for the first tick.
   */
  private byte state = -1;
  private int fontHeight;
  private int charWidth;
  private String soundPrompt;
  private int promptWidth;

  public SplashScreen() {
  }

  public static SplashScreen getInstance(GameCanvas2 game) {
    if (instance == null) {
      instance = new SplashScreen(game);
    }
    return instance;
  }

  private SplashScreen(GameCanvas2 game) {
    this.game = game;
  }

  public final void show() {
    game.gameAreaHeight = game.getHeight();
    game.gameAreaWidth = game.getWidth();
    if ((GameCanvas2.logoNames == null) || (GameCanvas2.logoNames.length == 0)) {
      // With no logo names the screen goes straight to the sound question.
      state = 2;
    } else {
      frames = new Image[GameCanvas2.logoNames.length];
      for (int i = 0; i < GameCanvas2.logoNames.length; i++) {
        frames[i] = DrawUtil.loadImage(frames[i], "/" + GameCanvas2.logoNames[i]);
      }
      // Two logos start at state 0; one logo starts at 1 with the timer at 50, so it stays about
      // 50 ticks before the prompt. Three or more give a negative state, which the first update
      // raises to 0.
      state = (byte)(2 - frames.length);

      if (frames.length == 1) {
        timer = 50;
      }
    }

    musicIcon = DrawUtil.loadImage(musicIcon, "/music.png");
    soundPrompt = "Bật âm thanh ?";//開啟音效 ?
    promptWidth = GameCanvas2.font.stringWidth(soundPrompt);
    fontHeight = GameCanvas2.font.getHeight();
    // The width of one wide character is measured here.
    charWidth = GameCanvas2.font.stringWidth("一");
  }

  public final void reset()
  {
    for (int i = 0; i < GameCanvas2.logoNames.length; i++) {
      frames[i] = null;
    }
    musicIcon = null;
  }

  public final void pointerPressed(int x, int y)
  {
  }

  /**
   * Static, so the count is shared by every instance and carries over if the screen is shown
   * again.
   */
  private static int timer = 0;

  public final void update()
  {
    // Each tick can raise the state one level: to 0 after tick 0, to 1 after tick 50 and to 2
    // after tick 100, unless a key already moved it further.
    timer += 1;
    if ((timer > 0) && (state < 0))
      state = 0;
    else if ((timer > 50) && (state <= 0))
      state = 1;
    else if ((timer > 100) && (state < 2)) {
      state = 2;
    }
    if (GameCanvas2.keyState != 0) {
      if (state == 2)
      {
        switch (GameCanvas2.keyState) {
        // This key turns sound on at volume 20 and starts track 0, looping with -1.
        case 32:
          SoundManager.setVolume(20);
          GameScreen.soundPlayer.play((byte)0, -1);
          GameCanvas2.nextScreen = 1;
          GameScreen.soundOn = true;
          break;
        // This key stops playback and records sound as off; both answers go on to screen 1.
        case 64:
          GameScreen.soundPlayer.play((byte)-1, 0);
          GameCanvas2.nextScreen = 1;
          GameScreen.soundOn = false;
          break;
        }
      } else
        switch (GameCanvas2.keyState) {
        case 16:
        case 32:
        case 4096:
          // Select-type keys skip the current logo by advancing the state one step.
          this.state = ((byte)(this.state + 1)); break;
        }
      this.game.clearKeys();
    }
  }

  public final void paint(Graphics g) {
    this.game.gameAreaWidth = this.game.getWidth(); this.game.gameAreaHeight = this.game.getHeight();
    switch (state) {
    case 0:
    case 1:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, game.gameAreaWidth, game.gameAreaHeight);
      // A single logo is always frame 0, whatever the state; otherwise the state indexes the
      // frame, centred on a white background.
      g.drawImage(frames[(frames.length == 1 ? 0 : state)], (game.gameAreaWidth - frames[(frames.length == 1 ? 0 : state)].getWidth()) / 2, (game.gameAreaHeight - frames[(frames.length == 1 ? 0 : state)].getHeight()) / 2, 0);
      return;
    case 2:
      g.setColor(16777215);
      g.fillRect(0, 0, game.gameAreaWidth, game.gameAreaHeight);
      g.drawImage(musicIcon, game.gameAreaWidth / 2 - 15, game.gameAreaHeight / 2 - 30, 0);
      g.setColor(0);
      g.drawString(soundPrompt, (game.gameAreaWidth - promptWidth) / 2, game.gameAreaHeight / 2, 0);
      // The two answer labels sit at the bottom-left and bottom-right corners, one font height
      // above the bottom.
      g.drawString("Có", 0, game.gameAreaHeight - fontHeight, 0);
      g.drawString("Không", game.gameAreaWidth - GameCanvas2.font.stringWidth("Không"), game.gameAreaHeight - fontHeight, 0);
    }
  }
}
