package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for achartengine's BarChart: bars from the bottom of the plot up to each value, with the
 * grid, labels, axes and margins the renderer holds, read at each draw. Numeric x labels are not
 * drawn; the x axis shows the renderer's text labels.
 */
public class BarChart extends AbstractChart {

	public enum Type {
		DEFAULT
	}

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * The colour of a bar: its series' colour.
	 */
	protected int getBarColor(int seriesIndex, int pointIndex) {
		return renderer.getSeriesRendererAt(seriesIndex).getColor();
	}

	private RectF getPlot(int width, int height) {
		int[] m = renderer.getMargins();
		return new RectF(m[1], m[0], width - m[3], height - m[2]);
	}

	private float toScreenX(double x, RectF plot) {
		double[] range = renderer.getRange();
		return plot.left + (float) ((x - range[0]) / (range[1] - range[0]) * plot.width());
	}

	private float toScreenY(double y, RectF plot) {
		double[] range = renderer.getRange();
		if (range[3] == range[2]) {
			return plot.bottom;
		}
		return plot.bottom - (float) ((y - range[2]) / (range[3] - range[2]) * plot.height());
	}

	/**
	 * A bar's rectangle, from its top down to the bottom of the plot.
	 */
	private RectF getBar(XYSeries series, int index, RectF plot) {
		double[] range = renderer.getRange();
		float slot = plot.width() / (float) (range[1] - range[0]);
		float half = (float) (slot / (1 + renderer.getBarSpacing()) / 2);
		float x = toScreenX(series.getX(index), plot);
		float top = Math.max(plot.top, Math.min(plot.bottom, toScreenY(series.getY(index), plot)));
		return new RectF(x - half, top, x + half, plot.bottom);
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		RectF plot = getPlot(width, height);
		double[] range = renderer.getRange();
		float textSize = renderer.getLabelsTextSize();
		paint.setTextSize(textSize);

		if (Color.alpha(renderer.getMarginsColor()) != 0) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, width, plot.top, paint);
			canvas.drawRect(0, plot.bottom, width, height, paint);
			canvas.drawRect(0, plot.top, plot.left, plot.bottom, paint);
			canvas.drawRect(plot.right, plot.top, width, plot.bottom, paint);
		}

		// y labels at round steps inside the range, about as many as the renderer asks, with a grid
		// line at each; with no label format on the renderer, a value is its plain digits
		Map<Double, String> yTexts = renderer.getYTextLabels();
		int count = renderer.getYLabels();
		double step = count > 0 && range[3] > range[2] ? getRoundStep((range[3] - range[2]) / count) : 0;
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(step > 0 ? Math.max(0, (int) -Math.floor(Math.log10(step))) : 0);
		for (double i = Math.ceil(range[2] / step); step > 0 && i * step <= range[3]; i++) {
			double value = i * step;
			float y = toScreenY(value, plot);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(plot.left, y, plot.right, y, paint);
			}
			String text = yTexts.containsKey(value) ? yTexts.get(value) : format.format(value);
			paint.setColor(renderer.getYLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(text, plot.left - renderer.getYLabelsPadding(), y + textSize / 3, paint);
		}

		// x text labels, with a grid line at each
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			float x = toScreenX(label.getKey(), plot);
			if (x < plot.left - 1 || x > plot.right + 1) {
				continue;
			}
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(x, plot.top, x, plot.bottom, paint);
			}
			paint.setColor(renderer.getXLabelsColor());
			canvas.drawText(label.getValue(), x, plot.bottom + textSize * 1.2f, paint);
		}

		paint.setColor(renderer.getXAxisColor());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		paint.setColor(renderer.getYAxisColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

		canvas.save();
		canvas.clipRect(plot);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int k = 0; k < series.getItemCount(); k++) {
				paint.setColor(getBarColor(s, k));
				canvas.drawRect(getBar(series, k, plot), paint);
			}
		}
		canvas.restore();
	}

	/**
	 * The smallest of 1, 2, 5 or 10 times a power of ten that is not below the step.
	 */
	private static double getRoundStep(double step) {
		double power = Math.pow(10, Math.floor(Math.log10(step)));
		double digit = step / power;
		return (digit > 5 ? 10 : digit > 2 ? 5 : digit > 1 ? 2 : 1) * power;
	}

	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point point, int width, int height) {
		RectF plot = getPlot(width, height);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int k = 0; k < series.getItemCount(); k++) {
				RectF bar = getBar(series, k, plot);
				if (bar.height() > 0 && bar.contains(point.getX(), point.getY())) {
					return new SeriesSelection(s, k);
				}
			}
		}
		return null;
	}
}
