/*
 * Draws a line chart of the public values array against the labels array on a white background.
 * onDraw sets the axis endpoints from the measured size and paddings, then draws the axes. If
 * values or labels are missing or empty, it stops there. Otherwise it derives the x step, row
 * height and value scale, and drawChart turns each value into a ChartPoint. The area fill, the
 * stroke and the last-point marker all share that points array. The grid and its labels are drawn
 * last, on top. Every draw rescans values, so assigning new arrays and invalidating the view
 * rescales the chart.
 */
package com.pritetec.mpos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pritetec.mpos.R;

import java.text.DecimalFormat;

public class GraphicalView extends View {
	
	private Context context;
	private Bitmap marker;
	private int markerWidth, markerHeight;	
	public String[] labels;
	public double[] values;
	private double maxValue;
	private double minValue;
	private int pointCount;
	private int gridCount;
	private float stepX;
	private float rowHeight;
	/**
	 * Value covered by one grid row, equal to (maxValue - minValue) / gridCount.
	 */
	private double valueStep;
	private Paint paint;
	/**
	 * Bottom-left corner of the plot. Point x positions start at its x and rise from its y.
	 */
	private ChartPoint origin; 
	private ChartPoint xAxisEnd;
	private ChartPoint yAxisEnd;
	private ChartPoint[] points;
	
	// ------ Dimensions ------
	private int paddingX;
	private int paddingTop;
	private int paddingBottom;
	private int textSize;
	private int pointRadius;
	private int lineWidth;
	/**
	 * Its fields stay 0, so onDraw's left and top are 0 and drawing starts at the view's top-left
	 * corner.
	 */
	private Rect bounds = new Rect();
	
	// ------ Colors ------
	private int backgroundColor = Color.WHITE;
	private int axisColorX = Color.LTGRAY;
	private int axisColorY = Color.LTGRAY;
	private int gridColor = Color.LTGRAY;
	private int labelColor = Color.GRAY;
	private int accentColor = Color.parseColor("#F9650B");
    private int lineColor = Color.parseColor("#F9650B");
    private int areaColor = Color.parseColor("#50F6D0A7");
    boolean enabled=true;
    /**
     * Selects formatValue's style: three decimals with a percent sign when true, four decimals
     * otherwise.
     */
    boolean percentMode=false;

	
	public GraphicalView(Context context, AttributeSet attributeset) {
		super(context, attributeset); 
		this.context = context;
		initDimensions();
	}
	
	/**
	 * Converts fixed dp and sp sizes to pixels through ScreenUtils. The side padding is three text
	 * sizes wide, and the bottom padding is one text size plus 2 to fit the x labels. If the
	 * marker bitmap fails to decode, its width and height stay 0.
	 */
	private void initDimensions(){ 
		marker = BitmapFactory.decodeResource(getResources(), R.drawable.icon_point);
		if (marker != null) {
			markerWidth = marker.getWidth();
			markerHeight = marker.getHeight();
		}
		
		pointRadius = ScreenUtils.dp(context, 3);
		lineWidth = ScreenUtils.dp(this.context, 3);
	
		textSize = ScreenUtils.sp(context, 6);
	 
		paddingX = textSize * 3 ;
		paddingTop = ScreenUtils.dp(context, 30);
		paddingBottom =  textSize + 2;
		 
	}
	
	@Override
	protected void onDraw(Canvas canvas){ 
		super.onDraw(canvas); 
		paint = new Paint();
		
		//get dimensions
		float top = bounds.top;	
		float left = bounds.left;
		float width = bounds.width();
		float height = bounds.height();
		
		// The measured size replaces the zero-sized bounds, so the chart covers the whole view.
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		
		//draw background 
		drawBackground(canvas, left, top, width, height, paint);
		
		//x and y axis coords
		float x_left = left + paddingX;
		float y_base = top + height - paddingBottom;		
		float x_right = left + width - paddingX;		
		float y_top = top + paddingTop;
		
		//set points
		origin = new ChartPoint(this, x_left, y_base);
		xAxisEnd = new ChartPoint(this, x_right, y_base);
		yAxisEnd = new ChartPoint(this, x_left, y_top);
		
		//draw axes
		drawAxes(canvas, paint);
		
		//return if no values to show
		if(values == null || values.length == 0 || labels == null || labels.length == 0)
			return;

		pointCount = labels.length;	 		
		// Plot width divided by the label count. For example, width 600, paddingX 60 and 4 labels
		// give (600 - 120) / 4 = 120. Point i sits at i * stepX, so the last point lands one step
		// before the right end of the axis.
		stepX = ((width - paddingX * 2) / pointCount);
		gridCount = 5;
		// Five equal rows fill the space from paddingTop down to the x axis.
		rowHeight = (height - paddingBottom - paddingTop) / gridCount;	
	
		// maxValue is reset before the scan, so the scale follows the current values; minValue is
		// only ever 0, so the Y axis starts at 0.
		maxValue = 0;
		for(int i=0; i<values.length; i++){
			if(values[i] > maxValue)
				maxValue = values[i];
		}
		
		// When every value is 0 or below, the spread is 0. maxValue then becomes 5, so valueStep
		// is 1 and drawChart never divides by zero.
		if((maxValue - minValue) == 0)
			maxValue = minValue + gridCount;
		
		// For example, a maxValue of 250 gives a valueStep of 50 per row.
		valueStep = (maxValue - minValue) / gridCount;
		
		//draw chart
		drawChart(canvas, paint);
		
		//draw grid
		drawGrid(canvas, paint);
		
	}
	
