/*
 * Stand-in for the maker's analytics library: the wallpaper engine's analytics, sending nothing.
 */
package jp.co.fieldsystem.analytics;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

public class MyAnalyticsWallpaper extends MyAnalytics {

	public MyAnalyticsWallpaper(Context context, WallpaperService.Engine engine) {
	}
}
