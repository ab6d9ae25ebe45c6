import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// melee with 5 against the wolf south of the start (template 0, level 1), then the elite wolf leader in the cave
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeleeTest {
    static GameScreen game;

    @Test
    public void step1TheWolfWandersChasesBitesAndDiesByTheFormula() {
        game = Phone.newGame();
        Player2 player = game.player;
        Monster wolf = (Monster) game.monsterList.elementAt(0);
        // the kill quest from the village elder: up 2 tiles, 5, "Nhận nhiệm vụ", 5 through the lines
        Phone.hold(Phone.UP, 9);
        // The loop presses at least once and stops only when the map is back and no message is
        // showing.
        do {
            Phone.press('5');
        } while (GameScreen.gameState != 1 || (Boolean) Phone.field(game, "messageShowing"));
        // Taking the quest resets kills of monster 0 to zero.
        assertArrayEquals(new int[] {0, 0}, game.monsterKills[0]); // kills of monster 0 counted from now
        // The wolf has moved off (200,320).
        assertTrue("wanders", wolf.posX != 200 || wolf.posY != 320);
        Phone.waitUntil("the wolf wandering right", () -> (Integer) Phone.field(wolf, "moveDir") == 3, 300);

        Phone.hold(Phone.DOWN, 30);
        // The wolf switches to chasing once it is within 48 px vertically.
        Phone.waitUntil("the wolf chasing", () -> Math.abs(wolf.posY - player.posY) <= 48, 100);
        assertEquals(1, Phone.field(wolf, "aiState"));
        Phone.waitUntil("a bite", () -> player.hp < player.maxHp, 200);
        int bite = player.maxHp - player.hp, atk = wolf.attack, base = atk - player.defense - atk / 10;
        Phone.waitUntil("its number over the player", () -> Math.abs(player.recentDamage[0]) == bite, 2);
        boolean critical = player.recentDamage[0] < 0; // a critical bite shows as a negative number
        // Worked example: atk 30, def 5 gives base 30 - 5 - 3 = 22 and a range of 22..27; a
        // critical gives 29..36.
        int least = critical ? base + base / 3 : base, most = critical ? (base + atk / 5 - 1) * 4 / 3 : base + atk / 5 - 1;
        assertTrue(bite + " in " + least + ".." + most, bite >= least && bite <= most);

        int hit = Battle.fight(game, wolf, 100, true);
        Battle.screenshot("melee-hit"); // damage digits, combo counter top right, "Sói Xám" and its HP top left
        int damage = player.attack - wolf.defense; // (attack - defence) x 100% x element 100% (no spirit)
        if (Battle.critical) {
            damage += damage / 3;
        }
        // The random part is below 5 x level, so at level 1 the hit is damage..damage+4.
        assertTrue(hit + " = " + damage + " + random(5)", hit >= damage && hit < damage + 5 * player.level);
        assertEquals(Battle.critical ? -hit : hit, Battle.numbers[0]);
        // Actions up to 4 are the combo's first three steps.
        if (Battle.action <= 4) { // the combo's first three steps knock it back 5 px in its hurt pose, then it is stunned
            assertEquals(16, Battle.pose);
            assertEquals(5, Battle.pushed);
        } else {
            assertTrue(Battle.stunned);
        }

        Battle.fight(game, wolf, 100, false);
        assertEquals(0, wolf.hp);
        // actionId 1 is the death animation.
        Phone.waitUntil("the death animation", () -> wolf.actionId == 1, 40);
        Phone.waitFrames(2);
        Battle.screenshot("melee-death"); // /death.ani where the wolf stood
        Phone.waitUntil("the wolf gone", () -> !wolf.active, 60);
        assertEquals(1, player.bonusLevel);
        assertArrayEquals(new int[] {0, 1}, game.monsterKills[0]);
        // A level-1 wolf gives (1 - 1) x 4 + 45 = 45, for 95 with the quest's 50.
        assertEquals(50 + 45, player.experience); // the elder's 50, then (level - 1) x 4 + 45
        for (Object o : game.pickups) { // loot, if any: Bình máu nhỏ (5,0) or a few coins
            Bullet drop = (Bullet) o;
            // && binds tighter than ||, so these are three separate cases: kind 2, the potion, or
            // 1..10 coins.
            assertTrue(drop.kind == 2 || drop.kind == 0 && drop.amount == 5 && drop.bonus == 0 || drop.kind == 1 && drop.amount >= 1 && drop.amount <= 10);
        }
    }

    @Test
    public void step2TheCaveWolfLeaderIsAnElite() {
        Monster elite = Battle.toCave(game);
        // A non-elite twin with the same template, place and level gives the numbers to compare
        // against.
        Monster plain = new Monster(game, elite.templateId, 9, elite.homeX, elite.homeY, elite.level, false);
        assertTrue(elite.elite); // @best=100
        assertEquals(plain.maxHp + elite.template.baseHp, elite.maxHp); // base HP doubled
        // Integer maths: an attack of 21 becomes 31.
        assertEquals(plain.attack * 3 / 2, elite.attack);
        assertFalse(plain.elite);
        Phone.waitUntil("its ring round its feet", () -> ringDots(elite) > 0, 10);
        Battle.screenshot("melee-elite-ring");
    }

    // the pale yellow dots of /quanquan.ani (fx.png) round the elite's feet on the screen
    static int ringDots(Monster elite) {
        BufferedImage screen = Phone.screen();
        // This centres the map on the 240x288 screen: a 10-column map is 160 - 240 = -80, so its
        // sprites shift 40 px right.
        int x = elite.posX - game.scrollX - ((Integer) Phone.field(game, "mapCols") * 16 - 240) / 2;
        int y = elite.posY - game.scrollY - ((Integer) Phone.field(game, "mapRows") * 16 - 288) / 2, dots = 0;
        for (int dx = -20; dx < 20; dx++) {
            for (int dy = -12; dy < 6; dy++) {
                // X is clamped to 0..239 and y only at 0; 0xffff78 is the ring's pale yellow.
                dots += (screen.getRGB(Math.max(0, Math.min(239, x + dx)), Math.max(0, y + dy)) & 0xffffff) == 0xffff78 ? 1 : 0;
            }
        }
        return dots;
    }
}
