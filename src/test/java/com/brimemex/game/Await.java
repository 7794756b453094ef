/*
 * Polls a condition between 50 ms looper runs, so tests can wait for posted callbacks or work on
 * other threads.
 */
package com.brimemex.game;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, failing after ms milliseconds.
 */
public final class Await {
	public static void until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The condition is tested before each settle, so a condition that already holds
			// returns without running the looper.
			assertTrue("timed out", System.currentTimeMillis() < end);
			UnityHost.settle(50);
		}
	}
}
