/*
 * Adds gradient stop positions, stop colors and a tile mode to Brush. Each setter fires
 * onPropertyUpdate only when the new value differs by reference, and this override then clears the
 * cached shader and notifies listeners. The next getShader call in a subclass then rebuilds it.
 * The arrays are stored and returned as given, so changing one in place and setting it again does
 * not invalidate the shader.
 */
package com.norvania.graphics;

import android.graphics.Shader;

public class GradientBrush extends Brush {

	protected static final String positionsPropertyName = "Positions";
	protected static final String colorsPropertyName = "Colors";
	protected static final String tileModePropertyName = "TileMode";
	private float[] positions;
	private int[] colors;
	private Shader.TileMode tileMode = Shader.TileMode.CLAMP;

	public void setPositions(float[] positions) {
		if(this.positions != positions) {
			float[] oldPositions = this.positions;
			this.positions = positions;
			onPropertyUpdate(positionsPropertyName, oldPositions, positions);
		}
	}

	public float[] getPositions() {
		return positions;
	}

	public void setColors(int[] colors) {
		if(this.colors != colors) {
			int[] oldColors = this.colors;
			this.colors = colors;
			onPropertyUpdate(colorsPropertyName, oldColors, colors);
		}
	}

	public int[] getColors() {
		return colors;
	}

	public void setTileMode(Shader.TileMode tileMode) {
		if(this.tileMode != tileMode) {
			Shader.TileMode oldTileMode = this.tileMode;
			this.tileMode = tileMode;
			onPropertyUpdate(tileModePropertyName, oldTileMode, tileMode);
		}
	}

	public Shader.TileMode getTileMode() {
		return tileMode;
	}

	/**
	 * A change to the base color reaches listeners through super but leaves shader intact, because
	 * the gradient shaders are built from colors, positions, tile mode and geometry, not from
	 * getColor.
	 */
	protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
		super.onPropertyUpdate(propertyName, oldValue, newValue);
		if(propertyName == positionsPropertyName) {
			shader = null;
			notifyListeners();
		}
		if(propertyName == colorsPropertyName) {
			shader = null;
			notifyListeners();
		}
		if(propertyName == tileModePropertyName) {
			shader = null;
			notifyListeners();
		}
	}
}
