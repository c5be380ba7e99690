/*
 * Describes one banner: id, type, cache permission, log id, a start and end time, a view budget
 * and its action, and saves or restores these through Persistable. write emits a version int, the
 * scalar fields in a fixed order, the nested BannerAction, then dataRecordSetId. read consumes the
 * same order. recordSetId, data and dirty are never written, so after read recordSetId stays -1
 * and data stays null until they are set. dirty becomes true only in reduceRemainingViews and is
 * never cleared here.
 */
package com.smaato.soma;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import smaato.Persistable;

public class BannerDescription implements Persistable
{
	private static final int version = 0;
	private long id;
	private String type;
	private boolean canBeCached;
	private String logId;
	private long startTime;
	private long endTime;
	private int maxViews;
	private int remainingViews;
	private BannerAction action;
	/**
	 * -1 marks that no record id has been assigned yet; the same holds for dataRecordSetId.
	 */
	private int recordSetId = -1;
	private int dataRecordSetId = -1;
	private Object data;
	private boolean dirty;

	public BannerDescription(long id, String type, boolean canBeCached, String logId, long startTime, long endTime, int maxViews, BannerAction action)
	{
		this.id = id;
		this.type = type;
		this.canBeCached = canBeCached;
		this.logId = logId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.maxViews = maxViews;
		// The view budget starts full; with maxViews 3, three calls to reduceRemainingViews bring
		// it to 0.
		this.remainingViews = maxViews;
		this.action = action;
	}

	public BannerDescription()
	{
	}

	public void read(DataInputStream in) throws IOException
	{
		// stored version, not evaluated
		in.readInt();
		id = in.readLong();
		type = in.readUTF();
		canBeCached = in.readBoolean();
		logId = in.readUTF();
		startTime = in.readLong();
		endTime = in.readLong();
		maxViews = in.readInt();
		remainingViews = in.readInt();
		// The action is read from the same stream, straight after remainingViews, matching where
		// write places it.
		action = new BannerAction();
		action.read(in);
		dataRecordSetId = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(version);
		out.writeLong(id);
		out.writeUTF(type);
		out.writeBoolean(canBeCached);
		out.writeUTF(logId);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeInt(maxViews);
		out.writeInt(remainingViews);
		action.write(out);
		out.writeInt(dataRecordSetId);
	}

	public int getRecordSetId()
	{
		return recordSetId;
	}

	public void setRecordSetId(int recordSetId)
	{
		this.recordSetId = recordSetId;
	}

	public int getDataRecordSetId()
	{
		return dataRecordSetId;
	}

	public void setDataRecordSetId(int dataRecordSetId)
	{
		this.dataRecordSetId = dataRecordSetId;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public BannerAction getAction()
	{
		return action;
	}

	public boolean isCanBeCached()
	{
		return canBeCached;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getId()
	{
		return id;
	}

	public String getLogId()
	{
		return logId;
	}

	public int getMaxViews()
	{
		return maxViews;
	}

	public int getRemainingViews()
	{
		return remainingViews;
	}

	public void reduceRemainingViews()
	{
		// There is no stop at zero, so a call at 0 gives -1.
		remainingViews--;
		dirty = true;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public String getType()
	{
		return type;
	}
}
