/*
 * Queued by PlayPauseListener when playback starts, this loads the pause icon and posts a
 * PlayIconSetter to the handler; a LoadException is only logged and the button keeps its image.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class PlayIconLoader implements Runnable {
	public final PlayPauseListener listener;
	public PlayIconLoader(PlayPauseListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).pauseIcon.load().getDrawable();
			listener.handler.post(new PlayIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><8>, couldn't load close", e);
		}

	}
}
