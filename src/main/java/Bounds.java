/**
 * Defines helper functions for rectangle bounding box.
 */

public final class Bounds {

	/** The bounding box coordinate */
	private Coord position;

	/** The bounding box size */
	private Size size;

	/** 
	 * Default constructor 
	 */
	public Bounds() {
		// The fields always hold their own objects, created here and never taken from callers.
		this.position = new Coord();
		this.size = new Size();
	}

	/**
	 * Construct bounding box object
	 * 
	 * @param position the coordinate
	 * @param size the size
	 */
	public Bounds(Coord position, Size size) {
		// The arguments' values go into fresh objects, so this box never shares the caller's Coord
		// or Size instance.
		this.position = new Coord();
		this.size = new Size();
		this.position.copyFrom(position);
		this.size.set(size);
	}

	/** 
	 * Copy position and size information from another bounds object
	 * 
	 * @param srcBounds the bounds to be copied
	 */
	public final void copyFrom(Bounds srcBounds) {
		this.position.copyFrom(srcBounds.position);
		this.size.set(srcBounds.size);
	}

	/** 
	 * Get Coord coordinate of this bounds
	 * 
	 * @return Coord the coordinate
	 */
	public final Coord getPosition() {
		// A new instance is returned on each call, never the stored one.
		return new Coord(this.position);
	}

	/** 
	 * Get dimension of this bounds
	 * 
	 * @return {@code Size} the dimension
	 */
	public final Size getSize() {
		return new Size(this.size);
	}
}
