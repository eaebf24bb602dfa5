/*
 * Describes a rectangle as fractions of a box and scales them to pixels in getRect, after the mode
 * has possibly replaced width and height by one side, the smaller or the larger.
 */
package com.galratec.relativeui.drawables;

import android.graphics.RectF;

public class RelativeRect {

	/**
	 * These values equal RelativeSize's mode constants, which lets the text parsers pass
	 * RelativeSize modes to this class.
	 */
	public static final int MODE_SIZE = 1;
	public static final int MODE_OF_WIDTH = 2;
	public static final int MODE_OF_HEIGHT = 3;
	public static final int MODE_OF_LOWER = 4;
	public static final int MODE_OF_GREATER = 5;
	
	private int mode;
	private float relativeLeft;
	private float relativeTop;
	private float relativeRight;
	private float relativeBottom;

	public RelativeRect(int mode, float relativeLeft, float relativeTop,
			float relativeRight, float relativeBottom) {
		this.mode = mode;
		this.relativeLeft = relativeLeft;
		this.relativeTop = relativeTop;
		this.relativeRight = relativeRight;
		this.relativeBottom = relativeBottom;
	}

	public RelativeRect(float relativeLeft, float relativeTop,
			float relativeRight, float relativeBottom) {
		this(MODE_SIZE, relativeLeft, relativeTop, relativeRight, relativeBottom);
	}

	/**
	 * Keeps the current mode; only the copying overload below also takes the other rectangle's
	 * mode.
	 */
	public void set(float left, float top, float right, float bottom) {
		this.relativeLeft = left;
		this.relativeTop = top;
		this.relativeRight = right;
		this.relativeBottom = bottom;
	}

	public void set(RelativeRect rs) {
		mode = rs.mode;
		set(rs.relativeLeft, rs.relativeTop, rs.relativeRight, rs.relativeBottom);
	}

	/**
	 * Example: MODE_OF_LOWER with fractions 0.1, 0.1, 0.9, 0.9 in a 200 by 100 box uses 100 for
	 * both sides, giving 10, 10, 90, 90. A mode outside the five constants matches no case and
	 * scales like MODE_SIZE.
	 */
	public RectF getRect(float width, float height) {

		switch (mode) {
		case MODE_SIZE:
			break;
		case MODE_OF_WIDTH:
			height = width;
			break;
		case MODE_OF_HEIGHT:
			width = height;
			break;
		case MODE_OF_LOWER: {
			float lwh = Math.min(width, height);
			width = lwh;
			height = lwh;
			break;
		}
		case MODE_OF_GREATER: {
			float gwh = Math.max(width, height);
			width = gwh;
			height = gwh;
			break;
		}
		}

		return new RectF(
				relativeLeft * width, relativeTop * height,
				relativeRight * width, relativeBottom * height);
	}
}
