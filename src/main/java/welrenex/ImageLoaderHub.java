/*
 * Loads the player's four icons from PNG resources in this class's package. Each IconLoader holds
 * only a name and the host, and decodes its image anew on every load() call; nothing is cached.
 */
package welrenex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The player's icons, each decoded from its PNG beside this class when loaded.
 */
public class ImageLoaderHub {
	public final IconLoader playIcon;
	public final IconLoader pauseIcon;
	public final IconLoader soundOnIcon;
	public final IconLoader soundOffIcon;

	public ImageLoaderHub(ViewHost host) {
		playIcon = new IconLoader(host, "play");
		pauseIcon = new IconLoader(host, "pause");
		soundOnIcon = new IconLoader(host, "sound_on");
		soundOffIcon = new IconLoader(host, "sound_off");
	}

	public static class IconLoader {
		public final ViewHost host;
		public final String name;

		public IconLoader(ViewHost host, String name) {
			this.host = host;
			this.name = name;
		}

		/**
		 * A missing or undecodable image throws LoadException.
		 */
		public ImageResult load() throws LoadException {
			// A relative resource name resolves inside this class's package. A missing file gives
			// a null stream, which then takes the same failure path as an image that will not
			// decode.
			try (InputStream in = ImageLoaderHub.class.getResourceAsStream(name + ".png")) {
				Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					throw new LoadException("couldn't load icon " + name);
				}
				// The drawable is built with the host's resources so that it takes their display
				// metrics.
				return new ImageResult(new BitmapDrawable(host.getResources(), bitmap));
			} catch (IOException e) {
				throw new LoadException("couldn't load icon " + name);
			}
		}
	}
}
