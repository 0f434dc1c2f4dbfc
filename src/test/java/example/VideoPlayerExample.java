/*
 * Acts as the video player's caller, using PlayerHarness to build a player in a container. It
 * presses each control in turn, drags the seek bar and lets the video end, then closes the player.
 * After each step, show waits until the play/pause and mute icons match what that step should
 * produce. It then prints one row of playback state, the time text, the stream volume and the
 * callbacks the harness recorded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import welrenex.PlayerHarness;
import welrenex.ResourceIds;
import welrenex.VideoPlayer;

/** Plays the player's caller: builds it in a container, presses each control and closes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExample {
	PlayerHarness h;
	VideoPlayer player;

	void show(String step, String playPauseIcon, String muteIcon) {
		// The wait keeps the row from being printed before the player has swapped its icons.
		PlayerHarness.await(() -> h.icon(player, ResourceIds.playPauseButton).equals(playPauseIcon)
				&& h.icon(player, ResourceIds.muteButton).equals(muteIcon));
		System.out.printf("%-16s playing=%-5s position=%-6d time=%-5s play/pause=%-5s mute=%-9s volume=%-2d callbacks=%s%n",
				step, player.videoView.isPlaying(), player.videoView.getCurrentPosition(),
				((TextView) player.rootView.findViewById(ResourceIds.timeText)).getText(), playPauseIcon, muteIcon,
				h.audio.getStreamVolume(AudioManager.STREAM_MUSIC), h.events);
	}

	@Test
	public void run() throws Exception {
		h = new PlayerHarness();
		// The music stream is set to 10 before building, so the volume column starts from a known
		// value.
		h.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		player = h.build(true, true);
		ShadowVideoView video = shadowOf(player.videoView);
		show("built", "play", "sound_off");
		// The preparation callback is fired by hand, because the shadow VideoView does not prepare
		// anything by itself.
		video.getOnPreparedListener().onPrepared(null);
		player.play();
		shadowOf(Looper.getMainLooper()).idle();
		show("play()", "play", "sound_off");
		player.rootView.findViewById(ResourceIds.playPauseButton).performClick();
		show("play/pause", "play", "sound_off");
		player.rootView.findViewById(ResourceIds.forwardButton).performClick();
		show("+5 s", "play", "sound_off");
		player.rootView.findViewById(ResourceIds.replayButton).performClick();
		// The expected icons show that play/pause and forward leave the play icon in place, while
		// replay switches it to pause.
		show("replay", "pause", "sound_off");
		player.rootView.findViewById(ResourceIds.muteButton).performClick();
		show("mute button", "pause", "sound_on");
		SeekBar seekBar = (SeekBar) player.rootView.findViewById(ResourceIds.seekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		// This is the full sequence of a user drag: touch start, a change to progress 50 with the
		// user flag set, then touch end.
		drag.onStartTrackingTouch(seekBar);
		drag.onProgressChanged(seekBar, 50, true);
		drag.onStopTrackingTouch(seekBar);
		show("seek bar to 50%", "pause", "sound_on");
		// Playback is stopped before the completion callback is fired by hand, since the shadow
		// view never reaches the end by itself.
		player.videoView.stopPlayback();
		video.getOnCompletionListener().onCompletion(null);
		show("video ends", "play", "sound_on");
		player.rootView.findViewById(ResourceIds.closeButton).performClick();
		show("close", "play", "sound_on");
		// This stops the harness's worker threads so that no task outlives the test.
		h.service.shutdownNow();
	}
}
