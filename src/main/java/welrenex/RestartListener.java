/*
 * Restarts playback from 0 on a replay click. It runs the hider to start the auto-hide cycle,
 * queues the pause icon load on the io executor, then seeks to 0 and starts.
 */
package welrenex;

import android.os.Handler;
import android.view.View;

public class RestartListener implements View.OnClickListener {
	public final VideoPlayer player;
	public final Handler handler;

	public RestartListener(VideoPlayer player, Handler handler) {
		this.player = player;
		this.handler = handler;
	}
	
	public void onClick(View v) {
		if (VideoPlayer.getHider(player) != null) {
			VideoPlayer.getWorkExecutor(player).execute(VideoPlayer.getHider(player));
		}
		VideoPlayer.getIoExecutor(player).execute(new RestartIconLoader(this));
		VideoPlayer.getVideoView(player).seekTo(0);
		VideoPlayer.getVideoView(player).start();

	}
}
