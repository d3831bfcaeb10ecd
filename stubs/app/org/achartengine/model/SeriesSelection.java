package org.achartengine.model;

/**
 * Stand-in for achartengine's SeriesSelection: the bar found under a point.
 */
public class SeriesSelection {
	/**
	 * Only the indices are kept. achartengine's selection also carries the x value and the value.
	 */
	private final int seriesIndex;
	private final int pointIndex;

	public SeriesSelection(int seriesIndex, int pointIndex) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	/**
	 * The bar's 0-based index in its series.
	 */
	public int getPointIndex() {
		return pointIndex;
	}
}
