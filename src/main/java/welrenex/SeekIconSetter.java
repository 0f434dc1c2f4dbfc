/*
 * Sets the pause icon from SeekIconLoader on the player's play/pause button, reached through the
 * loader's SeekBarListener.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class SeekIconSetter implements Runnable {
	public final SeekIconLoader loader;
	public final Drawable drawable;
	public SeekIconSetter(SeekIconLoader seekIconLoader, Drawable drawable) {
		this.loader = seekIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {
		VideoPlayer.getPlayPauseButton(loader.listener.player).setImageDrawable(drawable);

	}
}
