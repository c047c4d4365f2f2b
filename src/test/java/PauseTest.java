/*
 * Pauses a live game with the left soft key and walks the pause menu. Tips freeze the enemies and
 * page through help, and help opens and returns. The right soft key resumes, while hiding the
 * canvas or pausing the MIDlet brings the menu back paused. UP then SELECT quits to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: the pause menu with tips and help, resume, losing the screen, and quit. */
public class PauseTest extends Phone {

    @Test
    public void pauseMenuOpensTipsAndHelpResumesAndQuits() throws Exception {
        newGame();
        press(SOFT_LEFT);
        assertEquals(50, GameCanvas.state);
        assertTrue(GameCanvas.taskRunner.paused);

        press(SELECT);
        assertEquals(13, GameCanvas.state);
        // The wanderer's position is sampled for 1.5 seconds and must not change while the task
        // runner is paused.
        Coord wanderer = Enemy.enemies[0].getPosition();
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            assertTrue(wanderer.sameAs(Enemy.enemies[0].getPosition()));
        }
        // Six DOWN presses reach help page 5.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, canvas.helpPage);
        press(SELECT);
        assertEquals(50, GameCanvas.state);
        press(DOWN, SELECT);
        assertEquals(51, GameCanvas.state);
        press(SELECT);
        assertEquals(50, GameCanvas.state);

        press(SOFT_RIGHT);
        waitForState(1, 10);
        assertFalse(GameCanvas.taskRunner.paused);
        canvas.hideNotify();
        assertEquals(50, GameCanvas.state);
        press(DOWN, DOWN, SELECT);
        waitForState(1, 10);
        midlet.pauseApp();
        assertEquals(50, GameCanvas.state);
        assertTrue(GameCanvas.taskRunner.paused);

        press(UP, SELECT);
        assertEquals(60, GameCanvas.state);
        assertFalse(canvas.running);
    }
}
