package com.talrolin.slib;

/**
 * Game finish request, 40 bytes, big-endian: id 3 at 0, size 40 at 4, player id at 8, room id at
 * 12, room index at 16, position at 20, final score at 24, final sub score at 28.
 */
class IGT_SOCK_MSG_IN_GAMEFINISH
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nPlayerId;
	int nCurrentRoomId;
	int nRoomIdx;
	int nPosition;
	int nFinalScore;
	int nFinalSubScore;
}
