import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 20: the board paint draws the panel, score bar, arrows, counters, timer and radar. */
public class HudTest extends Phone {

    /**
     * Paints the canvas into a 128x128 image and returns its pixels with alpha masked off, so
     * colours compare as plain 0xRRGGBB values.
     */
    static int[] paint() {
        Image screen = Image.createImage(128, 128);
        canvas.paint(screen.getGraphics());
        int[] pixels = new int[128 * 128];
        screen.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    static int at(int[] pixels, int x, int y) {
        return pixels[y * 128 + x];
    }

    @Test
    public void hudFollowsScoreHeatAndEnemies() throws Exception {
        newGame();
        Game.score = 0;
        Game.heat = 0;
        int[] before = paint();
        // Samples the panel, the score arrow at its zero position and a counter digit; the same
        // digit colour is expected at (121,117).
        int panel = at(before, 1, 100), arrow = at(before, 4, 113), digit = at(before, 33, 117);
        assertTrue(panel != arrow && digit != panel);
        assertEquals(digit, at(before, 121, 117));
        assertEquals(0, at(before, 121, 80));

        // Half the stage target and half the heat limit should move the arrow from x 4 to x 30 and
        // light (121,80) while leaving (121,50) black.
        Game.score = Level.expTable[Level.stageIndex] / 2;
        Game.heat = Game.heatLimits[Game.level] / 2;
        int[] after = paint();
        assertEquals(panel, at(after, 4, 113));
        assertEquals(arrow, at(after, 30, 113));
        assertEquals(0, at(after, 121, 50));
        assertTrue(at(after, 121, 80) != 0);

        // Counts pure red pixels in the top-right 32x43 region where the radar is drawn.
        int dots = 0;
        for (int y = 0; y < 43; y++)
            for (int x = 96; x < 128; x++)
                if (at(after, x, y) == 0xff0000)
                    dots++;
        assertTrue(dots >= 9);
    }
}
