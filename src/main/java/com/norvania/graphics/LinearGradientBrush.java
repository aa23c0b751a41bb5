/*
 * Builds an Android LinearGradient from a start point, an end point and the colors, positions and
 * tile mode inherited from GradientBrush, and caches it in shader until a property change clears
 * it. By default it runs from (0,0) to (0,1). The points are compared by reference, so a moved
 * point must be passed in as a new PointF.
 */
package com.norvania.graphics;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

public class LinearGradientBrush extends GradientBrush {

	protected static final String startPointPropertyName = "StartPoint";
	protected static final String endPointPropertyName = "EndPoint";
	private PointF startPoint = new PointF(0, 0);
	private PointF endPoint = new PointF(0, 1);

	public void setStartPoint(PointF startPoint) {
		if(this.startPoint != startPoint) {
			PointF oldStartPoint = this.startPoint;
			this.startPoint = startPoint;
			onPropertyUpdate(startPointPropertyName, oldStartPoint, startPoint);
		}
	}

	public PointF getStartPoint() {
		return startPoint;
	}

	public void setEndPoint(PointF endPoint) {
		if(this.endPoint != endPoint) {
			PointF oldEndPoint = this.endPoint;
			this.endPoint = endPoint;
			onPropertyUpdate(endPointPropertyName, oldEndPoint, endPoint);
		}
	}

	public PointF getEndPoint() {
		return endPoint;
	}

	public Shader getShader() {
		if(shader == null) {
			// When getPositions is null, LinearGradient spreads the colors evenly along the line.
			shader = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, getColors(), getPositions(), getTileMode());
		}
		return shader;
	}

	/**
	 * Both point changes clear the cache and notify; inherited array, tile mode and color changes
	 * are handled by the super call.
	 */
	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		super.onPropertyUpdate(propertyName, oldValue, newValue);
		if(propertyName == startPointPropertyName) {
			shader = null;
			notifyListeners();
		}
		if(propertyName == endPointPropertyName) {
			shader = null;
			notifyListeners();
		}
	}
}
