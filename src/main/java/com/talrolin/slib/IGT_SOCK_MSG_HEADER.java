package com.talrolin.slib;

/**
 * The header every game-server message starts with: the message id as a big-endian int at bytes
 * 0-3 and the message size in bytes at 4-7. Request ids: 1 join room, 2 room info, 3 game finish,
 * 4 final score, 5 update rating. A room info reply carries 4 with data, 8 when the player is not
 * found and 9 when the room is not found.
 */
class IGT_SOCK_MSG_HEADER
{
	int nMsgId;
	int nMsgSize;
}
