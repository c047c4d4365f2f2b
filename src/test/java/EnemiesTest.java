/*
 * Starts a live game and polls enemy positions, measuring each chaser's distance to the standing
 * player before and while the enemies move.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: every enemy moves on its tick; the chasing kinds close in on the player. */
public class EnemiesTest extends Phone {

    /**
     * Manhattan distance: an enemy at (12,10) and the player at (1,8) give 11 + 2 = 13.
     */
    static int distance(Enemy enemy) {
        Coord e = enemy.getPosition(), p = player();
        return Math.abs(e.column - p.column) + Math.abs(e.row - p.row);
    }

    @Test
    public void everyEnemyMovesAndTheChasersCloseIn() throws Exception {
        newGame();
        final Enemy wanderer = Enemy.enemies[0], chaser = Enemy.enemies[1], finder = Enemy.enemies[2];
        assertEquals(12, wanderer.getPosition().column);
        final int chaserFrom = distance(chaser), finderFrom = distance(finder);
        waitFor("the enemies to move", 30, () -> wanderer.getPosition().column != 12
                || wanderer.getPosition().row != 10);
        // Each chaser must come at least three cells nearer than its starting distance within 30
        // seconds.
        waitFor("the chasers to close in", 30,
                () -> distance(chaser) <= chaserFrom - 3 && distance(finder) <= finderFrom - 3);
    }
}
