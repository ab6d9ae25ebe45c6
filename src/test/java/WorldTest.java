import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the start map with its HUD; walking: camera, map edges, diagonal, charge, monsters, walls, organs
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    /**
     * One game is shared by all steps, and NAME_ASCENDING runs them in name order, so step2 starts
     * where step1 left the hero and the map.
     */
    static GameScreen game;
    static Player2 hero;

    @BeforeClass
    public static void newGame() {
        game = Phone.newGame();
        hero = game.player;
    }

    /**
     * The cast assumes the field scroll+axis holds an int; the value is the camera's map offset in
     * pixels.
     */
    static int scroll(String axis) {
        return (Integer) Phone.field(game, "scroll" + axis);
    }

    // the collision box of an actor in map pixels
    static Rect box(Entity actor) {
        Rect r = Animation.getCollisionRect(game.painter.getAnimation(actor.mapId, actor.sheet), actor.direction, actor.frame);
        // The animation's rect is relative to the actor, so it is moved by posX/posY into map
        // pixels.
        return new Rect(r.x + actor.posX, r.y + actor.posY, r.width, r.height);
    }

    // holds the key for the given frames; the hero's box must never overlap the obstacle's; returns the frames he stood or
    // walked (not hurt) without getting on in the key's direction (he may slide along the obstacle)
    static int holdAgainst(int key, int frames, Entity obstacle) {
        Phone.canvas.keyPressed(key);
        int stopped = 0;
        for (int i = 0; i < frames; i++) {
            int x = hero.posX, y = hero.posY;
            Phone.waitFrames(1);
            assertFalse("walked into it", DrawUtil.overlaps(box(hero), box(obstacle)));
            // Only DOWN is measured on y; every other key is measured on x. Frames with direction
            // 8 or more count as hurt and are not counted.
            stopped += (key == Phone.DOWN ? y == hero.posY : x == hero.posX) && hero.direction < 8 ? 1 : 0;
        }
        Phone.canvas.keyReleased(key);
        // The two frames let the release take effect before the caller's next step.
        Phone.waitFrames(2);
        return stopped;
    }

    @Test
    public void step1StartMapAndHud() throws Exception {
        assertEquals(1, GameScreen.nextId);
        assertEquals(1, GameScreen.gameState);
        Phone.screenshot("world-start-hud");
        Hero.sees("the hero in the middle of the view", 120, 136, Hero.cell("/ani/hero.png", 16, 0));
        // the bar: HP and MP full, the icons of the 4 hot-key skills and of the 2 quick items through its slots
        int x = (240 - 176) / 2, y = 320 - 32;
        // The bar is 176 wide, centred on the 240x320 screen: x = 32, y = 288. px takes 22 and
        // then 71, one sample per half of the bar.
        for (int px = 22; px < 72; px += 49) {
            Hero.sees("HP", x + px, y + 8, Hero.art("/manstate.png", px, 8));
            Hero.sees("MP", x + px, y + 17, Hero.art("/manstate.png", px, 17));
        }
        for (int i = 0; i < 4; i++) {
            Hero.sees("skill " + i, x + 74 + i * 17 + 8, y + 16, Hero.cell("/itempng/magic.png", 16, SkillTable.getSkill(hero.quickSlots[i]).imageId));
        }
        for (int i = 0; i < 2; i++) {
            StageInfo item = ItemConfig.createSlot(hero.equippedSkillSlots[i][0], hero.equippedSkillSlots[i][1]);
            ItemType type = ItemConfig.types[item.typeIndex];
            Hero.sees("item " + i, x + 140 + i * 17 + 8, y + 16, Hero.cell(type.imgSrc, 10, type.items[item.entryIndex].imageId));
        }
        // Ma tinh 10000: five digits of /manlv.png centred on x+30 above the bar
        assertEquals(10000, GameScreen.coins);
        // The digits are 5 px apart around x+30: -10, -5, 0, +5, +10. A sixth digit would sit at
        // -15, where the frame art must still show.
        int digit = Hero.art("/manlv.png", 2, 4);
        Hero.sees("the first digit", x + 30 - 10, y - 4, digit);
        Hero.sees("the fifth digit", x + 30 + 10, y - 4, digit);
        Hero.sees("no sixth digit", x + 30 - 15, y - 4, Hero.art("/lvkuang.png", 30 - 15, 8));

        // an icon whose bottom edge is the clip's bottom edge is drawn whole
        Image icon = Image.createImage(16, 16), target = Image.createImage(20, 20);
        icon.getGraphics().fillRect(0, 0, 16, 16); // black
        Graphics g = target.getGraphics();
        // The clip ends at row 16, so the 16-high icon's last row, row 15, is the clip's last row.
        g.setClip(0, 0, 20, 16);
        DrawUtil.tileImageInClip(g, icon, 2, 0, 16, 16, 0);
        int[] rgb = new int[1];
        target.getRGB(rgb, 0, 1, 9, 15, 1, 1);
        // A new mutable image is white, so black at (9,15) shows that the bottom row was drawn.
        assertEquals(0, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void step2Walk() throws Exception {
        // the view follows the hero: chest 1 (232,224) moves 32 px left on screen, the hero stays in the middle
        int chest = Hero.cell("/box.png", 16, 2);
        // Screen x = map x - scrollX: 232 - 80 = 152 now, and 232 - 112 = 120 after the walk.
        Hero.sees("chest 1", 152, 168, chest);
        Hero.walk(Phone.RIGHT, 232, -1);
        assertEquals(112, scroll("X"));
        assertEquals(48, scroll("Y"));
        Phone.screenshot("world-walked-right");
        Hero.sees("chest 1", 120, 168, chest);
        Hero.sees("the hero", 120, 136, Hero.cell("/ani/hero.png", 16, 0));
        // Sói Xám (200,320) stops him: down towards it; then it is beaten with 5 (melee) so that it leaves him alone
        Monster wolf = (Monster) game.monsterList.elementAt(0);
        Hero.walk(Phone.DOWN, -1, 272);
        // The wolf's x is rounded down to a multiple of 4, for example 202 becomes 200.
        int column = wolf.posX / 4 * 4;
        Hero.walk(column < hero.posX ? Phone.LEFT : Phone.RIGHT, column, -1);
        // At least one frame must have been blocked by the wolf.
        assertTrue(holdAgainst(Phone.DOWN, 30, wolf) > 0);
        Phone.screenshot("world-monster");
        Hero.beat(wolf);
        // the map's top edge stops him; the camera stops at the map's top
        Hero.walk(Phone.RIGHT, 216, -1); // off the trap's column
        Hero.walk(Phone.UP, -1, -1);
        // The map's top edge holds him at posY 16.
        assertEquals(16, hero.posY);
        assertEquals(0, scroll("Y"));
        // two keys together walk diagonally
        int x = hero.posX;
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.canvas.keyPressed(Phone.LEFT);
        // The time limit is 20 frames. 16 to 48 is 32 px down, and the next asserts check that he
        // went the same 32 px left.
        Phone.waitUntil("two steps down-left", () -> hero.posY >= 48, 20);
        Phone.canvas.keyReleased(Phone.DOWN);
        Phone.canvas.keyReleased(Phone.LEFT);
        Phone.waitFrames(2);
        assertEquals(48, hero.posY);
        assertEquals(x - 32, hero.posX);
        // walking left, then two quick taps left: the charge dashes him ahead; 5 during it strikes (action 6)
        Hero.walk(Phone.LEFT, hero.posX - 8, -1);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // The double tap sets ready, and FIRE spends it.
        assertTrue((Boolean) Phone.field(game, "ready"));
        x = hero.posX;
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.field(game, "ready"));
        assertTrue(hero.isFacing(6));
        Phone.screenshot("world-charge");
        Phone.waitFrames(20);
        // Within 20 frames the strike must carry him at least 28 px further left.
        assertTrue(hero.posX + " after the strike from " + x, hero.posX <= x - 28);
        // a wall (the pen's fence, row 19) stops him
        Hero.walk(Phone.LEFT, 24, -1);
        Hero.walk(Phone.DOWN, -1, -1);
        assertEquals(24, hero.posX);
        assertEquals(304, hero.posY);
        // an organ (the switch at 56,240) stops him
        Hero.walk(Phone.UP, -1, 240);
        Tile organ = (Tile) game.organs.elementAt(0);
        assertTrue(holdAgainst(Phone.RIGHT, 10, organ) > 0);
    }
}
