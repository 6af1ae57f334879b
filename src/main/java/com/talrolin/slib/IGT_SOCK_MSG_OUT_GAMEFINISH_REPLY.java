package com.talrolin.slib;

/**
 * Game finish reply. The server answers a game finish request with a room info reply (see
 * IGT_SOCK_MSG_OUT_ROOMINFO_REPLY), which is parsed as such, so this holds nothing.
 */
class IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY
{
}
