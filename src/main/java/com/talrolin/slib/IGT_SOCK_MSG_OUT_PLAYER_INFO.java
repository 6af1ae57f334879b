package com.talrolin.slib;

/**
 * One player's 64-byte block in a room info reply, big-endian: name at 0-31 (one byte per char,
 * zero-padded), rating at 32, score at 36, status at 40 (0 joined, 1 started, 2 finished), sub
 * score at 44, player type at 48 (kept in IGT_Socket_Helper.nPlayerType), start time at 52; bytes
 * 56-63 are unused.
 */
class IGT_SOCK_MSG_OUT_PLAYER_INFO
{
	int nRating;
	int nScore;
	int nStatus;
	int nSubScore;
	int nStartTime;
	char[] cPlayerName;
}
