/*
 * Describes a width and height as fractions of a box, turned into pixels by getSize according to
 * the mode, which picks the box side or sides each fraction is multiplied by.
 */
package com.galratec.relativeui.drawables;

import android.graphics.PointF;

public class RelativeSize {

	public static final int MODE_SIZE = 1;
	public static final int MODE_OF_WIDTH = 2;
	public static final int MODE_OF_HEIGHT = 3;
	public static final int MODE_OF_LOWER = 4;
	public static final int MODE_OF_GREATER = 5;
	
	private int mode;
	private float relativeWidth;
	private float relativeHeight;

	public RelativeSize(int mode, float relativeWidth, float relativeHeight) {
		this.mode = mode;
		this.relativeWidth = relativeWidth;
		this.relativeHeight = relativeHeight;
	}

	public RelativeSize(float relativeWidth, float relativeHeight) {
		this(MODE_SIZE, relativeWidth, relativeHeight);
	}

	/**
	 * Leaves the mode unchanged; the overload below copies it as well.
	 */
	public void set(float relativeWidth, float relativeHeight) {
		this.relativeWidth = relativeWidth;
		this.relativeHeight = relativeHeight;
	}

	public void set(RelativeSize rs) {
		mode = rs.mode;
		relativeWidth = rs.relativeWidth;
		relativeHeight = rs.relativeHeight;
	}

	/**
	 * Example: MODE_OF_WIDTH with fractions 0.5 and 0.25 in a 200 by 100 box multiplies both by
	 * 200, giving 100 by 50, where MODE_SIZE would give 100 by 25. Unknown modes take the default
	 * branch, which equals MODE_SIZE.
	 */
	public PointF getSize(float width, float height) {

		switch (mode) {
		case MODE_SIZE: {
			return new PointF(
				relativeWidth * width, 
				relativeHeight * height);
		}
		case MODE_OF_WIDTH: {
			return new PointF(
				relativeWidth * width,
				relativeHeight * width);
		}
		case MODE_OF_HEIGHT: {
			return new PointF(
				relativeWidth * height, 
				relativeHeight * height);
		}
		case MODE_OF_LOWER: {
			float lwh = Math.min(width, height);
			return new PointF(
				relativeWidth * lwh,
				relativeHeight * lwh);
		}
		case MODE_OF_GREATER: {
			float gwh = Math.max(width, height);
			return new PointF(
				relativeWidth * gwh, 
				relativeHeight * gwh);
		}
		default: {
			return new PointF(
				relativeWidth * width, 
				relativeHeight * height);
		}
		}
	}
}
