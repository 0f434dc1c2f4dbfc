/*
 * Queued by MuteListener when the muted flag turns true, this loads the sound-on icon and posts a
 * MuteIconSetter to the handler; a LoadException is only logged.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class MuteIconLoader implements Runnable {
	public final MuteListener listener;
	
	public MuteIconLoader(MuteListener muteListener) {
		listener = muteListener;
		
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).soundOnIcon.load().getDrawable();
			listener.handler.post(new MuteIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><3>, couldn't load close", e);
		}

	}
}
