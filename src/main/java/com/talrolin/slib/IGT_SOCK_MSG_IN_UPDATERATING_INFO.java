package com.talrolin.slib;

/**
 * Update rating request, 35 bytes, big-endian: id 5 at 0, size 35 at 4, player id at 8 (written
 * from the caller's argument, not kept here), room id at 12, room index at 16, position at 20,
 * rating at 24.
 */
class IGT_SOCK_MSG_IN_UPDATERATING_INFO
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nCurrentRoomId;
	int nRoomIdx;
	int nPosition;
	int nRating;
}
