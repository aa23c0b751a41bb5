/*
 * Draws a line chart of up to seven values on a SurfaceView: seven horizontal grid lines, six row
 * labels drawn as TagView bitmaps, a dot for each value, and segments joining neighbouring dots.
 * The surface callbacks drive setup. surfaceCreated loads and scales the dot bitmaps, sizes points
 * from values, and draws once through a locked canvas. It then sets ready and starts a
 * single-thread executor. While ready, each touch-down queues a TouchDrawTask on that executor,
 * and surfaceDestroyed clears ready and shuts the executor down.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratelio.merchantandroidclient.util.AChartUtil.ChartDataItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MafgTableView extends SurfaceView  implements SurfaceHolder.Callback  {

	Context context;

	Bitmap dotBitmap;
	Bitmap dotPressedBitmap;

	Paint bitmapPaint;

	/**
	 * A fixed scale for every pixel size below, not read from the display. Fields initialize in
	 * source order, so it must stay above the fields that multiply by it.
	 */
	private float density = 2.0f;

	public final float topMargin = 25.0f;

	public Paint accentPaint;

	/**
	 * With density 2 the grid lines run from x=140 (leftX) to x=700 (rightX).
	 */
	private float leftX = 70.0f * density;

	private float rightX = 350.0f * density;

	public float rowHeight = 35.0f * density ;

	public ChartPoint[] points;


	/**
	 * The first point sits at 140 + 30 = 170. Each later point is stepX = 80 further right, so the
	 * seventh lands at 170 + 6*80 = 650, inside rightX.
	 */
	private float LabelX = leftX + 15 * density;

	public float stepX = 40 * density;
	
	
	/**
	 * A sample series of seven values that is drawn until setViewData replaces it.
	 */
	private double[] values = new double[]{ 9849999.99, 2160932.56, 1216064.02, 18.04,452346,105395,12213.99}; 
	private Canvas lockedCanvas;
	private boolean ready = false;
	
	/**
	 * 24 px; the dot bitmaps are scaled to this square size.
	 */
	int dotSize = (int)(12*density);
	/**
	 * Flat x0,y0,x1,y1 groups for Canvas.drawLines, giving seven lines spaced rowHeight (70) apart
	 * from topMargin, so the last one lies at 25 + 6*70 = 445.
	 */
	private float[] gridLines ;
	
	/**
	 * Six label origins at x=0, from y=0 to y=5*70=350. Unlike the grid, they are not shifted down
	 * by topMargin.
	 */
	private float[][] labelPositions;

	private double maxValue;

	private double minValue;

	private double pixelsPerUnit;
	
	private ExecutorService executor;
	
	public MafgTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Built the same way in both constructors, so a change to the grid or labels has to be
		// made in both.
		gridLines = new float[] { leftX, topMargin, rightX, topMargin,
				leftX, topMargin + rowHeight, rightX, topMargin + rowHeight,
				leftX, topMargin + rowHeight * 2, rightX, topMargin
						+ rowHeight * 2,
				leftX, topMargin + rowHeight * 3, rightX, topMargin
						+ rowHeight * 3,
				leftX, topMargin + rowHeight * 4, rightX, topMargin
						+ rowHeight * 4,
				leftX, topMargin + rowHeight * 5, rightX, topMargin
						+ rowHeight * 5,
				leftX, topMargin + rowHeight * 6, rightX, topMargin
						+ rowHeight * 6 };


		labelPositions = new float[][]{{0,0-0},{0,rowHeight+0},{0,rowHeight*2+0},{0,rowHeight*3+0},{0,rowHeight*4+0},{0,rowHeight*5+0}};
		
		this.context = context;
		TableViewInit();
		
	}
	
	public MafgTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridLines = new float[] { leftX, topMargin, rightX, topMargin,
				leftX, topMargin + rowHeight, rightX, topMargin + rowHeight,
				leftX, topMargin + rowHeight * 2, rightX, topMargin
						+ rowHeight * 2,
				leftX, topMargin + rowHeight * 3, rightX, topMargin
						+ rowHeight * 3,
				leftX, topMargin + rowHeight * 4, rightX, topMargin
						+ rowHeight * 4,
				leftX, topMargin + rowHeight * 5, rightX, topMargin
						+ rowHeight * 5,
				leftX, topMargin + rowHeight * 6, rightX, topMargin
						+ rowHeight * 6 };
		labelPositions = new float[][]{{0,0-0},{0,rowHeight+0},{0,rowHeight*2+0},{0,rowHeight*3+0},{0,rowHeight*4+0},{0,rowHeight*5+0}};
		
		this.context = context;
		TableViewInit();
	}

	private void TableViewInit() {

		// Registering this view for surface callbacks is what makes surfaceCreated load, allocate
		// and draw.
		getHolder().addCallback(this);
		

	}

	/**
	 * Paints in layers: white background, grid, labels, dots, then lines. It uses dotBitmap and
	 * points, which surfaceCreated sets up, and in this class it is called only from there.
	 */
	protected void drawChart(Canvas canvas) {
		
		Paint keyPaint = new Paint();
		keyPaint.setColor(0xffffffff);
		// The fill happens while keyPaint still has its default fill style; the switch to STROKE
		// comes after.
		canvas.drawRect(new Rect(0,0,getWidth(),getHeight()), keyPaint);
		keyPaint.setStyle(Paint.Style.STROKE);
		keyPaint.setAntiAlias(true);
		keyPaint.setColor(Color.rgb(215,215, 215));
		keyPaint.setTextSize(16 * density);
		keyPaint.setTextAlign(Paint.Align.RIGHT);

	
		Paint gridLinesPaint = new Paint();
		gridLinesPaint.setColor(Color.rgb(215,215, 215));
		gridLinesPaint.setAntiAlias(true);
		canvas.drawLines(gridLines, gridLinesPaint);
		
		
		Paint labelsPaint = new Paint();
		// Each label is a TagView turned into its drawing-cache bitmap. Only as many returned
		// values as there are labelPositions (six) are drawn.
		double[] stringValues = ChartValueUtil.getLabelValues(values);
		for(int i=0;i<labelPositions.length;i++){
			canvas.drawBitmap(new TagView(context, Double.toString(stringValues[i])).getDrawingCache(), 
					labelPositions[i][0], 
					labelPositions[i][1], labelsPaint);
		}
		
		
		maxValue = ChartValueUtil.getMaxValue(values);
		minValue = ChartValueUtil.getMinValue(values);
		// Spreads the value range over five rows. With the default data, max 9849999.99 maps to
		// y=25 and min 18.04 maps to 25 + 350 = 375.
		pixelsPerUnit = 5.0 * rowHeight / (maxValue - minValue);
		
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		for(int i=0;i< values.length; i++){
			float x = LabelX + (stepX * i);
			// Screen y grows downward, so the value is measured down from maxValue, which puts
			// larger values higher.
			float y = (float) (topMargin + ((maxValue - values[i]) * pixelsPerUnit));
			points[i] = new ChartPoint(x,y,values[i]);
			// Half the dot size is subtracted so the bitmap is centred on the point.
			canvas.drawBitmap(dotBitmap, x - dotSize/2,y- dotSize/2, bitmapPaint);
		}
		
		// n values give n-1 segments joining consecutive points, drawn with the grid paint.
		for(int i=0; i<values.length-1; i++){
			canvas.drawLine(points[i].x, points[i].y, points[i+1].x, points[i+1].y, gridLinesPaint);
		}


	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// ready is true only between the end of surfaceCreated and surfaceDestroyed, so
				// touches outside that window are ignored and the executor is never used before it
				// exists.
				if (ready)
					executor.execute(new TouchDrawTask(this, getHolder(), x, y));
		}
		return super.onTouchEvent(event);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before the shutdown so onTouchEvent stops submitting; execute on a shut-down
		// executor throws RejectedExecutionException.
		ready = false;
		if (executor != null) {
			executor.shutdown();
		}
		
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Turning off density scaling on decode leaves createScaledBitmap as the only resize, down
		// to dotSize.
		options.inScaled = false;
		dotBitmap = BitmapFactory.decodeResource(getResources(), 2130837571,
				options);

		dotBitmap = Bitmap.createScaledBitmap(dotBitmap, dotSize, dotSize , true);
		
		dotPressedBitmap = BitmapFactory.decodeResource(getResources(), 2130837572,
				options);


		dotPressedBitmap = Bitmap.createScaledBitmap(dotPressedBitmap, dotSize,
				dotSize, true);
		
		// One slot per current value; drawChart writes into it by index.
		this.points = new ChartPoint[values.length];

		accentPaint = new Paint();
		accentPaint.setColor(Color.rgb(255, 157, 66));
		accentPaint.setAntiAlias(true);

		// lockCanvas can return null, so the post in finally is guarded. A failure while drawing
		// is printed, and the canvas is still posted.
		try { 
			lockedCanvas = getHolder().lockCanvas(null);
			this.drawChart(lockedCanvas);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally { 
			if (lockedCanvas != null) { 
				getHolder().unlockCanvasAndPost(lockedCanvas);
			}
		}

		// Set only after the first draw, so a touch cannot queue work before points is filled.
		ready = true;
		executor = Executors.newSingleThreadExecutor();
		
	}

    public void setViewData(List<ChartDataItem> list) {
        // A list of eight or more items is ignored and the previous values stay in place.
        if (list.size() <= 7) {
            values = new double[list.size()];
            int i = 0;
            for (ChartDataItem item : list) {
                values[i] = Double.valueOf(item.value);
                i++;
            }
        }
    } 
}
