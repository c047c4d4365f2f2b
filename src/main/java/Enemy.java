/**
 * An enemy that steers toward chaseTarget each turn. Directions are 0 row-1, 1 row+1, 2 column-1
 * and 3 column+1. The open bit for direction d is 1 << (4 * d), e.g. 0x100 for 2.
 */
public final class Enemy extends Actor
{
	/**
	 * Period of enemy moves. loadLevel sets it to three times tempRate, and updateScale divides it
	 * by frameDelay to get frameTicks[1].
	 */
	public static int movePeriod = 180;
	private Actor chaseTarget;
	private TileMap tileMap;
	/**
	 * Bits for passable directions, in the layout given in the class comment. wanderMove and
	 * seekMove rebuild it at the start of each call, and isOpen reads it.
	 */
	private int openMask = 0;
	/**
	 * Detour counter for seekMove. A nonzero value (10, 20 or 30) means the enemy has committed to
	 * a sideways or backward move, and only the exits in the detour branch set it back to zero.
	 */
	private int turnsLeft;
	/**
	 * Strategy picked by decideMove: 0 wanders, 1 steers toward the target and 2 follows a
	 * searched path. spawnEnemies passes the index of the enemyIds entry the enemy spawned on.
	 */
	private int aiMode = -1;
	public static int stunFactor = 10;
	public static boolean hasEnemies;
	/**
	 * Directions leading from this enemy's cell to the target, filled by planPath. Its cursor
	 * marks the next direction to take.
	 */
	public MoveQueue pathQueue = new MoveQueue();
	/**
	 * Number of planPath calls left before it searches again. resetMovement sets it to 1 so that
	 * the next call searches at once.
	 */
	public int stepsRemaining;
	public boolean stunned = false;
	public int stunTicks = 0;
	/**
	 * Tile values that mark enemy spawn cells in layer 0. The index of the matching value becomes
	 * the enemy's aiMode and chooses its sprite offset.
	 */
	public static final byte[] enemyIds =
	{
		0x05,
		0x06,
		0x07,
	};
	/**
	 * Parallel arrays indexed by spawn order and rebuilt by spawnEnemies. They stay null, with
	 * hasEnemies false, when a level has no spawn cells.
	 */
	public static Enemy[] enemies;
	public static String[] enemyNames;
	public static Lookup[] enemyGuards;
	/**
	 * Must run before a path-planning enemy's first turn. A stepsRemaining of 1 makes planPath
	 * search on its next call instead of reading the queue, which needs an earlier search to fill
	 * it.
	 */
	public final void resetMovement()
	{
		turnsLeft = 0;
		stepsRemaining = 1;
	}
	public Enemy(String name, Actor chaseTarget, TileMap world, int speed, int enemyType)
	{
		super(name, speed);
		this.chaseTarget = chaseTarget;
		tileMap = world;
		aiMode = enemyType;
	}
	// true if the given direction was found passable (its bit is set in openMask)
	private boolean isOpen(int dir)
	{
		// Any other dir, such as the -1 that seekMove uses for an aligned axis, keeps bit 0 and so
		// reads as closed.
		int bit = 0;
		if (dir == 2) bit = 0x0100;
		else if (dir == 3) bit = 0x1000;
		else if (dir == 0) bit = 0x0001;
		else if (dir == 1) bit = 0x0010;
		if ((openMask & bit) != 0)
			return true;
		return false;
	}
	/**
	 * Chooses a direction first, then checks the cell under the enemy. A -4 mark left by pursue
	 * sets stunned, sets stunTicks to speed * stunFactor (40 at speed 4) and clears the mark.
	 */
	public final void takeTurn()
	{
		// The move is chosen before the stun check, so the direction is updated even on the turn
		// the enemy becomes stunned.
		decideMove();
		final Coord coord = getPosition();
		if (tileMap.snapshotState(coord).valueFor(0) == -4)
		{
			stunned = true;
			stunTicks = speed * stunFactor;
			// Resetting the -4 mark to zero makes the stun fire only once for each mark.
			tileMap.layers[0].setTile(coord, (byte) 0x00);
		}
		else
			pursue();
	}

