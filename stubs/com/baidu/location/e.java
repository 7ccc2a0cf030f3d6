/*
 * Stand-in for the Baidu location SDK (the location listener, com.baidu.location.e), not the real
 * SDK.
 */
package com.baidu.location;

/**
 * Hears each location the client u obtains.
 */
public interface e {
	void a(BDLocation location);
}
