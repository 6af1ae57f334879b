package com.talrolin.slib;

/**
 * Join room request, 70 bytes, big-endian: id 1 at 0, size 70 at 4, player id at 8, name at
 * 12-43 (one byte per char, zero-padded), rating at 44, game time at 48, game mode at 52, sub mode
 * at 56, game type at 60; bytes 64-69 are zero.
 */
class IGT_SOCK_MSG_IN_JOINROOM
{
	IGT_SOCK_MSG_HEADER msgHdr = new IGT_SOCK_MSG_HEADER();
	int nPlayerId;
	char[] cPlayerName;
	int nRating;
	int nGameTime;
	int nGameMode;
	int nGameSubMode;
	int nGameType;
}
