/*
 * Maps user drags of the seek bar onto the video. Dragging pauses, and each change seeks and posts
 * the new time through SeekTimeUpdater. Release queues the pause icon, resumes and runs the hider.
 */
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
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Changes made in code, such as ProgressPostRunnable's updates or the reset on completion,
		// are ignored, so they do not seek.
		if (fromUser) {

			// Progress is a percent of the duration: 40 of a 120000 ms video seeks to 48000 ms,
			// shown as 0:48.
			final int newPos = (int) (VideoPlayer.getVideoView(player).getDuration() * (progress / 100.0f));
			VideoPlayer.getVideoView(player).seekTo(newPos);

			final int newseconds = newPos / 1000 % 60;
			final int newminutes = newPos / 1000 / 60;

			handler.post(new SeekTimeUpdater(this, newminutes, newseconds));
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

		VideoPlayer.getWorkExecutor(player).execute(new Runnable() {

			public void run() {

			}
		});
		VideoPlayer.getVideoView(player).pause();

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		VideoPlayer.getIoExecutor(player).execute(new SeekIconLoader(this));
		VideoPlayer.getVideoView(player).start();
		VideoPlayer.getWorkExecutor(player).execute(VideoPlayer.getHider(player));

	}
}
