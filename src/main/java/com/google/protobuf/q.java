package com.google.protobuf;

/**
 * The SDK's own helper, under the short name the shipped code was built with: a message ready to
 * go out on a call's UDP link.
 */
public final class q {
	private final MessageLite message;

	public q(MessageLite message) {
		this.message = message;
	}

	public byte[] toByteArray() {
		return message.toByteArray();
	}
}
