/*
 * Runs on the player's io executor, loads the play icon and posts a CompletionIconSetter to the
 * listener's handler; on a LoadException it only logs, so the button keeps its current image.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class CompletionIconLoader implements Runnable {
	public final CompletionListener listener;
	
	public CompletionIconLoader(CompletionListener completionListener) {
		this.listener = completionListener;
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).playIcon.load().getDrawable();
			listener.handler.post(new CompletionIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><6>, couldn't load close", e);
		}

	}
}
