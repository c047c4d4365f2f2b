/*
 * Walks a live game to the cell left of the balloon and checks that a cool player is refused by
 * it. With the heat raised, the same step moves the player in and the balloon one cell right,
 * where the enemy path check then reports the cell closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: only a hot player pushes the balloon, one cell ahead, where it blocks enemies. */
public class BalloonTest extends Phone {

    @Test
    public void aHotPlayerPushesTheBalloonWhichBlocksEnemies() throws Exception {
        newGame();
        step(DOWN);
        assertEquals(GameState.balloonTile, tile(2, 9));
        step(RIGHT);
        assertTrue(player().sameAs(new Coord(1, 9)));
        assertEquals(GameState.balloonTile, tile(2, 9));

        // 50 is past the hot mark that GameRulesTest puts between 35 and 36.
        Game.heat = 50;
        step(RIGHT);
        assertTrue(player().sameAs(new Coord(2, 9)));
        assertEquals(0, tile(2, 9));
        assertEquals(GameState.balloonTile, tile(3, 9));
        assertFalse(GameCanvas.world.isPathClear(Enemy.enemyNames[0],
                GameCanvas.world.snapshotState(new Coord(3, 9))));
    }
}
