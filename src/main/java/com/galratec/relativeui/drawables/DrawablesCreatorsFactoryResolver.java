/*
 * Turns a resolver name and its parameter text into a configured factory.
 */
package com.galratec.relativeui.drawables;

import android.content.Context;

public interface DrawablesCreatorsFactoryResolver<T extends DrawablesCreatorsFactory> {
	
	public T resolveToInstance(
			Context context,
			String resolverName,
			String params);

}
