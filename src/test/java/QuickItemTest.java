import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// * and # use the kit's 100 x (5,3) Bình máu đặc biệt (+500 HP) and 100 x (5,7) Bình ma lực đặc biệt (+300 MP)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickItemTest {
    static GameScreen game;

    /**
     * One item may span several stacks: 100 are 50 + 50, after one use 50 + 49, so counts are
     * summed.
     */
    static int count(int type, int index) { // in stacks of up to 50
        return ((Vector<?>) game.player.bagItems).stream().map(o -> (StageInfo) o)
                .filter(item -> item.typeIndex == type && item.entryIndex == index).mapToInt(item -> item.count).sum();
    }

    // the colour in the middle of the HUD slot of key * (the first of the two item icons)
    static int starSlot() {
        // (180, 304): 32 + 140 + 8 across, 320 - 32 + 16 down; the mask drops alpha so only the
        // colour counts.
        return Battle.screen().getRGB(32 + 140 + 8, 320 - 32 + 16) & 0xffffff;
    }

    @Test
    public void step1StarAndHash() {
        game = Phone.newGame();
        Player2 player = game.player;
        Phone.press('9'); // Băng tiễn: -12 MP (level 3: 6 + 6 / 2 x 2)
        Phone.waitUntil("the cast over", () -> !player.attacking, 40);
        Phone.hold(Phone.DOWN, 22);
        Phone.waitUntil("a bite of the wolf", () -> player.hp < player.maxHp, 200);
        Monster wolf = (Monster) game.monsterList.elementAt(0);
        Phone.waitUntil("free hands", () -> player.direction / 4 < 2, 40);
        Phone.press('7'); // Hỏa thuẫn: -16 MP, burns the wolf (it bites no more)
        Phone.waitUntil("the wolf dead", () -> wolf.hp == 0, 40);
        Phone.waitUntil("the cast over", () -> !player.attacking, 40);
        Battle.screenshot("items-before"); // the HP and MP bars short
        Phone.press('*');
        assertEquals(player.maxHp, player.hp);
        assertEquals(99, count(5, 3));
        // Only the two casts took MP: 12 + 16 = 28; the HP potion leaves it alone.
        assertEquals(player.maxMp - 12 - 16, player.mp);
        Phone.press('#');
        assertEquals(player.maxMp, player.mp);
        assertEquals(99, count(5, 7));
        Battle.screenshot("items-after"); // both bars full
    }

    @Test
    public void step2AutoPotion() {
        Player2 player = game.player;
        // menu, Hệ thống tab, down to the 4th line, right: the auto-potion switch; close the menu
        for (int key : new int[] {Phone.SOFT_LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT}) {
            Phone.press(key);
        }
        assertTrue(player.hasChanged);
        // Two presses of the right soft key: out of the tab, then out of the menu to free play.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
        // Both just below a third of their maximum, so the auto-potion takes one of each; hp + 500
        // stays under maxHp, MP's +300 stops at the top.
        int hp = player.maxHp / 3 - 1;
        player.mp = player.maxMp / 3 - 1; // as if spent below a third
        player.hp = hp;
        Phone.waitFrames(2);
        assertEquals(player.maxMp, player.mp); // +300 MP, up to the top
        assertEquals(98, count(5, 7));
        assertEquals(hp + 500, player.hp);
        assertEquals(98, count(5, 3));
    }

    @Test
    public void step3TheLastOneClearsTheSlot() {
        Player2 player = game.player;
        int icon = starSlot();
        // Leaves exactly one, so this press empties the stack.
        player.consumeItems(5, 3, count(5, 3) - 1); // all but the last one
        player.hp = 1;
        Phone.press('*');
        assertEquals(501, player.hp);
        assertEquals(0, count(5, 3));
        // With the last one gone the slot is cleared to -1, and a further * does nothing: HP stays
        // at 1 + 500 = 501.
        assertEquals(-1, player.equippedSkillSlots[0][0]);
        assertNotEquals(icon, starSlot());
        Battle.screenshot("items-star-empty");
        Phone.press('*');
        assertEquals(501, player.hp);
    }
}
