package com.talrolin.slib;

/**
 * Room info request, 35 bytes, big-endian: id 2 (4 for a final score) at 0, size 35 at 4, player
 * id at 8, room id at 12, room index at 16, position at 20, score at 24, request time in epoch
 * seconds at 28.
 */
class IGT_SOCK_MSG_IN_ROOMINFO
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nPlayerId;
	int nCurrentRoomId;
	int nRoomIdx;
	int nPosition;
	int nScore;
	int ReqTime;
}
