/*
 * Data holder for an invitable friend; invite requests are addressed to its recipientId.
 */
package com.ralrozo.facebook;

public class Invitee {

	public String recipientId;
	public String friendId;
	public String friendName;
	public String pictureUrl;
	public int pictureResId;
	public boolean isSelected;
	
	String tag;
	int sortOrder;
}
