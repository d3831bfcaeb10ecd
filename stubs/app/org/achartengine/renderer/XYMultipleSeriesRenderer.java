package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for achartengine's XYMultipleSeriesRenderer: how a chart is drawn. The chart reads it
 * each time it draws, so changes show on the next repaint. The title, legend, axis titles,
 * background, zoom, pan and scroll settings are kept but not drawn.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor = 0;
	/**
	 * The range is used as set and is never fitted to the series. achartengine's renderer takes
	 * unset bounds from the data.
	 */
	private double[] range = { 0, 1, 0, 1 };
	private float labelsTextSize = 10;
	private double barSpacing = 0;
	private boolean showGrid = false;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private int xLabels = 5;
	private int yLabels = 5;
	private int xAxisColor = Color.LTGRAY;
	private int yAxisColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsPadding = 0;
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	/**
	 * {top, left, bottom, right} in pixels.
	 */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	/**
	 * Drawn behind the margins unless its alpha is 0.
	 */
	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	/**
	 * {minX, maxX, minY, maxY}.
	 */
	public void setRange(double[] range) {
		this.range = range;
	}

	public double[] getRange() {
		return range;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	/**
	 * The gap between bars as a share of a bar's width.
	 */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	/**
	 * How many numeric labels the x axis gets; 0 leaves only the text labels.
	 */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXAxisColor(int color) {
		xAxisColor = color;
	}

	public int getXAxisColor() {
		return xAxisColor;
	}

	public void setYAxisColor(int color) {
		yAxisColor = color;
	}

	public int getYAxisColor() {
		return yAxisColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/**
	 * One y scale is drawn, so the scale is not used.
	 */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/**
	 * The gap between the y labels and the plot.
	 */
	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	/**
	 * A label at an x value; an empty one marks a grid line there.
	 */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	public TreeMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	/**
	 * A label that replaces the numeric one at that y value.
	 */
	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public TreeMap<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	/**
	 * This setter and the ones below drop their value, unlike achartengine's renderer, which
	 * stores it.
	 */
	public void setChartTitle(String title) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setInScroll(boolean inScroll) {
	}
}
