package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.RelativeRect;
import com.galratec.relativeui.drawables.RelativeSize;
import com.galratec.relativeui.drawables.predefinied.OuterInnerRoundedRectangleRelativeDrawableCreator;

import java.util.HashMap;

/**
 * Draws an outer rounded rectangle with an inner one inset by relativeInnerMargin, configured from
 * the parameters listed below.
 */
public class OuterInnerRoundedRectangleHxrTextDrawablesCreatorsFactory extends HxrTextDrawablesCreatorsFactory {

	/*
  Parameters
  
  colors - list of color 1..3 hex colors separated by whitespace without quotes
        colors[0] outer or main color
        colors[1] inner or shadow color
        colors[2] disabled main&shadow colors
        - default - white black
  swapColorsWhilePressed - no values
  relativeCornerRadius - RelativeSize object or four corner values
        - default - 0 0
  relativeInnerMargin - RelativeRect object
        - default - 0 0 0 0
  */
	
	@Override
	public DrawablesCreator createDrawablesCreator(HashMap<String, String> params) {
		
		RelativeSize[] relativeCornerRadius;
		RelativeRect relativeInnerMargin;
		
		relativeCornerRadius = new RelativeSize[] { new RelativeSize(0, 0) };
		relativeInnerMargin = new RelativeRect(0, 0, 0, 0);

		if (hasParam("relativeCornerRadius")) {
			relativeCornerRadius = getRelativeCornersParam("relativeCornerRadius");
		}
		
		if (hasParam("relativeInnerMargin")) {
			relativeInnerMargin = getRelativeRectParam("relativeInnerMargin");
		}

		int primaryColor = Color.WHITE;
		int secondaryColor = Color.BLACK;
		Integer disabledColor = null;
		
		if (hasParam("colors")) {
			int colors[] = getColorsParam("colors");
			if (colors.length > 0){
				primaryColor = colors[0];
			}
			if (colors.length > 1){
				secondaryColor = colors[1];
			}
			if (colors.length > 2){
				disabledColor = colors[2];
			}
		}
			
		// With this flag the result is a state list rather than a single drawable.
		if (hasParam("swapColorsWhilePressed")) {
			return new RDC(primaryColor, secondaryColor, relativeCornerRadius, relativeInnerMargin, disabledColor);
			
		} else {
			
			OuterInnerRoundedRectangleRelativeDrawableCreator dc = new OuterInnerRoundedRectangleRelativeDrawableCreator();
			dc.setOuterColor(primaryColor);
			dc.setInnerColor(secondaryColor);

			dc.setCornerRadius(relativeCornerRadius);
			dc.setInnerMargin(relativeInnerMargin);

			return dc;
		}

	}

	/**
	 * Builds three state drawables with one shared creator, setting the colors again before each
	 * createDrawable call.
	 */
	private class RDC implements DrawablesCreator {
		
		final OuterInnerRoundedRectangleRelativeDrawableCreator dc = new OuterInnerRoundedRectangleRelativeDrawableCreator();
		final int primaryColor;
		final int secondaryColor;
		final RelativeSize[] relativeCornerRadius;
		final RelativeRect relativeInnerMargin;
		final Integer disabledColor;
		
		public RDC(int primaryColor, int secondaryColor, RelativeSize[] relativeCornerRadius, RelativeRect relativeInnerMargin, Integer disabledColor) {
			this.primaryColor = primaryColor;
			this.secondaryColor = secondaryColor;
			this.relativeCornerRadius = relativeCornerRadius;
			this.relativeInnerMargin = relativeInnerMargin;
			this.disabledColor = disabledColor;
		}
		
		@Override
		public Drawable createDrawable(int width, int height) {
			dc.setCornerRadius(relativeCornerRadius);
			dc.setInnerMargin(relativeInnerMargin);

			dc.setInnerColor(secondaryColor);
			dc.setOuterColor(primaryColor);

			Drawable d1 = dc.createDrawable(width, height);

			// The pressed version swaps outer and inner colors.
			dc.setInnerColor(this.primaryColor);
			dc.setOuterColor(this.secondaryColor);

			Drawable d2 = dc.createDrawable(width, height);

			StateListDrawable sld = new StateListDrawable();
			// StateListDrawable picks the first matching entry, so pressed must come before plain
			// enabled, and the empty catch-all for disabled must come last; without a disabled
			// color it draws the released colors, as the drawable without this flag does.
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, d2);
			sld.addState(new int[] { android.R.attr.state_enabled }, d1);

			if (this.disabledColor != null) {
				dc.setInnerColor(this.disabledColor);
				dc.setOuterColor(this.disabledColor);

				Drawable d3 = dc.createDrawable(width, height);

				sld.addState(new int[0], d3);
			} else {
				sld.addState(new int[0], d1);
			}

			return sld;
		}
	}
	
}
