/*
 * Persists one positive user id as an eight-byte record in an RMS record store. load reads it back
 * and save writes it, and each opens and closes the store on every call.
 */
package smaato;

import com.smaato.soma.SomaException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class UserIdStore {
	private static final String storeName = "_somaUser";
    
	public UserIdStore(long id)
	{
		userId = id;
	}
	
	public static UserIdStore load() throws SomaException
	{
		long id;
		
	    RecordStore store = null;
	    try {
	    	store = RecordStore.openRecordStore(storeName, false);
	    	RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

	    	// An empty store, or an id of zero or less, counts as missing and throws. A store that
	    	// does not exist yet also throws, because opening without create raises a
	    	// RecordStoreException that is wrapped below.
	    	if (!enumeration.hasNextElement())
	    		throw new SomaException();
	    	
	    	id = decodeLong(enumeration.nextRecord());

	    	if (id <= 0)
	    		throw new SomaException();
	    }
	    catch(RecordStoreException ex)
	    {
	    	throw new SomaException(ex);
	    }
	    finally
	    {
	    	// Close errors are ignored so they cannot hide the result or the exception already in
	    	// flight.
	    	if (store != null) { try { store.closeRecordStore(); } catch(RecordStoreException ex) {}}
	    }
		
		return new UserIdStore(id);
	}
	
	public final void save()
	{
	    RecordStore store = null;
	    try {
	    	store = RecordStore.openRecordStore(storeName, true);
	    	byte[] id = encodeLong(userId);
	    	// The one record is overwritten, so load never finds an older id.
	    	RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
	    	if (enumeration.hasNextElement())
	    		store.setRecord(enumeration.nextRecordId(), id, 0, id.length);
	    	else
	    		store.addRecord(id, 0, id.length);
	    }
	    catch(RecordStoreException ex)
	    {
	    	throw new SomaException(ex);
	    }
	    finally
	    {
	    	if (store != null) { try { store.closeRecordStore(); } catch(RecordStoreException ex) {}}
	    }
	}

	public final long getUserId()
	{
		return userId;
	}
	
	/**
	 * Rebuilds the value from the first eight bytes, most significant first, shifting each earlier
	 * byte up by eight bits.
	 */
	private static long decodeLong(byte[] buf)
	{
		long v = 0;
		for(int i = 0; i< 8; i++)
		{
			v = v << 8;
			v |= (long)(buf[i] & 0xFF);
		}

		return v;
	}
	
	/**
	 * Writes the value most significant byte first, so 258 becomes 0,0,0,0,0,0,1,2, and decodeLong
	 * turns that back into 1<<8 | 2 = 258.
	 */
	private static byte[] encodeLong(long v)
	{
		byte[] buf = new byte[8];
		for(int i = 0; i< 8; i++)
			buf[7 - i] = (byte)(v >>> (i<<3));

		return buf;
	}

	private final long userId;
}
