/*
 * Stand-in for the Baidu location SDK (the client's options, com.baidu.location.v), not the real
 * SDK.
 */
package com.baidu.location;

/**
 * How the client u locates: which Android providers it asks, how often, and whether each fix is
 * turned into an address.
 */
public class v {

	/** Location mode. */
	public enum a_2 {
		/** Every provider the options allow is asked, so the best fix wins. */
		Hight_Accuracy
	}

	a_2 mode = a_2.Hight_Accuracy;
	String coorType;
	int scanSpan;
	boolean openGps;
	boolean needAddress;
	boolean useNetwork;

	public v() {
	}

	/** The location mode. */
	public void a(a_2 mode) {
		this.mode = mode;
	}

	/**
	 * Name of the coordinate system the caller wants. Android's fixes come in WGS84 whatever is
	 * named here; only the address is handed on to the callers of this stand-in.
	 */
	public void a(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while started. */
	public void a(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether the GPS provider is asked. */
	public void a(boolean openGps) {
		this.openGps = openGps;
	}

	/** Whether each fix is turned into a street address (BDLocation.s()). */
	public void b(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Whether the network (cell and Wi-Fi) provider is asked. */
	public void d(boolean useNetwork) {
		this.useNetwork = useNetwork;
	}
}
