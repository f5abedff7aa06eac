/*
 * Maps each TypefaceType to a Typeface, loading the font file from the application's assets on
 * first request and keeping it in a static Hashtable shared by all callers. DEFAULT maps to
 * Typeface.DEFAULT without reading assets. If no application instance exists yet, the default
 * typeface is returned.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.graphics.Typeface;

import java.util.Hashtable;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;

/**
 * Provides access for different fonts which are stored in assets folder.
 * Cache pattern implementation in use.
 */
public class TypefaceUtils {

	public enum TypefaceType {
		ROBOTO_LIGHT, ROBOTO_THIN, ROBOTO_REGULAR, ROBOTO_BOLD, ROBOTO_MEDIUM, DEFAULT
	}

	private static final Hashtable<TypefaceType, Typeface> typefacesCache = new Hashtable<>();

	private static final String FONT_ASSET_DIR = "fonts/";

	private static final String ROBOTO_LIGHT_ASSET_NAME = FONT_ASSET_DIR + "roboto_light.ttf";
	private static final String ROBOTO_THIN_ASSET_NAME = FONT_ASSET_DIR + "roboto_thin.ttf";
	private static final String ROBOTO_REGULAR_ASSET_NAME = FONT_ASSET_DIR + "roboto_regular.ttf";
	private static final String ROBOTO_BOLD_ASSET_NAME = FONT_ASSET_DIR + "roboto_bold.ttf";
	private static final String ROBOTO_MEDIUM_ASSET_NAME = FONT_ASSET_DIR + "roboto_medium.ttf";

	private TypefaceUtils() {
		//not used
	}

	/**
	 * Provides access for type by type name.
	 *
	 * @param typefaceType name of typeface
	 * @return typeface by type name
	 */
	public static Typeface getTypeface(TypefaceType typefaceType) {
		MeanwhileInRussia application = MeanwhileInRussia.getInstance();
		// This fallback is not cached, so a call made after the application starts still loads the
		// real font.
		if (application == null) {
			return Typeface.DEFAULT;
		}

		// The lock makes the check and the load one step, so concurrent first requests create each
		// font only once.
		synchronized (typefacesCache) {
			if (!typefacesCache.containsKey(typefaceType)) {

				Typeface typeface = Typeface.DEFAULT;
				switch (typefaceType) {
					case ROBOTO_MEDIUM: {
						typeface = Typeface.createFromAsset(application.getAssets(), ROBOTO_MEDIUM_ASSET_NAME);
						break;
					}
					case ROBOTO_BOLD: {
						typeface = Typeface.createFromAsset(application.getAssets(), ROBOTO_BOLD_ASSET_NAME);
						break;
					}
					case ROBOTO_LIGHT: {
						typeface = Typeface.createFromAsset(application.getAssets(), ROBOTO_LIGHT_ASSET_NAME);
						break;
					}
					case ROBOTO_REGULAR: {
						typeface = Typeface.createFromAsset(application.getAssets(), ROBOTO_REGULAR_ASSET_NAME);
						break;
					}
					case ROBOTO_THIN: {
						typeface = Typeface.createFromAsset(application.getAssets(), ROBOTO_THIN_ASSET_NAME);
						break;
					}
					// DEFAULT keeps Typeface.DEFAULT, which is then cached like the other entries.
					default: {
						break;
					}
				}
				typefacesCache.put(typefaceType, typeface);
			}
		}
		// Read outside the lock; this method only ever adds entries, so a cached value stays
		// available.
		return typefacesCache.get(typefaceType);
	}

}
