/*
 * Immutable fen amount; multiply returns a new value and leaves this one unchanged.
 */
package com.belsanex.cn.ganga.base;

import java.math.BigDecimal;

/**
 * An RMB amount, kept in fen.
 */
public class SFMoney {
	private final BigDecimal fen;

	private SFMoney(BigDecimal fen) {
		this.fen = fen;
	}

	public static SFMoney createFromRMBFen(BigDecimal fen) {
		return new SFMoney(fen);
	}

	public SFMoney multiply(BigDecimal factor) {
		return new SFMoney(fen.multiply(factor));
	}

	/**
	 * 1200 fen gives 12 yuan.
	 */
	public BigDecimal valueOfRMBYuan() {
		// Division by 100 always terminates, so no rounding mode is needed; 1250 fen gives 12.5.
		return fen.divide(BigDecimal.valueOf(100));
	}
}
