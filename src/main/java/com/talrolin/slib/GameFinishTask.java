/*
 * Runnable that reports the end of the game for the owner, passing its room fields, the big-endian
 * bFinalScore bytes read as an int, and nFinalSubScore.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;

class GameFinishTask implements Runnable {

	IGT_GS_Client owner;

	@Override
	public void run() {
		owner.bisDataStruct_Changing = false;

		owner.doSendGameFinish_Score_Info(owner.nPlayerId, owner.nRoomId,
				owner.nRoomIdx, owner.nPosition,
				ByteBuffer.wrap(owner.bFinalScore).getInt(),
				owner.nFinalSubScore);
		
		owner.bisDataStruct_Changing = false;
	}

}
