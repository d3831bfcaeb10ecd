package org.achartengine.renderer;

/**
 * Stand-in for achartengine's XYSeriesRenderer. The line width is kept for line charts; bars do
 * not use it.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
