/*
 * Mutable sync status: a pending flag, an enabled flag set by default, and the last error and
 * message.
 */
package com.sydalio.android;

public class SyncState {
	public boolean pending = false;
	public boolean enabled = true;
	public String lastError = null;
	public String lastMessage = null;
}
