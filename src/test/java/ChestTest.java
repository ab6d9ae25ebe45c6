import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

// the wolf's loot picked up; the two chests by the start opened with 5; they stay opened after a save and a load
public class ChestTest {
    static GameScreen game;

    static Vector<?> banners() {
        return (Vector<?>) Phone.field(game, "noticeQueue");
    }

    // the chests (kind 2) and the drops (kind 0 item, 1 Ma tinh) lying on the map
    static int lying(int kind) {
        int n = 0;
        for (Object o : game.pickups) {
            n += ((Bullet) o).kind == kind ? 1 : 0;
        }
        return n;
    }

    @Test
    public void chestsAndLoot() throws Exception {
        game = Phone.newGame();
        Player2 hero = game.player;
        assertEquals(3, lying(2));
        // Sói Xám beaten with 5; with the dice fixed to 0 it drops both its loot rolls (a potion 50%, Ma tinh 50%)
        Random dice = setDice(new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
        int coins = GameScreen.coins;
        Hero.beatTheWolf();
        setDice(dice);
        // Loot counts as found if it is lying on the ground or already picked up.
        Phone.waitUntil("the loot on the ground", () -> lying(0) + lying(1) > 0 || GameScreen.coins > coins, 40);
        Phone.screenshot("chest-loot");
        // the drops within 40 px slide to him and are picked up
        Phone.waitUntil("the loot picked up", () -> lying(0) + lying(1) == 0, 60);
        assertTrue(GameScreen.coins > coins);
        assertTrue(hero.hasItem(5, 0, 1));
        assertTrue(banners().contains("Nhận được @Bình máu nhỏ/"));
        // chest 0 (200,224): 5 standing on it gives 3 small HP potions; chest 1 (232,224): 500 Ma tinh
        Hero.walk(hero.posX < 200 ? Phone.RIGHT : Phone.LEFT, 200, -1);
        Hero.walk(Phone.UP, -1, 224);
        Phone.press(Phone.FIRE);
        assertEquals(2, lying(2));
        assertTrue(banners().contains("Nhận được @Bình máu nhỏ/ x 3"));
        // 1 from the wolf plus 3 from the chest makes 4.
        assertTrue(hero.hasItem(5, 0, 4));
        Hero.walk(Phone.RIGHT, 232, -1);
        int before = GameScreen.coins;
        Phone.press(Phone.FIRE);
        assertEquals(1, lying(2));
        assertTrue(banners().contains("Nhận được #500/ma tinh"));
        // Chest 1 adds exactly 500.
        assertEquals(before + 500, GameScreen.coins);
        Hero.walk(Phone.UP, -1, 192);
        Phone.screenshot("chest-opened");
        // game menu, Hệ thống: save on slot 1, back to the main menu, Tiếp tục: slot 1
        for (int key : new int[] {Phone.SOFT_LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE,
                Phone.FIRE, Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}) {
            Phone.press(key);
        }
        Phone.waitUntil("the main menu", () -> Phone.canvas.screen instanceof MenuScreen, 20);
        for (int key : new int[] {Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}) {
            Phone.press(key);
        }
        Phone.waitUntil("the game", () -> Phone.canvas.screen instanceof GameScreen && Phone.canvas.screen != game, 20);
        // A new GameScreen after the load, so the reference is taken again.
        game = Phone.play();
        // only chest 2 (in the pen) is left; chests 0 and 1 are not drawn
        assertEquals(1, lying(2));
        assertEquals(56, ((Bullet) game.pickups.elementAt(0)).x);
        // Both opened chests are recorded in the loaded game.
        assertEquals(2, ((Vector<?>) Phone.field(game, "openedChests")).size());
        // The loaded position matches the saved one, x 232.
        assertEquals(232, game.player.posX);
        Phone.screenshot("chest-loaded");
    }

    // puts another Random behind DrawUtil.randomInt, returns the one it had
    static Random setDice(Random random) throws Exception {
        // Reads the private static field "random" by name; renaming it breaks this test.
        Field field = DrawUtil.class.getDeclaredField("random");
        field.setAccessible(true);
        Random old = (Random) field.get(null);
        field.set(null, random);
        return old;
    }
}
