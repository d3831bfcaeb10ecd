package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for achartengine's SimpleSeriesRenderer: a series' colour.
 */
public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
