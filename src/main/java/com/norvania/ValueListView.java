/*
 * Base Android view that draws the values of one float column from a bound data source and
 * animates between an old and a new layout. Each setter fires a change event through
 * onPropertyUpdate, which also rebinds the items source, the value column or the scale hooks. Data
 * edits are passed to uniformDataSource, whose observer is registered in ctor. onDataUpdate
 * resizes the three frames, re-ranges the value scale and asks for an animated redraw. onDraw then
 * runs a small state machine: a request rotates the frames, the subclass fills the target frame,
 * and interpolation blends the result into currFrame until it is done.
 */
package com.norvania;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.data.UniformDataSource.UpdateArgs;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IFrame;
import com.norvania.motionframwork.IMotionFramework.InterpolationState;
import com.norvania.scales.IScale;
import com.norvania.scales.IScaleable;
import com.norvania.scales.Scale;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ValueListView extends View
{	
    // The interpolator used for value animations.
    Interpolator interpolator = new OvershootInterpolator();
    
    // The interpolation duration.
    long interpolationDuration = 1500;
        
	// The frame that interpolation starts from.
    protected IFrame prevFrame;
	
	// The current frame being interpolated.
	protected IFrame currFrame;
	
	// The frame that interpolation ends at.
	protected IFrame nextFrame;
	
	// The column used for value data.
	protected FloatColumn valueColumn;
	
	// The start time of interpolation.
	protected long interpolationStart;
	
    // A brush to use for the values.
    private Brush brush = null;
    
    // A brush to use for the value outlines.
    private Brush outline = new SolidColorBrush(Color.WHITE);
            
    // The thickness used when drawing values.
    private float thickness = 2.0f;
	    
    // The size of the label text.
    private float labelTextSize = 14.0f;
	
    // The typeface used to render labels.
    private Typeface labelTypeface = Typeface.DEFAULT;
	
    // The brush used to render labels.
    private Brush labelBrush = new SolidColorBrush(Color.WHITE);
	
    // An Iterable of data that contains values displayed by this chart.
    private Iterable dataSource = null;

    // The scale used to lay out the values.
	private Scale valueScale = null;
		
	// Allows users to provide custom value labels for this view.
	private LabelFormatter labelFormatter = null;
	
	// Observes changes to this view's value scale.
	protected final IScale.Observer scaleObserver = new ValueListViewScaleObserver(this);
	
	// Registered with the value scale so that it can query this view's value range.
	protected final IScaleable scaleable = new ValueListViewScaleable(this);
	
	// A helper class that allows users of this view
	// to update values of this view in a uniform manner.
	protected final UniformDataSource uniformDataSource = new UniformDataSource();
	
	// A ticker that is used for interpolation animation.
	private final Ticker interpolationTicker = new Ticker(new ValueListViewTickHandler(this));
				
	// The current interpolation state.
	protected InterpolationState interpolationState = InterpolationState.IDLE;
	
	// The current rendering hint being used.
	private RenderingHintType renderingHint = RenderingHintType.QUALITY;
		
	// Notifies listeners of property changes.
	private PropertyChangeSupport propertyChangeSupport;

	// The property names supported by ValueListView.
	public static final String brushPropertyName = "Brush";
    public static final String thicknessPropertyName = "thickness";  
	public static final String outlinePropertyName = "Outline";
	public static final String labelFormatterPropertyName = "labelFormatter";
	protected static final String labelTextSizePropertyName = "LabelTextSize";
	protected static final String labelTypefacePropertyName = "LabelTypeface";
	protected static final String labelBrushPropertyName = "LabelBrush";
	protected static final String valueScalePropertyName = "ValueScale";
	protected static final String interpolationDurationPropertyName = "interpolationDuration";
	protected static final String interpolatorPropertyName = "interpolator";
	private static final String dataSourcePropertyName = "DataSource";
	private static final String valueMemberPropertyName = "ValueMember";
	
	// The name of the column to be used for value data.
    private String valueMember;
	
	/**
	 * The constructors only pass through to View and do not call ctor. A subclass must call ctor
	 * itself before any setter runs, because propertyChangeSupport and the frames are created
	 * there.
	 */
	public ValueListView(Context context)
	{
		super(context);
	}
	
	public ValueListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ValueListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
			
	protected void ctor(Context context, AttributeSet attrs)
	{
		// Must exist before any setter is used, since every setter ends in onPropertyUpdate, which
		// fires through this object.
		propertyChangeSupport = new PropertyChangeSupport(this);
		
		
		// newFrame is the subclass factory. Three separate frames are kept because prevFrame and
		// nextFrame are read while the blend is written into currFrame.
		prevFrame = newFrame();
		currFrame = newFrame();
		nextFrame = newFrame();
		
		// Relays the insert, remove, update and reset calls made on uniformDataSource to this
		// view.
		uniformDataSource.addObserver(new ValueListViewDataObserver(this));
	}
	
	public void setInterpolator(Interpolator value)
	{
        // An event fires only when the reference changes, so setting the same interpolator again
        // does nothing.
        if (interpolator != value) {
            Interpolator oldInterpolator = interpolator;
            interpolator = value;
            onPropertyUpdate(interpolatorPropertyName, oldInterpolator, value);
        }
	}
	
	public Interpolator getInterpolator()
	{
		return interpolator;
	}

	public void setInterpolationDuration(long value)
	{
        // Negative durations throw; zero is accepted.
        if (value < 0) { throw new IllegalArgumentException(); }
        if (interpolationDuration != value) {
            // The old and new values are boxed so they can be passed as Objects to the listeners.
            Long oldInterpolationDuration = interpolationDuration;
            interpolationDuration = value;
            onPropertyUpdate(interpolationDurationPropertyName, oldInterpolationDuration, value);
        }
	}
	
    public long getInterpolationDuration()
	{
		return interpolationDuration;
	}
    
    public void setBrush(Brush b)
    {
        // The brush starts as null, so a subclass drawing with it must handle that case.
        if (brush != b) {
            Brush oldBrush = brush;
            brush = b;
            onPropertyUpdate(brushPropertyName, oldBrush, b);
        }
    }
    
    public Brush getBrush()
    {
        return brush;
    }
    
    public void setOutline(Brush p)
    {
        if (outline != p) {
            Brush oldOutline = outline;
            outline = p;
            onPropertyUpdate(outlinePropertyName, oldOutline, p);
        }
    }
    
    public Brush getOutline()
    {
        return outline;
    }
    
    public void setThickness(float value)
    {
        // Negatives and NaN throw, but positive infinity is accepted here.
        if (value < 0 || Float.isNaN(value)) { throw new IllegalArgumentException(); }
        if (thickness != value) {
            Float oldThickness = thickness;
            thickness = value;
            onPropertyUpdate(thicknessPropertyName, oldThickness, value);
        }
    }
    
    public float getThickness()
    {
        return thickness;
    }
        
    public void setLabelTextSize(float f)
    {
        // The size must be finite and not negative; NaN, either infinity or a negative value
        // throws.
        if (Float.isNaN(f) || Float.isInfinite(f) || f < 0) { throw new IllegalArgumentException(); }
        if (labelTextSize != f) {
            Float oldLabelTextSize = labelTextSize;
            labelTextSize = f;
            onPropertyUpdate(labelTextSizePropertyName, oldLabelTextSize, f);
        }
    }
    
    public float getLabelTextSize()
    {
        return labelTextSize;
    }
    
    public void setLabelTypeface(Typeface f)
	{
    	// Null is rejected, so labelTypeface always refers to some typeface.
    	if (f == null) { throw new IllegalArgumentException(); }
        if (labelTypeface != f) {
            Typeface oldLabelTypeface = labelTypeface;
            labelTypeface = f;
            onPropertyUpdate(labelTypefacePropertyName, oldLabelTypeface, f);
        }
	}
	
    public Typeface getLabelTypeface()
	{
		return labelTypeface;
	}
	    
    public void setLabelBrush(Brush b)
	{
        if (labelBrush != b) {
            Brush oldLabelBrush = labelBrush;
            labelBrush = b;
            onPropertyUpdate(labelBrushPropertyName, oldLabelBrush, b);
        }
	}
	
    public Brush getLabelBrush()
	{
		return labelBrush;
	}
	
    public void setDataSource(Iterable value)
	{
        if (dataSource != value) {
            // The old value given to listeners is read from uniformDataSource. The new source
            // reaches uniformDataSource only later, inside onPropertyUpdate.
            Iterable oldDataSource = uniformDataSource.getItemsSource();
            dataSource = value;
            onPropertyUpdate(dataSourcePropertyName, oldDataSource, value);
        }
	}
	
    public Iterable getDataSource()
	{
		// Returns what uniformDataSource holds, not the dataSource field.
		return uniformDataSource.getItemsSource();
	}
	
	public void setValueMember(String value)
	{
        // A change makes onPropertyUpdate swap the registered float column and resize the frames.
        if (value != valueMember) {
            String oldValueMember = valueMember;
            valueMember = value;
            onPropertyUpdate(valueMemberPropertyName, oldValueMember, value);
        }
	}
	
    public String getValueMember()
	{
		return valueMember;
	}
	
	public void setValueScale(Scale value)
	{
        // On a change, onPropertyUpdate moves the scale observer and the scaleable from the old
        // scale to the new one.
        if (valueScale != value) {
            Scale oldValueScale = valueScale;
            valueScale = value;
            onPropertyUpdate(valueScalePropertyName, oldValueScale, value);
        }
	}
	
    public Scale getValueScale()
	{
		return valueScale;
	}
    
    public void setLabelFormatter(LabelFormatter value)
    {
        if (labelFormatter != value) {
            LabelFormatter oldLabelFormatter = labelFormatter;
            labelFormatter = value;
            onPropertyUpdate(labelFormatterPropertyName, oldLabelFormatter, value);
        }
    }
    
    public LabelFormatter getLabelFormatter()
    {
        return labelFormatter;
    }
	
    /**
     * Hook for scale changes; it is empty here so that subclasses can override it.
     */
    protected void onScaleUpdate(IScale scale) { }
	
	protected float[] onScaleRange(IScale scale)
	{
		// Answers range queries only for this view's own value scale, and only once a column is
		// bound. It returns the column's minimum() and maximum(); for example, 3 and 9 give {3,
		// 9}. In every other case it returns null.
		if (scale == valueScale && valueColumn != null) {
			return new float[] { valueColumn.minimum(), valueColumn.maximum() };
		}
		
		return null;
	}
	
	public void notifyDataAdd(int position, int count)
	{
		// Forwarded to uniformDataSource, which tells its registered observer. The position and
		// count describe the inserted range.
		uniformDataSource.insert(position, count);
	}
	
	public void notifyDataRemove(int position, int count)
	{
		uniformDataSource.remove(position, count);
	}
	
	public void notifyDataUpdate(int position, int count)
	{
		uniformDataSource.update(position, count);
	}
	
	public void notifyDataReset()
	{
		// Forwarded to uniformDataSource to report that the whole source changed.
		uniformDataSource.reset();
	}
	    
    // Used to subscribe to PropertyChanged events.
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    // Used to subscribe to PropertyChanged(propertyName) events.
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }
    
    // Used to unsubscribe from PropertyChanged events.
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    // Used to unsubscribe from PropertyChanged(propertyName) events.
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
    
    // Used to notify subscribers when a property changes.
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue)
    {
        // Listeners are told first, and the internal rebinding below runs afterwards.
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        
        // Only the data source, value member and value scale have side effects here; other
        // properties only notify listeners.
        if (propertyName == dataSourcePropertyName) {
            // setDataSource has already stored the field, so the helper now reads from the new
            // source.
            uniformDataSource.setItemsSource(dataSource);
        } else if (propertyName == valueMemberPropertyName) {
            // The old column is dropped before a new one is registered. When valueMember becomes
            // null, valueColumn is cleared.
            uniformDataSource.deregisterColumn(valueColumn);
            valueColumn = null;
            
            if (valueMember != null) {
                // The registered column is the one that onScaleRange reads its bounds from.
                valueColumn = uniformDataSource.registerFloatColumn(valueMember);
            }
            
            // Action 0 resizes every frame to the current item count, then re-ranges the scale and
            // requests an animated redraw.
            onDataUpdate(new UpdateArgs(0, 0, 0));
        } else if (propertyName == valueScalePropertyName) {
            Scale oldValue_ = (Scale)oldValue;
            Scale newValue_ = (Scale)newValue;

            // The observer and the scaleable move together from the old scale to the new one. A
            // null on either side skips that half.
            if (oldValue_ != null) {
                oldValue_.removeObserver(scaleObserver);
                oldValue_.removeScaleable(scaleable);
            }
            
            if (newValue_ != null) {
                newValue_.addObserver(scaleObserver);
                newValue_.addScaleable(scaleable);
            }
        }
    }
    
	protected void onDataUpdate(UpdateArgs args)
	{
        // Action 0 matches each frame's size to the source, action 1 inserts count slots at
        // position, and action 2 removes them. Any other action leaves the frames unchanged but
        // still re-ranges and redraws.
        switch (args.action()) {
        case 0:
        	// Resize every frame to match the data source.
        	if (prevFrame != null) {
        		// Trims at the front, then grows at the front. A 5-slot frame with 3 items gets
        		// remove(0, 2) and add(0, 0); with 7 items it gets remove(0, 0) and add(0, 2).
        		// Math.max keeps at least one of the two counts at zero.
        		prevFrame.remove(0, Math.max(0, prevFrame.size() - uniformDataSource.size()));
        		prevFrame.add(0, Math.max(0, uniformDataSource.size() - prevFrame.size()));
        	}
        	if (currFrame != null) {
        		currFrame.remove(0, Math.max(0, currFrame.size() - uniformDataSource.size()));
        		currFrame.add(0, Math.max(0, uniformDataSource.size() - currFrame.size()));
        	}
        	if (nextFrame != null) {
        		nextFrame.remove(0, Math.max(0, nextFrame.size() - uniformDataSource.size()));
        		nextFrame.add(0, Math.max(0, uniformDataSource.size() - nextFrame.size()));
        	}
        	
            break;
        case 1:
        	if (prevFrame != null) {
        		// All three frames get the same edit, so they stay aligned by index for lerp.
        		prevFrame.add(args.position(), args.count());
        	}
        	if (currFrame != null) {
        		currFrame.add(args.position(), args.count());
        	}
        	if (nextFrame != null) {
        		nextFrame.add(args.position(), args.count());
        	}
            break;
        case 2:
        	if (prevFrame != null) {
        		prevFrame.remove(args.position(), args.count());
        	}
        	if (currFrame != null) {
        		currFrame.remove(args.position(), args.count());
        	}
        	if (nextFrame != null) {
        		nextFrame.remove(args.position(), args.count());
        	}
            break;
        }

		if (valueScale != null) {
			// Added or removed values can change the column's bounds, so the scale is re-ranged
			// before the next draw.
			valueScale.doAutoRange();
		}
		
		requestRedraw(true);
	}
	
	protected void requestRedraw(boolean animate)
	{		
		// Animated requests collapse: while one is pending, further calls keep the first start
		// time and post no more invalidates. A call during ACTIVE restarts the animation with a
		// new start time.
		if (animate) {
			if (interpolationState != InterpolationState.REQUESTED) {
				interpolationStart = System.currentTimeMillis();
				interpolationState = InterpolationState.REQUESTED;	
				postInvalidate();
			}				
		} else {
			// An immediate redraw skips interpolation. onDraw prepares currFrame directly and then
			// returns to IDLE.
			interpolationState = InterpolationState.IMMEDIATE;
			postInvalidate();
		}
	}
	
	private void onPrepareFrame(boolean playAnimation)
	{
		// Trace with frames A, B and C in prev, curr and next. After the rotation, prev is B (what
		// was on screen), curr is C and next is A. prepareFrame fills A as the target from B, and
		// a lerp at progress 0 writes the starting blend into C.
		if (playAnimation) {
			IFrame swap = prevFrame;
			prevFrame = currFrame;
			currFrame = nextFrame;
			nextFrame = swap;
			
			prepareFrame(prevFrame, nextFrame);
			onInterpolateFrame(0.0f, false);
		} else {
			// Without animation, the target is written straight into currFrame, with prevFrame as
			// the earlier state.
			prepareFrame(prevFrame, currFrame);
		}
	}
	
	public void onInterpolateFrame(float progress, boolean isDone)
	{
		// On completion the frames rotate again. Continuing the trace, prev becomes C, curr
		// becomes A (the prepared target) and next becomes B, so later draws show the finished
		// target.
		if (isDone) {
			IFrame swap = prevFrame;
			prevFrame = currFrame;
			currFrame = nextFrame;
			nextFrame = swap;
		} else {
			// Writes the blend of prevFrame and nextFrame into currFrame; progress is passed
			// through unchanged.
			currFrame.lerp(prevFrame, nextFrame, progress);
		}
	}
	
	public void setRenderingHint(RenderingHintType renderingHint)
	{
		// onDraw sets this to PERFORMANCE when an animation starts and to QUALITY otherwise.
		// onDrawFrame can read it.
		this.renderingHint = renderingHint;
	}
	
	public RenderingHintType getRenderingHint()
	{
		return renderingHint;
	}
			    
	/**
	 * Called three times from ctor; each call must return a distinct frame.
	 */
	public abstract IFrame newFrame();
	
	/**
	 * Must fill nextFrame with the layout for the current data, using prevFrame as the state it
	 * starts from.
	 */
	protected abstract void prepareFrame(IFrame prevFrame, IFrame nextFrame);

	/**
	 * Called from onDraw in every state; it draws the view onto the given canvas.
	 */
	public abstract void onDrawFrame(Canvas canvas);
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Update the autorange for when properties are modified between
		// onDraw calls.
		if (valueScale != null && !valueScale.autoRangeValid()) {
			// The autorange is recomputed only when the scale reports it invalid, which covers
			// property changes made between draws.
			valueScale.doAutoRange();
		}		

		// Check if we just started interpolation playback.
		if (interpolationState == InterpolationState.REQUESTED) {
			// A pending request becomes ACTIVE here, so the frame rotation in onPrepareFrame(true)
			// runs once per request.
			setRenderingHint(RenderingHintType.PERFORMANCE);
			interpolationState = InterpolationState.ACTIVE;
			onPrepareFrame(true);  
	  	}

		if (interpolationState == InterpolationState.ACTIVE) {
			// Running
			onDrawFrame(canvas);
		} else {
	  	    // Idle or Immediate.
	  	    if (interpolationState == InterpolationState.IMMEDIATE) {
	  	    	// IMMEDIATE is used up by one draw and falls back to IDLE.
	  	    	onPrepareFrame(false);
	  	    	interpolationState = InterpolationState.IDLE;
	  	    }
	  	    
	  	    // Outside an active animation, drawing always uses QUALITY.
	  	    setRenderingHint(RenderingHintType.QUALITY);
		    onDrawFrame(canvas);
		}
	  	  
	  	// Keep the ticker running only while interpolation is active.
	  	interpolationTicker.setEnabled(interpolationState == InterpolationState.ACTIVE);
	}
	
	// Allows users to provide custom value labels.
	public interface LabelFormatter
	{
		/**
		 * Receives the view together with the value object and returns the label text.
		 */
		String format(ValueListView view, Object obj);
	}
}
