package com.google.protobuf;

/**
 * The SDK's own helper, under the short name the shipped code was built with: varint sizes.
 */
public final class e {

	/**
	 * How many bytes the base-128 varint of n takes: 1 to 5.
	 */
	public static int A(int n) {
		return CodedOutputStream.computeUInt32SizeNoTag(n);
	}
}
