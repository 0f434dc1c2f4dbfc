/*
 * Wraps the drawable that IconLoader.load produces so callers can read it through getDrawable.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class ImageResult {
	public final BitmapDrawable drawable;

	public ImageResult(BitmapDrawable drawable) {
		this.drawable = drawable;
	}

	public BitmapDrawable getDrawable() {
		return drawable;
	}
}
