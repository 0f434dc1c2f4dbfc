/*
 * Puts the pause icon loaded by PlayIconLoader on the player's play/pause button, reached through
 * the loader's PlayPauseListener.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class PlayIconSetter implements Runnable {
	public final PlayIconLoader loader;
	public final Drawable drawable;
	public PlayIconSetter(PlayIconLoader playIconLoader, Drawable drawable) {
		loader = playIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {

        VideoPlayer.getPlayPauseButton(loader.listener.player).setImageDrawable(drawable);

	}
}
