package com.talrolin.slib;

/**
 * Join room reply, 700 bytes, big-endian: id at 0, size at 4, room index at 8, unique room id at
 * 12, the player's position in the room at 16, a whole room info reply (670 bytes) at 20-689 and
 * the server id at 690. A 10-byte reply means no room was given.
 */
class IGT_SOCK_MSG_OUT_JOINROOM_REPLY
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nRoomIdx;
	int nUniqueRoomId;
	int nPosition;
}
