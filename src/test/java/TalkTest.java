import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// NPCs and map scripts, story screens, map change and ending: one journey from the village to the cave
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest {
    static GameScreen game;
    static Player2 hero;

    @BeforeClass
    public static void newGame() {
        game = Phone.newGame();
        hero = game.player;
    }

    static Object field(String name) {
        return Phone.field(game, name);
    }

    // the message box on show (its wrapped lines joined), null when none
    static String message() {
        Vector<?> queue = (Vector<?>) field("messageQueue");
        return queue.isEmpty() ? null : String.join("", (String[]) queue.elementAt(0));
    }

    // 5 pages through the dialogue boxes until the choice box (state 8) or free play (state 1)
    static void talkThrough() {
        Phone.waitUntil("the end of the dialogue", () -> {
            if (GameScreen.gameState == 4) {
                Phone.press(Phone.FIRE);
            }
            return GameScreen.gameState == 8 || GameScreen.gameState == 1;
        }, 300);
    }

    // faces the NPC (hero standing right below it), 5: its event, through its first dialogue to its choice box
    static void talk() {
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the dialogue", () -> GameScreen.gameState == 4, 10);
        talkThrough();
        assertEquals(8, GameScreen.gameState);
    }

    @Test
    public void step1Talk() throws Exception {
        // the @auto event of the village greeted him (top banner)
        assertTrue(((Vector<?>) field("noticeQueue")).contains("Chào mừng đến Làng Tân Thủ"));
        Hero.beatTheWolf(); // else it would chase him round the village
        // the village head (200,144): 5 facing him opens his dialogue; the text types, 5 completes the line
        Hero.walk(Phone.RIGHT, 200, -1);
        Hero.walk(Phone.UP, -1, 160);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the dialogue", () -> GameScreen.gameState == 4, 10);
        assertEquals("Trưởng làng", field("dialogText"));
        String[] lines = (String[]) field("dialogLines");
        assertEquals("Chào ngươi. Sói Xám ở phía nam đang quấy phá làng ta.", String.join("", lines));
        assertTrue((Integer) field("captionCut") < lines[0].length() - 1);
        Phone.press(Phone.FIRE);
        assertTrue((Integer) field("captionCut") >= lines[0].length() - 1);
        Phone.waitUntil("the page typed", () -> (Boolean) field("busy3"), 100);
        Phone.screenshot("talk-dialogue");
        Hero.sees("his portrait right above the box", 240 - 20, 320 - 60 - 20, Hero.cell("/head/1.png", 40, 0));
        // 5: the choice box; the first entry "Nhận nhiệm vụ" runs its event: a dialogue, then quests, item, money, exp
        Phone.press(Phone.FIRE);
        assertEquals(8, GameScreen.gameState);
        assertArrayEquals(new String[] {"Nhận nhiệm vụ", "Trả nhiệm vụ", "Để sau"}, (String[]) field("choiceLabels"));
        Phone.screenshot("talk-choice");
        int exp = hero.experience, coins = GameScreen.coins;
        Phone.press(Phone.FIRE);
        talkThrough();
        Phone.screenshot("talk-reward");
        String[] rewards = {"Nhiệm vụ chủ tuyến **Diệt Sói Xám", "Nhiệm vụ chi tuyến  $$Đưa thư", "Thư của trưởng", "#100/ma tinh"};
        for (String reward : rewards) {
            assertTrue(message(), message().contains(reward));
            Phone.press(Phone.FIRE);
        }
        assertEquals(null, message());
        assertEquals(1, Config.items[0].count); // both quests taken
        assertEquals(1, Config.items[1].count);
        assertTrue(hero.hasItem(7, 0, 1));
        assertEquals(coins + 100, GameScreen.coins);
        assertEquals(exp + 50, hero.experience);
        // the sign (a rectangle event, facing left, 5): the hero reads it himself; +20 exp: level 2 (at 100)
        Hero.walk(Phone.DOWN, -1, 192);
        Hero.walk(Phone.LEFT, 136, -1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the dialogue", () -> GameScreen.gameState == 4, 10);
        assertEquals("Hiệp khách", field("dialogText"));
        assertTrue(String.join("", (String[]) field("dialogLines")).startsWith("Tấm bảng ghi"));
        talkThrough();
        assertEquals(2, hero.level);
    }

    @Test
    public void step2Story() throws Exception {
        // the storyteller (104,144): "Nghe chuyện" scrolls a story (state 19) up the black screen; 5 speeds it up
        Hero.walk(Phone.UP, -1, 160);
        Hero.walk(Phone.LEFT, 104, -1);
        Hero.walk(Phone.UP, -1, 156);
        talk();
        Phone.press(Phone.FIRE);
        assertEquals(19, GameScreen.gameState);
        assertTrue(String.join("", (String[]) field("fontShowLines")).startsWith("Ngày xưa, Sói Xám chỉ là một cây nấm"));
        int y = (Integer) field("bottomY");
        Phone.waitFrames(30);
        assertTrue((Integer) field("bottomY") < y);
        Phone.screenshot("talk-story");
        Hero.sees("black", 0, 0, 0);
        Phone.canvas.keyPressed(Phone.FIRE);
        Phone.waitUntil("the end of the story", () -> GameScreen.gameState == 1, 400);
        Phone.canvas.keyReleased(Phone.FIRE);
        // "Xem tranh": the CG slideshow (state 27), its pictures in turn; the right soft key skips to the next
        talk();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(27, GameScreen.gameState);
        Phone.waitFrames(2);
        Phone.screenshot("talk-cg1");
        Hero.sees("the first picture", 120, 60, Hero.cell("/cg/1.png", 120, 0));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, field("cursor"));
        Phone.waitFrames(2);
        Phone.screenshot("talk-cg2");
        Hero.sees("the second picture", 120, 60, Hero.cell("/cg/2.png", 120, 0));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void step3MapChange() throws Exception {
        // the door (rectangle 320,160 16x32, @auto) on the east side: STAGECHANGE to the cave
        int bar = Hero.cell("/loadbar.png", 6, 0);
        int[] loading = new int[2]; // frames seen in state 13, with the bar drawn
        Image frame = Image.createImage(240, 320);
        int[] pixel = new int[1];
        Thread watch = new Thread(() -> {
            // to the end of the load (reads the JIT cannot hoist): the game's first paint in state 13 may come before the bar is loaded
            while ((Integer) Phone.field(game, "nextId") != 2 || (Byte) Phone.field(game, "gameState") != 1) {
                if ((Byte) Phone.field(game, "gameState") == 13) {
                    loading[0]++;
                    try { // the loading screen as the game paints it now (the phone's own paint may come after the load)
                        game.paint(frame.getGraphics());
                    } catch (RuntimeException e) { // the bar not loaded yet, or the load ended under the paint
                        continue;
                    }
                    frame.getRGB(pixel, 0, 1, 3, 320 - 15 + 3, 1, 1);
                    if ((pixel[0] & 0xFFFFFF) == bar && Phone.field(game, "messageLines") != null) {
                        loading[1]++;
                    }
                }
            }
        });
        watch.setDaemon(true);
        watch.start();
        Hero.walk(Phone.DOWN, -1, 192);
        Hero.walk(Phone.RIGHT, 400, -1);
        Phone.waitUntil("the cave", () -> GameScreen.gameState == 1 && GameScreen.nextId == 2 && !(Boolean) field("changingMap"), 300);
        watch.join(1000);
        assertTrue(loading[0] + " reads in state 13", loading[1] > 0);
        assertEquals(56, hero.posX);
        assertEquals(128, hero.posY);
        assertEquals(3, hero.getDirection());
        assertEquals("Hang động", field("title"));
        Phone.screenshot("talk-cave");
    }

    @Test
    public void step4Ending() {
        // the hermit (120,80): "Kết thúc hành trình" -> GAMEOVER: /over1 scrolls up, "Kết thúc"; the right soft key ends
        Hero.walk(Phone.RIGHT, 120, -1);
        Hero.walk(Phone.UP, -1, 96);
        talk();
        Phone.press(Phone.FIRE);
        assertEquals(18, GameScreen.gameState);
        assertTrue(String.join("", (String[]) field("dialogLines")).startsWith("Ẩn sĩ mỉm cười"));
        int y = (Integer) field("lineHeight");
        Phone.waitFrames(20);
        assertTrue((Integer) field("lineHeight") < y);
        Phone.screenshot("talk-ending");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 20);
    }
}