	/**
	 * Converts values to screen points, then paints the area first so the stroke and marker paint
	 * over it.
	 */
	private void drawChart(Canvas canvas, Paint paint){
		
		paint.setAntiAlias(true);		
		// Points follow values.length while the columns follow labels.length, so the two arrays
		// are meant to have the same length.
		points = new ChartPoint[values.length]; 
		for(int i=0; i<points.length; i++){
			float px = origin.x + i*stepX;
			// Height above the axis in rows times rowHeight. For example, value 100 with valueStep
			// 50 and rowHeight 40 sits 2 * 40 = 80 px above the x axis. Negative values fall below
			// it.
			float py = (float)(origin.y - (values[i]-minValue)/valueStep * rowHeight);
			points[i] = new ChartPoint(this, px, py);
		}
		
		//draw filled area from points 
		drawAreaFill(canvas, paint);
		
		//draw stroke
		drawStrokeLine(canvas, paint);
		
		//draw last point
		drawLastPoint(canvas, paint);
	}
	
	/**
	 * Only the final point is highlighted. It gets an accent circle of radius pointRadius + 5,
	 * covered by a background-colored circle of pointRadius, which leaves a ring. Above that go
	 * the marker bitmap and the value text.
	 */
	private void drawLastPoint(Canvas canvas, Paint paint){
		paint.setColor(accentColor);
		paint.setStyle(Paint.Style.FILL);
		
		for (int i = 0; i < points.length; i++) {
			if(i == points.length-1){				
				float px = points[i].x;
		        float py = points[i].y;	    
		        
		        pointRadius =pointRadius + 5;
		        canvas.drawCircle(px, py, pointRadius, paint); //stroke
		        // Restores pointRadius, because the stroke and area paths use it to offset their
		        // final segment on the next draw.
		        pointRadius =pointRadius - 5;
		        paint.setColor(backgroundColor);		        
		        canvas.drawCircle(px, py, pointRadius, paint); //fill		
		        paint.setColor(accentColor);
		        
		        // ---- Marker ----					
				float markerDx = 5;
				float markerDy = 5;
				
				// The bitmap's right edge ends 5 px right of the point, and its bottom edge 5 px
				// above it.
				float mx = px - markerWidth + markerDx;
				float my = py - markerHeight - markerDy;
		        
		        canvas.drawBitmap(marker, mx, my, null);

				
				// Enlarges the shared textSize for the value label. drawGrid, which runs after
				// this, sets it back to 6sp.
				textSize =  ScreenUtils.sp(context, 10);		
				paint.setTextSize(textSize);
				paint.setColor(backgroundColor);
				
				// The text starts 1.5 text sizes left of the marker's center and one text size
				// below its top, and then gets the same 5 px shifts as the marker.
				float dx = (float) (mx + markerWidth/2 - 1.5 * textSize);
				float dy = my + textSize;
				dx+=markerDx;
				dy+=markerDy;
				canvas.drawText(formatValue(values[i]), dx, dy, paint);
			}
		}
	}
	
	/**
	 * The path runs through each point. The last segment stops pointRadius short of the last
	 * point's center horizontally. It also stops pointRadius above that center when the last value
	 * fell, below it when it rose, and level when it stayed flat. With a single value the loop
	 * never runs, so values.length-2 is never read.
	 */
	private void drawStrokeLine(Canvas canvas, Paint paint){
		paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);					       
        paint.setStyle(Paint.Style.STROKE);	
        
