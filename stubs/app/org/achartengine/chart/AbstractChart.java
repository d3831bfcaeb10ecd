package org.achartengine.chart;

import android.graphics.Canvas;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;

/**
 * Stand-in for achartengine's AbstractChart: a chart drawn on a view's canvas.
 */
public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int width, int height);

	/**
	 * What the chart draws under the point on a view of that size, or null.
	 */
	public abstract SeriesSelection getSeriesAndPointForScreenCoordinate(Point point, int width, int height);
}
