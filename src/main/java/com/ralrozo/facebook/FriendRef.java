/*
 * An id and name pair. Equality matches user ids ignoring case and otherwise falls back to
 * identity.
 */
package com.ralrozo.facebook;

public class FriendRef {
	public String userId;
	public String userName;
	
	@Override
	public boolean equals(Object o){
		
		FriendRef f = (FriendRef)o;
		if(userId.equalsIgnoreCase(f.userId)) return true;
		return super.equals(o);
	}
}
