/*
 * A custom View that draws a line chart: a filled shade under the line, the line itself, a marker
 * and value bubble on the last point, and a labelled grid. setYValueAray stores the values, labels
 * and percent flag, resets the y range and calls invalidate. onDraw then lays out the axes from
 * the measured size and margins. When both values and labels are present it derives cell sizes and
 * the y scale and calls the draw helpers in a fixed order. The helpers read the geometry fields
 * that onDraw sets on each pass, so they only work inside onDraw.
 */
package com.allaria.mpos.utils;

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

import com.cybelor.welnovio.R;

import java.text.DecimalFormat;

/**
 * 图表
 * 
 */
public class GraphicalView extends View {

	/**
	 * Rebuilt in drawCurveLine on every draw, one point per y value, in pixel coordinates.
	 */
	private Point[] points;// 各点坐标
	private Rect mRect = new Rect();
	private Paint mPaint;
	private int radius;// 点的半径
	private int linewidth;// 线宽
	private int textSize;// 文字大小
	/**
	 * The int -1 is opaque white. It is also used for the inner disc of the last point and for the
	 * bubble text.
	 */
	private int backgroundColor = -1;// 背景色
	private int xAxisColor = Color.LTGRAY;// X轴颜色
	private int yAxisColor = Color.LTGRAY;// Y轴颜色
	private int gridColor = Color.LTGRAY;// 表格颜色
	private int fontColor = Color.GRAY;// 文字颜色
	private int pointColor = Color.parseColor("#F9650B");// 点的颜色
	private int lineColor = Color.parseColor("#F9650B");// 线条颜色
	/**
	 * ARGB colour with partial alpha, so the grid drawn afterwards still shows through the shade.
	 */
	private int shadeColor = Color.parseColor("#50F6D0A7");// 阴影颜色
	private Bitmap bitmap;// 点上方的气泡背景

	/**
	 * Starts at three times the 6sp text size. setYValueAray switches it to the bubble width when
	 * there is exactly one value.
	 */
	private int marginx;// x轴内边距
	private int marginytop;// y轴上边距
	private int marginybottom;// y轴下边距

	public String[] xdes;// x轴描述、数据类别
	public double[] yvalues ;// 按x轴顺序排列的数值
	private int xGapCount;// X轴格数
	private int yGapCount;// Y轴格数
	private Point startPoint;// X轴起始点
	private Point endXPoint;// X轴结束点
	private Point endYPoint;// Y轴结束点
	private float xUnity;// x轴上每个单元格大小
	private float yUnity;// y轴上每个单元格大小
	private double yGapValue;// y轴上每单元格对应数值大小
	/**
	 * Reset to 0 only in setYValueAray; onDraw only ever raises it, so repeated draws of the same
	 * data keep the same maximum.
	 */
	private double maxYValue;// y轴最大值
	private double minYValue;// y轴最小值
	private int image_width;// 气泡背景宽度
	private int image_height;// 气泡背景高度
	private Context context;
	   public GraphicalView(Context context) {  
	        super(context);  
	        this.context = context;  
	        init();  
	    }  
	  
	    public GraphicalView(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	        this.context = context;  
	        init();  
	    }  
	private void init() {// 图片和文字大小等初始化
		// If decoding returns null, image_width and image_height stay 0.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.popup);
		if (bitmap != null) {
			image_width = bitmap.getWidth();
			image_height = bitmap.getHeight();
		}

		radius = ViewUtil.dip2px(context, 3);
		linewidth = ViewUtil.dip2px(context, 3);
		textSize = ViewUtil.sp2px(context, 6);
		marginx = textSize * 3;
		marginytop = ViewUtil.dip2px(context, 30);
		// Leaves one text height plus 2px below the x axis for the category labels.
		marginybottom = textSize + 2;
	}

