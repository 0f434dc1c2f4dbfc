/*
 * Sets the loaded drawable on the mute button held by the MuteListener that queued the loader.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class MuteIconSetter implements Runnable {
	
	
	public final MuteIconLoader loader;
	public final Drawable drawable;
	
	public MuteIconSetter(MuteIconLoader muteIconLoader, Drawable drawable) {
		loader = muteIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {
		
		loader.listener.muteButton.setImageDrawable(drawable);

	}
}
