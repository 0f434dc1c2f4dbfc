/*
 * Sets the sound-off drawable from UnmuteIconLoader on the mute button of the MuteListener that
 * queued it.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class UnmuteIconSetter implements Runnable {
	public final Drawable drawable;
	public final UnmuteIconLoader loader;
	
	public UnmuteIconSetter(UnmuteIconLoader unmuteIconLoader, Drawable drawable) {
		this.loader = unmuteIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {
		loader.listener.muteButton.setImageDrawable(drawable);

	}
}
