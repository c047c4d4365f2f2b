/*
 * Sets up a level and the game session around it. loadLevel builds a fresh world, loads layer 0
 * from the map file for the id, scatters fruits and resets the shared Game counters. It then
 * places the player on the first tile-28 cell and the enemies on cells holding enemyIds values,
 * and recomputes frame timing. startGame records the canvas, sets the countdown from
 * durations[stageIndex] and queues the intro task. nextRandom is the shared random source for
 * fruit placement and enemy moves.
 */
import java.util.Random;

public final class Level
{
	public final static void loadLevel(int id, GameCanvas gc)
	{
		GameCanvas.world = new TileMap(layerIndexes.length);
		gc.initLevelSprites();
		GameCanvas.world.setLayer(0, GameCanvas.spriteBank, "/map/layer" + id + ".mp", "Main", 1500, false);
		GameCanvas.world.init();
		// scatterFruits needs layer 0 loaded and fills only tile-32 cells, so the player and enemy
		// markers read below are still in place. id also picks the row of fruitCountsByLevel.
		Fruit.scatterFruits(id);

		/*-------------------------------------------------------*/
		Game.roundOver = false;
		Game.noHeat = false;
		Game.score = 0;
		Game.coolAmount = Game.heatCosts[Game.costIndex];
		Game.tempRate = Game.tempRates[Game.rateIndex];
		// Derived from the rate: a tempRate of 60 gives a movePeriod of 180.
		Enemy.movePeriod = Game.tempRate * 3;
		Game.heat = 0;
		Game.balance = 0;
		Game.gameOverFlag = false;
		Fruit.fruitsEaten = 0;
		Fruit.peelCount = 0;
		Game.player = new Actor("me", Game.tempRate);
		Game.player.setSprite(GameCanvas.roleImage, 0, new Size(16, 16), (byte) 2);
		final Coord[] places = GameCanvas.world.layers[0].findTiles((byte) 28);
		Game.player.setPosition(places[0]);
		GameCanvas.world.layers[0].setTile(places[0], (byte) 0);
		Game.player.frameCount = 4;
		Game.player.speed = 4;
		Game.player.direction = 1;
		GameCanvas.world.addActor(Game.player, layerIndexes);

		/*-------------------------------------------------------*/
		spawnEnemies(id, gc);

		/*-------------------------------------------------------*/
		GameCanvas.world.selectActor("me");
		final byte[][] data = new byte[2][];
		data[0] = new byte[]{1};
		data[1] = new byte[]
		{
			0x01,
			Fruit.fruitIds[0], Fruit.fruitIds[1], Fruit.fruitIds[2],
			Fruit.fruitIds[3], Fruit.fruitIds[4], Fruit.fruitIds[5],
			Fruit.fruitIds[6], Fruit.fruitIds[7], Fruit.fruitIds[8],
			Fruit.fruitIds[9],
			GameState.balloonTile, GameState.movingBalloonTile
		};
		// data[0] goes to the player on layer 0, and data[1] goes to every enemy on each layer in
		// layerIndexes. The enemy loop is skipped when spawnEnemies found no spawn cells and left
		// the arrays null.
		GameCanvas.world.setTileData(0, "me", 0, data[0]);
		if (Enemy.hasEnemies)
		{
			for (int i = 0; i < Enemy.enemies.length; i++)
			{
				for (int j = 0; j < layerIndexes.length; j++)
					GameCanvas.world.setTileData(j, Enemy.enemyNames[i], 0, data[1]);
			}
		}
		// Must run after tempRate and movePeriod are set, since it divides both by the frame
		// delay.
		updateScale();
	}
	/**
	 * frameDelay is the current tempRates entry, and loadLevel sets tempRate to that same entry.
	 * Right after loadLevel, frameTicks[0] is therefore 1 and frameTicks[1] is 3 (180 / 60 for a
	 * rate of 60). All the divisions truncate.
	 */
	public final static void updateScale()
	{
		/*----------------------*/
		GameCanvas.frameDelay = Game.tempRates[Game.rateIndex];
		GameCanvas.frameTicks[0] = Game.tempRate / GameCanvas.frameDelay;
		GameCanvas.frameTicks[1] = Enemy.movePeriod / GameCanvas.frameDelay;
				Game.spinPeriod = Game.flashStep / GameCanvas.frameDelay;
				Game.pulsePeriod = Game.pulseStep / GameCanvas.frameDelay;
	}
	/*-------------------------------- */
	private static void spawnEnemies(int id, GameCanvas gc)
	{
		Enemy.hasEnemies = true;
		// Arrays from the previous level are dropped first, so they stay null when this level has
		// no spawn cells.
		Enemy.enemies = null;
		Enemy.enemyGuards = null;
		Enemy.enemyNames = null;
		// spawn cells for each enemy kind
		final Coord[][] candidate = new Coord[Enemy.enemyIds.length][];
		int enemyCount = 0;
		for (int i = 0; i < candidate.length; i++)
		{
			candidate[i] = GameCanvas.world.layers[0].findTiles(Enemy.enemyIds[i]);
			if (candidate[i] != null)
				enemyCount += candidate[i].length;
		}
		if (enemyCount == 0)
		{
			Enemy.hasEnemies = false;
			return;
		}
		Enemy.enemies = new Enemy[enemyCount];
		Enemy.enemyGuards = new Lookup[enemyCount];
		Enemy.enemyNames = new String[enemyCount];
		// j numbers the enemies across all kinds, while k walks the cells of kind i. i becomes the
		// enemy's aiMode and sets its sprite offset to i * 16 + 64.
		for (int i = 0, j = 0; i < candidate.length; i++)
		{
			if (candidate[i] == null)
				continue;
			for (int k = 0; k < candidate[i].length; j++, k++)
			{
				Enemy.enemyNames[j] = "enemy" + j;
				Enemy.enemies[j] = new Enemy(Enemy.enemyNames[j], Game.player, GameCanvas.world, Enemy.movePeriod, i);
				Enemy.enemies[j].resetMovement();
				Enemy.enemies[j].setSprite(GameCanvas.roleImage, i * 16 + 64, new Size(16, 16), (byte) 2);
				Enemy.enemies[j].setPosition(candidate[i][k]);
				GameCanvas.world.layers[0].setTile(candidate[i][k], (byte) 0);
				Enemy.enemies[j].frameCount = 4;
				Enemy.enemies[j].speed = 4;
				Enemy.enemies[j].direction = 3;
				GameCanvas.world.addActor(Enemy.enemies[j], layerIndexes);
				Enemy.enemyGuards[j] = new Lookup(layerIndexes);
			}
		}
	}
	public static final void startGame(GameCanvas gc)
	{
		gameCanvas = gc;
		/*------------------------*/
		GameCanvas.secondsLeft = durations[stageIndex];
		// ShowWordsTask runs the intro on its first runs, then replaces itself with the countdown
		// that decrements the secondsLeft set above.
		GameCanvas.taskRunner.addTask(new ShowWordsTask("showwords"));
	}
	public static int layerIndexes[] = {0};
	public static final int nextRandom()
	{
		return Math.abs(random.nextInt());
	}
	public static Random random = new Random();
	/**/
	public static final int[] priceTable =
	{
		15000, 35000, 60000, 85000, 115000,
		145000, 180000, 215000, 255000, 300000,
		350000, 400000, 450000, 500000, 550000, 600000
	};
	public static final int[] expTable =
	{
		11200, 14080,
		13600, 15660, 18810, 21440, 25600,
		27200, 40560, 46080, 53410, 57260, 66710, 79440, 86240
	};
	public static GameCanvas gameCanvas;
	public static int stageIndex = 0;
	/**
	 * Starting value of secondsLeft for each stageIndex; the countdown task subtracts one per
	 * run.
	 */
	public final static int[] durations =
	{
		140, 140, 150, 160, 180,
		210, 230, 240, 250, 270,
		300, 300, 330, 330, 360
	};
}