        Path path = new Path();
        //draw first point
        path.moveTo(points[0].x, points[0].y);
        //draw mid points
        for (int i = 1; i < points.length; i++) {
        	if(i == points.length-1){
    			if(values[values.length-2] > values[values.length-1])
					path.lineTo(points[i].x-pointRadius, points[i].y-pointRadius);
    			else if(values[values.length-2] < values[values.length-1])
    				path.lineTo(points[i].x-pointRadius, points[i].y+pointRadius);
    			else
    				path.lineTo(points[i].x-pointRadius, points[i].y);
			}else{
				path.lineTo(points[i].x, points[i].y);	
			}
        }
        //end path
        canvas.drawPath(path, paint);
	}
	
	/**
	 * Follows the same line as the stroke, then goes to the last point's true center, drops to the
	 * x axis, and returns to the origin. Because points[0].x equals origin.x, closing the path
	 * gives a vertical left edge.
	 */
	private void drawAreaFill(Canvas canvas, Paint paint){
		paint.setColor(areaColor);
		paint.setStyle(Paint.Style.FILL);
		
		//origin and closing points
        Path path = new Path();
        //draw first point
        path.moveTo(points[0].x, points[0].y);
        //draw mid points
        for (int i = 1; i < points.length; i++) {
        	if(i == points.length-1){
    			if(values[values.length-2] > values[values.length-1])
					path.lineTo(points[i].x-pointRadius, points[i].y-pointRadius);
    			else if(values[values.length-2] < values[values.length-1])
    				path.lineTo(points[i].x-pointRadius, points[i].y+pointRadius);
    			else
    				path.lineTo(points[i].x-pointRadius, points[i].y);
			}else{
				path.lineTo(points[i].x, points[i].y);	
			}
        }
        path.lineTo(points[points.length-1].x, points[points.length-1].y);
        path.lineTo(points[points.length-1].x, xAxisEnd.y);
        path.lineTo(origin.x, origin.y);
        path.close();
        
        //end path
        canvas.drawPath(path, paint);
        
	}
	
	private void drawGrid(Canvas canvas, Paint paint){
		paint.setStrokeWidth(1);
		
		//row grid
		textSize = ScreenUtils.sp(context, 6);
		for(int i=0; i<gridCount; i++){
			// ------ grid lines ------	
			paint.setColor(gridColor);
			canvas.drawLine(origin.x, origin.y-(i+1)*rowHeight,
							xAxisEnd.x, origin.y-(i+1)*rowHeight, paint);

			// ------ row values ------			
			paint.setTextSize(textSize);
			paint.setColor(labelColor);
			// Each row draws the line at its top edge but labels its bottom edge with minValue + i
			// * valueStep. Labels therefore run from 0 to 4 * valueStep, and the top line has no
			// label.
			canvas.drawText(formatValue(minValue + i * valueStep), origin.x+5, origin.y-i*rowHeight-5, paint);
		}
		
		//column grid
		for(int i=0; i<pointCount; i++){
			//---- grid lines ------	
			paint.setColor(gridColor);
			// Each vertical line sits one step right of point i. Label i is drawn textSize px left
			// of point i's x, just under the axis.
			canvas.drawLine(origin.x + (i+1)*stepX, origin.y,
							origin.x + (i+1)*stepX, yAxisEnd.y, paint);
			
			//------ column values ------		
			paint.setTextSize(textSize);
			paint.setColor(labelColor);
			canvas.drawText(labels[i], origin.x + i*stepX - textSize, origin.y+textSize, paint);
		}
	}
	
	private void drawAxes(Canvas canvas, Paint paint){
		//X and Y axis
		paint.setStrokeWidth(1);
		
		//x
		paint.setColor(axisColorX);
		canvas.drawLine(origin.x, origin.y, 
						xAxisEnd.x, xAxisEnd.y, paint);
		//y
		paint.setColor(axisColorY);
		canvas.drawLine(origin.x, origin.y, 
						yAxisEnd.x, yAxisEnd.y, paint);
	}
	
	protected void drawBackground(Canvas canvas, float x, float y, float width, float height, Paint paint){
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
	
	/**
	 * For example, 12.5 gives 12.5000, or 12.500% in percent mode.
	 */
	private String formatValue(double value){
		String data=this.percentMode ? new DecimalFormat("0.000").format(value).toString() + "%" :new DecimalFormat("0.0000").format(value);
		return data ;
	}
	
	
	
}
