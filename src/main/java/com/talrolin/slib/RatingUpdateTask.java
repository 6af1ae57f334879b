/*
 * Runnable that computes the owner's new Elo rating, stores it big-endian in bRating, and sends
 * it; with no room ratings, get_Elo_Rating returns 0, so 0 is sent.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;

class RatingUpdateTask implements Runnable {

	IGT_GS_Client owner;

	@Override
	public void run() {
		System.arraycopy(
				ByteBuffer.allocate(4).putInt(owner.get_Elo_Rating())
						.array(),
				 0, 
				 owner.bRating,
				 0,
				 4);
		owner.bisDataStruct_Changing = false;
		
		owner.doSend_UpdateRating_Info_Request(owner.nPlayerId, owner.nRoomId,
				owner.nRoomIdx, owner.nPosition,
				ByteBuffer.wrap(owner.bRating).getInt());
		
		owner.bisDataStruct_Changing = false;

	}

}
