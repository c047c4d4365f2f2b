/**
 * Representation of the user profile information
 *
 */
public final class Profile extends RecordTable {
	/** Reference to the default profile */
	public static Profile DEFAULT = new Profile("Robin", 1);
	
	/**
	 * Construct a new profile object given name and record count
	 * @param name
	 * @param count
	 */
	public Profile(String name, int count) {
		// 36 bytes is the record size, nine ints at 4 byte steps. encode and decode must keep this
		// size.
		super(name, count, 36);
	}
	
	/**
	 * Encode a byte array values for level progression in game
	 * 
	 * @return byte[] the room table containing level progression
	 */
	public final byte[] encode() {
		// The offsets and order here must match decode exactly.
		byte[] bytes = new byte[36];
		writeInt(bytes, Game.bonus, 0);
		writeInt(bytes, Game.level, 4);
		writeInt(bytes, Game.rateIndex, 8);
		writeInt(bytes, Game.costIndex, 12);
		writeInt(bytes, Game.thresholdIndex, 16);
		writeInt(bytes, Game.lives, 20);
		writeInt(bytes, Level.stageIndex, 24);
		writeInt(bytes, Game.points, 28);
		writeInt(bytes, Game.pointsSpent, 32);
		return bytes;
	}
	
	/**
	 * Decode a byte array values for level progression in game
	 * 
	 * @param bytes the encoded table
	 * @return boolean true if the table was long enough to decode
	 */
	public final boolean decode(byte[] bytes) {
		// Shorter tables are rejected before any game value changes. Extra bytes are ignored.
		if (bytes.length < 36) 
			return false;

		// The values go straight into shared static game state.
		Game.bonus = readInt(bytes, 0);
		Game.level = readInt(bytes, 4);
		Game.rateIndex = readInt(bytes, 8);
		Game.costIndex = readInt(bytes, 12);
		Game.thresholdIndex = readInt(bytes, 16);
		Game.lives = readInt(bytes, 20);
		Level.stageIndex = readInt(bytes, 24);
		Game.points = readInt(bytes, 28);
		Game.pointsSpent = readInt(bytes, 32);	
		return true;
	}
}
