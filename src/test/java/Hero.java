import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

// the hero on the map, moved with the phone keys: walking to a place, beating a monster with 5; what the screen shows
final class Hero {
    static int rgb(int x, int y) {
        // Masking drops the alpha byte so the colour can be compared with 24-bit values.
        return Phone.screen().getRGB(x, y) & 0xFFFFFF;
    }

    // the screen shows the colour at (x,y) (within a few frames: the game thread may be painting while we read)
    static void sees(String what, int x, int y, int rgb) {
        Phone.waitUntil(what + " drawn at " + x + "," + y + " (" + Integer.toHexString(rgb) + ")", () -> rgb(x, y) == rgb, 10);
    }

    // a pixel of a game image
    static int art(String path, int x, int y) throws Exception {
        return ImageIO.read(Hero.class.getResource(path)).getRGB(x, y) & 0xFFFFFF;
    }

    // the middle pixel of cell `index` of a game image cut into size x size cells
    static int cell(String path, int size, int index) throws Exception {
        BufferedImage image = ImageIO.read(Hero.class.getResource(path));
        int columns = image.getWidth() / size;
        // Worked example: a 64-wide image with size 16 has 4 columns, so index 5 is column 1, row
        // 1, and the pixel read is (24,24).
        return image.getRGB(index % columns * size + size / 2, index / columns * size + size / 2) & 0xFFFFFF;
    }

    static Player2 hero() {
        return ((GameScreen) Phone.canvas.screen).player;
    }

    static void standing() {
        // A direction of 8 or more counts as not standing.
        Phone.waitUntil("the hero standing", () -> hero().direction < 8, 60);
    }

    // holds the key until the hero stands at x (or y; -1 = any) or stops moving (not counting frames he is hurt)
    static void walk(int key, int x, int y) {
        standing();
        Player2 hero = hero();
        Phone.canvas.keyPressed(key);
        int last = -1;
        // The loop stops at the target, or after 4 standing frames with no change in position.
        for (int still = 0; still < 4 && (x == -1 || hero.posX != x) && (y == -1 || hero.posY != y); ) {
            Phone.waitFrames(1);
            // X goes in the high 16 bits and y in the low 16: (3,5) becomes 0x30005, so a single
            // compare covers both.
            int now = hero.posX << 16 | hero.posY;
            // Frames where the hero is not standing leave `still` unchanged, so being hurt never
            // ends the walk.
            still = now != last ? 0 : hero.direction < 8 ? still + 1 : still;
            last = now;
        }
        Phone.canvas.keyReleased(key);
        // Two frames after the release let the last step settle before the caller reads the
        // position.
        Phone.waitFrames(2);
    }

    // the first monster of the map (Sói Xám on the village map) walks up to the hero going down, and is beaten
    static void beatTheWolf() {
        Monster wolf = (Monster) ((GameScreen) Phone.canvas.screen).monsterList.elementAt(0);
        walk(Phone.DOWN, -1, 272);
        beat(wolf);
    }

    // turns (and steps) towards the monster and strikes with 5 until it is dead
    static void beat(Monster monster) {
        // Beating is capped at 40 rounds; if the monster is still alive after that, the assert
        // below fails.
        for (int i = 0; i < 40 && monster.hp > 0; i++) {
            standing();
            int dx = monster.posX - hero().posX, dy = monster.posY - hero().posY;
            // The hero turns along the larger distance, and a tie goes up or down.
            Phone.press(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? Phone.LEFT : Phone.RIGHT) : (dy < 0 ? Phone.UP : Phone.DOWN));
            Phone.press(Phone.FIRE);
        }
        assertEquals(0, monster.hp);
    }
}
