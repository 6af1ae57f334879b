/*
 * Data holder for one friend. Two friends are equal when their user ids match ignoring case;
 * otherwise equality falls back to identity.
 */
package com.ralrozo.facebook;

public class Friend {
	public String name;
	public String userId;
	
	public boolean selected;
	
	public String pictureUrl;
	public long timestamp;
	
	public int pictureResId;
	
	public long updateTime;
	
	
	
	@Override
	public boolean equals(Object o){
		
		Friend f = (Friend)o;
		if(userId.equalsIgnoreCase(f.userId)) return true;
		return super.equals(o);
	}
	
}
