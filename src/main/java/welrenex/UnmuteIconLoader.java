/*
 * Queued by MuteListener when the muted flag turns false, this loads the sound-off icon and posts
 * an UnmuteIconSetter to the handler; a LoadException is only logged.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class UnmuteIconLoader implements Runnable {
	public final MuteListener listener;
	public UnmuteIconLoader(MuteListener muteListener) {
		listener = muteListener;
		
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).soundOffIcon.load().getDrawable();
			listener.handler.post(new UnmuteIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><4>, couldn't load close", e);
		}

	}
}
