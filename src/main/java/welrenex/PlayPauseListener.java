/*
 * Toggles playback on each play/pause click, choosing the branch by VideoView.isPlaying(). Pausing
 * queues the play icon. Starting first runs the hider so the controls hide again after its cycle,
 * then queues the pause icon and starts the video.
 */
package welrenex;

import android.os.Handler;
import android.view.View;

public class PlayPauseListener implements View.OnClickListener {
	
	public final VideoPlayer player;
	public final Handler handler;

	public PlayPauseListener(VideoPlayer player
			, Handler handler) {
		
		this.player = player;
		this.handler = handler;

	}
	
	public void onClick(View v) {
		if (VideoPlayer.getVideoView(player).isPlaying()) {
			VideoPlayer.getWorkExecutor(player).execute(new Runnable() {

				public void run() {

				}
			});

			VideoPlayer.getVideoView(player).pause();
			VideoPlayer.getIoExecutor(player).execute(new PauseIconLoader(this));
		} else {

			if (VideoPlayer.getHider(player) != null) {
				VideoPlayer.getWorkExecutor(player).execute(VideoPlayer.getHider(player));
			}

			VideoPlayer.getIoExecutor(player).execute(new PlayIconLoader(this));
			VideoPlayer.getVideoView(player).start();

		}

	}


}
