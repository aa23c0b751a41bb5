/*
 * Builds an Android SweepGradient around a center point from the inherited colors and positions,
 * and caches it in shader. Setting a new center, compared by reference, clears the cache and
 * notifies listeners.
 */
package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

public class SweepGradientBrush extends GradientBrush {

	protected static final String centerPropertyName = "Center";
	private PointF center = new PointF(0.5f, 0.5f);

	public void setCenter(PointF center) {
		if(this.center != center) {
			PointF oldCenter = this.center;
			this.center = center;
			onPropertyUpdate(centerPropertyName, oldCenter, center);
		}
	}

	public PointF getCenter() {
		return center;
	}

	/**
	 * Cached like the other gradient brushes. A sweep has no tile mode, so getTileMode is unused.
	 */
	public Shader getShader() {
		if(shader == null) {
			shader = new SweepGradient(center.x, center.y, getColors(), getPositions());
		}
		return shader;
	}

	/**
	 * Inherited array and tile mode changes also clear the cache here, through super; a tile mode
	 * change therefore forces a rebuild even though the sweep ignores it.
	 */
	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		super.onPropertyUpdate(propertyName, oldValue, newValue);
		if(propertyName == centerPropertyName) {
			shader = null;
			notifyListeners();
		}
	}
}
