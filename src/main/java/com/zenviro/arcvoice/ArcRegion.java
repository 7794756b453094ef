/*
 * Maps each region to a host and port read from a system property, with a built-in default when
 * the property is unset.
 */
package com.zenviro.arcvoice;

/**
 * Where a region's voice service is: "host:port" of its TCP link, from a system property so that
 * runs can point it elsewhere.
 */
public enum ArcRegion {
	BEIJING("arcvoice.beijing", "voice.example:5100");

	private final String property;
	private final String address;

	ArcRegion(String property, String address) {
		this.property = property;
		this.address = address;
	}

	public String getHost() {
		// The property is read on every call, so a change applies to the next lookup; the last
		// colon splits the value, so x.y:5100 gives host x.y.
		String value = System.getProperty(property, address);
		return value.substring(0, value.lastIndexOf(':'));
	}

	public int getPort() {
		String value = System.getProperty(property, address);
		// Port is the text after the last colon, parsed as a decimal int.
		return Integer.parseInt(value.substring(value.lastIndexOf(':') + 1));
	}
}
