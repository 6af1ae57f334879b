/*
 * Plain mutable holder for a request's count, send time, sent flag and timer.
 */
package com.ralrozo.facebook;

class RequestState
{
	public long count = 0;
	public long sentAt = 0;
	public TimeLeftTimer payload=null;
	public boolean sent = false;
}
