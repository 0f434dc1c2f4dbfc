/*
 * Serves as the player's hider. Each run first syncs the volume bar with the music stream. For
 * about 3 s it then posts playback progress every 50 ms, and finally posts HideControlsRunnable.
 * The controls that execute it on the work executor thus get progress updates followed by hidden
 * controls, using the views and handler given here.
 */
package welrenex;

import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class ProgressUpdater implements Runnable {
	public final VideoPlayer player;
	public final AudioManager audioManager;
	public final SeekBar volumeBar;
	public final Handler handler;
	public final SeekBar seekBar;
	public final TextView timeText;
	public final View controls;
	public ProgressUpdater(VideoPlayer player, AudioManager audioManager,
			SeekBar volumeBar, Handler handler, SeekBar seekBar,
			TextView timeText, View controls) {
		this.player = player;
		this.audioManager = audioManager;
		this.volumeBar = volumeBar;
		this.handler = handler;
		this.seekBar = seekBar;
		this.timeText = timeText;
		this.controls = controls;
	}
	
	public void run() {
		try {

			// The float cast makes the division fractional: volume 7 of max 15 gives 0.4667 * 100,
			// truncated to 46.
			float volumePercent = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					* 100;
			volumeBar.setProgress((int) volumePercent);

			long startTime = System.currentTimeMillis();

			// keep the progress and time display updated for 3s, then hide the controls
			while (System.currentTimeMillis() < startTime + 3000) {
				final int current = VideoPlayer.getVideoView(player).getCurrentPosition();
				final int total = VideoPlayer.getVideoView(player).getDuration();
				// At 30000 ms of 120000 ms this gives 25 percent; because the division is in
				// float, a duration of 0 does not throw.
				final int percent = (int) ((float) current / total * 100);

				// 30000 ms gives 30 seconds and 0 minutes; 65000 ms gives 5 and 1.
				final int seconds = current / 1000 % 60;
				final int minutes = current / 1000 / 60;
				handler.post(new ProgressPostRunnable(this, percent, minutes, seconds));
				// About 60 snapshots are posted over the 3 s window.
				Thread.sleep(50);
			}
		
			handler.post(new HideControlsRunnable(this));
		} catch (InterruptedException e) {
			VideoPlayer.getLogger().debug("<VideoPlayer><2>, INTERRUPTED", e);
		}

	}

	
}
