package uistore.fieldsystem.shadowcat_free;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The wallpaper host's part in tests: what the system sets when it attaches an engine. */
@Implements(WallpaperService.Engine.class)
public class Host {
	static boolean preview;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
