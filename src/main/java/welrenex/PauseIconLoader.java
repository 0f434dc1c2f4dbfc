/*
 * Queued by PlayPauseListener after pausing, this loads the play icon and posts a PauseIconSetter
 * to the handler so the button shows play; a LoadException is only logged.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class PauseIconLoader implements Runnable {
	public final PlayPauseListener listener;
	public PauseIconLoader(PlayPauseListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).playIcon.load().getDrawable();
			listener.handler.post(new PauseIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><7>, couldn't load close", e);
		}

	}
}
