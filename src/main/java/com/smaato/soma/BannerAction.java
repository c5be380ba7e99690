/*
 * Holds one banner action as a type string, an accounting tag, a target and a source, and saves or
 * restores it through Persistable data streams. write emits a version int, then the four strings
 * as UTF. read consumes them in the same order and skips the version. storeUsageLocally is never
 * written; it is derived again from accounting both when constructed and after read.
 */
package com.smaato.soma;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import smaato.Persistable;

public class BannerAction implements Persistable
{
	private static final int version = 0;
	public static final String ACTION_LINK = "LINK";
	public static final String ACTION_CALL = "CALL";
	public static final String ACTION_SMS = "SMS";
	public static final String ACTION_EMAIL = "EMAIL";
	public static final String ACTION_FULLSCREEN = "FULL";
	public static final String ACTION_JUMP = "JUMP";

	private String type;
	private String accounting;
	private String target;
	private String source;
	private boolean storeUsageLocally;

	/**
	 * Leaves every field unset so that read can fill them, as BannerDescription.read does.
	 */
	protected BannerAction()
	{
	}

	public BannerAction(String type, String accounting, String target, String source)
	{
		this.type = type;
		// Null accounting, target and source become "" so write can pass them to writeUTF.
		this.accounting = (accounting == null) ? "" : accounting;
		this.target = (target == null) ? "" : target;
		this.source = (source == null) ? "" : source;
		// True only for an exact, case-sensitive match with "local"; a null accounting gives
		// false.
		this.storeUsageLocally = "local".equals(accounting);
	}

	public String getAccounting()
	{
		return accounting;
	}

	public String getSource()
	{
		return source;
	}

	public boolean isStoreUsageLocally()
	{
		return storeUsageLocally;
	}

	public String getTarget()
	{
		return target;
	}

	public String getType()
	{
		return type;
	}

	public void read(DataInputStream in) throws IOException
	{
		// stored version, not evaluated
		in.readInt();
		// The order must match write, or each string lands in the wrong field.
		type = in.readUTF();
		accounting = in.readUTF();
		target = in.readUTF();
		source = in.readUTF();
		storeUsageLocally = "local".equals(accounting);
	}

	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(version);
		out.writeUTF(type);
		out.writeUTF(accounting);
		out.writeUTF(target);
		out.writeUTF(source);
	}
}
