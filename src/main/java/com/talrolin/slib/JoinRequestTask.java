/*
 * Runnable that clears the owner's player and room state, then sends a join request with its
 * stored rating, game time, modes, and room id -1.
 */
package com.talrolin.slib;

import java.nio.ByteBuffer;

class JoinRequestTask implements Runnable {

	IGT_GS_Client owner;

	@Override
	public void run() {
		owner.doReset_Player_Status();

		owner.bisDataStruct_Changing = false;

		owner.doSend_Join_Request(owner.nPlayerId, owner.cPlayerName,
				ByteBuffer.wrap(owner.bRating).getInt(), owner.nGameTime,owner.nGameMode,owner.nGameSubMode, -1);

		owner.bisDataStruct_Changing = false;
	}

}
