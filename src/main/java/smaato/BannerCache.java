/*
 * Persists banner descriptions in one RMS record store and their image bytes in another, keeping
 * an in-memory list that mirrors the description records. The constructor loads every description.
 * store writes the image bytes, then the description, and adds new descriptions to the list. next
 * hands out active banners in turn and turns their bytes into an Image on first use, and all
 * empties both the list and the stores. A record id of -1 means a description or its bytes are not
 * stored yet.
 */
package smaato;

import com.smaato.soma.BannerDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The banner cache, kept in the device record store: one store holds the descriptions, another
 * the bytes of their images. Banners are handed out in turn while they are active.
 */
public final class BannerCache
{
	private static final String descriptionStoreName = "_somaBanners";
	private static final String dataStoreName = "_somaBannerData";

	/**
	 * The cached descriptions, oldest first.
	 */
	private final Vector descriptions = new Vector();
	/**
	 * Index in descriptions where the search for the next banner starts.
	 */
	private int nextIndex;

	/**
	 * Loads the descriptions stored before. A record store that cannot be read leaves the cache
	 * empty.
	 */
	public BannerCache()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(descriptionStoreName, true);
			// RMS record ids start at 1, and getNextRecordID is one past the highest id ever
			// given, so ids of deleted records show up as InvalidRecordIDException.
			for (int id = 1; id < store.getNextRecordID(); id++)
			{
				try
				{
					BannerDescription description = new BannerDescription();
					description.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
					// The record id is remembered so that store can rewrite this record and all
					// can delete it.
					description.setRecordSetId(id);
					descriptions.addElement(description);
				}
				catch (InvalidRecordIDException e)
				{
					// deleted record
				}
			}
		}
		catch (Exception e)
		{
			// Any failure other than a deleted record ends the load here, keeping the descriptions
			// read so far.
			e.printStackTrace();
		}
		finally
		{
			close(store);
		}
	}

	/**
	 * Stores the description, and its image bytes when getData() holds bytes not stored yet. A
	 * description stored before is rewritten.
	 * 
	 * @param description The banner description
	 * @throws IOException If the record store fails
	 */
	public synchronized void store(BannerDescription description) throws IOException
	{
		RecordStore store = null;
		try
		{
			// The image bytes are stored first so that their record id is part of the description
			// written below. Once getData() is an Image, or the bytes already have an id, they are
			// not stored again.
			if ((description.getData() instanceof byte[]) && (description.getDataRecordSetId() == -1))
			{
				byte[] data = (byte[]) description.getData();
				store = RecordStore.openRecordStore(dataStoreName, true);
				description.setDataRecordSetId(store.addRecord(data, 0, data.length));
				// The variable still refers to the closed data store; if opening the description
				// store fails, finally closes it again and close absorbs the error.
				close(store);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			description.write(new DataOutputStream(bytes));
			byte[] record = bytes.toByteArray();
			store = RecordStore.openRecordStore(descriptionStoreName, true);
			// Only a description stored for the first time joins the list; a rewritten one is not
			// added again.
			if (description.getRecordSetId() == -1)
			{
				description.setRecordSetId(store.addRecord(record, 0, record.length));
				descriptions.addElement(description);
			}
			else
			{
				store.setRecord(description.getRecordSetId(), record, 0, record.length);
			}
		}
		catch (RecordStoreException e)
		{
			// The RecordStoreException is passed on as an IOException carrying its text.
			throw new IOException(e.toString());
		}
		finally
		{
			close(store);
		}
	}

	/**
	 * Returns the next active banner in turn, with getData() holding its image.
	 * 
	 * @return The banner, or null when none is active
	 */
	public synchronized BannerDescription next()
	{
		int count = descriptions.size();
		for (int i = 0; i < count; i++)
		{
			// The search wraps from nextIndex. With 3 banners and nextIndex 1, indexes 1, 2 and 0
			// are tried; if 2 is returned, nextIndex becomes 3 and the next call starts at 3 % 3 =
			// 0. With no banners the loop never runs, so no modulo by zero occurs.
			int index = (nextIndex + i) % count;
			BannerDescription description = (BannerDescription) descriptions.elementAt(index);
			// A banner whose image cannot be loaded is passed over, not removed.
			if (isActive(description) && loadImage(description))
			{
				nextIndex = index + 1;
				return description;
			}
		}
		return null;
	}

	/**
	 * @return The number of active banners
	 */
	public synchronized int size()
	{
		int active = 0;
		for (int i = 0; i < descriptions.size(); i++)
		{
			// Images are not loaded here, so the count can include banners that next skips because
			// their image fails to load.
			if (isActive((BannerDescription) descriptions.elementAt(i)))
			{
				active++;
			}
		}
		return active;
	}

	/**
	 * Removes every cached banner from the cache and the record store.
	 * 
	 * @return The banners that were cached
	 */
	public synchronized BannerDescription[] all()
	{
		BannerDescription[] result = new BannerDescription[descriptions.size()];
		descriptions.copyInto(result);
		// The list is emptied before the records are deleted. A store error stops the deleting,
		// but the banners are still returned and are no longer handed out.
		descriptions.removeAllElements();
		nextIndex = 0;
		RecordStore store = null;
		RecordStore dataStore = null;
		try
		{
			store = RecordStore.openRecordStore(descriptionStoreName, true);
			dataStore = RecordStore.openRecordStore(dataStoreName, true);
			for (int i = 0; i < result.length; i++)
			{
				store.deleteRecord(result[i].getRecordSetId());
				// -1 marks a banner whose image bytes were never stored.
				if (result[i].getDataRecordSetId() != -1)
				{
					dataStore.deleteRecord(result[i].getDataRecordSetId());
				}
			}
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(store);
			close(dataStore);
		}
		return result;
	}

	/**
	 * A banner is active while it has views left and now lies within its start and end time.
	 */
	private static boolean isActive(BannerDescription description)
	{
		long now = System.currentTimeMillis();
		// Both time bounds are inclusive and are compared with System.currentTimeMillis.
		return (description.getRemainingViews() > 0) && (now >= description.getStartTime()) && (now <= description.getEndTime());
	}

	/**
	 * Makes getData() an Image, read from the stored image bytes where needed.
	 * 
	 * @return false if the image cannot be had
	 */
	private static boolean loadImage(BannerDescription description)
	{
		// Once converted, getData() stays an Image, so later calls skip the record store.
		if (description.getData() instanceof Image)
		{
			return true;
		}
		RecordStore store = null;
		try
		{
			// The store is opened without create, so a missing data store, or a banner with no
			// stored bytes, lands in the catch and the banner is skipped.
			store = RecordStore.openRecordStore(dataStoreName, false);
			byte[] data = store.getRecord(description.getDataRecordSetId());
			description.setData(Image.createImage(data, 0, data.length));
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			close(store);
		}
	}

	private static void close(RecordStore store)
	{
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (RecordStoreException e)
			{
				// already closed
			}
		}
	}
}
