/*
 * Reads the level file directly to check its size and marker tiles. It then rebuilds the shared
 * world from that file, scatters fruit for a given level and counts each fruit kind on layer 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The level file as TileLayer reads it, and how Fruit.scatterFruits fills its fruit cells. */
public class LevelRulesTest extends Phone {

    /**
     * Counts tiles per fruit kind on layer 0; findFruitIndex returns -1 for any tile that is not a
     * fruit.
     */
    static int[] countKinds() {
        int[] kinds = new int[Fruit.fruitCount];
        TileLayer layer = GameCanvas.world.layers[0];
        for (int r = 0; r < layer.rows; r++)
            for (int c = 0; c < layer.cols; c++) {
                int kind = Fruit.findFruitIndex(layer.tiles[r][c]);
                if (kind != -1)
                    kinds[kind]++;
            }
        return kinds;
    }

    static void scatter(int level) {
        GameCanvas.world = new TileMap(1);
        GameCanvas.world.setLayer(0, null, "/map/layer5.mp", "Main", 1500, false);
        Fruit.initFruits();
        Fruit.scatterFruits(level);
        // No 32 tile may be left, so every fruit cell was filled.
        assertNull(GameCanvas.world.layers[0].findTiles((byte) 32));
    }

    @Test
    public void levelFileHasItsSizeStartEnemiesBalloonAndFruitCells() {
        TileLayer layer = new TileLayer("/map/layer5.mp", "Main", 1500, false);
        assertEquals(12, layer.rows);
        assertEquals(16, layer.cols);
        assertEquals(1, layer.findTiles((byte) 28).length);
        // The single 28 sits on row 8, where NewGameTest finds the player's start.
        assertEquals(8, layer.findTiles((byte) 28)[0].row);
        assertEquals(90, layer.findTiles((byte) 32).length);
        assertEquals(1, layer.findTiles((byte) 27).length);
        for (int i = 0; i < Enemy.enemyIds.length; i++)
            assertEquals(1, layer.findTiles(Enemy.enemyIds[i]).length);
        for (int c = 0; c < layer.cols; c++)
            assertEquals(1, layer.tiles[layer.rows - 1][c]);
    }

    @Test
    public void scatterPlacesEachKindsCountAndLeftoverCellsGetTheLastKind() {
        scatter(5);
        int[] kinds = countKinds();
        for (int i = 0; i < Fruit.fruitCount; i++)
            assertEquals(Fruit.fruitCountsByLevel[5][i], kinds[i]);

        scatter(0);
        // Level 0 puts kind 0 in all 90 cells. Level 1 places 4 each of kinds 1 and 2, and the
        // other 82 cells get kind 0 (82 + 4 + 4 = 90).
        assertEquals(90, countKinds()[0]);
        scatter(1);
        assertEquals(82, countKinds()[0]);
        assertEquals(4, countKinds()[1]);
        assertEquals(4, countKinds()[2]);
    }
}
