/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView, which no registry serves:
 * a View that draws its chart and tells which point the last touch hit.
 */
package org.achartengine;

import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike AChartEngine's GraphicalView, this one has no zoom buttons and no pan or pinch-zoom
 * handling; a touch only records where it fell.
 */
public class GraphicalView extends View {
    private final LineChart chart;
    private float touchX = -1, touchY = -1;

    public GraphicalView(Context context, LineChart chart) {
        super(context);
        this.chart = chart;
        setMinimumHeight(200);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, 0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public SeriesSelection getCurrentSeriesAndPoint() {
        return chart.getRenderer().select(touchX, touchY);
    }

    public void repaint() {
        postInvalidate();
    }
}
