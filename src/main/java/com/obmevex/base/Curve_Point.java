/*
 * Mutable pair of float coordinates with public fields and no methods.
 */
package com.obmevex.base;

public class Curve_Point {
	public float x;
	public float y;
}