	/**
	 * Clears the old -3 under the enemy, then marks the cell ahead only when it is passable. A
	 * cell ahead holding peelTile becomes -4 instead, which takeTurn reports once the enemy
	 * stands on it.
	 */
	public final void pursue()
	{
		// clear the old -3 mark and mark the cell ahead
		if (tileMap.layers[0].getTile(super.position) == -3)
			tileMap.layers[0].setTile(super.position, (byte) 0x00);
		final Coord coord = GfxUtil.moveCursor(super.position, super.direction);
		Lookup state = tileMap.snapshotState(coord);
		// A peel ahead becomes the -4 trap and the method returns at once, so the -3 mark below
		// cannot overwrite it.
		if (state.valueFor(0) == Fruit.peelTile)
		{
			tileMap.layers[0].setTile(coord, (byte) -4);
			return;
		}
		// An existing -4 trap ahead is left as it is.
		if (state.valueFor(0) == -4)
			return;
		if (tileMap.isPathClear(name, state))
			tileMap.layers[0].setTile(coord, (byte) -3);
	}
	private void decideMove()
	{
		// Nothing changes while the round is over. An aiMode outside 0 to 2 also leaves the
		// direction as it was.
		if (Game.roundOver == false) switch (aiMode)
		{
			case 0:
				wanderMove(); // 游走
				return;
			case 1:
				seekMove(); // 简单追踪
				return;
			case 2:
				planPath(); // 寻路
				break;
		}
	}
	private void planPath()
	{
		// A new search runs only when the countdown reaches zero. Otherwise the else branch at the
		// end takes the next queued direction.
		if (--stepsRemaining == 0)
		{
			final Coord start = chaseTarget.getPosition();
			final Coord end = getPosition();
			// visited is indexed [row][column], so its first size is the row count and its second
			// the column count. The names width and height hold those two counts.
			final int width = tileMap.layers[0].rows;
			final int height = tileMap.layers[0].cols;
			final boolean[][] visited = new boolean[width][height];
			// Flat queue of (column, row) byte pairs. parents holds the index each cell was
			// reached from. It has one slot per cell because a cell is queued at most once.
			final byte[][] positions = new byte[width * height][2];
			final short[] parents = new short[width * height];
			// breadth-first search from the target back to this enemy
			short currentIndex = 0, lastIndex = 0;
			final byte[] endPos = new byte[2];
			endPos[0] = (byte) end.column;
			endPos[1] = (byte) end.row;
			// The search starts at the target, so following parents from the enemy's cell later
			// walks toward the target.
			positions[lastIndex][0] = (byte) start.column;
			positions[lastIndex][1] = (byte) start.row;
			parents[lastIndex] = -1;
			visited[positions[lastIndex][1]][positions[lastIndex][0]] = true;
			// The loop ends when the dequeued cell is the enemy's cell or the queue runs out. On
			// exit, currentIndex <= lastIndex holds exactly when the enemy's cell was reached.
			for (; currentIndex <= lastIndex &&
				 ((positions[currentIndex][0]) != endPos[0] ||
				  (positions[currentIndex][1]) != endPos[1]); ++currentIndex)
			{
				// Neighbours are queued and marked visited with no passability check. A blocked
				// cell is rejected only here, when it is dequeued, so it is never expanded. The
				// enemy's own cell ends the loop before this check.
				if (tileMap.isPathClear(name,
										tileMap.snapshotState(
												new Coord(
													positions[currentIndex][0],
													positions[currentIndex][1]))))
				{
					final byte[] north = new byte[]{positions[currentIndex][0],
												 (byte) (positions[currentIndex][1] - 1)},
							south = new byte[]{positions[currentIndex][0],
											 (byte) (positions[currentIndex][1] + 1)},
							west = new byte[]{(byte) (positions[currentIndex][0] - 1),
											 positions[currentIndex][1]},
							east = new byte[]{(byte) (positions[currentIndex][0] + 1),
											 positions[currentIndex][1]};
					// Each neighbour is bounds-checked only on the axis it moved along: north
					// against row 0, south against the row count, west against column 0 and east
					// against the column count.
					if (north[1] >= 0 && visited[north[1]][north[0]] == false)
					{
						visited[north[1]][north[0]] = true;
						positions[++lastIndex] = north;
						parents[lastIndex] = currentIndex;
					}
					if (south[1] < width && visited[south[1]][south[0]] == false)
					{
						visited[south[1]][south[0]] = true;
						positions[++lastIndex] = south;
						parents[lastIndex] = currentIndex;
					}
					if (west[0] >= 0 && visited[west[1]][west[0]] == false)
					{
						visited[west[1]][west[0]] = true;
						positions[++lastIndex] = west;
						parents[lastIndex] = currentIndex;
					}
					if (east[0] < height && visited[east[1]][east[0]] == false)
					{
						visited[east[1]][east[0]] = true;
						positions[++lastIndex] = east;
						parents[lastIndex] = currentIndex;
					}
				}
			}
			pathQueue.clear();
			if (currentIndex <= lastIndex) /* path found: queue the steps towards the target */
			{
				short parent;
				// Walks up the parent chain from the enemy's cell. The target's cell has parent -1
				// and ends the walk, so it adds no direction.
				for (short node = currentIndex; node != -1 && (parent = parents[node]) != -1; node = parent)
				{
					final Coord current = new Coord(positions[node][0], positions[node][1]);
					final Coord next = new Coord(positions[parent][0], positions[parent][1]);
					// Direction of the step from a cell to its parent. For example, a cell at
					// (5,3) with parent (6,3) gives 3.
					int dir = -1;
					if (next.column > current.column) dir = 3;
					else if (next.column < current.column) dir = 2;
					else if (next.row > current.row) dir = 1;
					else if (next.row < current.row) dir = 0;
					pathQueue.add(new Byte((byte) dir));
				}
				// n is the path length in steps. stepsRemaining becomes the number of queued
				// directions followed before the next search: n = 25 gives 3, so this call and the
				// next two use the queue. n = 0 means the enemy stands on the target, which ends
				// the round.
				final int n = pathQueue.size;
				if (n > 30)
					stepsRemaining = 5;
				else if (n > 20)
					stepsRemaining = 3;
				else if (n > 10)
					stepsRemaining = 2;
				else if (n > 0)
					stepsRemaining = 1;
				else
				{
					Game.endRound();
					return;
				}
				// Takes the first direction now. advance stops at the last node, and
				// stepsRemaining never exceeds n, so the queue lasts until the next search.
				super.direction = ((Byte) pathQueue.current()).byteValue();
				pathQueue.advance();
			} else
			{
				// no path: turn around when the way ahead is blocked
				final Coord next = GfxUtil.moveCursor(getPosition(), super.direction);
				if (tileMap.isPathClear(name, tileMap.snapshotState(next)) == false)
				{
					switch (super.direction)
					{
						case 0:
							super.direction = 1;
							break;
						case 1:
							super.direction = 0;
							break;
						case 2:
							super.direction = 3;
							break;
						case 3:
							super.direction = 2;
							break;
					}
				}
				// With stepsRemaining at 1 the next call searches again, so the queue cleared
				// above is never read in between.
				stepsRemaining = 1;
			}
		} else
		{
			// Between searches the queue still holds at least stepsRemaining entries from the last
			// search.
			super.direction = ((Byte) pathQueue.current()).byteValue();
			pathQueue.advance();
		}
	}
	private void wanderMove()
	{
		// dirBit ends up as the lowest open bit, because the checks below run from the highest bit
		// down and each one overwrites it.
		int dirBit, openDirCount = 0;
		final Coord playerPos = Game.player.getPosition();
		Coord coord;
		openMask = 0;
		if ((coord = getPosition()).sameAs(playerPos))
		{
			Game.endRound();
			return;
		}
		final Lookup states[] = new Lookup[4];
		for (int dir = 0; dir < 4; dir++)
			states[dir] = new Lookup(frameIndices);
		// states is indexed by neighbour, not by direction: 0 is column-1 (direction 2), 1 is
		// column+1 (3), 2 is row-1 (0) and 3 is row+1 (1).
		tileMap.loadState(states[0], new Coord(coord.column - 1, coord.row));
		tileMap.loadState(states[1], new Coord(coord.column + 1, coord.row));
		tileMap.loadState(states[2], new Coord(coord.column, coord.row - 1));
		tileMap.loadState(states[3], new Coord(coord.column, coord.row + 1));
		dirBit = 0;
		if (tileMap.isPathClear(name, states[1]))
		{
			openMask |= 0x1000;
			openDirCount++;
			dirBit = 0x1000;
		}
		if (tileMap.isPathClear(name, states[0]))
		{
			openMask |= 0x100;
			openDirCount++;
			dirBit = 0x100;
		}
		if (tileMap.isPathClear(name, states[3]))
		{
			openMask |= 0x10;
			openDirCount++;
			dirBit = 0x10;
		}
		if (tileMap.isPathClear(name, states[2]))
		{
			openMask |= 0x1;
			openDirCount++;
			dirBit = 0x1;
		}
		// With no open neighbour the direction stays unchanged.
		if (openDirCount == 0) return;
		// dirBit holds the lowest open direction; skip a random number of open ones upwards
		int skip = Level.nextRandom() % openDirCount;
		// Example: openMask 0x1010 (directions 1 and 3) gives openDirCount 2 and dirBit 0x10. A
		// skip of 1 shifts to 0x100, which is closed, then to 0x1000, which is open, so the
		// direction becomes 3. Because skip is below openDirCount, the shifts never pass the
		// highest open bit.
		while (true)
		{
			if (skip <= 0)
			{
				switch (dirBit)
				{
				case 0x1:
					super.direction = 0;
					return;
				case 0x10:
					super.direction = 1;
					return;
				case 0x100:
					super.direction = 2;
					return;
				case 0x1000:
					super.direction = 3;
					break;
				}
				return;
			}
			skip--;
			dirBit <<= 4;
			for (; (dirBit & openMask) == 0; dirBit <<= 4) {}
		}
	}
	private void seekMove()
	{
		// openMask is rebuilt from the four neighbours on each call, so isOpen below reflects only
		// this turn's map.
		openMask = 0x0;
		final Coord target = chaseTarget.getPosition();
		final Coord current = getPosition();
		final Lookup left, right, up, down;
		left = new Lookup(frameIndices);
		right = new Lookup(frameIndices);
		up = new Lookup(frameIndices);
		down = new Lookup(frameIndices);
		tileMap.loadState(left, new Coord(current.column - 1,
												current.row));
		tileMap.loadState(right, new Coord(current.column + 1,
												 current.row));
		tileMap.loadState(up, new Coord(current.column,
											  current.row - 1));
		tileMap.loadState(down, new Coord(current.column,
												current.row + 1));
		if (tileMap.isPathClear(name, left)) openMask |= 0x100;
		if (tileMap.isPathClear(name, right)) openMask |= 0x1000;
		if (tileMap.isPathClear(name, up)) openMask |= 0x1;
		if (tileMap.isPathClear(name, down)) openMask |= 0x10;
		// horizontal (column) and vertical (row) direction towards the target, -1 when aligned
		final Coord herdDir = new Coord(-1, -1);
		if (target.column > current.column) herdDir.column = 3;
		else if (target.column < current.column) herdDir.column = 2;
		if (target.row > current.row) herdDir.row = 1;
		else if (target.row < current.row) herdDir.row = 0;
		// Detour branch: the enemy keeps its direction until one of these happens: it lines up
		// with the target on the other axis, it can turn toward the target on that axis, or the
		// cell ahead is blocked, in which case it reverses. Each of these exits clears turnsLeft.
		if (turnsLeft != 0)
		{
			if (direction != 2 && direction != 3)
			{
				if (direction == 0 || direction == 1)
				{
					if (herdDir.column == -1)
					{
						direction = (byte) herdDir.row;
						turnsLeft = 0;
						return;
					}
					if (isOpen(herdDir.column))
					{
						direction = (byte) herdDir.column;
						turnsLeft = 0;
						return;
					}
					if (isOpen(direction) == false)
					{
						if (direction == 0)
							direction = 1;
						else
							direction = 0;
						turnsLeft = 0;
						return;
					}
				}
			}
			else
			{
				// Moving horizontally: the same rules apply with the axes swapped.
				if (herdDir.row == -1)
				{
					direction = (byte) herdDir.column;
					turnsLeft = 0;
					return;
				}
				if (isOpen(herdDir.row))
				{
					direction = (byte) herdDir.row;
					turnsLeft = 0;
					return;
				}
				if (isOpen(direction) == false)
				{
					if (direction == 2)
						direction = 3;
					else
						direction = 2;
					turnsLeft = 0;
					return;
				}
			}
		}
		else if (turnsLeft == 0)
		{
			// Both axes aligned means the enemy shares the target's cell, which ends the round.
			if (herdDir.column == -1 && herdDir.row == -1)
			{
				Game.endRound();
				return;
			}
			// Same column as the target: go straight toward it if that way is open. Otherwise
			// start a sideways detour of 10 (a random side when both are open). If neither side is
			// open, back away vertically with turnsLeft 20.
			if (herdDir.column == -1)
			{
				if (isOpen(herdDir.row))
				{
					direction = (byte) herdDir.row;
					return;
				}
				if (isOpen(2) && isOpen(3))
				{
					turnsLeft = 10;
					switch (Level.nextRandom() % 2)
					{
					case 0:
						direction = 2;
						break;
					case 1:
						direction = 3;
						break;
					}
					return;
				}
				if (isOpen(2))
				{
					direction = 2;
					turnsLeft = 10;
					return;
				}
				if (isOpen(3))
				{
					direction = 3;
					turnsLeft = 10;
					return;
				}
				direction = herdDir.row == 0 ? (byte) 1 : (byte) 0;
				turnsLeft = 20;
				return;
			}
			// Same row as the target: the same rules apply with the axes swapped.
			if (herdDir.row == -1)
			{
				if (isOpen(herdDir.column))
				{
					direction = (byte) herdDir.column;
					return;
				}
				if (isOpen(0) && isOpen(1))
				{
					turnsLeft = 10;
					switch (Level.nextRandom() % 2)
					{
					case 0:
						direction = 0;
						break;
					case 1:
						direction = 1;
						break;
					}
					return;
				}
				if (isOpen(0))
				{
					direction = 0;
					turnsLeft = 10;
					return;
				}
				if (isOpen(1))
				{
					direction = 1;
					turnsLeft = 10;
					return;
				}
				direction = herdDir.column == 2 ? (byte) 3 : (byte) 2;
				turnsLeft = 20;
				return;
			}
			// Off both axes. For example, an enemy at (2,2) and a target at (5,0) give herdDir
			// (3,0). If both of those ways are closed, the opposite pair (2,1) is tried with
			// turnsLeft 30. If neither of those is open, the direction stays as it was while
			// turnsLeft remains 30.
			if (!isOpen(herdDir.column) && !isOpen(herdDir.row))
			{
				// both ways towards the target are closed: try the opposite ones
				herdDir.column = herdDir.column == 2 ? 3 : 2;
				herdDir.row = herdDir.row == 0 ? 1 : 0;
				turnsLeft = 30;
				if (isOpen(herdDir.column) && isOpen(herdDir.row))
				{
					switch (Level.nextRandom() % 2)
					{
					case 0:
						direction = (byte) herdDir.column;
						break;
					case 1:
						direction = (byte) herdDir.row;
						break;
					}
					return;
				}
				if (isOpen(herdDir.column))
				{
					direction = (byte) herdDir.column;
					return;
				}
				if (isOpen(herdDir.row))
				{
					direction = (byte) herdDir.row;
					return;
				}
			}
			else
			{
				// At least one way toward the target is open here. When one is closed the other is
				// taken; otherwise one of the two is picked at random.
				if (!isOpen(herdDir.column))
				{
					direction = (byte) herdDir.row;
					return;
				}
				if (!isOpen(herdDir.row))
				{
					direction = (byte) herdDir.column;
					return;
				}
				switch (Level.nextRandom() % 2)
				{
				case 0:
					direction = (byte) herdDir.column;
					return;
				case 1:
					direction = (byte) herdDir.row;
					break;
				}
			}
		}
	}
}
