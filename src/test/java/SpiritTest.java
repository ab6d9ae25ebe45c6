import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the spirit (equippedItems[5]) follows the player and casts its skill on key 0
public class SpiritTest {
    @Test
    public void key0WithoutThenWithASpiritOut() {
        GameScreen game = Phone.newGame();
        Player2 player = game.player;
        Phone.press('0');
        assertTrue(Battle.shown(game, "Tinh linh chưa xuất chiến"));
        Battle.screenshot("spirit-none");
        Phone.press(Phone.FIRE);

        // menu, tab Tinh linh, its first slot: the kit's (6,0) "Tiểu tinh linh Phong", 5 to choose it, 5 to send it out, close
        for (int key : new int[] {Phone.SOFT_LEFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE,
                Phone.FIRE, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT}) {
            Phone.press(key);
        }
        assertEquals(1, GameScreen.gameState);
        assertEquals(0, player.equippedItems[5].entryIndex);
        Enemy spirit = player.equipSprite;
        assertNotNull(spirit);
        Phone.hold(Phone.LEFT, 12); // 48 px
        Phone.waitFrames(5);
        assertEquals(player.posY, spirit.posY);
        assertTrue("behind, " + (spirit.posX - player.posX) + " px", spirit.posX > player.posX && spirit.posX - player.posX <= 48);

        Unit skill = player.skillSprites[0]; // magic 10 + 0, "Phong nhận 1"
        int mp = player.mp;
        Phone.press('0');
        assertEquals(mp - skill.cost, player.mp);
        assertEquals(SkillTable.getSkill(10).delay - 2, skill.count, 2);
        assertEquals(1, game.skillEffects.size()); // its effect, on the player
        Phone.waitUntil("the cast over", () -> !player.paused5, 20);
        Battle.screenshot("spirit-skill"); // the spirit behind the player, its effect on him (ice.ani), its icon top left shaded
        Phone.press('0');
        assertTrue(Battle.shown(game, "Kỹ năng chưa chuẩn bị xong"));
    }
}
