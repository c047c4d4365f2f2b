/*
 * Persists fixed-size records in an RMS RecordStore, one per slot, for subclasses that supply
 * encode and decode. Each stored record is recordSize+1 bytes: byte 0 is the slot index and the
 * rest is the payload. recordIds maps each slot to its record ID, with -1 meaning not stored yet.
 * The constructor rebuilds this map from byte 0 of existing records, so later saves overwrite
 * records instead of adding new ones.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class RecordTable {
   
    public RecordStore store;
    public int count;
    public int recordSize;
    public int[] recordIds;

    public RecordTable(String name, int count, int recordSize) {
        // Names over 32 characters exceed the RMS limit; store stays null and count, recordSize
        // and recordIds are never set.
        if (name.length() > 32){
			store = null;
			return;
        }

        this.count = count;
        this.recordSize = recordSize;
        recordIds = new int[count];
        
        for( int i=0; i<count; i++) {
            recordIds[i] = -1;
        }

		try {
		    store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				indexRecords(store.enumerateRecords(null, null, false));
			}
        } catch (Exception e) {
            // Any open or indexing failure leaves store null.
            store = null;
        } 
    }

    public abstract byte[] encode();

    public abstract boolean decode(byte[] data);


    public final boolean saveRecord(int pos) {
	boolean r = false;
	if (pos < 0 || pos > count){
	    return r;
	}

	byte[] out = new byte[recordSize+1];
	out[0] = (byte)pos;
	byte[] data = encode();
	// Exactly recordSize bytes are taken from the start of encode's output.
	System.arraycopy(data, 0, out, 1, recordSize);
	try {
	    // The first save of a slot adds a record and remembers its ID; later saves replace that
	    // record.
	    if (recordIds[pos] != -1){
		store.setRecord(recordIds[pos], out, 0, recordSize+1);
	    } else
		recordIds[pos]  = store.addRecord(out, 0, recordSize+1);
            r = true;
	    }
	    catch (Exception e){
			r=false;
	    }
	    return r;
	}

    public final boolean writeRecord(int pos, byte[] data) {
	boolean r = false;
	if (pos < 0 || pos > count){
	    return r;
	}
	if (data.length < recordSize){
	    return r;
	}
	byte[] out = new byte[recordSize+1];
	// first byte holds the slot index used when re-indexing records
	out[0] = (byte)pos;
	System.arraycopy(data, 0, out, 1, recordSize);
	try {
	    if (recordIds[pos] != -1){
		store.setRecord(recordIds[pos], out, 0, recordSize+1);
	    } else
		recordIds[pos] = store.addRecord(out, 0, recordSize+1);
            r = true;
	    }
	    catch (Exception e){
			r=false;
	    }
	    return r;
	}
	
    public final boolean loadRecord(int pos){
	boolean r = false;

	if (pos < 0 || pos >= count){
	    return r;
	}
	if (recordIds[pos] != -1){
	    byte[] data = new byte[recordSize];
	    byte[] dataBundle = new byte[recordSize+1];
	    try {
		store.getRecord(recordIds[pos], dataBundle, 0);
	    }
	    catch (Exception e)
		{
		    return r;
		}
	    // Byte 0, the slot index, is stripped before decode sees the payload.
	    System.arraycopy(dataBundle, 1, data, 0, recordSize);
	    r = decode(data);
	}
	return r;
    }

    /**
     * Little-endian: 500 written at offset 7 gives 0xF4, 0x01, 0, 0 in bytes 7 to 10. Returns the
     * next free offset, or -1 without writing when the 4 bytes do not fit.
     */
    public final int writeInt(byte[] data, int block, int pos)
	{
	    if ((pos + 4) > data.length)
		{
		    return -1;
		}
	    data[pos] = (byte)(block & 0xFF);
	    data[(pos + 1)] = (byte)(block >> 8 & 0xFF);
	    data[(pos + 2)] = (byte)(block >> 16 & 0xFF);
	    data[(pos + 3)] = (byte)(block >> 24 & 0xFF);
	    return pos + 4;
	}

    public final int readInt(byte[] data, int pos) {
	int block = 0;
	// Masking after each shift undoes the sign extension of Java's signed bytes.
	block = data[pos] & 0xFF | (data[(pos + 1)] << 8 & 0xFF00) | 
	    (data[(pos + 2)] << 16 & 0xFF0000) | (data[(pos + 3)] << 24 & 0xFF000000);

	return block;
    }

 
    private void indexRecords(RecordEnumeration enums) {
		byte[] data = new byte[recordSize+1];
		int rid;
		try {	
			while (enums.hasNextElement()){
				rid = enums.nextRecordId();
				store.getRecord(rid, data, 0);
				// The slot is taken from the record's own first byte.
				recordIds[data[0]] = rid;
			}
		}
		catch (Exception e)
		    {
		    }
		return;
	}
}
