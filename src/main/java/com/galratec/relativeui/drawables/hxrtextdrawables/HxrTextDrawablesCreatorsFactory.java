/*
 * Base for factories configured by a parsed map of text parameters and a Context, both set by the
 * resolver after it creates the instance. The creator it returns defers the real work. Each
 * createDrawable call applies an optional minimumSize, then asks the subclass for a fresh creator
 * built from the current params and delegates to it, falling back to an empty drawable on null.
 * The protected helpers each read one parameter and turn missing or malformed values into
 * defaults, so subclasses need no error handling of their own.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.DrawablesCreatorsFactory;
import com.galratec.relativeui.drawables.RelativeRect;
import com.galratec.relativeui.drawables.RelativeSize;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public abstract class HxrTextDrawablesCreatorsFactory extends DrawablesCreatorsFactory {

	/**
	 * Maps parameter names to raw value text; a name given without a value maps to the empty
	 * string.
	 */
	protected HashMap<String, String> params;

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	protected Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public DrawablesCreator createDrawablesCreator() {
		return new DrawablesCreator() {

			@Override
			public Drawable createDrawable(int width, int height) {

				// Raises each side to at least minimumSize, e.g. minimumSize 48 turns a 30 by 60
				// request into 48 by 60; an unparseable value reads as 0 and changes nothing.
				if (HxrTextDrawablesCreatorsFactory.this.hasParam("minimumSize")) {
					int minimumSize = HxrTextDrawablesCreatorsFactory.this.getIntegerParam("minimumSize", 0);
					if (width < minimumSize)
						width = minimumSize;
					if (height < minimumSize)
						height = minimumSize;
				}

				// The subclass creator is rebuilt on every call from the params map as it is now,
				// so later setParams calls affect drawables created afterwards.
				DrawablesCreator dc = createDrawablesCreator(HxrTextDrawablesCreatorsFactory.this.params);
				if (dc == null) {
					return new EmptyDrawable();
				} else {
					return dc.createDrawable(width, height);
				}
			}
		};
	}

	public abstract DrawablesCreator createDrawablesCreator(HashMap<String, String> params);

	/**
	 * Needs params set first; with a null map this and every helper below would fail.
	 */
	protected boolean hasParam(String paramName) {
		return params.containsKey(paramName);
	}

	/**
	 * A missing key or a value Color.parseColor rejects lands in the catch and yields
	 * defaultValue.
	 */
	protected int getColorParam(String paramName, int defaultValue) {
		try {
			String paramValue = params.get(paramName);
			return colorFromString(paramValue);
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	/**
	 * Splits on whitespace, e.g. "#ffffff #000000" gives two colors; one bad entry makes the whole
	 * result an empty array, not a partial one.
	 */
	protected int[] getColorsParam(String paramName) {
		try {
			String paramValue = params.get(paramName);
			String[] colors = paramValue.trim().split("\\s+");
			int ret[] = new int[colors.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = colorFromString(colors[i]);
			}
			return ret;
		} catch (Throwable e) {
			return new int[] {};
		}
	}

	private int colorFromString(String value) throws Exception {
		return Color.parseColor(value);
	}

	/**
	 * These three readers return zero-sized or zero-edged values when the text is missing or
	 * cannot be parsed.
	 */
	protected RelativeSize getRelativeSizeParam(String paramName) {
		String paramValue = params.get(paramName);
		try {
			return getRelativeSizeFromString(paramValue);
		} catch (Throwable e) {
			return new RelativeSize(0, 0);
		}
	}

	protected RelativeSize[] getRelativeCornersParam(String paramName) {
		String paramValue = params.get(paramName);
		try {
			return getRelativeCornersFromString(paramValue);
		} catch (Throwable e) {
			return new RelativeSize[] { new RelativeSize(0, 0) };
		}
	}

	protected RelativeRect getRelativeRectParam(String paramName) {
		String paramValue = params.get(paramName);
		try {
			return getRelativeRectFromString(paramValue);
		} catch (Throwable e) {
			return new RelativeRect(0, 0, 0, 0);
		}
	}

	protected float getFloatParam(String paramName, float defaultValue) {
		Float ret = getFloatObjectParam(paramName);
		if (ret == null)
			return defaultValue;
		else
			return ret.floatValue();
	}

	/**
	 * A missing value makes parse throw a NullPointerException, which gives null like an
	 * unparseable one.
	 */
	protected Float getFloatObjectParam(String paramName) {
		try {

			String paramValue = params.get(paramName);
			return Float.valueOf(getNumberFormat().parse(paramValue).floatValue());

		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	protected int getIntegerParam(String paramName, int defaultValue) {
		Integer ret = getIntegerObjectParam(paramName);
		if (ret == null)
			return defaultValue;
		else
			return ret.intValue();
	}

	/**
	 * NumberFormat.parse reads the longest leading number and intValue truncates, so "12.7" gives
	 * 12 and "12px" also gives 12.
	 */
	protected Integer getIntegerObjectParam(String paramName) {
		try {

			String paramValue = params.get(paramName);
			return Integer.valueOf(getNumberFormat().parse(paramValue).intValue());

		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * Created once per instance with the US locale, so a dot is the decimal separator whatever the
	 * device locale.
	 */
	private NumberFormat _nf;

	protected NumberFormat getNumberFormat() {
		if (_nf == null) {
			_nf = NumberFormat.getInstance(Locale.US);
		}
		return _nf;
	}

	/**
	 * Four or more tokens give four uniform corners, each RelativeSize(r, r), with a mode read
	 * only when there are exactly five tokens. For example, "0.1 0.2 0.1 0.2 ofLower" yields four
	 * MODE_OF_LOWER corners. Fewer tokens fall back to a single size parsed below.
	 */
	private RelativeSize[] getRelativeCornersFromString(String value) throws Throwable {
		String values[] = value.split("\\s+");
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

		if (values.length >= 4) {
			float rc1 = nf.parse(values[0]).floatValue();
			float rc2 = nf.parse(values[1]).floatValue();
			float rc3 = nf.parse(values[2]).floatValue();
			float rc4 = nf.parse(values[3]).floatValue();

			int mode;
			if (values.length == 5) {
				mode = relativeSizeModeFromString(values[4]);
			} else {
				mode = RelativeSize.MODE_SIZE;
			}

			return new RelativeSize[] { new RelativeSize(mode, rc1, rc1), new RelativeSize(mode, rc2, rc2), new RelativeSize(mode, rc3, rc3), new RelativeSize(mode, rc4, rc4) };
		} else {

			return new RelativeSize[] { getRelativeSizeFromString(value) };
		}
	}

	/**
	 * One token gives a square ratio. With two tokens, a numeric second value is the height;
	 * otherwise it is read as a mode and the width fills both, so "0.5 ofHeight" gives 0.5 by 0.5
	 * in MODE_OF_HEIGHT. Three tokens are width, height and mode, and four or more give zero.
	 */
	private RelativeSize getRelativeSizeFromString(String value) throws Throwable {
		String values[] = value.split("\\s+");
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

		if (values.length == 1) {

			float rc = nf.parse(values[0]).floatValue();
			return new RelativeSize(rc, rc);

		} else if (values.length == 2) {

			float width = nf.parse(values[0]).floatValue();

			try {
				float height = nf.parse(values[1]).floatValue();
				return new RelativeSize(width, height);
			} catch (ParseException e) {

				int mode = relativeSizeModeFromString(values[1]);
				return new RelativeSize(mode, width, width);
			}

		} else if (values.length == 3) {

			float width = nf.parse(values[0]).floatValue();
			float height = nf.parse(values[1]).floatValue();
			int mode = relativeSizeModeFromString(values[2]);

			return new RelativeSize(mode, width, height);

		} else {

			return new RelativeSize(0, 0);
		}
	}

	/**
	 * One token sets all four edges, two tokens add a mode, and four or more are left, top, right,
	 * bottom with an optional mode fifth; three tokens give an all-zero rectangle.
	 */
	private RelativeRect getRelativeRectFromString(String value) throws Throwable {
		String values[] = value.split("\\s+");
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

		if (values.length == 1) {

			float everyValue = nf.parse(values[0]).floatValue();
			return new RelativeRect(everyValue, everyValue, everyValue, everyValue);

		} else if (values.length == 2) {

			float everyValue = nf.parse(values[0]).floatValue();
			int mode = relativeSizeModeFromString(values[1]);

			return new RelativeRect(mode, everyValue, everyValue, everyValue, everyValue);

		} else if (values.length >= 4) {

			float rc1 = nf.parse(values[0]).floatValue();
			float rc2 = nf.parse(values[1]).floatValue();
			float rc3 = nf.parse(values[2]).floatValue();
			float rc4 = nf.parse(values[3]).floatValue();
			int mode;
			if (values.length >= 5) {
				mode = relativeSizeModeFromString(values[4]);
			} else {
				mode = RelativeSize.MODE_SIZE;
			}

			return new RelativeRect(mode, rc1, rc2, rc3, rc4);

		} else {

			return new RelativeRect(0, 0, 0, 0);
		}
	}

	/**
	 * Case-sensitive; any other text, including a misspelt mode, gives MODE_SIZE.
	 */
	private static int relativeSizeModeFromString(String modeString) {
		if (modeString.equals("ofWidth")) {
			return RelativeSize.MODE_OF_WIDTH;
		} else if (modeString.equals("ofHeight")) {
			return RelativeSize.MODE_OF_HEIGHT;
		} else if (modeString.equals("ofLower")) {
			return RelativeSize.MODE_OF_LOWER;
		} else if (modeString.equals("ofGreater")) {
			return RelativeSize.MODE_OF_GREATER;
		} else {
			return RelativeSize.MODE_SIZE;
		}
	}

	/**
	 * Draws nothing and ignores alpha and filters, so a failed configuration shows as a blank area
	 * instead of an error.
	 */
	private final static class EmptyDrawable extends Drawable {

		@Override
		public void draw(Canvas canvas) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}

	}

}
