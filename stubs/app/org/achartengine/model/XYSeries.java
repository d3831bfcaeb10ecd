package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's XYSeries: points in chart units.
 */
public class XYSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	public void add(double x, double y) {
		// Points keep insertion order and duplicate x; achartengine's XYSeries sorts them by x.
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
