/*
 * Holds the fixed action and category strings used to label analytics events.
 */
package com.sm.xmusic.util;

public class GoogleAnalyticConstant {
	public final static String ACTION_SEARCH = "SEARCH_KEY";
	public final static String CATEGORY = "DATA";
	public final static String ACTION_BEHAVIOR = "ACTION_BEHAVIOR";
	public final static String CATEGORY_BEHAVIOR = "CATEGORY_BEHAVIOR";
}
