/*
 * Posted by CompletionIconLoader, this puts the already loaded drawable on the player's play/pause
 * button, reaching the player through the loader's listener.
 */
package welrenex;

import android.graphics.drawable.Drawable;

public class CompletionIconSetter implements Runnable {
	public final CompletionIconLoader loader;
	public final Drawable  drawable;

	public CompletionIconSetter(CompletionIconLoader completionIconLoader,
			Drawable drawable) {
		this.loader  = completionIconLoader;
		this.drawable = drawable;
	}
	
	public void run() {
		VideoPlayer.getPlayPauseButton(loader.listener.player).setImageDrawable(drawable);

	}
}
