import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

// shared by the battle tests: the messages, fighting a monster with 5, the way to the cave
final class Battle {
    // the hit of fight(.., once): critical?, the monster's damage numbers, its pose, px pushed, stunned, the player's action
    static boolean critical, stunned;
    static int[] numbers;
    static int pose, pushed, action;

    // the screen once the frame is painted (the frame counter steps before the update and the paint)
    static BufferedImage screen() {
        // One frame, then half a frame more, so the paint after the update has finished before the
        // screen is read.
        Phone.waitFrames(1);
        Phone.sleep(GameCanvas2.frameDelay / 2);
        return Phone.screen();
    }

    static void screenshot(String name) {
        screen();
        Phone.screenshot(name);
    }

    // is the text in the top message bar (GameScreen.addLine) or in a message box (addPendingLine, wrapped)
    static boolean shown(GameScreen game, String text) {
        return Stream.concat(((Vector<?>) Phone.field(game, "noticeQueue")).stream().map(String::valueOf),
                ((Vector<?>) Phone.field(game, "messageQueue")).stream().map(lines -> String.join("", (String[]) lines)))
                .anyMatch(line -> line.replace(" ", "").equals(text.replace(" ", "")));
    }

    // walks up to the monster (the hero reaches 8 px round his body); answers the key toward it
    static int approach(GameScreen game, Monster monster) {
        // Capped at 50 steps: after that it answers the current key rather than looping forever.
        for (int i = 0; ; i++) {
            int dx = monster.posX - game.player.posX, dy = monster.posY - game.player.posY;
            int key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Phone.RIGHT : Phone.LEFT) : (dy > 0 ? Phone.DOWN : Phone.UP);
            // Within 20 px across and 22 px up or down counts as in reach.
            if (Math.abs(dx) < 20 && Math.abs(dy) < 22 || i == 50) {
                return key;
            }
            // Holds a quarter of the distance beyond 16 px, at least 1 frame; 56 px away holds
            // (56-16)/4 = 10 frames.
            Phone.hold(key, Math.max(1, (Math.max(Math.abs(dx), Math.abs(dy)) - 16) / 4));
        }
    }

    // walks up to the monster, turns to it, presses 5 until it is dead, or hit once: then answers the HP it lost
    static int fight(GameScreen game, Monster monster, int presses, boolean once) {
        int hit = 0;
        for (int i = 0; i < presses && monster.hp > 0 && hit == 0; i++) {
            int key = approach(game, monster);
            // direction % 4 is the facing (0 up, 1 down, 2 left, 3 right); it presses to turn only
            // when the hero is not facing the monster.
            if (game.player.direction % 4 != (key == Phone.UP ? 0 : key == Phone.DOWN ? 1 : key == Phone.LEFT ? 2 : 3)) {
                Phone.press(key);
            }
            // Each swing gets at most 8 frames.
            int before = monster.hp, end = Phone.canvas.frameCounter + 8;
            Phone.canvas.keyPressed('5');
            // Stops at the first HP drop, or after 8 frames without one.
            Phone.waitUntil("the swing", () -> monster.hp < before || Phone.canvas.frameCounter >= end, 8);
            if (once && monster.hp < before) {
                hit = before - monster.hp; // one hit: a monster takes at most one per frame
                critical = monster.critical;
                action = game.player.direction / 4;
                // the push, the pose and then the number come right after the HP, in the same paint
                Phone.waitUntil("its number", () -> monster.recentDamage[0] != -1, 2);
                numbers = monster.recentDamage.clone();
                pose = monster.direction / 4;
                pushed = Math.abs(monster.offsetX) + Math.abs(monster.offsetY);
                stunned = monster.blocked || monster.dodging;
            }
            // Released every time, so the next 5 is a fresh press.
            Phone.canvas.keyReleased('5');
            Phone.waitFrames(1);
        }
        return hit;
    }

    // map 1: right of the chests (x 264), to the start's row (y 192), right through the door (x 320) to map 2, "Hang động";
    // answers its wolf leader, an elite: @best=100 gives one 99 times in 100 (two rolls), else out and in again
    static Monster toCave(GameScreen game) {
        Player2 player = game.player;
        walk(Phone.RIGHT, () -> player.posX >= 264);
        walk(player.posY < 192 ? Phone.DOWN : Phone.UP, () -> Math.abs(player.posY - 192) < 8);
        walk(Phone.RIGHT, () -> GameScreen.nextId == 2);
        arrive(game, 2);
        // At most 5 re-entries; after that, the leader is returned even if it is not elite.
        for (int i = 0; i < 5 && !((Monster) game.monsterList.elementAt(0)).elite; i++) {
            walk(Phone.LEFT, () -> GameScreen.nextId == 1); // from (56,128) to the door at x 16-32
            arrive(game, 1);
            walk(Phone.RIGHT, () -> GameScreen.nextId == 2); // from (296,192)
            arrive(game, 2);
        }
        return (Monster) game.monsterList.elementAt(0);
    }

    // holds the key until there (taps would double as the dash); a bite stops the player a moment, then on
    static void walk(int key, BooleanSupplier there) {
        Phone.canvas.keyPressed(key);
        // Fails the test if the place is not reached within 200.
        Phone.waitUntil("walking there", there, 200);
        Phone.canvas.keyReleased(key);
        Phone.waitFrames(1);
    }

    static void arrive(GameScreen game, int map) {
        // All three must hold: the right map, play state 1 and the map change finished.
        Phone.waitUntil("map " + map, () -> GameScreen.nextId == map && GameScreen.gameState == 1 && !(Boolean) Phone.field(game, "changingMap"), 400);
    }
}
