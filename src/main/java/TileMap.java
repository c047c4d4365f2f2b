import javax.microedition.lcdui.Graphics;

/**
 * Tile map made of several layers, with actors that move over
 * the tiles and a view window that scrolls to follow the
 * selected actor.
 *
 */
public final class TileMap {

	/**
	 * Per actor and layer, the tile values that block the actor
	 */
	public byte[][][][] tileData;

	/**
	 * Per actor and layer, the number of blocking tile values
	 */
	public int[][][] tileCounts;

	/**
	 * The map layers
	 */
	public TileLayer []layers;

	/**
	 * The data references of associated sprites
	 */
	private SpriteMap []tileSets;

	/**
	 * The number of layers in use
	 */
	private int layerCount;

	/**
	 * Array of actor references
	 */
	private Actor []actors;

	/**
	 * The total number of actors
	 */
	private byte actorCount;

	/**
	 * The last selected actor
	 */
	public Actor selectedActor;

	/**
	 * Screen size in pixels
	 */
	private Size screenSize;

	/**
	 * The size of each tile
	 */
	public Size tileSize;

	/**
	 * The maximum number of visible tiles
	 */
	private Size visibleTiles;

	/**
	 * Flag indicating movement state
	 */
	private boolean moving;

	/**
	 * The current view window point
	 */
	private Coord viewOrigin;

	/**
	 * The drawing origin point
	 */
	private Coord drawOffset;

	/**
	 * The center offset metrics
	 */
	private Coord centerOffset;

	/**
	 * The current state of the tile map
	 */
	private byte state;

	/**
	 * Initialize the tile map with defaults
	 */
	public final void init() {
		// visibleTiles stays null until init runs, so init must come before selecting or drawing.
		state = 0;
		screenSize = new Size(128, 96);
		tileSize = new Size(16, 16);
		computeVisibleTiles();
	}

	/**
	 * Constructor to initialize a tile map with layer count
	 * 
	 * @param layerCount The number of layers to initialize
	 */
	public TileMap(int layerCount) {
		this.layerCount = layerCount;

		layers = new TileLayer[this.layerCount];
		tileSets = new SpriteMap[this.layerCount];

		// Storage starts with one actor slot, and addActor doubles it. Each actor and layer gets a
		// single tile-data slot, so index 0 is the only valid one.
		actors = new Actor[1];
		tileData = new byte[1][this.layerCount][1][];
		tileCounts = new int[1][this.layerCount][1];

		viewOrigin = new Coord();
		centerOffset = new Coord();
		drawOffset = new Coord();

		actorCount = 0;
		moving = false;
	}

	/**
	 * Set the layer values
	 * 
	 * @param n The layer number
	 * @param theSpriteMap The associated sprite map
	 * @param theResourceName The resource name
	 * @param className The associated class name (resource folders)
	 * @param resSize The size of the resource
	 * @param absPath If the resource has absolute path
	 */
	public final void setLayer(int n, SpriteMap theSpriteMap, String theResourceName,
			String className, int resSize, boolean absPath) {
		// create a layer with given resource name
		layers[n] = new TileLayer(theResourceName, className, resSize, absPath);
		// store the associated sprite map
		tileSets[n] = theSpriteMap;
	}

	/**
	 * Sets the tile data for an actor
	 * 
	 * @param layerNum the layer number
	 * @param actorName the actor name
	 * @param index the actor data index
	 * @param data the byte data
	 */
	public final void setTileData(int layerNum, String actorName, int index, byte[] data) {
		// The actor must already be added. An unknown name gives -1, and the array access throws.
		int actorId = indexOfActor(actorName);
		tileData[actorId][layerNum][index] = new byte[data.length];
		tileCounts[actorId][layerNum][index] = data.length;
		// The blocking values are copied into a new array, so later changes to the caller's array
		// do not affect them.
		System.arraycopy(data, 0, tileData[actorId][layerNum][index], 0, data.length);
	}

