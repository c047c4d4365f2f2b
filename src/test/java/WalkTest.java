import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the player steps cell by cell, walls stop it, a held key walks on, the view scrolls. */
public class WalkTest extends Phone {

    @Test
    public void stepsStopAtWallsAndAHeldKeyWalksOnWhileTheViewScrolls() throws Exception {
        newGame();
        assertTrue(player().sameAs(new Coord(1, 8)));
        step(LEFT);
        assertTrue(player().sameAs(new Coord(1, 8)));
        step(RIGHT);
        assertTrue(player().sameAs(new Coord(2, 8)));
        step('6');
        assertTrue(player().sameAs(new Coord(3, 8)));

        canvas.keyPressed(RIGHT);
        waitFor("a held key to walk on", 10, () -> player().column >= 7);
        canvas.keyReleased(RIGHT);
        waitForState(1, 10);
        assertEquals(8, player().row);
        Coord onScreen = GameCanvas.world.getActorPosition(Game.player);
        assertTrue(onScreen.column < player().column);
    }
}
