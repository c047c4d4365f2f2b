public final class Lookup{

    public byte[] values;
  
    public int[] keys;
    
    
    public Coord lastCell;
    
  	public Lookup( int[] keys ) {

		this.keys = keys;
		this.values = new byte[ keys.length ];
		this.lastCell = new Coord( -1, -1 );
	}
		
	public final Coord getLastCell() {

		return new Coord( this.lastCell );
	}
    
	public final byte valueFor( int key ) {

		byte value = 0;
		for( int i = 0; i < keys.length; i++ ) {
			if ( keys[i] == key ) {
				// values is indexed by where the key matched; unknown keys give 0.
				value = values[i];
				break;
			}
		}
		return value;
	}
}
