import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// the organs west of the start: the trap hurts, the block is pushed onto the plate, the switch is hit, the gate
// opens on both (and the trap stops), and chest 2 in the pen is reached
public class OrganTest {
    @Test
    public void organs() {
        GameScreen game = Phone.newGame();
        Player2 hero = game.player;
        // The indices follow the order of the map's organs: 0 switch, 1 block, 2 plate, 3 gate, 4
        // trap.
        Tile trap = (Tile) game.organs.elementAt(4), block = (Tile) game.organs.elementAt(1), plate = (Tile) game.organs.elementAt(2);
        Tile gate = (Tile) game.organs.elementAt(3), lever = (Tile) game.organs.elementAt(0);
        Hero.beatTheWolf(); // it roams round the trap
        // the trap (168,272): its spikes come up every 40 frames and hurt 5 a frame of them
        Hero.walk(Phone.UP, -1, 240);
        Hero.walk(hero.posX < 168 ? Phone.RIGHT : Phone.LEFT, 168, -1);
        Hero.walk(Phone.DOWN, -1, 272);
        int hp = hero.hp;
        Phone.waitUntil("the spikes", () -> trap.direction == 1, 50);
        Phone.waitUntil("a hurt", () -> hero.hp < hp, 10);
        Phone.screenshot("organ-trap");
        // Hurt 5 a frame, the loss is a multiple of 5 however many frames he stood on the spikes.
        assertEquals(0, (hp - hero.hp) % 5);
        // the block (104,272): walked into from above, it slides down onto the plate (104,304), which is pressed
        Hero.walk(Phone.UP, -1, 240);
        Hero.walk(Phone.LEFT, 104, -1);
        Hero.walk(Phone.DOWN, -1, -1);
        assertEquals(104, block.posX);
        // More than a full 16-pixel tile below where it started.
        assertTrue(block.posY > 272 + 16);
        // active2 off means pressed, on or open for the plate, the switch and the gate alike; the
        // gate's on is still closed.
        assertFalse(plate.active2);
        assertTrue(gate.active2); // still closed: the switch is off
        Phone.screenshot("organ-block");
        // the gate (56,320) stops him
        Hero.walk(Phone.LEFT, 56, -1);
        Hero.walk(Phone.DOWN, -1, -1);
        // He stops at 304, a tile above the gate at 320.
        assertEquals(304, hero.posY);
        // right below the switch (56,240), 5 hits it: on; the gate opens, the trap stops
        Hero.walk(Phone.RIGHT, 56, -1); // he slid along the gate
        Hero.walk(Phone.UP, -1, 256);
        assertEquals(56, hero.posX);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the switch on", () -> !lever.active2, 20);
        Phone.waitUntil("the gate open", () -> !gate.active2, 5);
        Phone.waitFrames(20);
        Phone.screenshot("organ-gate");
        assertEquals(1, gate.direction); // opening / open
        // 45 frames cover more than one 40-frame spike cycle, so a trap still down all through
        // them has stopped.
        for (int i = 0; i < 45; i++) {
            assertEquals(0, trap.direction);
            Phone.waitFrames(1);
        }
        // halfway through the gate (rows 19 and 20), RIGHT meets the fence's corner (row 19): he slides down along it, then on
        Hero.walk(Phone.DOWN, -1, 324);
        assertEquals(56, hero.posX);
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(336, hero.posY);
        assertTrue(hero.posX > 56);
        Hero.walk(Phone.LEFT, 56, -1);
        // through the gate into the pen: chest 2 (56,352)
        Hero.walk(Phone.DOWN, -1, 352);
        assertEquals(56, hero.posX);
        assertEquals(352, hero.posY);
        Phone.press(Phone.FIRE);
        assertTrue(((Vector<?>) Phone.field(game, "noticeQueue")).contains("Nhận được @Ma thạch Kiếm/ x 2"));
        assertTrue(hero.hasItem(8, 0, 2));
        Phone.screenshot("organ-pen");
    }
}
