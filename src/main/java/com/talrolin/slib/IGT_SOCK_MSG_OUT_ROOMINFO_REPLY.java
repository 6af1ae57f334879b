package com.talrolin.slib;

/**
 * Room info reply, 670 bytes, big-endian: id at 0 (4 with data, 8 player not found, 9 room not
 * found), size at 4, number of players at 8, game status at 12, then one 64-byte
 * IGT_SOCK_MSG_OUT_PLAYER_INFO block per player slot from 16. A 10-byte reply carries the id and
 * size only.
 */
class IGT_SOCK_MSG_OUT_ROOMINFO_REPLY
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nNumPlayers;
	int nGameStatus;
	/**
	 * One per slot; a slot stays null until a reply fills it.
	 */
	IGT_SOCK_MSG_OUT_PLAYER_INFO[] PlayerObj = new IGT_SOCK_MSG_OUT_PLAYER_INFO[10];
}
