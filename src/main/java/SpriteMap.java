/**
 * Fixed-capacity byte-to-Sprite table: put appends in order, and find scans linearly, returning
 * the earliest match or null.
 */
public final class SpriteMap {

	public byte[] keys;
	
	public Sprite[] values;
    
    public int size;
    

	public SpriteMap(int capacity) {
		this.size = 0;
		this.keys = new byte[capacity];
		this.values = new Sprite[capacity];
	}
    

	public final void put( byte key, Sprite spr ) {
		this.keys[ this.size ] = key;
		this.values[ this.size++ ] = spr;
	}
    
 
	public final Sprite find (byte key) 
	{
	    Sprite sprite = null;
	    for (int i = 0; i < this.size; i++) 
            {
		if (this.keys[i] == key) 
                    {
			sprite = this.values[i];
			break;
                    }
            }
		return sprite;
	}
}
