/*
 * Queued when the user releases the seek bar, this loads the pause icon to match the resumed
 * playback and posts a SeekIconSetter to the handler; a LoadException is only logged.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class SeekIconLoader implements Runnable {
	public final SeekBarListener listener;
	public SeekIconLoader(SeekBarListener seekBarListener) {
		listener = seekBarListener;
		
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).pauseIcon.load().getDrawable();
			listener.handler.post(new SeekIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><9>, couldn't load close", e);
		}

	}
}
