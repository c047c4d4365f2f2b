 /**
  * Keeps the five-entry high score table in slot 0 of the toplist store. It converts between
  * GameCanvas.playerNames, rankLevels and rankScores and 55 bytes laid out as 11 bytes per entry:
  * three name bytes, then the level and score as little-endian ints. initDefaults seeds, saves and
  * loads a default table when that slot cannot be loaded.
  */
 public final class TopList extends RecordTable {

    /**
     * Created when the class loads, which opens the store and indexes any saved record.
     */
    public static TopList instance = new TopList("toplist", 1 );

    public TopList(String recordName, int recordCount) {
    	super(recordName, recordCount, 55);// 55 = 3*5+5*(4+4)
    }

   
    public final byte[] encode() {
        byte[] data = new byte[55];
        int i = 0;
        for( int j=0; j<5; j++ )
        {
            int k;
            for( k=0; k<GameCanvas.playerNames[j].length(); k++ )
            {
            	//逐一得到字符
            	data[i++] = (byte)GameCanvas.playerNames[j].charAt(k);
            }
            //不足3位，有填入空格。
            while( k < 3 ) 
            {
            	//存空格
            	data[i++] = (byte)' ';
                k++;
            }
            //记录等级与分数。
            writeInt( data, GameCanvas.rankLevels[j], i );
            i += 4;
            writeInt( data, GameCanvas.rankScores[j], i );
            i += 4;
        }
        return data;
    }

  
    public final boolean decode(byte[] data) 
    {
		int m = 0;
		if (data.length < 55) 
		{
			return false;
		}
		int i = 0;
		char c[] = new char[1];
		while (i < 5) 
		{
			//得到字符。
			GameCanvas.playerNames[i] = "";
			// Exactly three bytes are read back as the name, including any padding spaces.
			c[0] = (char) data[m++];
			GameCanvas.playerNames[i] = GameCanvas.playerNames[i]+ c[0];
			
			c[0] = (char) data[m++];
			GameCanvas.playerNames[i] = GameCanvas.playerNames[i]+ c[0];
			
			c[0] = (char) data[m++];
			GameCanvas.playerNames[i] = GameCanvas.playerNames[i]+ c[0];
			
			GameCanvas.rankLevels[i] = readInt(data, m);
			m += 4;
			GameCanvas.rankScores[i] = readInt(data, m);
			m += 4;
			i++;
		}
		return true;
    }

	 public final boolean initDefaults() 
	 {
		boolean bln = false;
		if (!loadRecord(0)) 
		{
			byte[] data = new byte[] { 65, 65, 65, 0, 0, 0, 0, 0, 0, 0, 0, 66, 66, 66, 0, 0, 0, 0, 0, 0, 0, 0, 67, 67, 67, 0, 0, 0, 0, 0, 0, 0,
						0, 68, 68, 68, 0, 0, 0, 0, 0, 0, 0, 0, 69, 69, 69, 0, 0, 0, 0, 0, 0, 0, 0 };
			// Entry j starts at byte 11*j, so its level is at 11*j + 3 and its score at 11*j + 7;
			// for j = 1 these are 14 and 18. Scores run from 500 down to 100.
			writeInt(data, 3, 3);
			writeInt(data, 500, 7);
			writeInt(data, 2, 14);
			writeInt(data, 400, 18);
			writeInt(data, 2, 25);
			writeInt(data, 300, 29);
			writeInt(data, 1, 36);
			writeInt(data, 200, 40);
			writeInt(data, 1, 47);
			writeInt(data, 100, 51);

			// Saved first, then decoded so the GameCanvas arrays match what was stored.
			writeRecord(0, data);
			decode(data);
			bln = true;
		}
		return bln;
	}
    
}
