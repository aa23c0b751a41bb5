/*
 * Builds an Android RadialGradient from a center, a radius and the inherited colors, positions and
 * tile mode, and caches it in shader until a property change clears it. By default the center is
 * (0.5,0.5) and the radius 0.5. The center is compared by reference, while the radius is compared
 * by value.
 */
package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialGradientBrush extends GradientBrush {

	protected static final String centerPropertyName = "Center";
	protected static final String radiusPropertyName = "Radius";
	private PointF center = new PointF(0.5f, 0.5f);
	private float radius = 0.5f;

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

	public void setRadius(float radius) {
		if(this.radius != radius) {
			float oldRadius = this.radius;
			this.radius = radius;
			onPropertyUpdate(radiusPropertyName, oldRadius, radius);
		}
	}

	public float getRadius() {
		return radius;
	}

	public Shader getShader() {
		if(shader == null) {
			// The cached shader reflects the center and radius at build time; setCenter and
			// setRadius clear it through onPropertyUpdate.
			shader = new RadialGradient(center.x, center.y, radius, getColors(), getPositions(), getTileMode());
		}
		return shader;
	}

	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		super.onPropertyUpdate(propertyName, oldValue, newValue);
		if(propertyName == centerPropertyName) {
			shader = null;
			notifyListeners();
		}
		if(propertyName == radiusPropertyName) {
			shader = null;
			notifyListeners();
		}
	}
}
