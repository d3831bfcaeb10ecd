package com.cynerix.goup.graph;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * A bar chart whose bars can each have their own colour.
 */
public class CustomBarChart extends BarChart {
	private List<Integer> colors;

	public CustomBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type);
	}

	/**
	 * One colour per bar, in the order of the points; bars past the list take the series colour.
	 */
	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	@Override
	protected int getBarColor(int seriesIndex, int pointIndex) {
		// Indexed by point only, so with several series every series gets the same per-bar colour.
		// A null or short list falls back to the series colour.
		if (colors != null && pointIndex < colors.size()) {
			return colors.get(pointIndex);
		}
		return super.getBarColor(seriesIndex, pointIndex);
	}
}
