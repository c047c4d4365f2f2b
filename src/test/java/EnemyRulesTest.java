/*
 * Builds a fresh 6x5 map before each test with the target actor at (3,1) and adds enemies to it
 * directly, so turns, peels, facing and layer lookups are checked with no game loop running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Enemy moves on a small hand-made map: the path finder and the peel. */
public class EnemyRulesTest extends Phone {

    TileMap map;
    Actor target;

    /** 6x5, walled, with a wall between (1,1) and (3,1) that a path must go round. */
    @Before
    public void smallMap() {
        map = new TileMap(1);
        map.init();
        TileLayer layer = new TileLayer();
        layer.rows = 5;
        layer.cols = 6;
        // Rows are tiles[row][column]: column 2 is wall in rows 1 and 2, so from (1,1) the target
        // is reached only through row 3.
        layer.tiles = new byte[][] {
            {1, 1, 1, 1, 1, 1},
            {1, 0, 1, 0, 0, 1},
            {1, 0, 1, 0, 0, 1},
            {1, 0, 0, 0, 0, 1},
            {1, 1, 1, 1, 1, 1}};
        map.layers[0] = layer;
        target = new Actor("me", 1);
        target.setPosition(new Coord(3, 1));
        map.addActor(target, Level.layerIndexes);
        // Game.roundOver is a static shared across tests, so it is cleared before any turn is
        // taken.
        Game.roundOver = false;
    }

    /**
     * Each enemy gets speed 4, so its stun lasts 4 * stunFactor ticks.
     */
    Enemy enemy(int column, int row) {
        Enemy enemy = new Enemy("enemy", target, map, 4, 2);
        enemy.resetMovement();
        enemy.speed = 4;
        enemy.setPosition(new Coord(column, row));
        map.addActor(enemy, Level.layerIndexes);
        map.setTileData(0, "enemy", 0, new byte[] {1});
        return enemy;
    }

    @Test
    public void pathFinderTakesTheWayRoundTheWall() {
        Enemy enemy = enemy(1, 1);
        enemy.takeTurn();
        assertEquals(1, enemy.direction);
        // The way from (1,1) goes down to (1,3), right to (3,3) and up to (3,1), which is six
        // steps; the first is downward, direction 1, and its cell is marked -3.
        assertEquals(6, enemy.pathQueue.size);
        assertEquals(-3, map.layers[0].getTile(new Coord(1, 2)));
    }

    @Test
    public void aPeelAheadIsMarkedAndStunsTheEnemyThatStepsOnIt() {
        Enemy enemy = enemy(1, 3);
        enemy.direction = 3;
        map.layers[0].setTile(new Coord(2, 3), Fruit.peelTile);
        enemy.pursue();
        // With direction 3 the cell ahead of (1,3) is (2,3), and pursue marks the peel there as
        // -4.
        assertEquals(-4, map.layers[0].getTile(new Coord(2, 3)));
        enemy.setPosition(new Coord(2, 3));
        enemy.takeTurn();
        assertTrue(enemy.stunned);
        assertEquals(4 * Enemy.stunFactor, enemy.stunTicks);
        assertEquals(0, map.layers[0].getTile(new Coord(2, 3)));
    }

    @Test
    public void everyMovedActorFacesItsStepAndIdleKeepsTheFacing() {
        Enemy enemy = enemy(3, 3);
        enemy.direction = 0;
        map.moveActor("enemy", (byte) 3, (byte) 1, new Lookup(Level.layerIndexes));
        assertEquals(3, enemy.direction);
        map.selectActor("me");
        target.direction = 1;
        // A move of -1 leaves the target's facing at 1.
        map.moveActor("me", (byte) -1, (byte) 1, new Lookup(Level.layerIndexes));
        assertEquals(1, target.direction);
    }

    @Test
    public void aGuardReadsEachListedLayerFromItsOwnSlot() {
        // Values are indexed by position in the layer list, so layer 2 reads slot 0 and layer 0
        // reads slot 1.
        Lookup guard = new Lookup(new int[] {2, 0});
        guard.values[0] = 7;
        guard.values[1] = 9;
        assertEquals(7, guard.valueFor(2));
        assertEquals(9, guard.valueFor(0));
    }
}
