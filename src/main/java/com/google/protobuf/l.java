package com.google.protobuf;

/**
 * The SDK's own holder, under the short name the shipped code was built with: S3Client declares
 * a field of its type f, which nothing reads.
 */
public final class l {
	public static final class f {
	}
}
