/*
 * Applies the pause icon from RestartIconLoader to the player's play/pause button, found through
 * the loader's RestartListener.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class RestartIconSetter implements Runnable {
	public final RestartIconLoader loader;
	public final Drawable drawable;
	
	public RestartIconSetter(RestartIconLoader restartIconLoader, Drawable drawable) {
		loader = restartIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {



		VideoPlayer.getPlayPauseButton(loader.listener.player).setImageDrawable(drawable);

	}
}
