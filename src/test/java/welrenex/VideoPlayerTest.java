/*
 * Drives a VideoPlayer under Robolectric through the PlayerHarness, checking the video position,
 * play state, stream volume, view visibility and icons after clicks, seek-bar and volume-bar
 * listener calls, touches and the video view's callbacks. Each test gets a fresh harness and a
 * player built with a close callback and buttons shown. Icon changes go through the harness
 * executor, so tests poll them with await; direct play, pause and seek effects are asserted at
 * once or after idling the main looper.
 */
package welrenex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static welrenex.PlayerHarness.await;

import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrenex.engine.CoreValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	PlayerHarness h;
	VideoPlayer player;
	ShadowVideoView video;

	@Before
	public void setUp() throws Exception {
		h = new PlayerHarness();
		// The stream volume is set before build because the player reads it while being built;
		// buildsItsViewWithEveryControl expects savedVolume to be this 12.
		h.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		player = h.build(true, true);
		video = shadowOf(player.videoView);
	}

	@After
	public void tearDown() {
		// Stops the pool so that icon loads still running from one test cannot land after it, and
		// resets demoMode because it is a static shared by every test.
		h.service.shutdownNow();
		CoreValues.demoMode = false;
	}

	View view(int id) {
		return player.rootView.findViewById(id);
	}

	String icon(int id) {
		return h.icon(player, id);
	}

	void click(int id) {
		view(id).performClick();
	}

	String time() {
		return ((TextView) view(ResourceIds.timeText)).getText().toString();
	}

	SeekBar.OnSeekBarChangeListener seekListener(int id) {
		return shadowOf((SeekBar) view(id)).getOnSeekBarChangeListener();
	}

	@Test
	public void buildsItsViewWithEveryControl() {
		assertSame(player.rootView, h.container.getChildAt(0));
		for (int id : new int[] {ResourceIds.videoView, ResourceIds.closeButton, ResourceIds.timeText,
				ResourceIds.seekBar, ResourceIds.volumeBar, ResourceIds.controls, ResourceIds.muteButton,
				ResourceIds.replayButton, ResourceIds.playPauseButton, ResourceIds.forwardButton}) {
			assertNotNull(view(id));
		}
		assertEquals(View.VISIBLE, view(ResourceIds.closeButton).getVisibility());
		assertEquals(View.VISIBLE, view(ResourceIds.controls).getVisibility());
		assertEquals(View.GONE, view(ResourceIds.volumeBar).getVisibility());
		assertEquals(View.GONE, view(ResourceIds.muteButton).getVisibility());
		assertEquals("play", icon(ResourceIds.playPauseButton));
		assertEquals("file:///sdcard/clip.mp4", video.getVideoURIString());
		assertEquals(1, player.minVolume);
		assertEquals(7, player.maxHalfVolume);
		assertEquals(12, player.savedVolume);
	}

	@Test
	public void buildHidesWhatItIsNotGiven() throws Exception {
		// Set before the new harness and player are built, since the mute button's visibility is
		// decided during build.
		CoreValues.demoMode = true;
		h = new PlayerHarness();
		player = h.build(false, false);
		assertEquals(View.GONE, view(ResourceIds.closeButton).getVisibility());
		assertEquals(View.GONE, view(ResourceIds.controls).getVisibility());
		assertEquals(View.VISIBLE, view(ResourceIds.muteButton).getVisibility());
	}

	@Test
	public void playAndPlayPauseToggle() {
		player.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.videoView.isPlaying());
		click(ResourceIds.playPauseButton);
		assertFalse(player.videoView.isPlaying());
		// The play state flips at once on click, but the icon only changes after the executor's
		// work, hence await rather than a direct assert.
		await(() -> icon(ResourceIds.playPauseButton).equals("play"));
		click(ResourceIds.playPauseButton);
		assertTrue(player.videoView.isPlaying());
		await(() -> icon(ResourceIds.playPauseButton).equals("pause"));
	}

	@Test
	public void replayAndForward() {
		player.videoView.seekTo(10000);
		click(ResourceIds.replayButton);
		// Replay restarts from 0 and starts playback even though the video was not playing before.
		assertEquals(0, player.videoView.getCurrentPosition());
		assertTrue(player.videoView.isPlaying());
		await(() -> icon(ResourceIds.playPauseButton).equals("pause"));
		click(ResourceIds.forwardButton);
		// Forward adds 5000 ms to the position; the second forward below moves 5000 to 10000
		// without starting a paused video.
		assertEquals(5000, player.videoView.getCurrentPosition());
		assertTrue(player.videoView.isPlaying());
		player.videoView.pause();
		click(ResourceIds.forwardButton);
		assertEquals(10000, player.videoView.getCurrentPosition());
		assertFalse(player.videoView.isPlaying());
	}

	@Test
	public void draggingTheSeekBarPausesSeeksAndResumes() {
		player.videoView.start();
		SeekBar seekBar = (SeekBar) view(ResourceIds.seekBar);
		SeekBar.OnSeekBarChangeListener listener = seekListener(ResourceIds.seekBar);
		listener.onStartTrackingTouch(seekBar);
		assertFalse(player.videoView.isPlaying());
		// Progress 25 on the two-minute video maps to 25% of 120000 = 30000 ms, shown as 0:30.
		listener.onProgressChanged(seekBar, 25, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player.videoView.getCurrentPosition());
		assertEquals("0:30", time());
		// fromUser is false here, so the position stays at 30000 ms instead of moving to 60000.
		listener.onProgressChanged(seekBar, 50, false);
		assertEquals(30000, player.videoView.getCurrentPosition());
		listener.onStopTrackingTouch(seekBar);
		assertTrue(player.videoView.isPlaying());
		await(() -> icon(ResourceIds.playPauseButton).equals("pause"));
	}

	@Test
	public void touchShowsTheControlsAndCallsTheListener() {
		player.setListener(h.note("touched"));
		view(ResourceIds.controls).setVisibility(View.GONE);
		// Muted is set so that a touch also shows the volume bar, as the later assert checks.
		VideoPlayer.setMuted(player, true);
		long now = SystemClock.uptimeMillis();
		player.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, view(ResourceIds.controls).getVisibility());
		assertEquals(View.VISIBLE, view(ResourceIds.volumeBar).getVisibility());
		assertEquals(Arrays.asList("touched"), h.events);
	}

	@Test
	public void pause2AndControlsVisibility() {
		player.videoView.start();
		player.pause2();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.videoView.isPlaying());
		player.setControlsVisible(false);
		// setControlsVisible acts on the whole root view, not only on the controls row.
		assertEquals(View.GONE, player.rootView.getVisibility());
		player.setControlsVisible(true);
		assertEquals(View.VISIBLE, player.rootView.getVisibility());
	}

	@Test
	public void muteButtonTogglesVolumeAndIcon() {
		click(ResourceIds.muteButton);
		assertTrue(player.muted);
		// The first click sets muted and raises the stream from 12 to maxHalfVolume, 7, and shows
		// the volume bar.
		assertEquals(7, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, view(ResourceIds.volumeBar).getVisibility());
		await(() -> icon(ResourceIds.muteButton).equals("sound_on"));
		click(ResourceIds.muteButton);
		assertFalse(player.muted);
		// The second click saves the current 7 as savedVolume and drops the stream to 0.
		assertEquals(7, player.savedVolume);
		assertEquals(0, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.GONE, view(ResourceIds.volumeBar).getVisibility());
		await(() -> icon(ResourceIds.muteButton).equals("sound_off"));
		// Sets the stream to the minVolume of 1; after three more clicks, an odd number, the test
		// expects the stream at 7 again.
		h.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		click(ResourceIds.muteButton);
		click(ResourceIds.muteButton);
		click(ResourceIds.muteButton);
		assertEquals(7, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeBarDragAndMuteSetTheStream() {
		SeekBar volumeBar = (SeekBar) view(ResourceIds.volumeBar);
		seekListener(ResourceIds.volumeBar).onProgressChanged(volumeBar, 40, true);
		assertEquals(6, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A change with fromUser false leaves the stream at 6.
		seekListener(ResourceIds.volumeBar).onProgressChanged(volumeBar, 100, false);
		assertEquals(6, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.mute();
		assertEquals(0, h.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void hiderUpdatesProgressThenHidesControls() {
		player.videoView.seekTo(75500);
		VideoPlayer.setMuted(player, true);
		view(ResourceIds.volumeBar).setVisibility(View.VISIBLE);
		player.hider.run();
		shadowOf(Looper.getMainLooper()).idle();
		// The seek bar takes 75500 of 120000 ms, 62.9%, as progress 62, and the time text shows 75
		// whole seconds as 1:15.
		assertEquals(62, ((SeekBar) view(ResourceIds.seekBar)).getProgress());
		assertEquals(80, ((SeekBar) view(ResourceIds.volumeBar)).getProgress());
		assertEquals("1:15", time());
		// One hider run both refreshes progress and hides the controls and the volume bar.
		assertEquals(View.GONE, view(ResourceIds.controls).getVisibility());
		assertEquals(View.GONE, view(ResourceIds.volumeBar).getVisibility());
	}

	@Test
	public void completionResetsAndShowsPlay() {
		player.videoView.start();
		player.videoView.seekTo(90000);
		((SeekBar) view(ResourceIds.seekBar)).setProgress(75);
		// Firing completion by hand resets the position and progress to 0 and runs only the
		// completed callback.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("completed"), h.events);
		assertEquals(0, player.videoView.getCurrentPosition());
		assertEquals(0, ((SeekBar) view(ResourceIds.seekBar)).getProgress());
		assertEquals("0:00", time());
		await(() -> icon(ResourceIds.playPauseButton).equals("play"));
	}

	@Test
	public void errorAndPreparedRunTheirCallbacks() {
		// onError returns false and shows a toast; the error callback is noted before prepared, in
		// call order.
		assertFalse(video.getOnErrorListener().onError(null, 1, 0));
		assertEquals("ERROR WITH VIDEO", ShadowToast.getTextOfLatestToast());
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(Arrays.asList("error", "prepared"), h.events);
	}

	@Test
	public void closeRunsTheCallbackAndASecondClickWaits() {
		click(ResourceIds.closeButton);
		assertEquals(Arrays.asList("close"), h.events);
		click(ResourceIds.closeButton);
		// The second click puts a TextView in the container in place of the player's view, leaving
		// one child.
		assertTrue(h.container.getChildAt(0) instanceof TextView);
		assertEquals(1, h.container.getChildCount());
		// After 4000 ms the close callback has not yet run again; it runs once the looper reaches
		// 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1, h.events.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("close", "close"), h.events);
	}
}
