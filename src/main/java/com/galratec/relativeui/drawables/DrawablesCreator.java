package com.galratec.relativeui.drawables;

import android.graphics.drawable.Drawable;

/**
 * Creates drawable objects. Can be implemented for creates just one type of drawable objects or to create 
 * multiple choice result drawable objects from passed parameters.
 */
public interface DrawablesCreator {
	
	/**
	 * Creates Drawable instance
	 * 
	 * As width and height is are best value as custom drawables creators may create more than one type of
	 * drawables with different sizes.
	 * 
	 * @param width width of the view for what Drawable created
	 * @param height height of the view for what Drawable created
	 * @return Drawable object
	 */
	Drawable createDrawable(int width, int height);
}