	/**
	 * Add a named actor (character or creature that moves on the map)
	 * to the current map. Each actor can have multiple sprite image
	 * representations based on the values defined by the provided
	 * links map. 
	 * 
	 * @param actor the actor reference
	 * @param frames the links map to use for defining current
	 * 		sprite image representation of the actor
	 * @return boolean true if successful
	 */
	public final boolean addActor(Actor actor, int []frames) {
		// A duplicate name returns false before the actor or its frames are touched.
		for (int i = 0; i < actorCount; i++)
			if (actor.name.equals(actors[i].name))
				return false;
		actor.frameIndices = frames;

		/* Resize the actor list, if necessary */
		if (actorCount == actors.length) {
			// When full, the arrays double: 1, 2, 4 and so on. Only the outer references are
			// copied, so each existing actor keeps its own tables.
			Actor []newActors = new Actor[2 * actorCount];
			byte [][][][]newActorData = new byte[2 * actorCount][layerCount][1][];
			int [][][]newDataCount = new int[2 * actorCount][layerCount][1];

			System.arraycopy(actors, 0, newActors, 0, actorCount);
			System.arraycopy(tileData, 0, newActorData, 0, actorCount);
			System.arraycopy(tileCounts, 0, newDataCount, 0, actorCount);

			actors = newActors;
			tileData = newActorData;
			tileCounts = newDataCount;
		}

		// The target is the pixel position inside the view. With the actor at (5, 3), the view at
		// (2, 1) and 16 pixel tiles, it is (48, 32).
		actors[actorCount++] = actor;

		/* Parse coordinates for target */
		actor.setTarget(new Coord(getActorPosition(actor).column * tileSize.width, getActorPosition(actor).row * tileSize.height));

		return true;
	}

