/*
 * Holds the fields of one push message. The fields are package-private, so only code in this
 * package can set them; outside code can only read them through the getters and flip the read flag
 * one way with markRead.
 */
package com.galnovio.wonderfie.apn.model;

public final class ApnMessage {
	int id;
	String title;
	String text;
	String sender;
	String type;
	String extra;
	String url;
	long time;
	boolean read;
	
	public final String getContent()
	{
		return this.text;
	}
	
	public final String getType()
	{
		return this.type;
	}
	
	public final boolean isRead()
	{
		return this.read;
	}
	
	public final void markRead()
	{
		this.read = true;
	}
	
	public final int getId()
	{
		return this.id;
	}
	
	public final long getTime()
	{
		return this.time;
	}
}
