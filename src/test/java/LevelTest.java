import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// EXP for kills, (level - 1) x 4 + 45, doubled for an elite; past expForLevel the level rises, up to Flow.maxLevel
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    static GameScreen game;

    @AfterClass
    public static void uncap() {
        // The cap is static, so it is restored here for any test that runs later.
        Flow.maxLevel = 99;
    }

    // the "+N" rising over the player (the last 3 gains, for a few frames)
    static boolean gained(int exp) {
        // Only the last three gains are kept, so this must be checked soon after the kill.
        return java.util.Arrays.stream(game.player.expHistory).anyMatch(n -> n == exp);
    }

    @Test
    public void step1TheCapHoldsTheLevel() {
        game = Phone.newGame();
        Player2 player = game.player;
        Flow.maxLevel = 1; // the level cap (a setting of the build)
        Monster elite = Battle.toCave(game); // Sói Đầu Đàn, level 3, elite
        Battle.fight(game, elite, 300, false);
        assertEquals(0, elite.hp);
        // (3 - 1) x 4 + 45 = 53, doubled to 106 because the wolf is elite.
        assertTrue(gained(((3 - 1) * 4 + 45) * 2)); // 106
        assertEquals(1, player.level);
        assertEquals(100, player.nextLevelExp); // expForLevel(1)
        // At the cap, the 106 fills the bar to 100 and the extra 6 is dropped.
        assertEquals(100, player.experience); // the bar full, no further
        assertEquals(1, player.statPoints);
        assertEquals(1, player.skillPoints);
    }

    @Test
    public void step2TheNextKillLevelsUp() throws InterruptedException {
        Player2 player = game.player;
        Flow.maxLevel = 99;
        // back through the cave's door (rectArea 1 at x 16, y 96-128) to map 1, then to the wolf
        Battle.walk(player.posY < 120 ? Phone.DOWN : Phone.UP, () -> Math.abs(player.posY - 120) < 8);
        Battle.walk(Phone.LEFT, () -> GameScreen.nextId == 1);
        Battle.arrive(game, 1);
        Monster wolf = (Monster) game.monsterList.elementAt(0);
        int hp = player.maxHp, mp = player.maxMp, atk = player.attack, def = player.defense;
        boolean[] effect = new boolean[1];
        // fight blocks until the kill, so a second thread watches for the level change while the
        // fight runs.
        Thread watch = new Thread(() -> { // the effect lasts 4 frames: caught as the level changes, in the paint of the kill
            Phone.waitUntil("level 2", () -> player.level == 2, 1000);
            effect[0] = player.levelChanged && player.levelUpAnimation != null;
            // Half a frame's delay lets the level-up paint land before the screenshot.
            Phone.sleep(GameCanvas2.frameDelay / 2);
            Phone.screenshot("level-up"); // /levelup.ani over the player, the EXP bar empty again
        });
        watch.start();
        Battle.fight(game, wolf, 300, false);
        assertEquals(0, wolf.hp);
        assertTrue(gained(45));
        // The join makes the thread's write to effect visible before it is asserted.
        watch.join();
        assertTrue(effect[0]);
        assertEquals(2, player.level);
        // The bar starts empty again: 100 + 45 goes past 100, and the surplus is not carried over.
        assertEquals(0, player.experience);
        assertEquals(120, player.nextLevelExp); // (2 + 2) x (2 - 1) x 5 + 100
        assertEquals(2, player.statPoints); // attribute points
        assertEquals(2, player.skillPoints); // skill points
        assertTrue(player.maxHp > hp && player.maxMp > mp && player.attack > atk && player.defense > def);
        // Only "at least the old maximum" is required, not the new one.
        assertTrue(player.hp >= hp && player.mp >= mp); // refilled (to the old top, as written)
    }
}
