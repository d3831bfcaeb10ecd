package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;

/**
 * Stand-in for achartengine's GraphicalView: the view a chart draws on.
 */
public class GraphicalView extends View {
	private final AbstractChart chart;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight());
	}

	public void repaint() {
		// This invalidates at once, so it must run on the UI thread. achartengine's repaint posts
		// the invalidate instead.
		invalidate();
	}

	/**
	 * The bar under a point of the view, or null off the bars.
	 */
	public SeriesSelection getCurrentSeriesAndPoint(Point point) {
		return chart.getSeriesAndPointForScreenCoordinate(point, getWidth(), getHeight());
	}
}
