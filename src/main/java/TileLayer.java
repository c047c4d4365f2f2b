import java.io.IOException;
import java.io.InputStream;

/**
 * A tile layer object containing 2-dimensional map of 
 * byte-based tile objects. The regions of the tiles are 
 * defined by SpriteMap class. 
 */
public final class TileLayer {

	/**
	 * The current number of rows in the Layer tile grid
	 */
	public int rows;

	/**
	 * The current number of columns in the Layer tile grid
	 */
	public int cols;

	/**
	 * A two-dimensional array of byte objects representing the
	 * grid cells that make up the tile-powered scene of the visual.
	 */
	public byte [][] tiles;

	/**
	 * Constructs a Tile map without initialization of rows
	 * and column information.
	 *
	 */
	public TileLayer() {
		this.rows = 0;
		this.cols = 0;
	}

	/**
	 * Constructs an object with stored information from file
	 * source, presumed in same project
	 * 
	 * @param resName The name of the resource to be loaded
	 * @param className The name of the class associated with
	 * 		given resource name
	 * @param resSize The size of the resource
	 * @param absPath Unused
	 */
	public TileLayer(String resName, String className, int resSize, boolean absPath) {
		tiles = loadTiles(resName, className, resSize, absPath);
		// Columns come from the first row, so the data must have at least one row. These repeat
		// the values loadTiles already set.
		this.cols = tiles[0].length;
		this.rows = tiles.length;
	}

	/**
	 * Set the tile at the referenced cell location to the given
	 * assigned value.
	 * 
	 * @param coord The Coord reference object containing the
	 * 		cell location
	 * @param val The byte assigned values of the cell
	 */
	public final void setTile(Coord coord, byte val) {
		tiles[coord.row][coord.column] = val;
	}

	/**
	 * Gets the tile in the cell of given Coord reference
	 * 
	 * @param coord The Coord reference
	 * @return byte The value in the cell position
	 */
	public final byte getTile(Coord coord) {
		// Indexing is row first: y selects the row and x the column.
		return tiles[coord.row][coord.column];
	}

	/**
	 * Returns an array of position references of tile objects
	 * that match query value.
	 * 
	 * @param val The byte assigned value to look for in grid
	 * @return Coord[] The array of positions, or null if none match
	 */
	public final Coord[] findTiles(byte val) {
		// The first pass counts matches so the result is sized exactly. Results come in row order,
		// with each Coord as (column, row).
		int hits = 0;
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				if (tiles[i][j] == val)
					hits++;
		
		if (hits == 0)
			return null;
		
		Coord out[] = new Coord[hits];
		int hit = 0;
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				if (tiles[i][j] == val)
					out[hit++] = new Coord(j, i);
		
		return out;
	}

	/**
	 * Loads the layer information from the named resource. The data
	 * starts with a "@size:cols-rows" header followed by one byte
	 * per tile.
	 * 
	 * @param resName The name of the resource
	 * @param className The name of the class within the given project
	 * 		where the resource is located
	 * @param resSize The size of the resource
	 * @param absPath Unused
	 * @return byte[][] the layer data
	 */
	public final byte[][] loadTiles(String resName, String className, int resSize, boolean absPath) {
		Class c;
		InputStream is = null;
		try {
			c = Class.forName(className);
			is = c.getResourceAsStream(resName);

		} catch (ClassNotFoundException ex) {

		}
		// States: 0 reads tile bytes, 2 reads the column count, 4 reads the row count, and 1 skips
		// to the end of a line.
		int currChar = 0;
		int map_i = 0;
		int map_j = 0;
		int state = 0;
		byte mapData[] = new byte[resSize];
		byte mapValues[][] = null;
		String info;

		int cols = 0;
		int rows = 0;
		int num = 0;

		try {
			// A stream may hand over fewer bytes than asked for, so reading goes on until its end.
			int got = 0, n;
			while (got < resSize && (n = is.read(mapData, got, resSize - got)) > 0)
				got += n;
			is.close();
		} catch (IOException ex) { }
		info = new String(mapData);

		for (int i = 0; i < resSize; i++) {

			// carriage return
			if ("\r\n".equals(info.substring(i, i+"\r\n".length()))) {
				// The index lands on the '\n', which state 0 skips, so a CRLF between rows never
				// becomes a tile.
				i += "\r\n".length() - 1;
				if (state == 1) {
					state = 0;
					continue;
				}
			}

			if (state == 1)
				continue;

			// size header
			if ("@size:".equals(info.substring(i, i+"@size:".length()))) {
				state = 2;
				i += "@size:".length() - 1;
				continue;
			}
			else if (state == 2) {
				if (info.charAt(i) >= '0' && info.charAt(i) <= '9') {
					// For example, the header "@size:20-15" gives 20 columns and 15 rows. The row
					// count ends at the first non-digit, which also allocates the grid.
					num = num * 10 + (info.charAt(i) - '0');
				}
				else if (info.charAt(i) == '-') {
					state = 4;
					cols = num;
					num = 0;
					continue;
				}
				else {
					// Any other character in the column count returns null.
					return null;
				}
			}
			else if (state == 4) {
				if (info.charAt(i) >= '0' && info.charAt(i) <= '9') {
					num = num * 10 + (info.charAt(i) - '0');
				}
				else {
					state = 0;
					rows = num;
					num = 0;
					mapValues = new byte[rows][cols];
					continue;
				}
			}
			else if (state == 0) {
				if (info.charAt(i) == '\n')
					continue;
				// Each byte is used as its character code, so a digit here is a tile, not a
				// number.
				num = (byte)info.charAt(i);
				mapValues[map_i][map_j++] = (byte) num;
				if (map_j == cols) {
					map_j = 0;
					map_i++;
					// Reading stops once the grid is full, and later bytes are ignored.
					if (map_i == rows) // finished
						break;
				}
				continue;
			}
		}
		// Also sets this layer's size as a side effect.
		this.rows = rows;
		this.cols = cols;
		return mapValues;
	}
}
