/*
 * Resets the player when a video reaches its end. It runs the optional completion callback,
 * rewinds to 0, clears the seek bar and time text, and reapplies the controls' visibility from
 * showButtons. It then queues a CompletionIconLoader on the io executor, which loads the play icon
 * and later sets it through the handler this class holds.
 */
package welrenex;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
	public final VideoPlayer player;
	public final SeekBar seekBar;
	public final TextView timeText;
	public final boolean showButtons;
	public final View controls;
	public final SeekBar volumeBar;
	public final Handler handler;
	public final Uri uri;
	public CompletionListener(VideoPlayer player, SeekBar seekBar,
			TextView timeText, boolean showButtons, View controls,
			SeekBar volumeBar, Handler handler, Uri uri) {
		this.player = player;
		this.seekBar = seekBar;
		this.timeText = timeText;
		this.showButtons = showButtons;
		this.controls = controls;
		this.volumeBar = volumeBar;
		this.handler = handler;
		this.uri = uri;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {

		// The completion callback is null when the shorter VideoPlayer constructor was used, so it
		// is skipped then.
		if (VideoPlayer.getCompletionCallback(player) != null) {
			VideoPlayer.getCompletionCallback(player).apply(player);
		}
		VideoPlayer.getVideoView(player).seekTo(0);


		seekBar.setProgress(0);
		timeText.setText("0:00");

		if (showButtons) {
			controls.setVisibility(View.VISIBLE);
		} else {
			controls.setVisibility(View.GONE);
		}
		// The volume bar is only shown here, never hidden; when the condition fails it keeps
		// whatever visibility it had.
		if (VideoPlayer.isMuted(player) && showButtons) // button visibility
															// determined by
															// showButtons
		{
			volumeBar.setVisibility(View.VISIBLE);

		}
		VideoPlayer.getIoExecutor(player).execute(new CompletionIconLoader(this));
		// Only when Build.MODEL equals droidx, ignoring case, is the same uri set again on the
		// video view after the rewind.
		if(Build.MODEL.toLowerCase().equalsIgnoreCase("droidx")){
			VideoPlayer.getVideoView(player).setVideoURI(uri);
		}
		VideoPlayer.getWorkExecutor(player).execute(new Runnable() {
			

			@Override
			public void run() {
					

			}
		});

	}
}