	/**
	 * Selects an actor as the current viewpoint focus and centers
	 * the view window on it.
	 * 
	 * @param actorName the actor name to select
	 * @return boolean true if successful
	 */
	public final boolean selectActor(String actorName) {
		for (int i = 0; i < actorCount; i++) {
			if (actorName.equals(actors[i].name)) {
				selectedActor = actors[i];

				// Only state 0 moves the view. In any other state the actor is selected and the
				// view stays where it is.
				switch (state) {
				case 0:
					Coord newOrigin;
					newOrigin = new Coord();
					// The view is centred on the actor and then clamped using layer 0's size. With
					// 8 visible columns, a 20 column map, centre offset 3 and the actor at x 18,
					// the origin 15 is clamped to 12.
					newOrigin.column = selectedActor.getPosition().column - centerOffset.column;
					newOrigin.row = selectedActor.getPosition().row - centerOffset.row;

					if (newOrigin.column < 0)
						newOrigin.column = 0;
					else if (newOrigin.column + visibleTiles.width >= layers[0].cols)
						newOrigin.column = layers[0].cols - visibleTiles.width;

					if (newOrigin.row < 0)
						newOrigin.row = 0;
					else if (newOrigin.row + visibleTiles.height >= layers[0].rows)
						newOrigin.row = layers[0].rows - visibleTiles.height;

					viewOrigin.copyFrom(newOrigin);

					// Every actor's target is recomputed because the view origin changed.
					for (int j = 0; j < actorCount; j++)
						actors[j].setTarget(new Coord(getActorPosition(actors[j]).column * tileSize.width, getActorPosition(actors[j]).row * tileSize.height));

					break;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Find a named actor reference
	 * 
	 * @param actorName the actor name to find
	 * @return Actor a reference to the actor
	 */
	public final Actor findActor(String actorName) {
		for (int i = 0; i < actorCount; i++)
			if (actorName.equals(actors[i].name))
				return actors[i];
		return null;
	}

	/**
	 * Move actor one cell in the given direction.
	 *
	 * @param actorName the actor to move
	 * @param direction the direction to move
	 * @param frameCount the number of frames for moving animation
	 * @param moveGuard the movement guard
	 * @return boolean true if it moved, false otherwise
	 */
	public final boolean moveActor(String actorName, byte direction, byte frameCount, Lookup moveGuard) {
		Actor actor;
		// An unknown name leaves actor null, and reading its position throws.
		actor = findActor(actorName);
		Coord currentPos, newPosition;
		currentPos = actor.position;
		// loadState loads the destination cell's tiles into the guard, so isPathClear tests
		// where the actor is going. Every actor takes the new direction, which updateActorPosition
		// uses for the offset of others; idle (-1) keeps the last one, so a frame is still drawn.
		newPosition = new Coord();

		/* Set the actor direction */
		if (direction != -1)
			actor.direction = direction;

		/* If try step move is okay then... */
		if (tryStep(currentPos, newPosition, direction)) {

			/* Capture the state of presumptive new position */
			loadState(moveGuard, newPosition);

			/* Perform test of new position */
			if (isPathClear(actor.name, moveGuard) == false)
				return true;

			// moveGuard.lastCell holds the destination cell. For the selected actor, stepActor
			// also decides whether the view scrolls.
			if (selectedActor == actor) {
				/* Update the map and the selected actor */
				return stepActor(direction, frameCount, moveGuard.lastCell);
			}
			else {
				// Other actors advance one frame per call and change cell only when the frame
				// cycle completes. Their target is refreshed on every call.
				if (advanceFrame(actor)) {
					actor.setPosition(moveGuard.lastCell);
					updateActorPosition(actor);
					return true;
				}
				updateActorPosition(actor);
				return false;
			}
		}
		// A step rejected at the map edge also returns true, with no frame advanced.
		return true;
	}

	/**
	 * Returns the position of the actor relative to the view window
	 * origin
	 * 
	 * @param theActor The referenced Actor
	 * @return Coord the position
	 */
	public final Coord getActorPosition(Actor theActor){
		// The result is in tiles relative to the view origin. It may be negative or past the
		// visible area for off-screen actors.
		Coord screenPos = new Coord();
		screenPos.column = theActor.position.column - viewOrigin.column;
		screenPos.row = theActor.position.row - viewOrigin.row;
		return screenPos;
	}

	/**
	 * Draws entire map layer in grid
	 * @param g The graphics object to draw with
	 * @param theLayer The layer to draw
	 * @param direction The direction to handle tiles
	 */
	public final void drawLayer(Graphics g, int theLayer, int direction) {

		int rows = 0;
		int cols = 0;
		int maxRows = visibleTiles.height;
		int maxCols = visibleTiles.width;
		Sprite sprite;

		// One extra row or column is drawn on the side the map scrolls from, so tiles entering
		// during a scroll appear: 0 above, 1 below, 2 left, 3 right. Other values draw only the
		// visible area.
		if (direction == 0)
			rows--;
		else if (direction == 1)
			maxRows++;
		else if (direction == 2)
			cols--;
		else if (direction == 3)
			maxCols++;

		for (int j = rows; j < maxRows; j++) {
			for (int i = cols; i < maxCols; i++) {
				// Cells outside this layer are skipped. Tile value 0 and values the sprite map
				// cannot find are never drawn.
				if (i + viewOrigin.column >= 0 && i + viewOrigin.column < layers[theLayer].cols &&
						j + viewOrigin.row >= 0 && j + viewOrigin.row < layers[theLayer].rows) {

					byte index = layers[theLayer].getTile(new Coord(i + viewOrigin.column, j + viewOrigin.row));
					if (index == 0)
						continue;
					sprite = tileSets[theLayer].find(index);
					if (sprite == null)
						continue;


					// Positions use the sprite's own size rather than tileSize, plus the scroll
					// offset.
					sprite.draw(g, new Coord(i * sprite.size.width + drawOffset.column, j * sprite.size.height + drawOffset.row));
				}
			}
		}
	}

	/**
	 * Draws the entire grid (1d mapped tiles)
	 * 
	 * @param g the graphics object to draw to
	 * @param direction the direction to handle tiles for offset
	 */
	public final void drawLayers(Graphics g, int direction) {
		for (int i = 0; i < layerCount; i++)
			drawLayer(g, i, direction);
	}

	/**
	 * Draws an actor representation at its target screen position
	 * 
	 * @param g the graphics object to draw onto
	 * @param actor the referenced actor to draw
	 */
	public final void drawActor(Graphics g, Actor actor) {
		// skip actors outside the visible area (16 pixel tiles)
		if (actor.target.column < -1 || actor.target.column > visibleTiles.width * 16 ||
				actor.target.row < -1 || actor.target.row > visibleTiles.height * 16) {
			return;
		}
		// The visibility test uses a fixed 16 pixel tile. Frames lie in one strip with columns per
		// direction. For example, direction 2, 3 columns and counter 4 give frame 7, drawn from x
		// = 7 × width. setSprite must have set a nonzero column count.
		int frameIndex = actor.direction * actor.columns + (actor.frameCounter % actor.columns);
		GfxUtil.drawClipped(g, actor.sprite.image, actor.target.column, actor.target.row, actor.size.width, actor.size.height, 
				frameIndex * actor.size.width, actor.drawOrder);
	}

	/**
	 * Draw the last selected actor by name
	 * 
	 * @param g the graphics object to draw on
	 */
	public final void drawSelectedActor(Graphics g) {
		drawActor(g, selectedActor);
	}

	/**
	 * Find a value in the guard sets for a given actor
	 * 
	 * @param layerNum the layer number to check
	 * @param actorName the actor name to check
	 * @param actorLayer the actor layer to check
	 * @param query the query value to find
	 * @return boolean true if the value is in the guard set
	 */
	public final boolean hasTileValue(int layerNum, String actorName, int actorLayer, byte query) {
		// An unknown actor name gives -1 and throws. A missing table means no tile blocks the
		// actor on that layer.
		int actorId = indexOfActor(actorName);
		if (tileData[actorId][layerNum][actorLayer] == null)
			return false;
		int valueCount = tileCounts[actorId][layerNum][actorLayer];
		for (int i = 0; i < valueCount; i++)
			if (tileData[actorId][layerNum][actorLayer][i] == query)
				return true;
		return false;
	}

	/**
	 * Determine if the path of actor movement in the tile space
	 * is free of tiles that block the actor.
	 * 
	 * @param actorName the moving actor name
	 * @param lf the look up table of information regarding
	 * which tile and tile layer to move
	 * @return boolean true if no tile in the lookup blocks the actor
	 */
	public final boolean isPathClear(String actorName, Lookup lf) {
		// Keys are layer numbers and values are the tile values at the cell. Actor data index 0 is
		// always the one checked.
		for (int i = 0; i < lf.keys.length; i++) {
			if (hasTileValue(lf.keys[i], actorName, 0, lf.values[i]))
				return false;
		}
		return true;
	}

	/**
	 * Store current location of select tile [i,j] on all map layers
	 * @param lk the location coordinate
	 * @return Lookup a reference to a lookup list
	 */
	public final Lookup snapshotState(Coord lk) {
		// The snapshot covers every layer in order, so the keys are 0 to layerCount - 1.
		int []refs = new int[layerCount];
		for (int i = 0; i < layerCount; i++)
			refs[i] = i;
		Lookup lf;
		lf = new Lookup(refs);
		lf.lastCell.copyFrom(lk);
		for (int i = 0; i < layerCount; i++)
			lf.values[i] = layers[i].getTile(lk);
		return lf;
	}

	/**
	 * Store the last location on the lookup object
	 * 
	 * @param lf the referenced lookup object
	 * @param lk the location coordinate with the last location
	 */
	public final void loadState(Lookup lf, Coord lk) {
		// Only the layers listed in keys are read, so a guard may cover a subset of layers.
		lf.lastCell.copyFrom(lk);
		for (int i = 0; i < lf.keys.length; i++)
			lf.values[i] = layers[lf.keys[i]].getTile(lk);
	}

	//=============================================
	// Other Tile Map Processing Functions Below
	//=============================================

	/**
	 * Computes the neighbouring cell in the given direction
	 * (-1 idle, 0 up, 1 down, 2 left, 3 right).
	 * 
	 * @param from Original position coordinate
	 * @param to Projected position coordinate
	 * @param direction Specified direction to check
	 * @return boolean true when idle or when the step stays inside
	 * 		the map, false otherwise
	 */
	private boolean tryStep(Coord from, Coord to, byte direction) {

		// Copying first keeps the other axis unchanged. Idle (-1) returns true with to equal to
		// from, while an edge or unknown direction returns false. Bounds come from layer 0, so all
		// layers are assumed to share its size.
		to.copyFrom(from);

		switch (direction) {				
		case -1:
			return true;
		case 0:
			to.row = (from.row > 0) ?  from.row - 1 : from.row;
			return from.row != to.row;
		case 1:
			to.row = (from.row < layers[0].rows - 1) ? from.row + 1 : from.row;
			return from.row != to.row;
		case 2:
			to.column = (from.column > 0) ? from.column - 1 : from.column;
			return from.column != to.column;
		case 3:
			to.column = (from.column < layers[0].cols - 1) ? from.column + 1 : from.column;
			return from.column != to.column;
		}
		return false;
	}

	/**
	 * Moves the selected actor or scrolls the tile layers based on
	 * the direction of a valid move
	 * 
	 * @param direction The direction to test
	 * @param frameCount The number of movement frames
	 * @param newPosition The cell the actor moves to
	 * @return true if the step animation has completed, false otherwise
	 */
	private boolean stepActor(byte direction, byte frameCount, Coord newPosition) {

		// The screen position is taken before any cell change in this call.
		Coord currentPos = getActorPosition(selectedActor);

		// execute actor transition
		boolean restart = advanceFrame(selectedActor);

		// advanceFrame has already run, and on restart the counter is back to 0, so the offset is
		// 0 on the completing frame. Each frame moves frameCounter × tile / speed pixels: with 16
		// pixel tiles and speed 4, the offsets are 4, 8, 12, then 0 at the new cell.
		switch (direction) {				
		case 0:
			// View position origin reference cannot be < 0
			if (viewOrigin.row == 0 && currentPos.row == 0)
				return false;
			// scroll the map while the view can move and the actor is at or past the center
			if (viewOrigin.row != 0 && currentPos.row <= centerOffset.row)
				moving = true;
			else
				moving = false;
			// update actor tile position
			if (restart)
				selectedActor.setPosition(newPosition);
			if (!moving){
				// Without scrolling, only the actor's target moves, measured from its possibly
				// updated cell.
				selectedActor.setTarget(new Coord((getActorPosition(selectedActor).column) * tileSize.width, (getActorPosition(selectedActor).row) * tileSize.height - selectedActor.frameCounter * tileSize.height / selectedActor.speed));
			}
			else {
				// While scrolling, the selected actor's target is left alone, so it stays put on
				// screen. The origin changes only when the step completes, and the positive layer
				// offset shifts the tiles down in between.
				if (restart)
					viewOrigin.row--;
				drawOffset.setPosition(0, (selectedActor.frameCounter * tileSize.height) / selectedActor.speed);
				updateOtherActors();
			}
			return restart;
		case 1:
			// At the bottom edge, the origin is rows minus visible height, and an actor on the
			// last visible row goes no further.
			if (viewOrigin.row == layers[0].rows - visibleTiles.height && currentPos.row == visibleTiles.height - 1)
				return false;
			if (viewOrigin.row != layers[0].rows - visibleTiles.height && currentPos.row >= centerOffset.row)
				moving = true;
			else
				moving = false;

			// update actor tile position
			if (restart)
				selectedActor.setPosition(newPosition);

			if (!moving) {				
				selectedActor.setTarget(new Coord(getActorPosition(selectedActor).column * tileSize.width, getActorPosition(selectedActor).row * tileSize.height + selectedActor.frameCounter * tileSize.height / selectedActor.speed));
			}
			else {
				if (restart)
					viewOrigin.row++;
				// Moving down, the offset is negative, so the tiles shift up.
				drawOffset.setPosition(0, - (selectedActor.frameCounter * tileSize.height) / selectedActor.speed);
				updateOtherActors();
			}
			return restart;
		case 2:
			if (viewOrigin.column == 0 && currentPos.column == 0)
				return false;
			if (viewOrigin.column != 0 && currentPos.column <= centerOffset.column)
				moving = true;
			else
				moving = false;
			// update actor tile position
			if (restart)
				selectedActor.setPosition(newPosition);
			if (!moving) {
				selectedActor.setTarget(new Coord(getActorPosition(selectedActor).column * tileSize.width - selectedActor.frameCounter * tileSize.width / selectedActor.speed, getActorPosition(selectedActor).row * tileSize.height));
			}
			else {
				if (restart)
					viewOrigin.column--;
				drawOffset.setPosition((selectedActor.frameCounter * tileSize.width) / selectedActor.speed, 0);
				updateOtherActors();
			}
			return restart;
		case 3:
			if (viewOrigin.column == layers[0].cols - visibleTiles.width && currentPos.column == visibleTiles.width - 1)
				return false;
			if (viewOrigin.column != layers[0].cols - visibleTiles.width && currentPos.column >= centerOffset.column)
				moving = true;
			else
				moving = false;

			if (restart)
				selectedActor.setPosition(newPosition);

			if (!moving) {
				selectedActor.setTarget(new Coord(getActorPosition(selectedActor).column * tileSize.width + selectedActor.frameCounter * tileSize.width / selectedActor.speed, getActorPosition(selectedActor).row * tileSize.height));
			}
			else {
				if (restart)
					viewOrigin.column++;
				drawOffset.setPosition(-(selectedActor.frameCounter * tileSize.width) / selectedActor.speed, 0);
				updateOtherActors();
			}
			return restart;
		}
		return false;
	}

	/**
	 * Updates all but selected Actors pixel coordinate based on drawing
	 * and viewport offsets
	 */
	private void updateOtherActors() {
		// Other actors are retargeted with drawOffset so they scroll with the tiles.
		for (int i = 0; i < actorCount; i++)
			if (actors[i] != selectedActor)
				updateActorPosition(actors[i]);
	}

	/**
	 * Increments the frame count on map and evaluates on
	 * completion whether another tile update is needed.
	 * 
	 * @param actor the actor to advance
	 * @return true if frame counter has reached maximum
	 */
	private boolean advanceFrame(Actor actor) {
		// With frameCount 1, the default, every call completes a step. True is returned once per
		// cycle.
		actor.frameCounter++;
		if (actor.frameCounter == actor.frameCount) {
			actor.frameCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Computes the tile width and height or visible area on the
	 * display given its physical dimension and the dimension of
	 * a tile. 
	 */
	private void computeVisibleTiles() {
		visibleTiles = Size.divide(screenSize, tileSize);
		// These are integer halves: 8 visible columns give a centre of 3, and 6 rows give 2.
		centerOffset.column = (visibleTiles.width - 1) / 2;
		centerOffset.row = (visibleTiles.height - 1) / 2;
	}

	/**
	 * Updates the pixel target of an actor from its tile position,
	 * the drawing offset and its step animation
	 * 
	 * @param actor the actor to change properties for
	 */
	private void updateActorPosition(Actor actor) {
		Coord offset;
		offset = new Coord();
		// The offset sign follows the actor's direction, with up and left negative. speed must be
		// nonzero.
		if (actor.direction == 0) {
			offset.row = -(actor.frameCounter * tileSize.height) / actor.speed;
		} else if (actor.direction == 1) {
			offset.row = (actor.frameCounter * tileSize.height) / actor.speed;
		} else if (actor.direction == 2) {
			offset.column = -(actor.frameCounter * tileSize.width) / actor.speed;
		} else if (actor.direction == 3) {
			offset.column = (actor.frameCounter * tileSize.width) / actor.speed;
		}
		actor.setTarget(new Coord(getActorPosition(actor).column * tileSize.width + drawOffset.column + offset.column, getActorPosition(actor).row * tileSize.height + drawOffset.row + offset.row));
	}

	/**
	 * Finds an actor by name and returns the index reference
	 * to the array of Actors
	 * 
	 * @param actorName the actor name
	 * @return int the index
	 */
	private int indexOfActor(String actorName) {
		for (int i = 0; i < actorCount; i++)
			if (actorName.equals(actors[i].name)) 
				return i; 
		// -1 means not found, and callers index arrays with it directly.
		return -1;
	}
}
