/*
 * Builds text-configured factories. It parses comma-separated "name value" pairs and uses the type
 * entry to pick the class named by the package, the type and the suffix
 * HxrTextDrawablesCreatorsFactory. Loaded classes are cached per resolver instance, and each call
 * creates a new factory holding the context and the parsed map. For example, "type
 * OuterInnerRoundedRectangle, colors #ffffff #000000" selects
 * OuterInnerRoundedRectangleHxrTextDrawablesCreatorsFactory.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.content.Context;

import com.galratec.relativeui.drawables.DrawablesCreatorsFactoryResolver;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HxrTextDrawablesCreatorsFactoryResolver implements DrawablesCreatorsFactoryResolver<HxrTextDrawablesCreatorsFactory> {
	
	private HashMap<String, Class<? extends HxrTextDrawablesCreatorsFactory>> classesForName = new HashMap<String, Class<? extends HxrTextDrawablesCreatorsFactory>>();

	@Override
	public HxrTextDrawablesCreatorsFactory resolveToInstance(
			Context context, 
			String resolverName, 
			String params) {
		
		HashMap<String, String> prm = parseParams(params);
		String type = prm.get("type");
		
		// Without a type entry, type is null and the concatenated class name contains the text
		// null, so loading fails and null is returned.
		Class<? extends HxrTextDrawablesCreatorsFactory> clazz = getLoadedClassForName(type);
		if (clazz == null) {
			
			clazz = getClassForNameByReflection(type);
			if (clazz != null) {
				setLoadedClassForName(clazz, type);
			} else {
				return null;
			}
		}

		HxrTextDrawablesCreatorsFactory ret;
		try {
			// A class that is abstract or lacks an accessible no-argument constructor makes
			// newInstance throw, which yields null.
			ret = clazz.newInstance();
		} catch (Throwable e) {
			return null;
		}
		ret.setContext(context);
		ret.setParams(prm);
		return ret;
	}
	
	public Class<? extends HxrTextDrawablesCreatorsFactory> setLoadedClassForName(Class<? extends HxrTextDrawablesCreatorsFactory> c, String typeName) {
		return classesForName.put(typeName, c);
	}
	
	public Class<? extends HxrTextDrawablesCreatorsFactory> getLoadedClassForName(String typeName) {
		return classesForName.get(typeName);
	}

	public Class<? extends HxrTextDrawablesCreatorsFactory> getClassForNameByReflection(String typeName){
		try {
			@SuppressWarnings("unchecked")
			Class<? extends HxrTextDrawablesCreatorsFactory> clazz = 
					(Class<? extends HxrTextDrawablesCreatorsFactory>) Class.forName("com.galratec.relativeui.drawables.hxrtextdrawables." + typeName + "HxrTextDrawablesCreatorsFactory");
			return clazz;
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * Each comma-separated piece splits at its first whitespace into name and value. For example,
	 * "colors #ffffff #000000" maps colors to "#ffffff #000000", and a bare flag such as
	 * swapColorsWhilePressed maps to "". Values cannot contain commas, and a repeated name keeps
	 * its last value.
	 */
	public static HashMap<String, String> parseParams(String params){
		
		String ps[] = params.split(",");
		
		HashMap<String, String> prm = new HashMap<String, String>(ps.length);
		
		Pattern pattern = Pattern.compile("\\s+");
		
		for (String prStr : ps) {
			prStr = prStr.trim();
			Matcher m = pattern.matcher(prStr);
			if (m.find()) {
				
				int start = m.start();
				
				String paramValue;
				if (start < prStr.length()) {
					paramValue = prStr.substring(start);
				} else {
					paramValue = "";
				}
				String paramName = prStr.substring(0, start);
				prm.put(paramName.trim(), paramValue.trim());
				
			} else {
				prm.put(prStr, "");
			}
		}
		
		return prm;
	}
}
