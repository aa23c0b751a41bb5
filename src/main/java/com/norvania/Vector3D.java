/*
 * Static helpers for 3-component vectors held in float arrays; only indices 0 to 2 are read.
 */
package com.norvania;

public class Vector3D {
	public static final double angleBetween(final float[] u, final float[] v) {
		// Converts acos radians to degrees: {1,0,0} and {0,1,0} give acos(0), which is 90. A
		// zero-length vector makes the quotient NaN.
		return 57.29577951308232 * // 180.0 / Pi
			Math.acos((dotProduct(u, v)) / (length(u) * length(v)));
	}
	
	public static final double dotProduct(final float[] vectorA,
										  final float[] vectorB)
	{
		return vectorA[0] * vectorB[0] + vectorA[1] * vectorB[1]
			   + vectorA[2] * vectorB[2];
	}

	public static final double length(final float[] v) {
        return Math.sqrt(v[0] * v[0]
						                          + v[1] * v[1]
						                          + v[2] * v[2]);
	}

	public static final float[] crossProduct(final float[] a, final float[] b) {
		return new float[] {
			a[1] * b[2] - b[1] * a[2],
			a[2] * b[0] - b[2] * a[0],
			a[0] * b[1] - b[0] * a[1]
		};
	}

	public static final float[] normalize(final float[] v) {
		final float len = (float) Vector3D.length(v);
		// A zero vector gives len 0 and NaN components.
		return new float[] { v[0] / len, v[1] / len, v[2] / len };
	}
}
