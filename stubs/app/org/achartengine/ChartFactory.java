package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for achartengine's ChartFactory: only the bar chart view.
 */
public class ChartFactory {

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		// Unlike achartengine, no check here throws when dataset and renderer series counts
		// differ.
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}
}
