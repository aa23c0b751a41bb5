/*
 * Holds a brush color and a cached Android Shader, and tells registered listeners when a property
 * changes by routing every setter through onPropertyUpdate, which subclasses extend with their own
 * property names. The static fromAHSVInterpolation overloads blend two brushes. The Brush-typed
 * entry point picks a typed overload from the runtime classes, and each typed overload builds a
 * new brush whose color, gradient colors, stop positions and geometry are mixed by value. Single
 * colors are blended in HSV, with hue taken the short way around the wheel and alpha blended
 * linearly. createPalette samples that blend at evenly spaced steps.
 */
package com.norvania.graphics;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;

import com.norvania.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class Brush {

	/**
	 * onPropertyUpdate matches property names with ==, so a change is only recognised when this
	 * exact constant instance is passed.
	 */
	protected static final String colorPropertyName = "Color";
	private List<Listener> listeners = new ArrayList<Listener>();
	private int color = Color.WHITE;
	/**
	 * Cache shared with subclasses: gradient subclasses build it lazily in getShader and set it
	 * back to null when a property it depends on changes.
	 */
	protected Shader shader;

	/**
	 * Step i uses value i/(size-1), so the first entry is at 0 and the last at 1; size 3 gives 0,
	 * 0.5 and 1. With size 1, Math.max avoids dividing by zero and the single entry uses value 0.
	 * A size of zero or less gives an empty list.
	 */
	public static List<Brush> createPalette(Brush brush1, Brush brush2, int size) {
		List<Brush> palette = new ArrayList<Brush>();
		for(int i = 0; i < size; i++) {
			Brush brush = Brush.fromAHSVInterpolation(brush1, brush2, ((float) i) / ((float) Math.max(size - 1, 1)));
			palette.add(brush);
		}
		return palette;
	}

	protected Brush() {
	}

	public void addListener(Listener listener) {
		// Registering the same listener twice has no effect, so each registered listener is called
		// once per change.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	protected void notifyListeners() {
		for(Listener listener : listeners) {
			listener.onUpdate();
		}
	}

	public void setColor(int color) {
		if(this.color != color) {
			int oldColor = this.color;
			this.color = color;
			// Runs only when the value actually changes, so setting the same color again notifies
			// nobody.
			onPropertyUpdate(colorPropertyName, oldColor, color);
		}
	}

	public int getColor() {
		return color;
	}

	/**
	 * Here the field is returned as it is; the gradient subclasses override this to build and
	 * cache their shader on demand.
	 */
	public Shader getShader() {
		return shader;
	}

	/**
	 * If a solid brush comes first and the other is not solid, the pair is swapped and the value
	 * inverted, so the gradient-first overloads handle both orders. A pair with no matching
	 * overload, such as a linear with a radial gradient, falls through to the step below.
	 */
	public static Brush fromAHSVInterpolation(Brush brush1, Brush brush2, float value) {
		Brush result = null;
		if(brush1 instanceof SolidColorBrush) {
			if(brush2 instanceof SolidColorBrush) {
				result = Brush.fromAHSVInterpolation((SolidColorBrush) brush1, (SolidColorBrush) brush2, value);
			} else {
				result = Brush.fromAHSVInterpolation(brush2, brush1, 1.0f - value);
			}
		} else if(brush1 instanceof LinearGradientBrush) {
			if(brush2 instanceof LinearGradientBrush) {
				result = Brush.fromAHSVInterpolation((LinearGradientBrush) brush1, (LinearGradientBrush) brush2, value);
			} else if(brush2 instanceof SolidColorBrush) {
				result = Brush.fromAHSVInterpolation((LinearGradientBrush) brush1, (SolidColorBrush) brush2, value);
			}
		} else if(brush1 instanceof RadialGradientBrush) {
			if(brush2 instanceof RadialGradientBrush) {
				result = Brush.fromAHSVInterpolation((RadialGradientBrush) brush1, (RadialGradientBrush) brush2, value);
			} else if(brush2 instanceof SolidColorBrush) {
				result = Brush.fromAHSVInterpolation((RadialGradientBrush) brush1, (SolidColorBrush) brush2, value);
			}
		} else if(brush1 instanceof SweepGradientBrush) {
			if(brush2 instanceof SweepGradientBrush) {
				result = Brush.fromAHSVInterpolation((SweepGradientBrush) brush1, (SweepGradientBrush) brush2, value);
			} else if(brush2 instanceof SolidColorBrush) {
				result = Brush.fromAHSVInterpolation((SweepGradientBrush) brush1, (SolidColorBrush) brush2, value);
			}
		}
		// Fallback with no blending: brush1 is returned for values below 0.5 and brush2 from 0.5
		// up, so the result jumps at the midpoint.
		if(result == null) {
			result = (value < 0.5) ? brush1 : brush2;
		}
		return result;
	}

	public static Brush fromAHSVInterpolation(SolidColorBrush brush1, SolidColorBrush brush2, float value) {
		SolidColorBrush result = new SolidColorBrush();
		result.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
		return result;
	}

	public static Brush fromAHSVInterpolation(LinearGradientBrush brush1, LinearGradientBrush brush2, float value) {
		LinearGradientBrush result = new LinearGradientBrush();
		result.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
		result.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColors(), value));
		result.setPositions(Brush.interpolatePositions(brush1.getPositions(), brush2.getPositions(), value));
		// Each point coordinate is blended linearly: start points (0,0) and (10,0) at value 0.25
		// give (2.5,0).
		result.setStartPoint(new PointF(brush1.getStartPoint().x * (1 - value) + brush2.getStartPoint().x * value, brush1.getStartPoint().y
				* (1 - value) + brush2.getStartPoint().y * value));
		result.setEndPoint(new PointF(brush1.getEndPoint().x * (1 - value) + brush2.getEndPoint().x * value, brush1.getEndPoint().y * (1 - value)
				+ brush2.getEndPoint().y * value));
		return result;
	}

	public static Brush fromAHSVInterpolation(LinearGradientBrush brush1, SolidColorBrush brush2, float value) {
		// At value 1 or above, brush2 itself is returned, not a copy. Below that, the result keeps
		// brush1's geometry and stop positions, and every stop color is blended toward the solid
		// color.
		Brush result = brush2;
		if(!(value >= 1)) {
			LinearGradientBrush brushResult = new LinearGradientBrush();
			brushResult.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
			brushResult.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColor(), value));
			brushResult.setPositions(brush1.getPositions().clone());
			brushResult.setStartPoint(new PointF(brush1.getStartPoint().x, brush1.getStartPoint().y));
			brushResult.setEndPoint(new PointF(brush1.getEndPoint().x, brush1.getEndPoint().y));
			result = brushResult;
		}
		return result;
	}

	public static Brush fromAHSVInterpolation(RadialGradientBrush brush1, RadialGradientBrush brush2, float value) {
		RadialGradientBrush result = new RadialGradientBrush();
		result.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
		result.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColors(), value));
		result.setPositions(Brush.interpolatePositions(brush1.getPositions(), brush2.getPositions(), value));
		result.setCenter(new PointF(brush1.getCenter().x * (1 - value) + brush2.getCenter().x * value, brush1.getCenter().y * (1 - value)
				+ brush2.getCenter().y * value));
		result.setRadius(brush1.getRadius() * (1 - value) + brush2.getRadius() * value);
		return result;
	}

	public static Brush fromAHSVInterpolation(RadialGradientBrush brush1, SolidColorBrush brush2, float value) {
		Brush result = brush2;
		if(!(value >= 1)) {
			RadialGradientBrush brushResult = new RadialGradientBrush();
			brushResult.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
			brushResult.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColor(), value));
			brushResult.setPositions(brush1.getPositions().clone());
			brushResult.setCenter(new PointF(brush1.getCenter().x, brush1.getCenter().y));
			brushResult.setRadius(brush1.getRadius());
			result = brushResult;
		}
		return result;
	}

	public static Brush fromAHSVInterpolation(SweepGradientBrush brush1, SweepGradientBrush brush2, float value) {
		SweepGradientBrush result = new SweepGradientBrush();
		result.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
		result.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColors(), value));
		result.setPositions(Brush.interpolatePositions(brush1.getPositions(), brush2.getPositions(), value));
		result.setCenter(new PointF(brush1.getCenter().x * (1 - value) + brush2.getCenter().x * value, brush1.getCenter().y * (1 - value)
				+ brush2.getCenter().y * value));
		return result;
	}

	public static Brush fromAHSVInterpolation(SweepGradientBrush brush1, SolidColorBrush brush2, float value) {
		Brush result = brush2;
		if(!(value >= 1)) {
			SweepGradientBrush brushResult = new SweepGradientBrush();
			brushResult.setColor(Brush.fromAHSVInterpolation(brush1.getColor(), brush2.getColor(), value));
			brushResult.setColors(Brush.interpolateColors(brush1.getColors(), brush2.getColor(), value));
			brushResult.setPositions(brush1.getPositions().clone());
			brushResult.setCenter(new PointF(brush1.getCenter().x, brush1.getCenter().y));
			result = brushResult;
		}
		return result;
	}

	/**
	 * Returns null when both arrays are null or empty; otherwise the result has the longer array's
	 * length. Swapping the arrays and inverting value keeps the shorter one first. Stops past its
	 * end are blended from its last position, or from 0 when it is empty. Example: [0,1] and
	 * [0,0.5,1] at 0.5 give [0, 0.75, 1].
	 */
	private static float[] interpolatePositions(float[] positions1, float[] positions2, float value) {
		float[] results = null;
		int count1 = 0;
		if(positions1 != null) {
			count1 = positions1.length;
		}
		int count2 = 0;
		if(positions2 != null) {
			count2 = positions2.length;
		}
		if(count1 != 0 || count2 != 0) {
			if(count2 < count1) {
				results = Brush.interpolatePositions(positions2, positions1, 1.0f - value);
			} else {
				results = new float[count2];
				for(int i = 0; i < count1; i++) {
					results[i] = positions1[i] * (1 - value) + positions2[i] * value;
				}
				float lastPosition = 0;
				if(count1 > 0) {
					lastPosition = positions1[count1 - 1];
				}
				for(int i = count1; i < count2; i++) {
					results[i] = lastPosition * (1 - value) + positions2[i] * value;
				}
			}
		}
		return results;
	}

	/**
	 * Same length rule as interpolatePositions. Extra colors in the longer array are blended from
	 * the shorter array's last color, or from 0 (fully transparent black) when the shorter array
	 * is empty.
	 */
	private static int[] interpolateColors(int[] colors1, int[] colors2, float value) {
		int[] results = null;
		int count1 = 0;
		if(colors1 != null) {
			count1 = colors1.length;
		}
		int count2 = 0;
		if(colors2 != null) {
			count2 = colors2.length;
		}
		if(count1 != 0 || count2 != 0) {
			if(count2 < count1) {
				results = Brush.interpolateColors(colors2, colors1, 1.0f - value);
			} else {
				results = new int[count2];
				for(int i = 0; i < count1; i++) {
					results[i] = Brush.fromAHSVInterpolation(colors1[i], colors2[i], value);
				}
				int lastColor = 0;
				if(count1 > 0) {
					lastColor = colors1[count1 - 1];
				}
				for(int i = count1; i < count2; i++) {
					results[i] = Brush.fromAHSVInterpolation(lastColor, colors2[i], value);
				}
			}
		}
		return results;
	}

	/**
	 * The result has the same length as colors, with each entry blended toward the one color.
	 */
	private static int[] interpolateColors(int[] colors, int color, float value) {
		int[] results = new int[colors.length];
		for(int i = 0; i < colors.length; i++) {
			results[i] = Brush.fromAHSVInterpolation(colors[i], color, value);
		}
		return results;
	}

	/**
	 * value is passed through MathUtil.clamp with bounds 0 and 1 before it is used as the weight
	 * of color2.
	 */
	public static int fromAHSVInterpolation(int color1, int color2, float value) {
		value = MathUtil.clamp(value, 0, 1);
		float value1 = (1.0f - value);
		float hsv1[] = new float[3];
		float hsv2[] = new float[3];
		Color.colorToHSV(color1, hsv1);
		Color.colorToHSV(color2, hsv2);
		// A color with zero saturation is a gray, whose hue carries no meaning, so it borrows the
		// other color's hue; the blend then keeps that hue instead of drifting through unrelated
		// ones.
		float hue1 = (hsv1[1] > 0 ? hsv1[0] : hsv2[0]);
		float hue2 = (hsv2[1] > 0 ? hsv2[0] : hsv1[0]);
		// If both hues are real and more than 180 degrees apart, 360 is added to the smaller one
		// so the blend goes the short way. For 350 and 10 at 0.5, hue2 becomes 370, the blend is
		// 360, and the modulo below brings it to 0.
		if((hsv1[1] > 0 && hsv2[1] > 0) && (Math.abs(hue2 - hue1) > 180)) {
			if(hue2 > hue1) {
				hue1 += 360;
			} else {
				hue2 += 360;
			}
		}
		float hue = (hue1 * value1 + hue2 * value) % 360;
		float saturation = (hsv1[1] * value1 + hsv2[1] * value);
		float brightness = (hsv1[2] * value1 + hsv2[2] * value);
		float hsv[] = new float[] { hue, saturation, brightness };
		float alpha1 = Color.alpha(color1);
		float alpha2 = Color.alpha(color2);
		// Alpha is blended linearly on the 0–255 channel and then truncated to an int.
		double alpha = alpha1 * (1.0 - value) + value * alpha2;
		int result = Color.HSVToColor((int) alpha, hsv);
		return result;
	}

	/**
	 * The base class reacts only to color changes, and it only notifies; it does not clear shader.
	 * Subclasses call super first and then handle their own names.
	 */
	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		if(propertyName == colorPropertyName) {
			notifyListeners();
		}
	}

	/**
	 * Called after each property change that onPropertyUpdate recognises, with no details about
	 * which property changed.
	 */
	public static interface Listener {
		void onUpdate();
	}
}
