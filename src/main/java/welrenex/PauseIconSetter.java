/*
 * Puts the play icon loaded by PauseIconLoader on the player's play/pause button, found through
 * the loader's PlayPauseListener.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class PauseIconSetter implements Runnable {
	public final PauseIconLoader loader;
	public final Drawable drawable;
	public PauseIconSetter(PauseIconLoader pauseIconLoader, Drawable drawable) {
		loader = pauseIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {
		VideoPlayer.getPlayPauseButton(loader.listener.player).setImageDrawable(drawable);

	}
}
