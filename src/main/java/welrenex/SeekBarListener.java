package welrenex;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final VideoPlayer player;
	public final Handler handler;
	public final TextView timeText;
	
	public SeekBarListener(VideoPlayer player, Handler handler, TextView timeText) {
		this.player = player;
		this.handler = handler;
		this.timeText = timeText;
	}
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

		// Only user drags seek. Progress is taken as a percent of duration: 25 of 120000 ms seeks
		// to 30000 and shows 0:30.
		if (arg2) {

			final int newPos = (int) (VideoPlayer.getVideoView(player).getDuration() * (arg1 / 100.0f));
			VideoPlayer.getVideoView(player).seekTo(newPos);

			final int newseconds = ((int) (newPos / 1000)) % 60;
			final int newminutes = ((int) ((int) (newPos / 1000)) / 60);

			handler.post(new SeekTimeUpdater(this, newminutes, newseconds));
		}

	}

	/**
	 * Playback is paused while dragging. Releasing resumes it, loads the pause icon and restarts
	 * the hide cycle.
	 */
	public void onStartTrackingTouch(SeekBar arg0) {

		VideoPlayer.getWorkExecutor(player).execute(new Runnable() {

			public void run() {

			}
		});
		VideoPlayer.getVideoView(player).pause();

	}

	public void onStopTrackingTouch(SeekBar arg0) {
		VideoPlayer.getIoExecutor(player).execute(new SeekIconLoader(this));
		VideoPlayer.getVideoView(player).start();
		VideoPlayer.getWorkExecutor(player).execute(VideoPlayer.getHider(player));

	}
}
