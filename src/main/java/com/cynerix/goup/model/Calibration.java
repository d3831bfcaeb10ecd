package com.cynerix.goup.model;

/**
 * Walk and run strides in centimetres, as sent to the band.
 */
public class Calibration {
	/**
	 * Whole centimetres. Nothing here checks the range.
	 */
	public int walkStride;
	public int runStride;

	public Calibration(int walkStride, int runStride) {
		this.walkStride = walkStride;
		this.runStride = runStride;
	}
}
