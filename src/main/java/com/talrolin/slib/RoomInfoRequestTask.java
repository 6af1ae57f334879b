/*
 * Runnable that requests fresh room information, passing the owner's room fields and the current
 * score decoded from bScore.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;

class RoomInfoRequestTask implements Runnable {

	IGT_GS_Client owner;

	@Override
	public void run() {
		owner.bisDataStruct_Changing = false;

		owner.doSend_RoomInfo_Request(owner.nPlayerId, owner.nRoomId,
				owner.nRoomIdx, owner.nPosition,
				ByteBuffer.wrap(owner.bScore).getInt());

		owner.bisDataStruct_Changing = false;
	}

}
