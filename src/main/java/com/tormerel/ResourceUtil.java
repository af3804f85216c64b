/*
 * Looks up resource ids by name and type in the calling context's package through
 * Resources.getIdentifier, so layouts, strings, styles and other resources can be found without
 * the generated R class. The methods differ only in the type string they pass. getIdentifier
 * returns 0 when no resource matches, so callers must treat 0 as not found.
 */
package com.tormerel;

import android.content.Context;

public class ResourceUtil {

	/**
	 * The package comes from context.getPackageName(), so the resource has to resolve under the
	 * application's own package name.
	 */
	public static int getStyleId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
	
	public static int getColorId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}
	
	public static int getDimenId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}
	
	public static int getStringId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	public static int getLayoutId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	public static int getDrawableId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public static int getIdId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public static int getRawId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
	
	public static int getAnimId(Context context, final String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

}
