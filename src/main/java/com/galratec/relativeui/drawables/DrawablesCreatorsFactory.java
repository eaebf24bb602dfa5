/*
 * Turns a launch string into a DrawablesCreator by picking a resolver, letting it build a factory,
 * and asking that factory for the creator. The string can name a resolver registered in a static
 * map (prefix #resolverName:). It can name a resolver class to load and cache (prefix
 * #resolverClass:). With no prefix, it goes whole, as parameters, to the resolver under the null
 * key. fromTypedArray turns any exception on the way, and a null factory, into a logged warning
 * and a null result.
 */
package com.galratec.relativeui.drawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactoryResolver;
import com.galratec.relativeui.views.RelativeViewHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DrawablesCreatorsFactory {

	/**
	 * Resolvers chosen by #resolverName:, keyed by name; the null key, which HashMap permits,
	 * holds the default used for strings without a prefix.
	 */
	private static HashMap<String, DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>> resolversByName = new HashMap<String, DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>>();

	/**
	 * Resolver instances created from #resolverClass:, keyed by full class name, so each class is
	 * instantiated once and then reused by later calls.
	 */
	private static HashMap<String, DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>> loadedResolvers = new HashMap<String, DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>>();

	static {
		resolversByName.put(null, new HxrTextDrawablesCreatorsFactoryResolver());
	}

	/**
	 * A missing attribute makes getString return null, and a null factory from create makes the
	 * next call throw; both reach the catch, which logs and returns null.
	 */
	public static DrawablesCreator fromTypedArray(Context context, TypedArray ar, int index) {
		String stringValue = ar.getString(index);

		try {

			DrawablesCreatorsFactory dcf = create(context, stringValue);
			return dcf.createDrawablesCreator();

		} catch (Throwable thr) {

			Log.w(RelativeViewHelper.class.getSimpleName(), thr);
			return null;
		}
	}

	public abstract DrawablesCreator createDrawablesCreator();

	public static DrawablesCreatorsFactory create(Context context, String launchString) {
		LaunchProperties properties = getLaunchProperties(launchString);

		// An empty class name returns null at once; a class that cannot be loaded also returns
		// null, while a failing newInstance is swallowed, leaves resolver null and ends in the
		// null return below.
		if (properties.byClass) {

			if (properties.name.length() < 1) return null;

			// Find already loaded instance

			DrawablesCreatorsFactoryResolver<?> resolver = loadedResolvers.get(properties.name);

			if (resolver == null) {
				try {
					Class<? extends DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>> resolverClass = getClassByFullName(properties.name);

					if (resolverClass != null) {
						resolver = resolverClass.newInstance();
						if (resolver != null) {
							loadedResolvers.put(properties.name, resolver);
						}
					} else {
						return null;
					}

				} catch (Throwable e) {
					// Nothing to do;
				}
			}

			if (resolver != null) {
				return resolver.resolveToInstance(context, properties.name, properties.params);
			} else {
				return null;
			}
		} else {

			// Strings without a prefix arrive here with a null name and reach the resolver
			// registered in the static block.
			DrawablesCreatorsFactoryResolver<?> resolver = resolversByName.get(properties.name);
			if (resolver != null) {
				return resolver.resolveToInstance(context, properties.name, properties.params);
			} else {
				return null;
			}
		}
	}

	private static Class<? extends DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>> getClassByFullName(String fullName) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>> ret = (Class<? extends DrawablesCreatorsFactoryResolver<? extends DrawablesCreatorsFactory>>) Class
					.forName(fullName);
			return ret;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * #resolverName: is tried before #resolverClass:; with neither prefix the whole trimmed string
	 * becomes params and name stays null.
	 */
	private static LaunchProperties getLaunchProperties(String launchString) {

		LaunchProperties properties = parseStringAfter(false, launchString, "#resolverName:");
		if (properties != null) return properties;

		properties = parseStringAfter(true, launchString, "#resolverClass:");
		if (properties != null) return properties;

		return new LaunchProperties(false, null, launchString.trim());
	}

	private static Pattern whitespacePattern = Pattern.compile("\\s+");

	/**
	 * The name runs from the end of the prefix to the first whitespace run, and params is the
	 * trimmed rest. For example, "#resolverClass:a.b.C type X" gives name a.b.C and params "type
	 * X". "#resolverName:foo" has no whitespace, so it gives name foo and empty params.
	 */
	private static LaunchProperties parseStringAfter(boolean byClass, String launchString, String prefix) {

		if (launchString.startsWith(prefix)) {
			Matcher m = whitespacePattern.matcher(launchString);
			if (m.find()) {

				int start = m.start();
				String params = "";
				if (start < launchString.length()) {
					params = launchString.substring(start);
				}
				String name = launchString.substring(prefix.length(), start);
				return new LaunchProperties(byClass, name.trim(), params.trim());

			} else {
				String name = launchString.substring(prefix.length());
				return new LaunchProperties(byClass, name.trim(), "");
			}
		} else {
			return null;
		}
	}

	private static class LaunchProperties {
		boolean byClass;
		String name;
		String params;

		public LaunchProperties(boolean byClass, String name, String params) {
			this.byClass = byClass;
			this.name = name;
			this.params = params;
		}
	}
}
