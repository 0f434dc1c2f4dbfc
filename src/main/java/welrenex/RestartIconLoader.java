/*
 * Queued by RestartListener when the video restarts from 0, this loads the pause icon and posts a
 * RestartIconSetter to the handler; on a LoadException it only logs and posts nothing.
 */
package welrenex;

import android.graphics.drawable.BitmapDrawable;

public class RestartIconLoader implements Runnable {
	public final RestartListener listener;
	public RestartIconLoader(RestartListener restartListener) {
		listener = restartListener;
		
	}
	
	public void run() {
		BitmapDrawable drawable;
		try {
			drawable = VideoPlayer.getImageLoaders(listener.player).pauseIcon.load().getDrawable();
			listener.handler.post(new RestartIconSetter(this, drawable));

		} catch (LoadException e) {
			VideoPlayer.getLogger().error("<VideoPlayer><5>, couldn't load close", e);
		}

	}
}
