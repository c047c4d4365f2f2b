/**
 * Defines fruit kinds and scatters them. initFruits fills fruitTypes with ten kinds and sets
 * fruitCount, which findFruitIndex and scatterFruits both read. findFruitIndex returns the index
 * of the kind whose typeId matches a tile, or -1. scatterFruits takes the layer-0 cells holding
 * tile 32 and copies the level's row of per-kind counts. It gives any kind marked -1 the cells the
 * positive counts leave, then runs once per cell: it places the current kind on a random unused
 * cell, moves on to the next kind with fruits left once a count reaches zero, and shifts the cell
 * list to drop the used cell.
 */
public final class Fruit
{
	public final static void initFruits()
	{
		fruitCount = fruitIds.length;
		fruitTypes = new Fruit[fruitCount];
		fruitTypes[0] = new Fruit("苹果", 0, 200, 3, fruitIds[0]);
		fruitTypes[1] = new Fruit("草莓", -1, 100, 1, fruitIds[1]);
		fruitTypes[2] = new Fruit("柠檬", 1, 200, 2, fruitIds[2]);
		fruitTypes[3] = new Fruit("橙子", 2, 300, 3, fruitIds[3]);
		fruitTypes[4] = new Fruit("猕猴桃", -2, 500, 7, fruitIds[4]);
		fruitTypes[5] = new Fruit("香蕉", 0, 200, 4, fruitIds[5]);
		fruitTypes[6] = new Fruit("桃子", 2, 600, 8, fruitIds[6]);
		fruitTypes[7] = new Fruit("柿子", -3, 500, 5, fruitIds[7]);
		fruitTypes[8] = new Fruit("葡萄", 3, 600, 6, fruitIds[8]);
		fruitTypes[9] = new Fruit("西瓜", -2, 1000, 10, fruitIds[9]);
	}
	public Fruit(String name, int balance, int price, int weight, byte tile)
	{
		this.name = name;
		this.balance = balance;
		this.price = price;
		this.weight = weight;
		this.typeId = tile;
	}
	public static final byte[] fruitIds =
	{
		0x0A,
		0x0B,
		0x0C,
		0x0D,
		0x0E,
		0x0F,
		0x10,
		0x11,
		0x12,
		0x13,
	};
	public String name;
	public int price;
	public int balance;
	public byte typeId;
	public int weight;
	public static int fruitCount;
	public static Fruit fruitTypes[];
	public static final int findFruitIndex(byte tile)
	{
		for (int i = 0; i < Fruit.fruitCount; i++)
		{
			if (Fruit.fruitTypes[i].typeId == tile)
				return i;
		}
		return -1;
	}
	// number of fruits of each kind per level; -1 takes all remaining cells
	public static final int[][] fruitCountsByLevel =
	{
		{80, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{82, 4, 4, 0, 0, 0, 0, 0, 0, 0},
		{50, 10, 10, 5, 5, 0, 0, 0, 0, 0},
		{30, 10, 10, 5, 5, 3, 3, 4, 0, 0, 0},
		{20, 10, 10, 7, 7, 3, 4, 5, 3, 1},
		{20, 15, 15, 10, 10, 5, 5, 5, 3, 2},
		{25, 15, 15, 10, 10, 5, 5, 5, 5, 5},
		{15, 15, 15, 15, 15, 5, 5, 5, 5, 5},
		{30, 15, 15, 15, 15, 6, 10, 14, 15, 5},
		{20, 20, 20, 15, 15, 8, 15, 12, 15, 10},
		{30, 20, 20, 20, 21, 9, 20, 20, 15, 15},
		{30, 25, 25, 25, 26, 9, 20, 20, 15, 15},
		{30, 25, 25, 25, 26, 9, 25, 25, 20, 20},
		{20, 20, 20, 25, 26, 9, 25, 25, 25, 25},
		{10, 10, 10, 15, 26, 9, 25, 25, 35, 35}
	};
	public static int peelCount = 0;
	public static byte peelTile = (byte) 0xFF;
	public static int fruitsEaten = 0;
	public static final void scatterFruits(int levelIndex)
	{
		final Coord[] empties = GameCanvas.world.layers[0].findTiles((byte) 32);
		final int[] fruits = new int[Fruit.fruitCount];
		System.arraycopy(fruitCountsByLevel[levelIndex], 0, fruits, 0, Fruit.fruitCount);
		int freeSlots = empties.length, randType = -1;
		for (int fruitType = 0; fruitType < Fruit.fruitCount; fruitType++)
		{
			if (fruits[fruitType] > 0)
			{
				freeSlots -= fruits[fruitType];
			}
			else if (fruits[fruitType] == -1)
				randType = fruitType;
		}
		if (randType != -1)
		{
			fruits[randType] = freeSlots;
		}
		// start with the first kind that has fruits to place
		int lastSpawnedFruit = -1;
		for (int i = 0; i < Fruit.fruitCount; i++)
		{
			if (fruits[i] > 0)
			{
				lastSpawnedFruit = i;
				break;
			}
		}
		for (int freeRange = empties.length; freeRange > 0; freeRange--)
		{
			int pos = Level.nextRandom() % freeRange;
			GameCanvas.world.layers[0].setTile(empties[pos], fruitIds[lastSpawnedFruit]);
			fruits[lastSpawnedFruit]--;
			if (fruits[lastSpawnedFruit] == 0)
			{
				for (int fr = lastSpawnedFruit + 1; fr < Fruit.fruitCount; fr++)
				{
					if (fruits[fr] > 0)
					{
						lastSpawnedFruit = fr;
						break;
					}
				}
			}
			// remove the used cell from the remaining range
			for (int i = pos; i < freeRange - 1; i++)
				empties[i] = empties[i + 1];
		}
	}
}
