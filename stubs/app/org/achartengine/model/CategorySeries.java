package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's CategorySeries: values in order, charted at x = 1, 2, 3...
 */
public class CategorySeries {
	private final List<Double> values = new ArrayList<Double>();

	/**
	 * The title is dropped here. achartengine keeps it.
	 */
	public CategorySeries(String title) {
	}

	public void add(double value) {
		values.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries();
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
