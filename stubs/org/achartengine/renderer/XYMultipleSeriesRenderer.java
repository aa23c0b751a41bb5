/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, which no
 * registry serves: the chart-wide settings the app sets, and a plain drawing of the dataset on a
 * Canvas (background, axes, labels, a polyline per series with its points and values). Settings
 * for zoom, pan, grid, legend and titles are accepted and not drawn.
 */
package org.achartengine.renderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds chart-wide settings and one renderer per series, and draws the dataset on a Canvas. Axis
 * ranges come from the set limits, or else from the data's extent. Each series becomes a polyline
 * with optional circles and value text. Every drawn point's screen position is kept in
 * drawnPoints, so that select can find the point nearest a tap. Grid, legend, pan, zoom, click,
 * title and several label settings are accepted and ignored.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
    private int[] margins = { 20, 30, 10, 20 };
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private float labelsTextSize = 10f;
    private float pointSize = 3f;
    private int xLabels = 5;
    private int yLabels = 5;
    private int selectableBuffer = 15;
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private final List<float[]> drawnPoints = new ArrayList<float[]>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public void setLabelsColor(int color) {
        this.xLabelsColor = color;
        this.yLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /**
     * The scale argument is ignored, so one y-label colour serves every scale in this stub,
     * whereas AChartEngine keeps a separate colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public void setXLabels(int count) {
        this.xLabels = count;
    }

    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void setXAxisMin(double min) {
        this.xMin = min;
    }

    public void setXAxisMax(double max) {
        this.xMax = max;
    }

    public void setYAxisMin(double min) {
        this.yMin = min;
    }

    public void setYAxisMax(double max) {
        this.yMax = max;
    }

    public void setSelectableBuffer(int buffer) {
        this.selectableBuffer = buffer;
    }

    /**
     * This body is empty, so no grid is ever drawn in this stub; AChartEngine stores the flag and
     * its chart draws grid lines when it is set.
     */
    public void setShowGrid(boolean show) {
    }

    public void setShowGridX(boolean show) {
    }

    public void setShowGridY(boolean show) {
    }

    public void setShowCustomTextGrid(boolean show) {
    }

    public void setDisplayValues(boolean display) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setYLabelsPadding(float padding) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setXLabelsAngle(float angle) {
    }

    /**
     * The flag is ignored and no legend is drawn in this stub, unlike AChartEngine, which draws a
     * legend unless it is turned off.
     */
    public void setShowLegend(boolean show) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setPanLimits(double[] limits) {
    }

    /**
     * The settings are ignored in this stub; AChartEngine keeps them and lets the chart zoom on
     * the allowed axes.
     */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setExternalZoomEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    /**
     * Draws the dataset into the rectangle; x values are shown as dates in dateFormat when it is
     * given (a time chart), otherwise as numbers or the x text labels.
     */
    public synchronized void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int left, int top,
            int width, int height, String dateFormat) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(labelsTextSize);
        if (marginsColor != Color.TRANSPARENT) {
            canvas.drawColor(marginsColor);
        }
        int l = left + margins[1], t = top + margins[0];
        int r = left + width - margins[3], b = top + height - margins[2] - (int) labelsTextSize;
        if (applyBackgroundColor) {
            paint.setColor(backgroundColor);
            canvas.drawRect(l, t, r, b, paint);
        }
        double x0 = xMin, x1 = xMax, y0 = yMin, y1 = yMax;
        double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                range[0] = Math.min(range[0], series.getX(i));
                range[1] = Math.max(range[1], series.getX(i));
                range[2] = Math.min(range[2], series.getY(i));
                range[3] = Math.max(range[3], series.getY(i));
            }
        }
        if (range[0] > range[1]) {
            range = new double[] { 0, 1, 0, 1 };
        }
        if (Double.isNaN(x0)) x0 = range[0];
        if (Double.isNaN(x1)) x1 = range[1];
        if (Double.isNaN(y0)) y0 = Math.min(0, range[2]);
        if (Double.isNaN(y1)) y1 = range[3];
        if (x1 <= x0) x1 = x0 + 1;
        if (y1 <= y0) y1 = y0 + 1;
        double sx = (r - l) / (x1 - x0), sy = (b - t) / (y1 - y0);

        paint.setColor(axesColor);
        canvas.drawLine(l, b, r, b, paint);
        canvas.drawLine(l, t, l, b, paint);
        paint.setColor(yLabelsColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Map.Entry<Double, String> e : yTextLabels.entrySet()) {
            canvas.drawText(e.getValue(), l - 4, (float) (b - (e.getKey() - y0) * sy), paint);
        }
        for (int i = 0; yTextLabels.isEmpty() && i < yLabels; i++) {
            double y = y0 + (y1 - y0) * i / Math.max(1, yLabels - 1);
            canvas.drawText(String.format("%.0f", y), l - 4, (float) (b - (y - y0) * sy), paint);
        }
        paint.setColor(xLabelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float xTextY = b + labelsTextSize + 2;
        for (Map.Entry<Double, String> e : xTextLabels.entrySet()) {
            canvas.drawText(e.getValue(), (float) (l + (e.getKey() - x0) * sx), xTextY, paint);
        }
        if (xTextLabels.isEmpty() && dataset.getSeriesCount() > 0) {
            XYSeries first = dataset.getSeriesAt(0);
            int step = Math.max(1, (int) Math.ceil(first.getItemCount() / (double) Math.max(1, xLabels)));
            for (int i = 0; i < first.getItemCount(); i += step) {
                double x = first.getX(i);
                String text = dateFormat != null ? new SimpleDateFormat(dateFormat).format(new Date((long) x))
                        : String.format("%.0f", x);
                canvas.drawText(text, (float) (l + (x - x0) * sx), xTextY, paint);
            }
        }

        drawnPoints.clear();
        for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = renderers.get(s);
            int n = series.getItemCount();
            Path path = new Path();
            paint.setColor(sr.color);
            paint.setStrokeWidth(sr.lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < n; i++) {
                float px = (float) (l + (series.getX(i) - x0) * sx);
                float py = (float) (b - (series.getY(i) - y0) * sy);
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                drawnPoints.add(new float[] { px, py, s, i });
            }
            canvas.drawPath(path, paint);
            for (int i = 0; i < n; i++) {
                float[] p = drawnPoints.get(drawnPoints.size() - n + i);
                if (sr.pointStyle != null) {
                    paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                    paint.setStrokeWidth(sr.fillPoints ? 0 : Math.min(sr.pointStrokeWidth, pointSize));
                    canvas.drawCircle(p[0], p[1], pointSize, paint);
                }
                if (sr.displayChartValues) {
                    double y = series.getY(i);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(sr.chartValuesTextSize);
                    canvas.drawText(sr.chartValuesFormat != null ? sr.chartValuesFormat.format(y)
                            : String.valueOf(y), p[0], p[1] - sr.chartValuesSpacing, paint);
                    paint.setTextSize(labelsTextSize);
                }
            }
        }
    }

    /** The drawn point nearest to (x, y) within the selectable buffer, or null. */
    public synchronized SeriesSelection select(float x, float y) {
        float[] best = null;
        double bestDistance = selectableBuffer;
        for (float[] p : drawnPoints) {
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best == null ? null : new SeriesSelection((int) best[2], (int) best[3]);
    }
}
