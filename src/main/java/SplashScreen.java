import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏开始，进行各种设置
 */
public final class SplashScreen implements Scene {
  private static SplashScreen instance = null;
  private MainCanvas game = null;
  private Image[] frames = null;
  private Image musicIcon = null;
  private byte state = -1;
  private int fontHeight;
  private int charWidth;
  private String soundPrompt;
  private int promptWidth;

  public SplashScreen() {
  }

  public static SplashScreen getInstance(MainCanvas game) {
    if (instance == null) {
      instance = new SplashScreen(game);
    }
    return instance;
  }

  private SplashScreen(MainCanvas game) {
    this.game = game;
  }

  public final void show() {
    game.height = game.getHeight();
    game.width = game.getWidth();
    if ((MainCanvas.logoNames == null) || (MainCanvas.logoNames.length == 0)) {
      state = 2;
    } else {
      frames = new Image[MainCanvas.logoNames.length];
      for (int i = 0; i < MainCanvas.logoNames.length; i++) {
        frames[i] = Util.loadImage(frames[i], "/" + MainCanvas.logoNames[i]);
      }
      state = (byte)(2 - frames.length);

      if (frames.length == 1) {
        timer = 50;
      }
    }

    musicIcon = Util.loadImage(musicIcon, "/music.png");
    soundPrompt = "Bật âm thanh ?";//開啟音效 ?
    promptWidth = MainCanvas.font.stringWidth(soundPrompt);
    fontHeight = MainCanvas.font.getHeight();
    charWidth = MainCanvas.font.stringWidth("一");
  }

  public final void reset()
  {
    for (int i = 0; i < MainCanvas.logoNames.length; i++) {
      frames[i] = null;
    }
    musicIcon = null;
  }

  public final void pointerPressed(int x, int y)
  {
  }

  private static int timer = 0;

  public final void update()
  {
    timer += 1;
    if ((timer > 0) && (state < 0))
      state = 0;
    else if ((timer > 50) && (state <= 0))
      state = 1;
    else if ((timer > 100) && (state < 2)) {
      state = 2;
    }
    if (MainCanvas.keyCode != 0) {
      if (state == 2)
      {
        switch (MainCanvas.keyCode) {
        case 32:
          SoundPlayer.setVolume(20);
          Game.sound.play((byte)0, -1);
          MainCanvas.state = 1;
          Game.soundOn = true;
          break;
        case 64:
          Game.sound.play((byte)-1, 0);
          MainCanvas.state = 1;
          Game.soundOn = false;
          break;
        }
      } else
        switch (MainCanvas.keyCode) {
        case 16:
        case 32:
        case 4096:
          this.state = ((byte)(this.state + 1)); break;
        }
      this.game.redraw();
    }
  }

  public final void paint(Graphics g) {
    this.game.width = this.game.getWidth(); this.game.height = this.game.getHeight();
    switch (state) {
    case 0:
    case 1:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, game.width, game.height);
      g.drawImage(frames[(frames.length == 1 ? 0 : state)], (game.width - frames[(frames.length == 1 ? 0 : state)].getWidth()) / 2, (game.height - frames[(frames.length == 1 ? 0 : state)].getHeight()) / 2, 0);
      return;
    case 2:
      g.setColor(16777215);
      g.fillRect(0, 0, game.width, game.height);
      g.drawImage(musicIcon, game.width / 2 - 15, game.height / 2 - 30, 0);
      g.setColor(0);
      g.drawString(soundPrompt, (game.width - promptWidth) / 2, game.height / 2, 0);
      g.drawString("Có", 0, game.height - fontHeight, 0);
      g.drawString("Không", game.width - charWidth, game.height - fontHeight, 0);
    }
  }
}
