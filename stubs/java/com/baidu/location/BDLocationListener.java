/*
 * Stand-in for Baidu's BDLocationListener (not served).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
