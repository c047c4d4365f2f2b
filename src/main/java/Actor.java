/**
 * Basic movable object class with methods to process
 * images accordingly for simple movements.
 */
public class Actor {

	/** The current tile position of the Actor */
	public Coord position;

	/** The direction code of Actor (0 up, 1 down, 2 left, 3 right) */
	public byte direction;

	/** The current frame number in the animation of Actor */
	public byte frameCounter;

	/** The speed indication of the Actor */
	public byte speed;

	/** The number of frames in the Actor animation */
	public byte frameCount;

	/** The current sprite image rendition of the Actor */ 
	public ImageHolder sprite;

	/** The draw order of the Actor */
	public int drawOrder;

	/** The map containing the actor frame rendition association */
	public int []frameIndices;

	/** The actor name */
	public String name;

	/** The target pixel coordinate where the Actor is drawn */
	public Coord target;

	/** The size of the object in pixels */
	public Size size;

	/** The number of animation frames per direction in the sprite */
	public byte columns;

	/**
	 * Construct Actor object given name reference
	 * 
	 * @param name The name of the Actor
	 * @param column Unused
	 */
	public Actor(String name, int column) {
		// column is ignored. frameCount 1 makes every frame advance complete a step, and speed 1
		// gives a whole tile of offset per frame. speed must stay nonzero because TileMap divides
		// by it. sprite, size and columns stay unset until setSprite, and drawing needs them.
		this.name = name;
		this.position = new Coord(0, 0);
		this.target = new Coord();		
		this.frameCount = 1;
		this.speed = 1;
	}

	/**
	 * Assign a sprite to an actor when needed
	 * 
	 * @param sprite the resource
	 * @param drawOrder the drawing order
	 * @param size the size of the sprite
	 * @param columns the number of frames per direction
	 */
	public final void setSprite(ImageHolder sprite, int drawOrder, Size size, byte columns) {
		this.sprite = sprite;
		this.drawOrder = drawOrder;
		this.size = size;
		this.columns = columns;
	}

	/**
	 * Return the target display coordinate of the actor
	 * 
	 * @return Coord the coordinate
	 */
	public final Coord getTarget() {
		// A new instance is returned on each call, never the stored one.
		return new Coord(this.target);
	}

	/**
	 * Return the position coordinate of the actor
	 * 
	 * @return Coord the coordinate
	 */
	public final Coord getPosition() {
		return new Coord(this.position);
	}

	/**
	 * Change the target coordinate of the actor
	 * 
	 * @param coord the coordinate
	 */
	public final void setTarget(Coord coord) {
		// The stored object is kept and overwritten, so existing references to it see the change.
		this.target.copyFrom(coord);
	}

	/**
	 * Change the position coordinate of the actor
	 * 
	 * @param coord the coordinate
	 */
	public final void setPosition(Coord coord) {
		this.position.copyFrom(coord);
	}
}
