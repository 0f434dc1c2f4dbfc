/*
 * Toggles the player's muted flag on each mute-button click and moves the music stream volume to
 * match. It queues the matching icon loader on the io executor. The player's saved volume links
 * the two branches: setting the flag false stores the current volume and sets 0, setting it true
 * restores a volume. It then reapplies visibility and runs the hider.
 */
package welrenex;

import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class MuteListener implements View.OnClickListener {
	public final VideoPlayer player;
	public final Handler handler;
	public final ImageButton muteButton;
	public final AudioManager audioManager;
	public final boolean showButtons;
	public final View controls;
	public final SeekBar volumeBar;
	public MuteListener(VideoPlayer player, Handler handler, ImageButton muteButton,
			AudioManager audioManager, boolean showButtons, View controls,
			SeekBar volumeBar) {
		this.player  = player;
		this.handler = handler;
		this.muteButton = muteButton;
		this.audioManager = audioManager;
		this.showButtons = showButtons;
		this.controls = controls;
		this.volumeBar = volumeBar;
	}
	
	public void onClick(View v) {
		VideoPlayer.setMuted(player, !VideoPlayer.isMuted(player));
		if (VideoPlayer.isMuted(player)) {
			
			VideoPlayer.getIoExecutor(player).execute(new MuteIconLoader(this));
			// The saved volume is restored only when minVolume < saved <= maxHalfVolume, else
			// maxHalfVolume is used; with a max of 15 (min 1, half 7), saved 5 gives 5, while
			// saved 10 or 1 gives 7.
			if (VideoPlayer.getSavedVolume(player) <= VideoPlayer.getMaxHalfVolume(player)
					&& VideoPlayer.getSavedVolume(player) > VideoPlayer.getMinVolume(player)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						VideoPlayer.getSavedVolume(player), 0);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						VideoPlayer.getMaxHalfVolume(player), 0);
			}
		} else {
			VideoPlayer.getIoExecutor(player).execute(new UnmuteIconLoader(this));
			// The current volume is stored before zeroing so the next toggle can restore it.
			VideoPlayer.setSavedVolume(player,  audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}

		if (showButtons) {
			controls.setVisibility(View.VISIBLE);
		} else {
			controls.setVisibility(View.GONE);
		}
		if (VideoPlayer.isMuted(player) && showButtons) {
			volumeBar.setVisibility(View.VISIBLE);
		} else {
			volumeBar.setVisibility(View.GONE);
		}
		VideoPlayer.getWorkExecutor(player).execute(VideoPlayer.getHider(player));

	}

}
