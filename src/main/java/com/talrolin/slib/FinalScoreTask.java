/*
 * Runnable that sends the owner's final score, decoded from the four big-endian bytes of
 * bFinalScore, through doFinal_Score_Updates along with its room fields.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;

class FinalScoreTask implements Runnable {

	IGT_GS_Client owner;

	@Override
	public void run() {
		owner.bisDataStruct_Changing = false;

		owner.doFinal_Score_Updates(owner.nPlayerId, owner.nRoomId,
				owner.nRoomIdx, owner.nPosition,
				ByteBuffer.wrap(owner.bFinalScore).getInt());
		
		owner.bisDataStruct_Changing = false;

	}

}