	/**
	 * With a single value, that point sits at x = marginx. Setting marginx to image_width then
	 * puts the bubble's left edge at 5px (x - image_width + 5), inside the view.
	 */
	public void setYValueAray(double[] mYValues, String[] mxdes, boolean mFormat) {
		yvalues = mYValues;
		xdes = mxdes;
		maxYValue = 0;
		minYValue = 0;
		format = mFormat;
		if (mYValues != null && mYValues.length == 1) {
			marginx = image_width;
		} else {
			marginx = ViewUtil.sp2px(context, 6) * 3;
		}
		invalidate();
	}
	 boolean increase = true;
/**
 * Set by setYValueAray and read by formatYValue to choose between a percent-suffixed or a plain
 * number.
 */
boolean format=false;//是否以百分比显示
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One Paint is shared by all helpers in turn, so each helper sets the colour and style it
		// needs; anything it does not set carries over from the previous helper.
		mPaint = new Paint();
		float x = mRect.top;
		float y = mRect.left;
		float dateWidth = mRect.width();
		float dateHeight = mRect.height();
		// The mRect values are overwritten, so the chart always covers the whole measured view
		// starting at the origin.
		x = 0;
		y = 0;
		dateWidth = getMeasuredWidth();
		dateHeight = getMeasuredHeight();
		// 背景
		drawBackground(canvas, x, y, dateWidth, dateHeight, mPaint);
		// The origin sits at the bottom-left, inset by marginx and marginybottom. With a width of
		// 400 and marginx of 36, the x axis runs from 36 to 364, and the y axis rises to
		// marginytop.
		float startx = x + marginx;
		float starty = y + dateHeight - marginybottom;
		float Xendx = x + dateWidth - marginx;
		float Xendy = starty;
		float Yendx = startx;
		float Yendy = y + marginytop;
		// X轴和Y轴 起始点和结束点坐标
		startPoint = new Point(startx, starty);
		endXPoint = new Point(Xendx, Xendy);
		endYPoint = new Point(Yendx, Yendy);
		// X轴和Y轴
		drawAxis(canvas, mPaint);
		// The background and axes are drawn even without data; the data part is skipped when
		// labels are missing.
		if (yvalues != null && yvalues.length != 0) {
			if (xdes == null || xdes.length == 0) {
				return;
			}
			// X轴
			xGapCount = xdes.length;
			// Each label gets an equal share of the axis width. With 328px and 4 labels, xUnity is
			// 82.
			xUnity = (dateWidth - marginx * 2) / xGapCount;
			yGapCount = 5;
			yUnity = (dateHeight - marginybottom - marginytop) / yGapCount;
			// Y轴
			for (int i = 0; i < yvalues.length; i++) {
				// The scale runs from minYValue (0) up to the largest value.
				if (yvalues[i] > maxYValue) {
					maxYValue = yvalues[i];
				}
			}
			// When no value is above 0, the range becomes 0..5, so yGapValue is 1 and the division
			// in drawCurveLine never divides by zero.
			if (maxYValue - minYValue == 0) {
				minYValue = 0;
				maxYValue = minYValue + yGapCount;
			}
			// With a maximum of 10 over 5 bands, each band is worth 2.
			yGapValue = (maxYValue - minYValue) / yGapCount;// y轴上每单元格对应数值大小
			// 绘制曲线
			drawCurveLine(canvas, mPaint);
			//绘制XY轴刻度，放在drawCurveLine后面，保证遮盖阴影
			grawGrid(canvas, mPaint);

		}

	}

	private void drawCurveLine(Canvas canvas, Paint paint) {// 绘制详细数据曲线图
		paint.setAntiAlias(true);
		// 初始化点列表
		points = new Point[yvalues.length];
		for (int i = 0; i < points.length; i++) {
			// Point i sits at the left edge of cell i, so the first point lies on the y axis.
			float x = startPoint.x + i * xUnity;
			// The value's distance above minYValue, in bands, times the band height, measured up
			// from the x axis. A value of 4 with a gap of 2 and yUnity of 40 lands 80px above the
			// axis.
			float y = (float) (startPoint.y - (yvalues[i] - minYValue)
					/ yGapValue * yUnity);
			points[i] = new Point(x, y);
		}
		// Shade first, then the line over it, then the last-point marker and bubble on top.
		drawShade(canvas, paint);
		drawLine(canvas, paint);
		drawPoint(canvas, paint);
		
		 

	}

	private void drawPoint(Canvas canvas, Paint paint) {// 绘制点
		paint.setColor(pointColor);
		paint.setStyle(Paint.Style.FILL);
		// Only the last index draws anything; earlier points get no marker.
		for (int i = 0; i < points.length; i++) {
			if (i != points.length - 1) {
			} else {// 最后一个点加大，并添加说明气泡
				float x = points[i].x;
				float y = points[i].y;
				// The outer disc is drawn 5px larger, then radius is restored before the
				// background-coloured inner disc. The restore keeps radius correct for the next
				// draw of drawLine and drawShade.
				radius+=5;
				canvas.drawCircle(x, y, radius, paint);
				radius-=5;
				paint.setColor(backgroundColor);
				canvas.drawCircle(x, y, radius, paint);

				paint.setColor(pointColor);
				int interval = 5;
				// The bubble's bottom edge sits 5px above the point, and its right edge 5px to the
				// right of it.
				float bY = y - image_height - interval;
				float bX = x - image_width + interval;
				canvas.drawBitmap(bitmap, bX, bY, null);

				// Overwrites the shared textSize with 10sp; grawGrid sets it back to 6sp before
				// drawing labels, so that reset must stay.
				textSize = ViewUtil.sp2px(context, 10);
				paint.setTextSize(textSize);
				paint.setColor(backgroundColor);
				// 文字居中处理
				canvas.drawText(formatYValue(yvalues[i]), (float) (bX
						+ +image_width / 2 - 1.5 * textSize)+5,
						bY + textSize+5, paint);
			}
		}
	}

	private void drawLine(Canvas canvas, Paint paint) {// 绘制线
		paint.setStrokeWidth(linewidth);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		// Requires at least one value, which onDraw guarantees. With one value the loop never
		// runs, so yvalues.length - 2 is never read.
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			if (i != points.length - 1) {
				path.lineTo(points[i].x, points[i].y);
			} else {
				// The last segment stops one radius short, toward the side it comes from, so the
				// line meets the ring instead of its centre. When the previous value is higher,
				// the last point is lower on screen, so the end moves up-left.
				if (yvalues[yvalues.length - 2] > yvalues[yvalues.length - 1]) {
					path.lineTo(points[i].x - radius, points[i].y - radius);
				} else if (yvalues[yvalues.length - 2] < yvalues[yvalues.length - 1]) {
					path.lineTo(points[i].x - radius, points[i].y + radius);
				} else {
					path.lineTo(points[i].x - radius, points[i].y);
				}
			}
		}
		canvas.drawPath(path, paint);
	}

	private void drawShade(Canvas canvas, Paint paint) {// 绘制阴影
		paint.setColor(shadeColor);
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			if (i != points.length - 1) {
				path.lineTo(points[i].x, points[i].y);
			} else {
				if (yvalues[yvalues.length - 2] > yvalues[yvalues.length - 1]) {
					path.lineTo(points[i].x - radius, points[i].y - radius);
				} else if (yvalues[yvalues.length - 2] < yvalues[yvalues.length - 1]) {
					path.lineTo(points[i].x - radius, points[i].y + radius);
				} else {
					path.lineTo(points[i].x - radius, points[i].y);
				}
			}

		}
		// From the shortened end, the outline goes to the last point, drops to the x axis and
		// returns to the origin. Since points[0].x equals startPoint.x, closing the path completes
		// the area down to the axis.
		path.lineTo(points[points.length - 1].x, points[points.length - 1].y);
		path.lineTo(points[points.length - 1].x, endXPoint.y);
		path.lineTo(startPoint.x, startPoint.y);
		path.close();
		canvas.drawPath(path, paint);

	}

	private void grawGrid(Canvas canvas, Paint paint) {// 绘制网格
		// 表格
		paint.setStrokeWidth(1);
		// Restores the 6sp label size after drawPoint raised it to 10sp.
		textSize = ViewUtil.sp2px(context, 6);
		// 横线及Y轴刻度
		for (int i = 0; i < yGapCount; i++) {
			paint.setColor(gridColor);
			canvas.drawLine(startPoint.x, startPoint.y - (i + 1) * yUnity,
					endXPoint.x, startPoint.y - (i + 1) * yUnity, paint);
			paint.setTextSize(textSize);
			paint.setColor(fontColor);
			String result = formatYValue(minYValue + yGapValue * i);
			canvas.drawText(result, startPoint.x + 5, startPoint.y - i
					* yUnity - 5, paint);
		}
		// 竖线及X轴描述
		for (int i = 0; i < xGapCount; i++) {
			paint.setColor(gridColor);
			canvas.drawLine((i + 1) * xUnity + startPoint.x, startPoint.y,
					(i + 1) * xUnity + startPoint.x, endYPoint.y, paint);
			paint.setTextSize(textSize);
			paint.setColor(fontColor);
			canvas.drawText(xdes[i], startPoint.x + i * xUnity - textSize,
					startPoint.y + textSize, paint);

		}
	}

	/**
	 * Uses the end points that onDraw has just computed, so it must run after they are assigned.
	 */
	private void drawAxis(Canvas canvas, Paint paint) {// 绘制轴
		// X轴和Y轴
		paint.setStrokeWidth(1);
		paint.setColor(xAxisColor);
		canvas.drawLine(startPoint.x, startPoint.y, endXPoint.x, endXPoint.y,
				paint);
		paint.setColor(yAxisColor);
		canvas.drawLine(startPoint.x, startPoint.y, endYPoint.x, endYPoint.y,
				paint);
	}

	protected void drawBackground(Canvas canvas, float x, float y,
			float dateWidth, float dateHeight, Paint paint) {// 绘制背景
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + dateWidth, y + dateHeight, paint);

	}

	/**
	 * A plain pair of float pixel coordinates.
	 */
	class Point {// 点对象
		float x;
		float y;

		Point(float mX, float mY) {
			x = mX;
			y = mY;
		}

		public Point() {
		}

	}

	private String formatYValue(double d) {
		if (format) {
			// The percent sign is appended, not applied, so the value is not multiplied by 100:
			// 12.5 becomes "12.500%", while the plain branch gives "12.5000".
			return new DecimalFormat("0.000").format(d).toString() + "%";

		}
		else {
			return new DecimalFormat("0.0000").format(d);

		}	}
}
